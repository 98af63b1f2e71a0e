/*
 * Drives Frame2 only through its buttons and menu items, with Dialogs.choose supplying the files
 * the select dialog returns and Dialogs recording every message. setUp deletes winConv.ini from
 * the working folder so saved options never carry between tests. It also writes two overlapping
 * inputs: b starts at 00:00:00 with 4 seconds of two channels, and a starts at 00:00:04 with 3
 * seconds of one channel.
 */
package valtatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static utility.WinFiles.time;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.Dialogs;
import utility.WinFiles;

public class Frame2Test {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File a, b;

  @Before
  public void setUp() throws Exception {
    new File("winConv.ini").delete();
    Dialogs.reset();
    a = new File(tmp.getRoot(), "a.cnt");
    b = new File(tmp.getRoot(), "b.cnt");
    WinFiles.event32(a, time(2004, 7, 1, 0, 0, 4), 3, 0x0101);
    WinFiles.event32(b, time(2004, 7, 1, 0, 0, 0), 4, 0x0101, 0x0102);
  }

  @Test(timeout = 60000)
  public void joinWritesEventTextAndTableInTimeOrder() throws Exception {
    // The table is found by the event date as yyyyMMdd; the join moves its lines into the .ch
    // output, and afterwards the table must be gone.
    File table = new File(tmp.getRoot(), "20040701_sjis.chtbl");
    WinFiles.lines(table, WinFiles.ch(0x0101, "ST01", "U", ""));
    Frame2 frame = new Frame2();
    Dialogs.choose(a, b);
    frame.selectButton.doClick();
    // The second field takes 0 from b, whose start at 00:00:00 is the earliest.
    assertEquals("0", frame.jTextFieldSecond.getText());
    frame.jTextFieldRegion.setText("test area");
    frame.executeButton.doClick();

    // The seconds come out in time order although a was chosen before b, and only b's seconds
    // carry 0102.
    assertEquals(Arrays.asList("00:00:00 0101 0102", "00:00:01 0101 0102", "00:00:02 0101 0102",
        "00:00:03 0101 0102", "00:00:04 0101", "00:00:05 0101", "00:00:06 0101"),
        WinFiles.seconds(new File(tmp.getRoot(), "200407010000.evt")));
    // Apart from the region typed into the field, the text file holds the fixed values shown here.
    assertEquals(Arrays.asList("ORIGIN_JST : 2004/7/1 0:0:0", "LATITUDE : 36.6N", "LONGITUDE : 139.5E",
        "DEPTH : 10.0km", "M : 5.0", "HYPO_AREA : test area"),
        Files.readAllLines(new File(tmp.getRoot(), "200407010000.txt").toPath()));
    assertFalse(table.exists());
    assertEquals(Arrays.asList(WinFiles.ch(0x0101, "ST01", "U", "")),
        Files.readAllLines(new File(tmp.getRoot(), "200407010000.ch").toPath()));
    assertTrue(Dialogs.all().endsWith("ファイルを結合しました"));

    // A second join of the same selection asks first; answering NO leaves that question as the
    // last message.
    Dialogs.answer(JOptionPane.NO_OPTION);
    frame.executeButton.doClick();
    assertTrue(Dialogs.all().endsWith("既に結合を実施しています．再度行いますか？"));
  }

  @Test(timeout = 60000)
  public void joinTakesTheOutputNameField() throws Exception {
    File c = new File(tmp.getRoot(), "c.cnt");
    WinFiles.event32(c, time(2005, 1, 2, 3, 4, 5), 2, 0x0101);
    WinFiles.lines(new File(tmp.getRoot(), "20050102_sjis.chtbl"), WinFiles.ch(0x0101, "ST01", "U", ""));
    Frame2 frame = new Frame2();
    Dialogs.choose(c);
    frame.selectButton.doClick();
    // The output name defaults to the start time as yyyyMMddHHmm: 2005-01-02 03:04:05 gives
    // 200501020304, seconds dropped.
    assertEquals("200501020304", frame.jTextFieldOutputFile.getText());
    frame.jTextFieldOutputFile.setText("ev1");
    frame.executeButton.doClick();
    for (String name : new String[] {"ev1.evt", "ev1.txt", "ev1.ch"}) {
      assertTrue(name, new File(tmp.getRoot(), name).exists());
    }
    assertEquals(2, WinFiles.records(new File(tmp.getRoot(), "ev1.evt")).size());
  }

  @Test(timeout = 60000)
  public void joinWithoutSelectionOrTableSaysSo() throws Exception {
    Frame2 frame = new Frame2();
    frame.executeButton.doClick();
    assertEquals("まずファイルを選択してください", Dialogs.all());
    // Only a.cnt and b.cnt remain in the folder, so nothing was written.
    assertEquals(2, tmp.getRoot().list().length);

    Dialogs.choose(a, b);
    frame.selectButton.doClick();
    frame.executeButton.doClick();
    // There is no 20040701 table, so the join stops with a message and writes no event file.
    assertTrue(Dialogs.all(), Dialogs.all().contains("チャンネルファイルがありません"));
    assertFalse(new File(tmp.getRoot(), "200407010000.evt").exists());
  }

  @Test(timeout = 60000)
  public void optionsSavedIntoWinConvIniAndTaken() throws Exception {
    Frame2 frame = new Frame2();
    // The queued answer sets option item 3 to "1", which raises the debug level and is saved to
    // winConv.ini as a tab-separated, quoted line.
    Dialogs.saveOption(OptionDialog.class, 3, "1");
    frame.jMenuIOption.doClick();
    assertTrue(frame.debugFrame1.isLevelHigher(1));
    assertTrue(Files.readAllLines(new File("winConv.ini").toPath()).contains("デバッグレベル\t\"1\""));
    // Disposing the debug window keeps it from outliving the test.
    frame.debugFrame1.dispose();
  }

  @Test(timeout = 60000)
  public void aboutNamesTheProgram() {
    new Frame2().jMenuHelpAbout.doClick();
    assertEquals("WIN32ファイルの結合", Dialogs.all());
  }
}
