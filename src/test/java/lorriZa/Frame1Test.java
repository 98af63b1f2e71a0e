/*
 * Drives lorriZa's Frame1 through its buttons and menu items while Dialogs answers the modal
 * dialogs from its own thread. Each test writes WIN32 events, channel tables and hypocentre files
 * with WinFiles into a temporary folder. It then checks the text shown, the messages collected, or
 * the merged files written under merge/. setUp deletes lorriZa.ini from the working folder and
 * clears queued answers, so options saved by one test never reach the next. Each answer is queued
 * before the click that opens its dialog, because that click can wait inside the dialog until
 * Dialogs answers it.
 */
package lorriZa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static utility.WinFiles.ch;
import static utility.WinFiles.time;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.Dialogs;
import utility.WinFiles;

public class Frame1Test {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  static final String[] BASE_TABLE = {"# base", ch(0x0101, "ST01", "U", "36.1 135.1 0"),
      ch(0x0102, "ST01", "N", ""), ch(0x0103, "ST01", "E", ""), ""};
  /**
   * BASE_TABLE holds three components of ST01, with coordinates only on the first line. ADD_TABLE
   * repeats code 0101 and brings 0501 and 0502, so exactly two channels are new; this is the
   * "Adding channel = 2" that merge expects.
   */
  static final String[] ADD_TABLE = {"# add", ch(0x0101, "ST01", "U", "36.1 135.1 0"),
      ch(0x0501, "ST05", "U", "36.5 135.5 0"), ch(0x0502, "ST05", "N", ""), ""};

  @Before
  public void setUp() {
    new File("lorriZa.ini").delete();
    Dialogs.reset();
  }

  /**
   * Writes name.evt with 10 seconds from start, each second holding every code. It also writes
   * name.ch from the table and name.txt with a hypocentre, so the three files share one base name
   * in the temporary folder.
   */
  File event(String name, Calendar start, String[] table, int... codes) throws Exception {
    File evt = new File(tmp.getRoot(), name + ".evt");
    WinFiles.event32(evt, start, 10, codes);
    WinFiles.lines(new File(tmp.getRoot(), name + ".ch"), table);
    WinFiles.lines(new File(tmp.getRoot(), name + ".txt"), WinFiles.hypo("2004/07/01 00:00:00.00"));
    return evt;
  }

  Frame1 start() {
    Frame1 frame = new Frame1();
    frame.initObject();
    return frame;
  }

  /** Merges an Add event starting at addSecond into a Base event starting at baseSecond. */
  List<byte[]> merge(int baseSecond, int addSecond) throws Exception {
    File base = event("base", time(2004, 7, 1, 0, 0, baseSecond), BASE_TABLE, 0x0101, 0x0102, 0x0103);
    File add = event("add", time(2004, 7, 1, 0, 0, addSecond), ADD_TABLE, 0x0101, 0x0501, 0x0502);
    Frame1 frame = start();
    // The chooser answer is queued first, because the click opens the chooser and waits in it.
    Dialogs.choose(base);
    frame.jButtonBaseEvent.doClick();
    Dialogs.choose(add);
    frame.jButtonAddEvent.doClick();
    assertTrue(frame.jTextArea1.getText().contains("Adding channel = 2"));
    assertTrue(frame.jButtonOK.isEnabled());
    frame.jButtonOK.doClick();

    // The expected merged table is the whole Base table, then a marker line, then only the two Add
    // lines whose codes Base lacks.
    List<String> table = new ArrayList<String>(Arrays.asList(BASE_TABLE));
    table.addAll(Arrays.asList("# Add by lorriZa", ADD_TABLE[2], ADD_TABLE[3]));
    assertEquals(table, Files.readAllLines(new File(tmp.getRoot(), "merge/base.ch").toPath()));
    List<byte[]> in = WinFiles.records(base), out = WinFiles.records(new File(tmp.getRoot(), "merge/base.evt"));
    assertEquals(10, out.size());
    // Each merged second must keep its Base record byte for byte from offset 16, where the channel
    // blocks begin, over the Base record's length. The 16 header bytes are left out of the
    // comparison because they hold the record length, which grows when channels are added.
    for (int n = 0; n < 10; n++) {
      byte[] own = in.get(n);
      assertArrayEquals(Arrays.copyOfRange(own, 16, own.length), Arrays.copyOfRange(out.get(n), 16, own.length));
    }
    return out;
  }

  @Test(timeout = 60000)
  public void addEventStartingLaterGivesEverySharedSecondTheNewChannels() throws Exception {
    // Add starts 2 s after Base: Base seconds 0 and 1 stay alone, and seconds 2 to 9 gain 0501 and
    // 0502. Add's seconds 10 and 11 lie past Base's end, so the file still holds 10 records.
    List<byte[]> out = merge(0, 2);
    for (int n = 0; n < 10; n++) {
      assertEquals("00:00:0" + n + " 0101 0102 0103" + (n >= 2 ? " 0501 0502" : ""), WinFiles.describe(out.get(n)));
    }
  }

  @Test(timeout = 60000)
  public void addEventStartingEarlierLosesItsFirstSeconds() throws Exception {
    // Base runs from second 2 to 11 and Add from 0 to 9. Add's seconds 0 and 1 are dropped, Base
    // seconds 10 and 11 get no Add channels, and record n-2 holds second n.
    List<byte[]> out = merge(2, 0);
    for (int n = 2; n < 12; n++) {
      assertEquals(String.format("00:00:%02d 0101 0102 0103", n) + (n < 10 ? " 0501 0502" : ""),
          WinFiles.describe(out.get(n - 2)));
    }
  }

  @Test(timeout = 60000)
  public void addEventBeforeBaseIsRefused() {
    Frame1 frame = start();
    frame.jButtonAddEvent.doClick();
    // The Add click with no Base chosen only shows this message and fills nothing.
    assertEquals("はじめにBaseEventを指定してください", Dialogs.all());
    assertFalse(frame.jButtonOK.isEnabled());
    assertEquals("", frame.jTextFieldAddEvent.getText());
  }

  @Test(timeout = 60000)
  public void optionsSavedIntoLorriZaIniAndTaken() throws Exception {
    Frame1 frame = start();
    // Row 2 of the option dialog gets "1". The test then expects isLevelHigher(1) to be true and
    // the ini line stored as name, tab, and quoted value.
    Dialogs.saveOption(OptionDialog.class, 2, "1");
    frame.jMenuItemOption.doClick();
    assertTrue(frame.debugFrame.isLevelHigher(1));
    assertTrue(Files.readAllLines(new File("lorriZa.ini").toPath()).contains("デバッグレベル\t\"1\""));
    frame.debugFrame.dispose();
  }

  @Test(timeout = 60000)
  public void iniLineWithAnUnquotedNumberLeavesTheNextLinesRead() throws Exception {
    // The first line's value has no quotes, yet the line after it must still be read.
    Files.write(new File("lorriZa.ini").toPath(), Arrays.asList("デバッグレベル\t0", "BaseEventフォルダ\t\"/data/base\""));
    assertEquals("/data/base", start().optionDialog.getOption("BaseEventフォルダ"));
  }

  @Test(timeout = 60000)
  public void optionsClosedByTheWindowAreNotApproved() {
    Frame1 frame = start();
    // Closing with the window's close box, not a button, must count as a cancel.
    Dialogs.close(OptionDialog.class);
    assertEquals(OptionDialog.CANCEL_SELECTED, frame.optionDialog.changeOptions());
  }

  @Test(timeout = 60000)
  public void aboutNamesTheProgram() {
    start().jMenuHelpAbout.doClick();
    assertTrue(Dialogs.all().startsWith("lorriZa"));
  }
}
