/*
 * Forwards the cancel button's action events to WinList, which clears the selection and hides the
 * dialog.
 */
package utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WinList_cancelButton_actionAdapter implements ActionListener {
    WinList adaptee;

    WinList_cancelButton_actionAdapter(WinList adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.cancelButton_actionPerformed(e);
    }
}
