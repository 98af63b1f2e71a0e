/*
 * Setting the debug level to 0 and then to 2 must drop the earlier log, leaving only the
 * level-change line.
 */
package utility;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;

import org.junit.Test;

public class DebugFrameTest {
  @Test
  public void levelBackFromZeroStartsAnEmptyLog() {
    DebugFrame debugFrame = new DebugFrame();
    debugFrame.setDebugLevel(1);
    debugFrame.append(1, "old log\n");
    debugFrame.setDebugLevel(0);
    debugFrame.setDebugLevel(2);
    assertEquals("デバッグレベルは 2 に変更された\n", Dialogs.find(debugFrame, JTextArea.class).getText());
    debugFrame.dispose();
  }
}
