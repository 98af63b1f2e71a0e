/*
 * Checks the station window that test01's Frame1 keeps in frame2, loading events through
 * Frame1Test.choose. event writes a two-second WIN32 file with one vertical channel per station,
 * in argument order. Each station gets latitude 36.i, so every station has coordinates.
 */
package test01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static utility.WinFiles.ch;
import static utility.WinFiles.time;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.Dialogs;
import utility.WinFiles;

public class Frame2Test {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    new File("WinCut.ini").delete();
    Dialogs.reset();
  }

  File event(String name, String... stations) throws Exception {
    File evt = new File(tmp.getRoot(), name + ".evt");
    int[] codes = new int[stations.length];
    String[] lines = new String[stations.length];
    for (int i = 0; i < stations.length; i++) {
      // Station i gets code 0x0100·(i+1)+1, so the first is 0101 and the second 0201.
      codes[i] = 0x0100 * (i + 1) + 1;
      lines[i] = ch(codes[i], stations[i], "U", "36." + i + " 135.0 0");
    }
    WinFiles.event32(evt, time(2004, 7, 1, 0, 0, 0), 2, codes);
    WinFiles.lines(new File(tmp.getRoot(), name + ".ch"), lines);
    WinFiles.lines(new File(tmp.getRoot(), name + ".txt"), WinFiles.hypo("2004/07/01 00:00:00.00"));
    return evt;
  }

  /**
   * The check box labels, in the order the panel holds them.
   */
  static List<String> boxes(Frame2 frame2) {
    List<String> names = new ArrayList<String>();
    for (JCheckBox box : Dialogs.all(frame2.jPanel5, JCheckBox.class)) names.add(box.getText());
    return names;
  }

  @Test(timeout = 60000)
  public void windowShowsOnlyTheStationsOfTheLastFileChosen() throws Exception {
    // Stations given out of order are expected sorted by name.
    Frame1 frame = Frame1Test.choose(new Frame1(), event("ev1", "ST03", "ST01", "ST04", "ST02"));
    assertEquals(Arrays.asList("ST01", "ST02", "ST03", "ST04"), boxes(frame.frame2));
    // A second file replaces the list rather than adding to it.
    Frame1Test.choose(frame, event("ev2", "ST05", "ST02"));
    assertEquals(Arrays.asList("ST02", "ST05"), boxes(frame.frame2));
  }

  @Test(timeout = 60000)
  public void cancelDropsTheClicks() throws Exception {
    Frame1 frame = Frame1Test.choose(new Frame1(), event("ev1", "ST01", "ST02"));
    frame.jButtonStation.doClick();
    frame.frame2.jCheckBox1[0].doClick();
    // Ticking then cancelling must leave the box clear when the window reopens, and the station
    // not marked for removal.
    frame.frame2.jButtonCancel.doClick();
    frame.jButtonStation.doClick();
    assertFalse(frame.frame2.jCheckBox1[0].isSelected());
    assertFalse(frame.dataRoot.searchStation("ST01").isRemoving());
  }
}
