/*
 * Reads a two-second WIN32 event through WinRead into a DataRoot, then checks the channel count
 * and the kinePlsb of one channel. The channel table has blank lines between and after its
 * entries. The second channel's 20 field is raised to 30, which should divide its kinePlsb by
 * 10^(30/20).
 */
package lorriZa;

import static org.junit.Assert.assertEquals;
import static utility.WinFiles.ch;
import static utility.WinFiles.time;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.DataRoot;
import utility.DebugFrame;
import utility.Dialogs;
import utility.WinFiles;

public class WinReadTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test(timeout = 60000)
  public void channelTableWithBlankLinesAndA30dBGain() throws Exception {
    Dialogs.reset();
    File evt = new File(tmp.getRoot(), "ev.evt");
    WinFiles.event32(evt, time(2004, 7, 1, 0, 0, 0), 2, 0x0101, 0x0102);
    WinFiles.lines(new File(tmp.getRoot(), "ev.ch"), ch(0x0101, "ST01", "U", "36.1 135.1 0"), "",
        ch(0x0102, "ST01", "N", "").replace(" 20 ", " 30 "), "");
    WinFiles.lines(new File(tmp.getRoot(), "ev.txt"), WinFiles.hypo("2004/07/01 00:00:00.00"));

    DataRoot dataRoot = new DataRoot();
    DebugFrame debugFrame = new DebugFrame();
    dataRoot.setDebugFrame(debugFrame);
    WinRead winRead = new WinRead();
    winRead.initObject(dataRoot, debugFrame);
    // setFile runs before readWinFile, and both report 0 for this event.
    assertEquals(0, winRead.setFile(evt));
    assertEquals(0, winRead.readWinFile());
    assertEquals(2, dataRoot.noChannel);
    // Worked: 1.0e-6 / 100.0 / 10^1.5, where 10^1.5 ≈ 31.62, gives about 3.16e-10. The 1e-18
    // tolerance allows only rounding.
    assertEquals(1.0e-6 / 100.0 / Math.pow(10.0, 1.5), dataRoot.searchChannel(0x0102).kinePlsb, 1e-18);
  }
}
