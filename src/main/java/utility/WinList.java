/*
 * Scans a directory for files that begin with a 4-byte identifier word and a packed-BCD start
 * time, lists them in a modal dialog sorted by that time, and records which file the user picks.
 * winListShow calls isWinFile for each regular file, and isWinFile fills the shared date and
 * totalSize fields, which winListShow reads at once to build a row. The select button, the cancel
 * button and a repeated click on one row each set selection and hide the dialog, which lets
 * winListShow return. winSelectNext then steps through the same sorted rows without reopening the
 * dialog.
 */
package utility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class WinList extends JDialog {

	File dataDir;
	/**
	 * Every entry from listFiles in directory order, including skipped ones; selection indexes
	 * this array, not the displayed rows.
	 */
	public File[] list;
	int noEntry;
	/**
	 * Count of accepted rows, equal to the sizes of entry and order once winListShow has run.
	 */
	int noData;
	Vector entry = new Vector(10, 10);
	/**
	 * Parallel to entry: element k is the index in list of the file shown on row k, mapping a
	 * sorted row back to its file.
	 */
	Vector order = new Vector(10, 10);
	public int selection;
	/**
	 * Row index of the last confirmed choice; it survives later calls so the next listing
	 * preselects that row, and -1 means none yet.
	 */
	int selectionData = -1;

	JLabel jLabel1 = new JLabel();
	JTextField jTextFieldDataDir = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldFileNumber = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList jList1 = new JList();


	/**
	 * Modal dialog with no owner frame; a failure while building the layout is printed, not
	 * thrown.
	 */
	public WinList() {
		super( (Frame) null, "WinList", true);
		try {
			jbInit();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * selectButton, cancelButton and gridBagLayout1 are declared further down, but field
	 * initializers run before any constructor body, so they already exist here. The list's row has
	 * both weights at 1.0, so it takes all extra space on resize.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(gridBagLayout1);
		jLabel1.setToolTipText("");
		jLabel1.setText("DataDir");
		jTextFieldDataDir.setMinimumSize(new Dimension(200, 21));
		jTextFieldDataDir.setPreferredSize(new Dimension(200, 21));
		jTextFieldDataDir.setRequestFocusEnabled(true);
		jTextFieldDataDir.setSelectionEnd(11);
		jTextFieldDataDir.setText("");
		jLabel2.setText("ファイル数");
		jTextFieldFileNumber.setMinimumSize(new Dimension(50, 21));
		jTextFieldFileNumber.setPreferredSize(new Dimension(50, 21));
		jTextFieldFileNumber.setText("");
		selectButton.setMinimumSize(new Dimension(60, 21));
		selectButton.setMargin(new Insets(2, 2, 2, 2));
		selectButton.setText("SELECT");
		selectButton.addActionListener(new WinList_selectButton_actionAdapter(this));
		cancelButton.setMinimumSize(new Dimension(60, 21));
		cancelButton.setMargin(new Insets(2, 2, 2, 2));
		cancelButton.setText("CANCEL");
		cancelButton.addActionListener(new WinList_cancelButton_actionAdapter(this));
		// A fixed-width font keeps the date, size and type columns of every row aligned.
		jList1.setFont(new Font("Monospaced", Font.PLAIN, 13));
		jList1.addMouseListener(new WinList_jList1_mouseAdapter(this));
		this.getContentPane().add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(13, 25, 8, 0), 5, -4));
		this.getContentPane().add(jTextFieldDataDir, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 0, 0, 0), 0, 0));
		this.getContentPane().add(jLabel2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(13, 20, 0, 0), 5, 0));
		this.getContentPane().add(jTextFieldFileNumber, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 7, 0, 28), 0, 0));
		this.getContentPane().add(jScrollPane1, new GridBagConstraints(0, 1, 5, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(13, 16, 0, 14), 138, 108));
		this.getContentPane().add(cancelButton, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(13, 126, 14, 14), 9, -4));
		this.getContentPane().add(selectButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 50, 12, 0), 11, -4));
		jScrollPane1.getViewport().add(jList1, null);
	}

	DecimalFormat f4 = new DecimalFormat("0000");
	DecimalFormat f2 = new DecimalFormat("00");
	/**
	 * winListShow raises the minimum digits to ten, so a size of 1234 prints as 0,000,001,234 and
	 * sizes line up.
	 */
	DecimalFormat f0 = new DecimalFormat("###,##0");

	int      debugLevel; 
	DebugFrame debugFrame;
	/**
	 * Needed before winListShow whenever the level may be 2 or more, because debugFrame is only
	 * used at that level.
	 */
	public void initObject(int debug, DebugFrame df) {
		this.debugLevel = debug;
		this.debugFrame = df;

	}
/***************************************************************
 *  RawDataのリストを作る
 *      作りながら時刻順に並べ替え
 ***************************************************************/
	public void winListShow(File dir){
	// The dialog is modal, so show() below blocks until a row is confirmed or cancelled.
	// Afterwards selection holds an index into list, or -1 after cancel or close.
	Vector startTime = new Vector(10, 10); //作るデータの開始時刻
	Calendar tmpCal = Calendar.getInstance();  // year,month,day,hour,minute,second表記
	String name;


		// Reset first so a rejected directory still leaves getSelectedFile returning null.
		selection = -1;
		dataDir = dir;
		// A non-directory shows an error and returns without opening the dialog; entry and list
		// keep the previous listing.
		if( !(dataDir.isDirectory() )){
			JOptionPane.showMessageDialog(
				this, dir.getAbsolutePath()+"はディレクトリではありません",
				"ERROR!",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// entry and order are fields reused across calls, while startTime is created fresh, so all
		// three start empty together.
		entry.clear();
		order.clear();
		list =  dataDir.listFiles();  
			//ディレクトリ内のファイルすべてのリストを取得
		noEntry = list.length;
		if( debugLevel >= 2 ){
			debugFrame.append("WinList:noEntry=" + noEntry +"\n");
		}
		int noFile = 0;
		noData = 0;
		f0.setMinimumIntegerDigits(10);
		for (int i = 0; i < noEntry; i++) {
			if( debugLevel >= 2 ){
				debugFrame.append("   " + i +":" );
				debugFrame.append( list[i].getAbsolutePath()+"\n");
			}
			if (list[i].isFile()) {
				// isWinFile overwrites date and totalSize; they are read below before the next
				// file overwrites them.
				int type = isWinFile(list[i]);
				if (type > 0) {
					name = new String( 
					f4.format(date[0])	+ "/" + f2.format(date[1]) + "/" + f2.format(date[2])
					 + " " + f2.format(date[3]) + ":" + f2.format(date[4]) + ":" + f2.format(date[5] )
					+ "   " + f0.format(totalSize) + "   " + type + "   "
					 + list[i].getName());
					// Calendar months start at zero, hence date[1]-1; zeroing milliseconds keeps
					// the instance's current milliseconds out of the sort key.
					tmpCal.set(date[0], date[1]-1, date[2],date[3], date[4], date[5]);
					tmpCal.set(Calendar.MILLISECOND,0);
					long ts = tmpCal.getTimeInMillis();
					int j;
					// Linear insertion sort stopping at the first stored time strictly later than
					// ts. With stored times 10, 20, 30 and a new 20, j stops at 2, so equal times
					// keep directory order.
					for( j = 0; j < noData; j++){  // ソートしながら格納
						if( ts < ((Long)startTime.elementAt(j)).longValue()){
							break;
						}
					}
					// All three vectors change at the same index, so row k of entry, order and
					// startTime always describes one file.
					if( j == noData){
						startTime.add(new Long(ts));
						entry.add(name); 
						order.add(new Integer(i));
					}else{
						startTime.insertElementAt(new Long(ts),j);
						entry.insertElementAt(name, j );
						order.insertElementAt(new Integer(i),j);
					}
					noData++;
				}
			}
		}
		jList1.setListData(entry);
		if(selectionData >= 0 ){
			jList1.setSelectedIndex(selectionData);
		}
		jTextFieldDataDir.setText(dataDir.getPath());
		jTextFieldFileNumber.setText(Integer.toString(noData));
		show();
		// Runs only after the dialog is hidden; clearing it means the first click of the next
		// showing never counts as a confirm.
		lastSelection = -1;
	}
	/**
	 * Moves the chosen row by next places in time order and maps it to a list index through order.
	 * With noData 3 and selectionData 2, next=1 gives 3, out of range, so the move is undone and
	 * -1 returned; from -1, next=1 gives row 0.
	 */
	public int winSelectNext(int next) {
		selectionData += next;
		if( selectionData >= 0 && selectionData < noData){
			selection = ((Integer)order.elementAt(selectionData)).intValue();
			return 1;				
		}else{
			selectionData -= next;
			return -1;
		}
	}

/**
 * Null after cancel or close, otherwise the file at selection in the last listing.
 */
public File getSelectedFile(){
	if( selection >=0 ){
		return list[selection];
	}else{
		return null;
	}
}

	int[] date = new int[7];
	/**
	 * Byte count from available() at open, shown in the row as the file size.
	 */
	int totalSize;

	/**
	 * Returns 2 when the first word is zero (eight-byte time via read_sec32), 1 for any other
	 * non-negative word (six-byte time via read_secW), and -1 when the file can't be opened or
	 * read or its time is out of range.
	 */
	private int isWinFile(File file) {
	FileInputStream fp;
	int ret;
	int type;

		try {
			fp = new FileInputStream(file);
			totalSize = fp.available();
		} catch (Exception error) {
			JOptionPane.showMessageDialog(null, "File cannot be opened", "File Open Error", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		try {
			int id = readInt(fp);
			// A word whose first byte is 0x80 or more also comes back negative, so such files are
			// rejected here too.
			if( id < 0){
				return -1;
			}
			if( id == 0 ){    // win32形式 (ID = 0_0_0_0)
				ret = read_sec32(fp);
				type=2;
			}else{
				ret = read_secW(fp);
				type=1;
			}
		} finally {
			try {
				fp.close();
			} catch (Exception ex) {
			}
		}
		if( ret < 0){
			return -1;
		}
		// Nibbles above 9 decode to values past these limits, e.g. a month byte 0xFF gives 15 +
		// 150 = 165 and fails.
		if( date[0] < 1900 || date[0] >= 2100  ||
			date[1] < 1 || date[1] > 12 ||
			date[2] < 1 || date[2] > 31 ||
			date[3] < 0 || date[3] > 23 ||
			date[4] < 0 || date[4] > 60 ||
			date[5] < 0 || date[5] > 60){
			return -1;
		}
		return type;
	}
	
	/**
	 * Each byte holds two decimal digits, e.g. 0x59 gives 9 + 5*10 = 59. The first two bytes form
	 * the year as a century part times 100 plus a two-digit part; the next five give month to
	 * second. Returns 1 unless the read throws or is at end of file.
	 */
	private int read_sec32(FileInputStream fpp) {
	int i;
	byte[] atmp = new byte[8];
	int[] itmp = new int[8];
	int ret;
	
			try {
				ret = fpp.read(atmp, 0, 8);
			} catch (Exception ex) {
					return -1;
			}
			if (ret == -1) {
					return -1;
			}
			for(i=0; i< 8; i++ ){
				itmp[i]= (atmp[i] & 0x0f) + (((atmp[i] >> 4) & 0x0f) *10);
			}

			date[0] = itmp[0]*100 + itmp[1];
			date[1] = itmp[2];
			date[2] = itmp[3];
			date[3] = itmp[4];
			date[4] = itmp[5];
			date[5] = itmp[6];

		return 1;
	}
	
	/**
	 * Decodes six packed-BCD bytes straight into date, the first a two-digit year: values above 50
	 * get 1900 added and the rest 2000, so 51 becomes 1951 and 50 becomes 2050.
	 */
	private int read_secW(FileInputStream fpp) {
	int i;
	byte[] atmp = new byte[8];
	int[] itmp = new int[8];
	int ret=0;
		try {
			ret = fpp.read(atmp, 0, 6);
		} catch (Exception ex) {
			return -1;
		}
		if (ret == -1) {
			return -1;
		}
		for(i=0; i< 6; i++ ){
			date[i] = (atmp[i] & 0x0f) + (((atmp[i] >> 4) & 0x0f) *10);
		}
        if( date[0] > 50 ){
            date[0] += 1900;
        }else{
            date[0] += 2000;
        }
		return 1;
		
	}

	/**
	 * Assembles four bytes big-endian, masking each with 0xff so a negative byte doesn't spread
	 * sign bits; bytes 00 00 01 02 give 258.
	 */
	private int readInt(FileInputStream fp) {
	int value = 0;
	byte[] buffer = new byte[4];

		try {
			fp.read(buffer, 0, 4);
		} catch (Exception e) {
			return -1;
		}
		value = buffer[0] & 0xff;
		value <<= 8;
		value += buffer[1] & 0xff;
		value <<= 8;
		value += buffer[2] & 0xff;
		value <<= 8;
		value += buffer[3] & 0xff;
		return value;
	}
	JButton selectButton = new JButton();
	JButton cancelButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * With no highlighted row the click is ignored and the dialog stays open; otherwise order
	 * turns the row into a list index.
	 */
	void selectButton_actionPerformed(ActionEvent e) {
		if( jList1.getSelectedIndex() < 0 ) return;
		selectionData = jList1.getSelectedIndex();
		selection = ((Integer)order.elementAt(selectionData)).intValue(); 
		this.hide();
	}

	/**
	 * Only selection is cleared; selectionData keeps the earlier choice for the next preselect.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
		selection = -1;
		this.hide();
	}
	/**
	 * Row of the previous click; two successive clicks on the same row, at any interval, confirm
	 * it like the select button.
	 */
	int lastSelection = -1;
	void jList1_mouseClicked(MouseEvent e) {
		int tmpSel = jList1.getSelectedIndex();
		if( tmpSel == lastSelection && tmpSel >= 0){
			selectionData = jList1.getSelectedIndex();
			selection = ((Integer)order.elementAt(selectionData)).intValue(); 
			this.hide();
		}else{
			lastSelection = tmpSel;
		}
	}
}
