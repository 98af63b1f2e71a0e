/*
 * Builds an event file byte by byte with two one-second records of five channels, one per sample
 * size code, next to a channel table, a hypocentre text and an arrival file. Then it checks
 * WinRead's header scan, the decoded samples and the arrivals on each station.
 */
package utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static utility.WinFiles.block32;
import static utility.WinFiles.ch;
import static utility.WinFiles.time;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WinReadTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Samples for a size code, with differences that fit it. */
  static int[] samples(int size, int sec) {
    int[] step = {7, 100, 30000, 8000000, 300000000};
    int[] s = new int[10];
    s[0] = 1000 * size + sec;
    for (int i = 1; i < 10; i++) s[i] = s[i - 1] + (i % 2 == 0 ? step[size] : -step[size] - 1 + i % 3);
    return s;
  }

  @Test(timeout = 60000)
  public void readGivesSamplesLessTheirMeanAndArrivals() throws Exception {
    Dialogs.reset();
    File evt = new File(tmp.getRoot(), "ev.evt");
    byte[] file = WinFiles.int4(0);
    for (int n = 0; n < 2; n++) {
      byte[][] blocks = new byte[5][];
      // Channel ids run 0x0100 to 0x0104, and each one's size code equals its index.
      for (int size = 0; size < 5; size++) blocks[size] = block32(0x0100 + size, size, samples(size, n));
      file = WinFiles.cat(file, WinFiles.second32(time(2004, 7, 1, 0, 0, n), blocks));
    }
    Files.write(evt.toPath(), file);
    // ST01 has U, N and E channels, with coordinates only on U, and ST02 and ST03 have one U
    // channel each: 5 channels, 3 of them U.
    WinFiles.lines(new File(tmp.getRoot(), "ev.ch"), ch(0x0100, "ST01", "U", "36.1 135.1 0"),
        ch(0x0101, "ST01", "N", ""), ch(0x0102, "ST01", "E", ""), "", ch(0x0103, "ST02", "U", "36.5 135.5 0"),
        ch(0x0104, "ST03", "U", "37.0 135.0 0"), "");
    WinFiles.lines(new File(tmp.getRoot(), "ev.txt"), WinFiles.hypo("2004/07/01 00:00:00.50"));
    // The first line gives the base time; the ST01 row gives a P time of 1.25 s (00:00:01.250) and
    // an amplitude of 2.5e-6, and the ST02 row gives P and S but no amplitude.
    WinFiles.lines(new File(tmp.getRoot(), "ev.arv"), "2004 7 1 0 0 0",
        "ST01 U A 1.25 0 0.0 0.0 2.5e-6", "ST02 D 2 0.5 A 1.75 0.0 0.0");

    DataRoot dataRoot = new DataRoot();
    DebugFrame debugFrame = new DebugFrame();
    dataRoot.setDebugFrame(debugFrame);
    WinRead winRead = new WinRead();
    winRead.initObject(dataRoot, debugFrame);
    assertEquals(0, winRead.setFile(evt));
    assertEquals(0, winRead.checkWinFile());
    assertEquals(5, dataRoot.noData);
    assertEquals(3, dataRoot.noUD);
    assertEquals(111.2, dataRoot.maxDistance, 0.1);
    assertEquals(0, winRead.readWinFile());
    // An empty record shows that reading raised no message.
    assertEquals("", Dialogs.all());
    for (int k = 0; k < 3; k++) { // each U channel's place in win
      WinCh ud = (WinCh) dataRoot.win.get((Integer) dataRoot.udComponent.get(k));
      assertEquals(dataRoot.udName.get(k) + "_U", ud.channelName);
    }

    for (int size = 0; size < 5; size++) {
      int[] in = new int[20];
      double sum = 0;
      for (int n = 0; n < 2; n++) {
        System.arraycopy(samples(size, n), 0, in, 10 * n, 10);
      }
      for (int v : in) sum += v;
      // The expected data are both seconds' samples joined, less their mean over all 20 values,
      // with the int cast truncating the mean toward zero.
      int average = (int) (sum / 20);
      for (int i = 0; i < 20; i++) in[i] -= average;
      assertArrayEquals("size " + size, in, dataRoot.searchData(0x0100 + size).data);
    }

    StInfo st1 = dataRoot.searchStation("ST01"), st2 = dataRoot.searchStation("ST02");
    Calendar p = time(2004, 7, 1, 0, 0, 1);
    p.set(Calendar.MILLISECOND, 250);
    assertTrue(st1.pValid);
    assertEquals(p.getTimeInMillis(), st1.arriveP.getTimeInMillis());
    assertFalse(st1.sValid);
    assertFalse(st1.fValid);
    assertTrue(st1.aValid);
    assertEquals(2.5e-6, st1.maxAmp, 1e-12);
    assertTrue(st2.pValid && st2.sValid);
    assertFalse(st2.aValid);
  }
}
