/*
 * Shows a modal Swing dialog for editing the options held by an IniFile3, which reads the ini file
 * as soon as the dialog is built. Each option gets one row: a label with its name, a text field
 * with its value, and a "..." chooser button if the option has a file kind. changeOptions loads
 * the current values into the fields, blocks while the dialog is shown, then returns the ret value
 * set by the OK or Cancel handler. Options change and the file is rewritten only when OK is
 * pressed and some field differs from its stored value.
 */
package lorriZa;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
  JPanel           panel1 = new JPanel();

  JButton          okButton = new JButton();
  JButton          cancelButton = new JButton();
  JFileChooser     jFileChooser1 = new JFileChooser();
  /**
   * Set to OK_APPROVED or CANCEL_SELECTED by the button handlers before hide(), and read by
   * changeOptions once show() returns.
   */
  int              ret;  //JOptionPane.xxx_OPTION is int constant

  public IniFile3 iniFile = new IniFile3();
  public static final int OK_APPROVED= 0;
  public static final int CANCEL_SELECTED= -1;
 
  /**
   * Row geometry for the chooser buttons, kept in fields so fileChooseButton_actionPerformed can
   * turn a button's top edge back into its row index.
   */
  int buttonLeft, buttonTop, buttonHeight;
  public int noEntry;
  JLabel []        labels;
  JTextField []    textFields;
  JButton []       fileChooseButtons;
  
  public OptionDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OptionDialog() {
    this(null, "", false);
  }

  void jbInit() throws Exception {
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
    // Forces modality whatever the constructor was given, so show() in changeOptions blocks until
    // a handler calls hide().
    setModal(true);
    setResizable(false);
    panel1.setMinimumSize(new Dimension(500, 500));
    panel1.setPreferredSize(new Dimension(500, 500));
    panel1.add(cancelButton, null);
    panel1.add(okButton, null);
    getContentPane().add(panel1, BorderLayout.CENTER);
    /* Place GUI componets 
     *  labels[i]   textFields[i]  OptionValue[]options[i]
     */
    noEntry= iniFile.noEntry;
    labels= new JLabel[iniFile.noEntry];
    textFields= new JTextField[iniFile.noEntry];
    fileChooseButtons= new JButton[iniFile.noEntry];
    for (int i= 0; i< iniFile.noEntry; i++) {
      labels[i]= new JLabel();
      labels[i].setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 14));
      labels[i].setMaximumSize(new Dimension(100, 20));
      labels[i].setMinimumSize(new Dimension(100, 20));
      labels[i].setPreferredSize(new Dimension(100, 20));
      labels[i].setText(iniFile.options[i].name);
      // Rows are 25 pixels apart starting at y=20, so row 2 sits at y=70.
      labels[i].setBounds(new Rectangle(30, 20+25*i, 100, 20));
      textFields[i]= new JTextField();
      textFields[i].setMinimumSize(new Dimension(100, 20));
      textFields[i].setPreferredSize(new Dimension(100, 20));
      textFields[i].setBounds(new Rectangle(150, 20+25*i, 250, 20));
      textFields[i].setText(iniFile.options[i].getValue());
      // Assigned again on each pass with the same values; they must match the layout here and the
      // reverse arithmetic in fileChooseButton_actionPerformed.
      buttonLeft= 410; buttonTop= 20; buttonHeight= 25;
      fileChooseButtons[i]= new JButton();
      fileChooseButtons[i].setMargin(new Insets(2, 2, 2, 2));
      fileChooseButtons[i].setText("...");
      fileChooseButtons[i].setBounds(new Rectangle(buttonLeft, buttonTop+i*buttonHeight, 28, 20));
      // isFile 0 picks folders and 1 picks files; a negative value, as for the debug level, keeps
      // the button hidden and with no listener.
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
   * Returns the value of the first option whose isEntry accepts the key, or an empty string if
   * none does.
   */
  public String getOption(String key) {
    for (int i= 0; i< iniFile.noEntry; i++) {
      if (iniFile.options[i].isEntry(key))
        return iniFile.options[i].getValue();
      }
    return new String("");
  }
  /**
   * Updates every matching option in memory only; nothing is written to the file, and the text
   * fields show the new value at the next changeOptions.
   */
  public void setOption(String key, String value) {

    for (int i= 0; i< iniFile.noEntry; i++) {
      if (iniFile.options[i].isEntry(key)) {
        iniFile.options[i].setValue(value);
      }
    }
  }
  public int changeOptions() {
    int i;

    for (i= 0; i< iniFile.noEntry; i++) {
      textFields[i].setText( iniFile.options[i].getValue());
    }
    // Closing the window sets nothing, so it reports CANCEL_SELECTED.
    ret= CANCEL_SELECTED;
    show();
    return ret;
  }  
  /**
   * True as soon as one field's text differs, by exact string comparison, from its option's stored
   * value.
   */
  public boolean isChanged() {
    int i;
    boolean changed= false; 
    for (i= 0; i< iniFile.noEntry; i++) {
      if (textFields[i].getText().compareTo(iniFile.options[i].value)!= 0) {
        changed= true;
        break;
    } }
    if (changed)
      return true;
    else
      return false;
  }

  /**
   * With no edits the result is CANCEL_SELECTED and the file is not rewritten.
   */
  void okButton_actionPerformed(ActionEvent e) {
    if (isChanged()) {
      ret= OK_APPROVED;
      for (int i= 0; i< iniFile.noEntry; i++) {
        iniFile.options[i].setValue(textFields[i].getText());
      }
      iniFile.writeIni();
    }
    else
      ret= CANCEL_SELECTED;
    hide();
  }
  /**
   * Same save path as OK, but without setting ret or closing the dialog.
   */
  public void changeOptionWrite(){
    int i;
    if (isChanged()) {
      for (i= 0; i< iniFile.noEntry; i++) {
        iniFile.options[i].setValue(textFields[i].getText());
      }
      iniFile.writeIni();
    }
  }
  
  /**
   * When there are edits, answering No to the confirmation keeps the dialog open; the fields are
   * not reset here, because changeOptions reloads them next time.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    if (isChanged()) {
      int ans= JOptionPane.showConfirmDialog(
  		this, 
      "Do you really ignore those changes?",   //メッセージ
      "Option values are changed.",         //タイトル
      JOptionPane.YES_NO_OPTION);
      if (ans == JOptionPane.YES_OPTION) {
        ret= CANCEL_SELECTED;
        hide();
      }
    }
    else {
      ret= CANCEL_SELECTED;
      hide();
    }
  }
  void fileChooseButton_actionPerformed(ActionEvent e) {
    int            i, j, entryNo= 0;
    String         fChoosButtLeftName, fChoosButtName;
    // Finds the row from the button's toString, which holds its bounds as "x,y,widthxheight".
    // Trace: the text has "410,70,28x20", indexOf finds "410,", skipping its 4 characters leaves
    // "70,28x20...", and cutting at the comma gives 70, so entryNo = (70-20)/25 = 2. The +4 only
    // fits a three-digit buttonLeft.
    fChoosButtLeftName= new StringBuffer().append(buttonLeft).append(",").toString();
    fChoosButtName= new String(e.getSource().toString());
    i= fChoosButtName.indexOf(fChoosButtLeftName);
    fChoosButtName= fChoosButtName.substring(i+4);
    j= fChoosButtName.indexOf(',');
    fChoosButtName= fChoosButtName.substring(0, j);
    int topCoord= new Integer(fChoosButtName).intValue();
    entryNo= (topCoord- buttonTop)/buttonHeight;
    // If the field's path has no parent part, getParentFile gives null, and the chooser then opens
    // in the user's default directory.
    File currentFile= new File(textFields[entryNo].getText());
    jFileChooser1.setDialogType(JFileChooser.CUSTOM_DIALOG);
    jFileChooser1.setCurrentDirectory(currentFile.getParentFile());
    // Any other isFile value leaves the mode from the previous use of the shared chooser.
    switch (iniFile.options[entryNo].isFile) {
      case 0:
        jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        break;
      case 1:
        jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
        break;
      
    }
    // This local ret hides the field, so the chooser's answer does not change the dialog's result.
    int ret= jFileChooser1.showDialog(this, "Select");
    if (ret == JFileChooser.APPROVE_OPTION) {
      File f= jFileChooser1.getSelectedFile();
      // Only the text field changes here; the option takes the value when OK is pressed.
      textFields[entryNo].setText(f.getPath());
    }
  }
}
