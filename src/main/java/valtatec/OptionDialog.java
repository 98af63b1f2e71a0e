/*
 * Shows a modal dialog with one row per IniFile2 option: a name label, an editable text field and,
 * for file or folder options, a "..." chooser button. Rows are placed with absolute coordinates on
 * a null-layout panel. changeOptions reloads the fields and blocks until OK or Cancel hides the
 * dialog. OK stores changed values into the options and rewrites the ini file; Cancel asks for
 * confirmation when edits would be lost. getOption and setOption read and change values by name,
 * without the dialog.
 */
package valtatec;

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
    int ret;
    /**
     * Reads winConv.ini as soon as the dialog object is built. The arrays below depend on this
     * field, because field initializers run in the order they are written.
     */
    public IniFile2 iniFile = new IniFile2();
    
    /**
     * These are the only two results changeOptions can return.
     */
    public final static int OK_APPROVED = 0;
    public final static int CANCEL_SELECTED = -1;
    
    /**
     * These hold row geometry in pixels, and fileChooseButton_actionPerformed uses them to work
     * backward from a button's position to its row.
     */
    int buttonLeft;
    int buttonTop;
    int buttonHeight;
    
    public int noEntry;
    /**
     * Sized from iniFile.noEntry, which is safe only because iniFile is initialized on an earlier
     * line.
     */
    JLabel[] labels = new JLabel[iniFile.noEntry];
    JTextField[] textFields = new JTextField[iniFile.noEntry];
    JButton[] fileChooseButtons = new JButton[iniFile.noEntry];


    public OptionDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            // With a null layout, pack takes the dialog size from panel1's 500x500 preferred size.
            pack();
        }
        catch(Exception ex) {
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
        okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okButton_actionPerformed(e);
                }
            });

        cancelButton.setText("キャンセル");
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setBounds(new Rectangle(312, 450, 100, 30));
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelButton_actionPerformed(e);
                }
            });

        // Always makes the dialog modal, so the modal argument to the constructor has no effect;
        // changeOptions relies on this to block.
        setModal(true);
        setResizable(false);
        panel1.setMinimumSize(new Dimension(500, 500));
        panel1.setPreferredSize(new Dimension(500, 500));
        panel1.add(cancelButton, null);
        panel1.add(okButton, null);
        getContentPane().add(panel1, BorderLayout.CENTER);

        // Rows start 20 pixels from the top and are 25 pixels apart, so row i sits at y = 20 +
        // 25i. The last of the 14 rows is at y = 345, above the buttons at y = 450.
        noEntry = iniFile.noEntry;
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
            // Only entries with isFile >= 0 get a working chooser button. The others keep an
            // invisible, disabled one so that the arrays stay filled.
            if (iniFile.options[i].isFile >= 0) {
                fileChooseButtons[i].setEnabled(true);
                fileChooseButtons[i].setVisible(true);
                fileChooseButtons[i].addActionListener(
                    new ActionListener() {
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
     * Returns the first matching option's value, or an empty string when no option has that name.
     */
    public String getOption(String name) {
        for (int i = 0; i < iniFile.noEntry; i++) {
            if (iniFile.options[i].isEntry(name)) {
                return iniFile.options[i].getValue();
            }
        }
        return (new String(""));
    }
    
    
    /**
     * Sets every option whose name matches. An unknown name changes nothing and raises no error.
     */
    public void setOption(String name, String value) {
        for (int i = 0; i < iniFile.noEntry; i++) {
            if (iniFile.options[i].isEntry(name)) {
                iniFile.options[i].setValue(value);
            }
        }
    }

    /**
     * The fields are reloaded from the stored values first, so edits dropped by Cancel are not
     * shown again. Because the dialog is modal, show blocks until a button hides it, and then ret
     * holds that button's result; closing the window leaves CANCEL_SELECTED.
     */
    public int changeOptions() {
        for (int i = 0; i < iniFile.noEntry; i++) {
            textFields[i].setText(iniFile.options[i].getValue());
        }

        ret = CANCEL_SELECTED;
        show();

        return (ret);
    }
    
    /**
     * Compares each field's text exactly with the stored value, so added spaces count as a change.
     */
    public boolean isChanged() {
        int jd = 0;
        for (int i = 0; i < iniFile.noEntry; i++) {
            if (textFields[i].getText().compareTo(iniFile.options[i].value) != 0) {
                jd = 1;
                break;
            }
        }
        if (jd == 1) {
            return (true);
        }
        else {
            return (false);
        }
    }


    /**
     * When nothing was edited, returns CANCEL_SELECTED, so the caller sees no change and the file
     * is not rewritten.
     */
    void okButton_actionPerformed(ActionEvent e) {
        //changed parameter value is written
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
        hide();
    }
    
    
    /**
     * Does the same store and save as OK, but neither hides the dialog nor sets ret.
     */
    public void changeOptionWrite() {
        //changed parameter value is written
        if (isChanged()) {
            for (int i = 0; i < iniFile.noEntry; i++) {
                iniFile.options[i].setValue(textFields[i].getText());
            }

            iniFile.writeIni();
        }
    }


    void cancelButton_actionPerformed(ActionEvent e) {
        //parameter values are discarded and the values not changed
        if (isChanged()) {
            // Answering No leaves the dialog open with the edits still in the fields.
            int ans = JOptionPane.showConfirmDialog(this, "Do you really ignore those changes?", "Option values are changed.", JOptionPane.YES_NO_OPTION);
            if (ans == JOptionPane.YES_OPTION) {
                ret = CANCEL_SELECTED;
                hide();
            }
        }
        else {
            ret = CANCEL_SELECTED;
            hide();
        }
    }


    /**
     * Works out which row was clicked from the button's toString, which lists its bounds as
     * ...,x,y,wxh.... The code searches for "410," and takes the text from there up to the next
     * comma as y.
     */
    void fileChooseButton_actionPerformed(ActionEvent e) {
        int eno = 0;
        //identify the entry number from the button's position in its description
        String p = new String(e.getSource().toString());
        String srch = new StringBuffer().append(buttonLeft).append(",").toString();
        int i = p.indexOf(srch);
        // Skips exactly four characters, which is the length of "410,". This holds only while
        // buttonLeft has three digits.
        String p1 = p.substring(i+4);
        i = p1.indexOf(',');
        String p2 = p1.substring(0, i);
        int pos = (new Integer(p2)).intValue();
        // For example, y = 70 gives (70 - 20) / 25 = 2, so the third option is chosen.
        eno = (pos - buttonTop) / buttonHeight;
        
        File temp = new File(textFields[eno].getText());
        jFileChooser1.setDialogType(JFileChooser.CUSTOM_DIALOG);
        // When the field holds a single-name path such as "./", getParentFile returns null, and
        // JFileChooser then opens in its default directory.
        jFileChooser1.setCurrentDirectory(temp.getParentFile());
        
        // Mode 0 lets the user pick only folders and 1 only files; any other value keeps the
        // chooser's previous mode.
        switch (iniFile.options[eno].isFile) {
            case 0 :
                jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                break;
            case 1 :
                jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
                break;
            default :
                break;
        }

        // This local ret holds only the chooser's result and hides the dialog's ret field, so
        // picking a file does not change what changeOptions returns.
        int ret = jFileChooser1.showDialog(this, "Select");
        
        if (ret == JFileChooser.APPROVE_OPTION) {
            File fname = jFileChooser1.getSelectedFile();
            textFields[eno].setText(fname.getPath());
        }
    }
}
