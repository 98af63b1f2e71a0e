/*
 * Passes every click on WinList's file list to jList1_mouseClicked, where a repeated click on one
 * row confirms it.
 */
package utility;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WinList_jList1_mouseAdapter extends MouseAdapter {
    WinList adaptee;

    WinList_jList1_mouseAdapter(WinList adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.jList1_mouseClicked(e);
    }
}
