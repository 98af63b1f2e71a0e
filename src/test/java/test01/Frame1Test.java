/*
 * Drives test01's Frame1 with button clicks while Dialogs answers its file choosers, option
 * dialogs and messages. setUp writes ev1: ten seconds of seven channels over four stations. In its
 * channel table ST01 and ST04 lie near the hypocentre, ST02 is far away and ST03 has no
 * coordinates. Its hypocentre is 36.0N 135.0E, with the origin 3.5 s into the file. Tests check
 * the counts and range shown after a file is chosen, the files written under Edit, and the options
 * kept in WinCut.ini. setUp deletes WinCut.ini from the working folder before each test.
 */
package test01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static utility.WinFiles.block32;
import static utility.WinFiles.blockW;
import static utility.WinFiles.ch;
import static utility.WinFiles.int4;
import static utility.WinFiles.samples;
import static utility.WinFiles.time;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.Dialogs;
import utility.IniFile;
import utility.OptionDialog;
import utility.WinFiles;

public class Frame1Test {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File evt;

  @Before
  public void setUp() throws Exception {
    new File("WinCut.ini").delete();
    Dialogs.reset();
    evt = new File(tmp.getRoot(), "ev1.evt");
    // The codes follow the stations: 0x01xx for ST01's three components, 0x02xx for ST02's two,
    // then one each for ST03 and ST04. That gives 7 channels and 4 stations.
    WinFiles.event32(evt, time(2004, 7, 1, 0, 0, 0), 10, 0x0101, 0x0102, 0x0103, 0x0201, 0x0202, 0x0301, 0x0401);
    WinFiles.lines(new File(tmp.getRoot(), "ev1.ch"), "# near, far, no coordinates, near",
        ch(0x0101, "ST01", "U", "36.1 135.1 100"), ch(0x0102, "ST01", "N", ""), ch(0x0103, "ST01", "E", ""),
        ch(0x0201, "ST02", "U", "40.0 140.0 0"), ch(0x0202, "ST02", "N", ""),
        ch(0x0301, "ST03", "U", ""), ch(0x0401, "ST04", "U", "36.2 135.2 0"));
    WinFiles.lines(new File(tmp.getRoot(), "ev1.txt"), WinFiles.hypo("2004/07/01 00:00:03.50"));
  }

  /**
   * Queues the file for the chooser, then clicks the button that opens it, and returns the frame
   * so calls can be chained.
   */
  static Frame1 choose(Frame1 frame, File f) {
    Dialogs.choose(f);
    frame.jButton2213.doClick();
    return frame;
  }

  @Test(timeout = 60000)
  public void fileChoiceShowsCountsAndFarthestDistance() {
    Frame1 frame = choose(new Frame1(), evt);
    assertEquals("ev1.evt", frame.jTextField2212.getText());
    // The size is shown with digit grouping, so it is compared through the same format.
    assertEquals(new DecimalFormat("###,###").format(evt.length()), frame.jTextField2216.getText());
    assertEquals("7", frame.jTextField2222.getText());
    assertEquals("4", frame.jTextField2224.getText());
    assertEquals("10", frame.jTextField2226.getText());
    // 624.1 km is ST02 at 40.0N 140.0E, measured from 36.0N 135.0E on the 6371 km sphere. ST03 has
    // no coordinates and adds nothing.
    assertEquals("624.1", Dialogs.all(frame.jPanel222, JTextField.class).get(3).getText()); // 範囲
  }

  @Test(timeout = 60000)
  public void fileWithoutChannelTableLeavesTheCounts() throws Exception {
    Frame1 frame = choose(new Frame1(), evt);
    // ev2.evt copies the event but has no ev2.ch. Choosing it must give a message and leave the
    // counts from ev1 on the form.
    File other = new File(tmp.getRoot(), "ev2.evt");
    Files.copy(evt.toPath(), other.toPath());
    choose(frame, other);
    assertTrue(Dialogs.all(), Dialogs.all().contains("ev2.chが読めません"));
    assertEquals("7", frame.jTextField2222.getText());
    assertEquals("4", frame.jTextField2224.getText());
    assertEquals("10", frame.jTextField2226.getText());
  }

  @Test(timeout = 60000)
  public void cutKeepsSecondsStationsAndComponentsChosen() throws Exception {
    Frame1 frame = choose(new Frame1(), evt);
    // With 2 in this field and 20 s asked for, the cut is expected to start at second 5. It holds
    // only the 5 seconds left in the 10-second file, hence "lengthInSec = 5".
    frame.jRadioButton321121.doClick();
    frame.jTextField321122.setText("2");
    frame.jTextField3213.setText("20");
    frame.jRadioButton42121.doClick();
    frame.jTextField42122.setText("100");
    // Unticking EW drops 0103, and ST04 goes through the station window. With 100 in field 42122,
    // ST02 at 624 km and ST03 without coordinates are expected to go as well, leaving only 0101
    // and 0102.
    frame.jCheckBoxEW.doClick();
    frame.jButtonStation.doClick();
    frame.frame2.jCheckBox1[3].doClick(); // ST04, fourth in name order
    frame.frame2.jButtonOk.doClick();
    frame.jButtonOk.doClick();

    File edit = new File(tmp.getRoot(), "Edit");
    assertEquals(Arrays.asList("00:00:05 0101 0102", "00:00:06 0101 0102", "00:00:07 0101 0102",
        "00:00:08 0101 0102", "00:00:09 0101 0102"), WinFiles.seconds(new File(edit, "ev1.evt")));
    assertTrue(Dialogs.all(), Dialogs.all().contains("lengthInSec = 5"));
    // The channel table and hypocentre file are copied into Edit unchanged.
    for (String name : new String[] {"ev1.ch", "ev1.txt"}) {
      assertEquals(Files.readAllLines(new File(tmp.getRoot(), name).toPath()),
          Files.readAllLines(new File(edit, name).toPath()));
    }
  }

  @Test(timeout = 60000)
  public void cutOfOldWinFileWritesWin32WithTheSameSamples() throws Exception {
    File old = new File(tmp.getRoot(), "old.evt");
    byte[] oldWin = new byte[0], win32 = int4(0);
    for (int n = 0; n < 3; n++) {
      byte[] data = WinFiles.cat(blockW(0x0101, 1, samples(0x0101, n)), blockW(0x0102, 2, samples(0x0102, n)));
      // Each old-format second is a 4-byte length that counts itself and the 6 time bytes (4 + 6 =
      // 10), then the time bytes, then the blocks. For these single-digit fields the time bytes
      // read as 04-07-01 00:00:0n.
      oldWin = WinFiles.cat(oldWin, int4(10 + data.length), new byte[] {4, 7, 1, 0, 0, (byte) n}, data);
      // The expected WIN32 second carries the same blocks behind two zero bytes each (block32),
      // under second32's 16-byte header. The expected file begins with the 4-byte zero word.
      win32 = WinFiles.cat(win32, WinFiles.second32(time(2004, 7, 1, 0, 0, n),
          block32(0x0101, 1, samples(0x0101, n)), block32(0x0102, 2, samples(0x0102, n))));
    }
    Files.write(old.toPath(), oldWin);
    WinFiles.lines(new File(tmp.getRoot(), "old.ch"), ch(0x0101, "ST01", "U", "36.1 135.1 0"), ch(0x0102, "ST01", "N", ""));
    WinFiles.lines(new File(tmp.getRoot(), "old.txt"), WinFiles.hypo("2004/07/01 00:00:00.00"));

    Frame1 frame = choose(new Frame1(), old);
    // All three old-format seconds are counted.
    assertEquals("3", frame.jTextField2226.getText());
    frame.jButtonOk.doClick();
    assertArrayEquals(win32, Files.readAllBytes(new File(tmp.getRoot(), "Edit/old.evt").toPath()));
  }

  @Test(timeout = 60000)
  public void optionsSavedIntoWinCutIniAndTakenByTheWindow() {
    Frame1 frame = new Frame1();
    AtomicReference<String> picked = new AtomicReference<String>();
    // This answer is for the chooser that the "..." row opens from inside the option dialog.
    Dialogs.choose(tmp.getRoot());
    Dialogs.next(OptionDialog.class, d -> {
      java.util.List<JTextField> fields = Dialogs.all(d, JTextField.class);
      Dialogs.button(d, "...").doClick(); // the folder row
      picked.set(fields.get(0).getText());
      fields.get(0).setText("C:\\data\\win");
      fields.get(3).setText("45");
      Dialogs.button(d, "保存／閉じる").doClick();
    });
    frame.jMenuItemOption1.doClick();
    // The folder picked through the chooser lands in row 0, and row 3 is copied to jTextField3213.
    assertEquals(tmp.getRoot().getPath(), picked.get());
    assertEquals("45", frame.jTextField3213.getText());
    // A fresh IniFile reads WinCut.ini back to confirm what was saved.
    IniFile ini = new IniFile();
    assertTrue(ini.isReady());
    assertEquals("C:\\data\\win", ini.options[0].getValue());
    assertEquals("45", ini.options[3].getValue());
  }

  @Test(timeout = 60000)
  public void optionsCancelAsksBeforeDroppingEdits() {
    Frame1 frame = new Frame1();
    AtomicBoolean keptOpen = new AtomicBoolean();
    // NO answers the question raised by the first キャンセル after an edit, so the dialog stays open.
    // The second キャンセル raises another message, which is answered OK by default.
    Dialogs.answer(JOptionPane.NO_OPTION);
    Dialogs.next(OptionDialog.class, d -> {
      Dialogs.all(d, JTextField.class).get(3).setText("45");
      Dialogs.button(d, "キャンセル").doClick();
      keptOpen.set(d.isVisible());
      Dialogs.button(d, "キャンセル").doClick();
    });
    frame.jMenuItemOption1.doClick();
    assertTrue(keptOpen.get());
    assertEquals(2, Dialogs.messages.size());
    // 120 is the form's value before the dialog, and it is left as it was.
    assertEquals("120", frame.jTextField3213.getText());
    assertFalse(new File("WinCut.ini").exists());
  }

  @Test(timeout = 60000)
  public void runWithoutAFileOrAgainAfterACutSaysSo() {
    Frame1 frame = new Frame1();
    frame.jButtonOk.doClick();
    assertEquals("まずファイルを選択してください", Dialogs.all());
    assertFalse(new File(tmp.getRoot(), "Edit").exists());

    choose(frame, evt).jButtonOk.doClick();
    File out = new File(tmp.getRoot(), "Edit/ev1.evt");
    // The output is deleted so that a second write would show up.
    assertTrue(out.delete());
    Dialogs.reset();
    frame.jButtonOk.doClick();
    assertEquals("まずファイルを選択してください", Dialogs.all());
    assertFalse(out.exists());
  }

  @Test(timeout = 60000)
  public void fileChooserOpensWhenNoPartOfTheFolderIsLeft() {
    // A folder option that points nowhere must not stop the chooser from taking the queued file.
    IniFile ini = new IniFile();
    ini.options[0].setValue("no/such/folder");
    ini.writeIni();
    assertEquals("7", choose(new Frame1(), evt).jTextField2222.getText());
  }

  @Test(timeout = 60000)
  public void optionsClosedByTheWindowLeaveTheForm() {
    Frame1 frame = new Frame1();
    // Closing by the window box must leave this hand-typed value alone.
    frame.jTextField3213.setText("30");
    Dialogs.close(OptionDialog.class);
    frame.jMenuItemOption1.doClick();
    assertEquals("30", frame.jTextField3213.getText());
  }

  @Test(timeout = 60000)
  public void aboutNamesTheProgram() {
    new Frame1().jMenuItemAbout.doClick();
    assertEquals("Hi-netデータの編集", Dialogs.all());
  }
}
