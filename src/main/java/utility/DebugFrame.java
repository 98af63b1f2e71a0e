/*
 * Shows debug text in a scrolling window and filters messages by a level: a message tagged n
 * appears only when the current level is n or higher. Raising the level from 0 clears old text and
 * shows the window; a level below 1 hides it.
 */
package utility;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * デバック用のテキストスクロールフレームです．<BR>
 * これを使えば，何か余計なウィンドウを作らなくても，
 * デバックの内容をこのウィンドウに書き出すことができます．
 */
public class DebugFrame extends JFrame {
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JTextArea jTextArea1 = new JTextArea();
  /**
   * Zero means debugging is off, and isLevelHigher is true for any level at or below this value.
   */
  private int debugLevel = 0; // higher level, more information.
  public DebugFrame() {
    try { jbInit(); pack();
    } catch(Exception e) { e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    this.setTitle("Debug");
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.setPreferredSize(new Dimension(400, 400));
    jScrollPane1.getViewport().add(jTextArea1, null);
  }

  /**
   * Text is kept when moving between nonzero levels; only a change from 0 clears it.
   */
  public void setDebugLevel(int level) {
    if (level >= 1) {
      if (debugLevel == 0) clear();
      show();
      if (level >= 2) this.append("デバッグレベルは " + level + " に変更された\n");
      debugLevel = level;
    } else {
      debugLevel = level;
      hide();
    }
  }

  public boolean isLevelHigher(int level) {
    if (debugLevel >= level)return true;
    return false;
  }

  /**
   * Appends unconditionally, so callers such as DataRoot check isLevelHigher themselves first.
   */
  public void append(String s) {
    jTextArea1.append(s);
  }

  public void append(int level, String s) {
    if (isLevelHigher(level)) jTextArea1.append(s);
  }

  public void setText(int level, String s) {
    if (isLevelHigher(level)) jTextArea1.setText(s);
  }

  public void clear() {
    jTextArea1.setText("");
  }

}
