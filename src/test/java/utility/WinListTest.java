/*
 * Tests drive WinList without a person at the screen. Dialogs.next registers a callback that runs
 * once a WinList dialog shows, and it picks rows and clicks buttons while winListShow waits for
 * that dialog to close. Afterwards each test reads the listed rows in entry and the chosen file
 * from getSelectedFile. Each test calls Dialogs.reset first so nothing queued or recorded by an
 * earlier test leaks in.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static utility.WinFiles.time;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WinListTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A list of the folder, its first row picked with SELECT. */
  WinList firstRowPicked() {
    WinList winList = new WinList();
    winList.initObject(0, null);
    Dialogs.next(WinList.class, d -> {
      winList.jList1.setSelectedIndex(0);
      winList.selectButton.doClick();
    });
    winList.winListShow(tmp.getRoot());
    return winList;
  }

  @Test(timeout = 60000)
  public void listsEventFilesByStartTimeAndSteps() throws Exception {
    Dialogs.reset();
    // The names sort a, b, c, but the start times sort b, c, a, so the row order can only come
    // from the times; notes.txt is not an event file and must stay out, leaving 3 rows.
    File late = tmp.newFile("a.evt"), early = tmp.newFile("b.evt"), middle = tmp.newFile("c.cnt");
    WinFiles.event32(late, time(2004, 7, 1, 12, 0, 0), 1, 0x0101);
    WinFiles.event32(early, time(2003, 12, 31, 23, 59, 59), 1, 0x0101);
    WinFiles.event32(middle, time(2004, 7, 1, 0, 0, 0), 1, 0x0101);
    WinFiles.lines(tmp.newFile("notes.txt"), "hello world");

    WinList winList = firstRowPicked();
    assertEquals(3, winList.entry.size());
    // A row begins with the start time as yyyy/MM/dd HH:mm:ss and ends with the file name.
    assertTrue(((String) winList.entry.get(0)).startsWith("2003/12/31 23:59:59"));
    assertTrue(((String) winList.entry.get(0)).endsWith("b.evt"));
    assertTrue(((String) winList.entry.get(1)).endsWith("c.cnt"));
    assertTrue(((String) winList.entry.get(2)).endsWith("a.evt"));
    assertEquals(early, winList.getSelectedFile());
    // Each step returns 1 when the selection moved; from the last row (late), a step down returns
    // -1 and the selection stays put, while a step of -1 goes back to middle.
    assertEquals(1, winList.winSelectNext(1));
    assertEquals(middle, winList.getSelectedFile());
    assertEquals(1, winList.winSelectNext(1));
    assertEquals(-1, winList.winSelectNext(1));
    assertEquals(late, winList.getSelectedFile());
    assertEquals(1, winList.winSelectNext(-1));
    assertEquals(middle, winList.getSelectedFile());
  }

  @Test(timeout = 60000)
  public void noRowSelectedClosedOrNotAFolderGivesNoFile() throws Exception {
    Dialogs.reset();
    File evt = tmp.newFile("a.evt");
    WinFiles.event32(evt, time(2004, 7, 1, 0, 0, 0), 1, 0x0101);
    WinList winList = firstRowPicked();
    assertEquals(evt, winList.getSelectedFile());
    Thread.sleep(300); // till Dialogs has seen the dialog hidden, so it answers the next showing

    AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
    // Any RuntimeException from SELECT with no row is caught here and checked on the test thread,
    // and Dialogs.shut closes the dialog so winListShow returns.
    Dialogs.next(WinList.class, d -> {
      winList.jList1.clearSelection();
      try {
        winList.selectButton.doClick();
      } catch (RuntimeException e) {
        thrown.set(e);
      }
      Dialogs.shut(d);
    });
    winList.winListShow(tmp.getRoot());
    assertNull(thrown.get());
    assertNull(winList.getSelectedFile());
    Thread.sleep(300);

    Dialogs.next(WinList.class, d -> winList.selectButton.doClick());
    winList.winListShow(tmp.getRoot());
    assertEquals(evt, winList.getSelectedFile());
    // A plain file instead of a folder ends in the message checked below and clears the file that
    // the previous call selected.
    winList.winListShow(evt);
    assertTrue(Dialogs.all(), Dialogs.all().endsWith("はディレクトリではありません"));
    assertNull(winList.getSelectedFile());
  }
}
