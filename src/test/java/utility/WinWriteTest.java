/*
 * Tests WinWrite.valtaTec, which joins event files in the given order into one output file. It
 * covers stopping at a file whose records do not match the expected layout, and the constructor
 * that takes only the output and the inputs.
 */
package utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static utility.WinFiles.time;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WinWriteTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test(timeout = 60000)
  public void joinStopsAtAFileThatIsNotWin32() throws Exception {
    Dialogs.reset();
    File first = tmp.newFile("a.cnt"), old = tmp.newFile("b.cnt"), out = new File(tmp.getRoot(), "out.evt");
    WinFiles.event32(first, time(2004, 7, 1, 0, 0, 0), 3, 0x0101, 0x0102);
    byte[] data = WinFiles.blockW(0x0101, 1, WinFiles.samples(0x0101, 0));
    // The old file gets a length word, a six-byte header and one data block, a record built apart
    // from event32, which valtaTec has to reject.
    Files.write(old.toPath(), WinFiles.cat(WinFiles.int4(10 + data.length), new byte[] {4, 7, 1, 0, 0, 3}, data));

    WinWrite winWrite = new WinWrite();
    winWrite.initObject(out, new File[] {first, old}, new DebugFrame());
    // The result 2 comes with output identical to the first file: what came before the rejected
    // file is kept, and a message is recorded.
    assertEquals(2, winWrite.valtaTec());
    assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(out.toPath()));
    assertTrue(Dialogs.all(), Dialogs.all().contains("win32形式でない"));
  }

  @Test(timeout = 60000)
  public void writerBuiltWithFilesAloneJoins() throws Exception {
    File first = tmp.newFile("a.cnt"), second = tmp.newFile("b.cnt"), out = new File(tmp.getRoot(), "out.evt");
    WinFiles.event32(first, time(2004, 7, 1, 0, 0, 0), 2, 0x0101);
    WinFiles.event32(second, time(2004, 7, 1, 0, 0, 2), 1, 0x0101);
    // Without a DebugFrame the join still returns 0 and writes 2 + 1 = 3 one-second records.
    assertEquals(0, new WinWrite(out, new File[] {first, second}).valtaTec());
    assertEquals(3, WinFiles.records(out).size());
  }
}
