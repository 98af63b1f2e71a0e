/*
 * Routes the select button's action events to WinList, which records the highlighted row and hides
 * the dialog.
 */
package utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WinList_selectButton_actionAdapter implements ActionListener {
	WinList adaptee;

	WinList_selectButton_actionAdapter(WinList adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.selectButton_actionPerformed(e);
	}
}
