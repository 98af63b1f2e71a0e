/*
 * Builds a window that lists one checkbox per station and lets the user mark stations for removal.
 * The checkboxes are spread over four vertical columns inside a scroll pane. jbInit assembles the
 * fixed layout once. initObject must run before the OK handler or setRemoveAgain, because both
 * read dataRoot and the checkbox array that it builds. OK copies each box's state into the
 * matching StInfo through setRemoveing, Cancel only hides the window, and setRemoveAgain copies
 * the stored flags back into the boxes.
 */
package test01;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import utility.DataRoot;
import utility.DebugFrame;
import utility.StInfo;

public class Frame2 extends JFrame {
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JPanel jPanel8 = new JPanel();
    JPanel jPanel9 = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
    /**
     * Holds one box per station, indexed by display position i. Entry i always belongs to
     * udName.elementAt(nameOrder[i]), so OK and setRemoveAgain find the same station that
     * initObject built at i.
     */
    JCheckBox jCheckBox1[];
    DataRoot dataRoot;
    /**
     * Set false by resetObject during construction and true once initObject has filled the
     * columns.
     */
    boolean available;
    DebugFrame debugFrame;
    /**
     * Sets how many boxes go in each of the first three columns; the fourth column takes whatever
     * is left.
     */
    int noSt_col;

    JButton jButtonOk = new JButton();
    JButton jButtonCancel = new JButton();
    JLabel jLabel1 = new JLabel();
    VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
    JLabel jLabel2 = new JLabel();

    public Frame2() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Panels 6 to 9 are the four checkbox columns, each stacked vertically. They sit side by side
     * in jPanel5, which is the scroll pane's view.
     */
    void jbInit() throws Exception {
        this.getContentPane().setLayout(borderLayout1);
        jPanel7.setLayout(verticalFlowLayout1);
        jPanel6.setLayout(verticalFlowLayout2);
        jPanel8.setLayout(verticalFlowLayout3);
        jPanel9.setLayout(verticalFlowLayout4);

        jButtonOk.setText("OK");
        jButtonOk.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonOk_actionPerformed(e);
                }
            });
        jButtonCancel.setText("CANCEL");
        jButtonCancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonCancel_actionPerformed(e);
                }
            });

        jLabel1.setPreferredSize(new Dimension(198, 15));
        jLabel1.setRequestFocusEnabled(true);
        jLabel1.setVerifyInputWhenFocusTarget(true);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("削除する観測点をチェックして下さい．");
        jPanel4.setDebugGraphicsOptions(0);
        // The header panel stacks its two labels from the top and stretches them to the panel
        // width; the labels tell the user that checked stations are left out when writing.
        jPanel4.setLayout(verticalFlowLayout5);
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("チェックされた観測点は書き込みの際除外されます．");
        verticalFlowLayout5.setAlignment(VerticalFlowLayout.TOP);
        verticalFlowLayout5.setHorizontalFill(true);
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jPanel5, null);
        jPanel5.add(jPanel6, null);
        jPanel5.add(jPanel7, null);
        jPanel5.add(jPanel8, null);
        jPanel5.add(jPanel9, null);
        getContentPane().add(jPanel1,  BorderLayout.SOUTH);
        jPanel1.add(jButtonOk, null);
        jPanel1.add(jButtonCancel, null);
        // The west and east panels stay empty and only pad the sides of the scroll area.
        getContentPane().add(jPanel2,  BorderLayout.WEST);
        getContentPane().add(jPanel3,  BorderLayout.EAST);
        getContentPane().add(jPanel4,  BorderLayout.NORTH);
        jPanel4.add(jLabel1, null);
        jPanel4.add(jLabel2, null);

        resetObject();
    }


    public void resetObject() {
        available = false;
    }
    
    
    public void initObject(DataRoot dataRoot, DebugFrame debugFrame) {
        this.dataRoot = dataRoot;
        this.debugFrame = debugFrame;

        // For example, noUD = 10 gives 10/4+1 = 3, so the columns hold indexes 0-2, 3-5, 6-8 and
        // 9. With noUD = 8 the fourth column stays empty. With noUD = 0 the array is empty and no
        // boxes are added.
        noSt_col = dataRoot.noUD / 4 + 1;
        jCheckBox1 = new JCheckBox[dataRoot.noUD];
        // The previous file's boxes are taken out before this file's are added.
        jPanel6.removeAll();
        jPanel7.removeAll();
        jPanel8.removeAll();
        jPanel9.removeAll();
        // These are exclusive upper bounds on the display index for the first three columns; each
        // is noSt_col further on than the one before.
        int firstColumnEnd = noSt_col;
        int secondColumnEnd = firstColumnEnd + noSt_col;
        int thirdColumnEnd = secondColumnEnd + noSt_col;
        debugFrame.append(1, new StringBuffer().append("Frame2:noStation=").append(dataRoot.noStation).append("\n").toString());
        for (int i = 0; i < dataRoot.noUD; i++) {
            // nameOrder maps the display position to an index in udName, and the StInfo for that
            // station is then looked up by its name.
            String stName = (String)dataRoot.udName.elementAt(dataRoot.nameOrder[i]);
            StInfo tmpStInfo = dataRoot.searchStation(stName);
            debugFrame.append(1, new StringBuffer().append("     stNo ").append(i).append(",  name ").append(tmpStInfo.stName).append("\n").toString());
            // Each box starts from the station's current removal flag, so a reopened window shows
            // the earlier choices.
            jCheckBox1[i] = new JCheckBox(stName, tmpStInfo.isRemoving());

            if (i < firstColumnEnd) {
                jPanel6.add(jCheckBox1[i], null);
            }
            else if (i < secondColumnEnd) {
                jPanel7.add(jCheckBox1[i], null);
            }
            else if (i < thirdColumnEnd) {
                jPanel8.add(jCheckBox1[i], null);
            }
            else {
                jPanel9.add(jCheckBox1[i], null);
            }
        }
        // Marks the window as filled, so the index-based methods below now have boxes to work
        // with.
        available = true;
    }
    
    
    /**
     * Hides the window without touching any StInfo, so unchecked edits are lost. The boxes keep
     * their screen state until initObject or setRemoveAgain resets them.
     */
    void jButtonCancel_actionPerformed(ActionEvent e) {
        hide();
    }

    
    /**
     * Writes every box's state into its station, clearing the flag as well as setting it. This
     * relies on noUD and nameOrder being unchanged since initObject built the boxes.
     */
    void jButtonOk_actionPerformed(ActionEvent e) {
        for (int i = 0; i < dataRoot.noUD; i++) {
            String stName = (String)dataRoot.udName.elementAt(dataRoot.nameOrder[i]);
            StInfo tmpStInfo = dataRoot.searchStation(stName);
            if (jCheckBox1[i].isSelected()) {
                tmpStInfo.setRemoveing(true);
            }
            else {
                tmpStInfo.setRemoveing(false);
            }
        }
        hide();
    }


    /**
     * Refreshes the boxes from the stations' stored flags without rebuilding them, for example
     * after Cancel has left boxes that no longer match the flags.
     */
    public void setRemoveAgain() {
        for (int i = 0; i < dataRoot.noUD; i++) {
            String stName = (String)dataRoot.udName.elementAt(dataRoot.nameOrder[i]);
            StInfo tmpStInfo = dataRoot.searchStation(stName);
            jCheckBox1[i].setSelected(tmpStInfo.isRemoving());
        }
    }
}
