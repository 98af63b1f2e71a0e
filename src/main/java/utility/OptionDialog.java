/*
 * Shows an editable form of option rows taken from an IniFile, each row a label, a text field and
 * an optional "..." chooser button, all placed with absolute coordinates. The stored values live
 * in iniFile.options, and the text fields are a working copy that isChanged compares against them.
 * changeOptions refreshes the fields and blocks on the modal dialog until the OK or Cancel handler
 * sets ret and hides it. OK copies edited fields into the options and saves them with writeIni. A
 * chooser button finds its own row from its on-screen y position.
 */
package utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptionDialog extends JDialog {
  JPanel panel1 = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JFileChooser jFileChooser1 = new JFileChooser();
  /**
   * Result of the last changeOptions call, set by the button handlers before they hide the dialog.
   */
  int ret;
  public IniFile iniFile = new IniFile();
  public final static int OK_APPROVED = 0;
  public final static int CANCEL_SELECTED = -1;
  int buttonLeft;
  int buttonTop;
  int buttonHeight;
  public int noEntry;
  /**
   * Field initializers run in textual order, so iniFile on the earlier line already exists and its
   * noEntry sizes these three parallel arrays; index i in each belongs to options[i].
   */
  JLabel labels[] = new JLabel[iniFile.noEntry];
  JTextField[] textFields = new JTextField[iniFile.noEntry];
  JButton[] fileChooseButtons = new JButton[iniFile.noEntry];

  /**
   * Builds the widgets and sizes the window; an exception is only printed, which can leave the
   * dialog partly built.
   */
  public OptionDialog( Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * jbInit calls setModal(true) after the superclass constructor, so this dialog is modal despite
   * the false passed here.
   */
  public OptionDialog() {
    this( null, "", false);
  }

  void jbInit() throws Exception {
    // With a null layout every component needs explicit bounds, and pack() takes the panel's
    // preferred 500x500 size set below.
    panel1.setLayout(null);
    okButton.setText("保存／閉じる");
    okButton.setMargin(new Insets(2, 2, 2, 2));
    okButton.setBounds(new Rectangle(99, 450, 100, 30));
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setText("キャンセル");
    cancelButton.setMargin(new Insets(2, 2, 2, 2));
    cancelButton.setBounds(new Rectangle(312, 450, 100, 30));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    this.setModal(true);
    this.setResizable(false);
    panel1.setMinimumSize(new Dimension(500, 500));
    panel1.setPreferredSize(new Dimension(500, 500));
    panel1.add(cancelButton, null);
    panel1.add(okButton, null);
    this.getContentPane().add(panel1, BorderLayout.CENTER);

    noEntry = iniFile.noEntry;
    // Row i sits at y = 20 + 25 * i, for example y = 70 for row 2.
    // fileChooseButton_actionPerformed reverses this formula and searches for the 410 x position,
    // so these values must change together with that handler.
    buttonLeft = 410;
    buttonTop = 20;
    buttonHeight = 25;

    for (int i = 0; i < iniFile.noEntry; i++) {
      labels[i] = new JLabel();
      labels[i].setFont(new Font("Dialog", Font.PLAIN, 14));
      labels[i].setMaximumSize(new Dimension(100, 20));
      labels[i].setMinimumSize(new Dimension(100, 20));
      labels[i].setPreferredSize(new Dimension(100, 20));
      labels[i].setText(iniFile.options[i].name);
      labels[i].setBounds(new Rectangle(30, buttonTop + i * buttonHeight, 100, 20));
      textFields[i] = new JTextField();
      textFields[i].setMinimumSize(new Dimension(100, 20));
      textFields[i].setPreferredSize(new Dimension(100, 20));
      textFields[i].setBounds(new Rectangle(150, buttonTop + i * buttonHeight, 250, 20));
      textFields[i].setText(iniFile.options[i].getValue());
      fileChooseButtons[i] = new JButton();
      fileChooseButtons[i].setMargin(new Insets(2, 2, 2, 2));
      fileChooseButtons[i].setText("...");
      fileChooseButtons[i].setBounds(new Rectangle(buttonLeft, buttonTop + i * buttonHeight, 28, 20));
      // An isFile value of 0 or more gets a working chooser button; a negative value hides and
      // disables it.
      if (iniFile.options[i].isFile >= 0) {
        fileChooseButtons[i].setEnabled(true);
        fileChooseButtons[i].setVisible(true);
        fileChooseButtons[i].addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            fileChooseButton_actionPerformed(e);
          }
        });

      }
      else {
        fileChooseButtons[i].setEnabled(false);
        fileChooseButtons[i].setVisible(false);
      }
      panel1.add(labels[i], null);
      panel1.add(textFields[i], null);
      panel1.add(fileChooseButtons[i], null);
    }

  }

  /**
   * Reads the stored value, not the text field, of the first option whose name matches exactly;
   * returns an empty string when none matches.
   */
  public String getOption(String name) {
    for (int i = 0; i < iniFile.noEntry; i++) {
      if (iniFile.options[i].isEntry(name)) {
        return iniFile.options[i].getValue();
      }
    }
    return new String("");
  }

  /**
   * Updates every matching option in memory only; nothing is written to disk, and the text fields
   * show it only after the next changeOptions.
   */
  public void setOption(String name, String value) {
    for (int i = 0; i < iniFile.noEntry; i++) {
      if (iniFile.options[i].isEntry(name)) {
        iniFile.options[i].setValue(value);
      }
    }
  }

  /**
   * Reloads the fields from the stored values, dropping unsaved edits. show() blocks because the
   * dialog is modal, so ret is read after a button hid it. Closing by the window frame reports
   * CANCEL_SELECTED.
   */
  public int changeOptions() {
    for (int i = 0; i < iniFile.noEntry; i++) {
      textFields[i].setText(iniFile.options[i].getValue());
    }
    ret = CANCEL_SELECTED;
    this.show();
    return ret;
  }

  /**
   * True as soon as one text field differs from its stored value; the comparison is exact and
   * case-sensitive.
   */
  public boolean isChanged() {
    int changed = 0;
    for (int i = 0; i < iniFile.noEntry; i++) {
      if (textFields[i].getText().compareTo(iniFile.options[i].value) != 0) {
        changed = 1;
        break;
      }
    }
    if (changed == 1) {
      return true;
    }
    return false;

  }

  /**
   * Saving happens only when something changed. Pressing OK with no edits reports CANCEL_SELECTED.
   */
  void okButton_actionPerformed(ActionEvent e) {
    if (isChanged()) {
      ret = OK_APPROVED;
      for (int i = 0; i < iniFile.noEntry; i++) {
        iniFile.options[i].setValue(textFields[i].getText());
      }
      iniFile.writeIni();
    }
    else {
      ret = CANCEL_SELECTED;
    }
    this.hide();
  }

  /**
   * Performs the same save as the OK button but leaves ret and the dialog's visibility untouched.
   */
  public void changeOptionWrite() {
    if (isChanged()) {
      for (int i = 0; i < iniFile.noEntry; i++) {
        iniFile.options[i].setValue(textFields[i].getText());
      }
      iniFile.writeIni();
    }
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    // With unsaved edits, answering No keeps the dialog open and the edits in place.
    if (isChanged()) {
      int ans = JOptionPane.showConfirmDialog(this,
          "Do you really ignore those changes?",
          "Option values are changed.",
          JOptionPane.YES_NO_OPTION);
      if (ans == JOptionPane.YES_OPTION) {
        ret = CANCEL_SELECTED;
        this.hide();
      }
    }
    else {
      ret = CANCEL_SELECTED;
      this.hide();
    }
  }

  void fileChooseButton_actionPerformed(ActionEvent e) {
    int eno = 0;
    // The row is recovered from the y coordinate in the button's toString() bounds
    String p = new String(e.getSource().toString());
    // The search text is "410,", four characters long, which is why the substring below starts at
    // i + 4. Example: the row 2 button reports "410,70,28x20". p2 becomes "70", and eno = (70 -
    // 20) / 25 = 2.
    String srch = (new StringBuffer().append(buttonLeft).append(",").toString());
    int i = p.indexOf(srch);
    String p1 = p.substring(i + 4);
    i = p1.indexOf(',');
    String p2 = p1.substring(0, i);
    int pos = new Integer(p2).intValue();
    eno = (pos - buttonTop) / buttonHeight;
    File temp = new File(textFields[eno].getText());

    jFileChooser1.setDialogType(JFileChooser.CUSTOM_DIALOG);
    // A path with no parent gives null here, and JFileChooser then starts in the user's default
    // directory.
    jFileChooser1.setCurrentDirectory(temp.getParentFile());

    // isFile 0 chooses directories, 1 chooses files; other non-negative values keep whatever mode
    // the shared chooser last had.
    switch (iniFile.options[eno].isFile) {
      case 0:
        jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        break;
      case 1:
        jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
        break;
    }
    // This local ret hides the field, so the chooser's result never changes the dialog's own
    // return value.
    int ret = jFileChooser1.showDialog(this, "Select");
    if (ret == JFileChooser.APPROVE_OPTION) {
      File fname = jFileChooser1.getSelectedFile();
      textFields[eno].setText(fname.getPath());
    }

  }
}
