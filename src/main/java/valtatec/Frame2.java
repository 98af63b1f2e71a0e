/*
 * Collects an earthquake's origin time, hypocentre, magnitude and region together with a set of
 * chosen WIN32 files, and joins those files into one .evt file with a matching .txt description
 * and a renamed .ch channel table. The select button reads each file's start time through winRead,
 * which shares dataRoot with checkFileOrder, then reorders inputFiles by start time and fills the
 * date fields and output name from the earliest file. The execute button uses that state
 * (inputFiles, noFiles, currentDir, fileSelected): it writes the text file, renames the channel
 * table and hands the sorted files to winWrite. Form values are loaded from optionDialog1 at
 * start-up and written back to it, and to its ini file, on exit.
 */
package valtatec;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import utility.DataRoot;
import utility.DebugFrame;
import utility.WinRead;
import utility.WinWrite;

public class Frame2 extends JFrame {
    JPanel contentPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    BorderLayout borderLayout1 = new BorderLayout();
    JMenu jMenu1 = new JMenu();
    JMenuItem jMenuIOption = new JMenuItem();
    OptionDialog optionDialog1 = new OptionDialog();
    DebugFrame debugFrame1 = new DebugFrame();
    JPanel jPanel1 = new JPanel();
    JButton executeButton = new JButton();
    JButton cancelButton = new JButton();
    JLabel nullLabel1 = new JLabel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JTextField jTextFieldOutputFile = new JTextField();
    JLabel jLabel1 = new JLabel();
    JPanel jPanel4 = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextArea jTextAreaInputFiles = new JTextArea();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel2 = new JLabel();
    JTextField jTextFieldLatitude = new JTextField();
    JLabel jLabel3 = new JLabel();
    JTextField jTextFieldLongitude = new JTextField();
    JLabel jLabel4 = new JLabel();
    JTextField jTextFieldDepth = new JTextField();
    JPanel jPanel6 = new JPanel();
    JLabel jLabel5 = new JLabel();
    JTextField jTextFieldYear = new JTextField();
    JLabel jLabel6 = new JLabel();
    JTextField jTextFieldMonth = new JTextField();
    JLabel jLabel7 = new JLabel();
    JTextField jTextFieldDay = new JTextField();
    JLabel jLabel8 = new JLabel();
    JTextField jTextFieldHour = new JTextField();
    JLabel jLabel9 = new JLabel();
    JTextField jTextFieldMinute = new JTextField();
    JLabel jLabel10 = new JLabel();
    JTextField jTextFieldSecond = new JTextField();
    JLabel jLabel11 = new JLabel();
    JTextField jTextFieldMagnitude = new JTextField();
    JPanel jPanel7 = new JPanel();
    JButton selectButton = new JButton();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    FlowLayout flowLayout3 = new FlowLayout();
    FlowLayout flowLayout5 = new FlowLayout();
    JLabel jLabel13 = new JLabel();
    JLabel jLabel12 = new JLabel();
    /**
     * Folder of the first selected file; the .txt and .evt outputs are created here.
     */
    File currentDir;
    /**
     * Files from the last approved chooser dialog; after a successful check they are held in
     * start-time order.
     */
    File[] inputFiles;
    /**
     * Permutation of indexes into inputFiles, sorted by startCal; fileOrder[0] is the earliest
     * file.
     */
    int[] fileOrder;
    /**
     * Start time of each selected file, indexed like inputFiles as first selected, not like the
     * sorted order.
     */
    Calendar[] startCal;
    /**
     * Scratch array {year, month, day, hour, minute, second} filled from the earliest file's start
     * time.
     */
    int[] startDate = new int[6];
    /**
     * Number of usable selected files; 0 means the execute button refuses to join, so it is also
     * used to mark a failed selection.
     */
    int noFiles;
    DataRoot dataRoot = new DataRoot();
    WinRead winRead = new WinRead();
    JFileChooser jFileChooser1 = new JFileChooser();
    JPanel jPanel8 = new JPanel();
    JLabel jLabel14 = new JLabel();
    FlowLayout flowLayout4 = new FlowLayout();
    JTextField jTextFieldRegion = new JTextField();
    WinWrite winWrite = new WinWrite();
    /**
     * True from a file selection until a join finishes; false means the current files were already
     * joined and a rerun needs confirmation.
     */
    boolean fileSelected=false;
    //Construct the frame
    public Frame2() {
        // Needed so processWindowEvent below receives window events, which is how closing the
        // window saves options.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // Exceptions from setup are only printed, so a failure leaves the frame partly built
            // and skips the remaining setup steps.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    //Component initialization
    private void jbInit() throws Exception  {
        jTextFieldLongitude.setPreferredSize(new Dimension(60, 20));
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(400, 333));
        this.setTitle("WIN32ファイルの結合");
        jMenuFile.setText("ファイル");
        jMenuFileExit.setText("終了");
        jMenuFileExit.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                jMenuFileExit_actionPerformed(e);
            }
        });
        jMenuHelp.setText("ヘルプ");
        jMenuHelpAbout.setText("バージョン情報");
        jMenuHelpAbout.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
                jMenuHelpAbout_actionPerformed(e);
            }
        });
        jMenu1.setText("Tools");
        jMenuIOption.setText("Options");
        jMenuIOption.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
   	            jMenuIOption_actionPerformed(e);
   	        }
   	    });
        executeButton.setText("結合実行");
        executeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                executeButton_actionPerformed(e);
            }
        });
        cancelButton.setToolTipText("");
        cancelButton.setText("終了");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        nullLabel1.setMaximumSize(new Dimension(50, 0));
        nullLabel1.setMinimumSize(new Dimension(50, 0));
        nullLabel1.setPreferredSize(new Dimension(50, 0));
        nullLabel1.setVerifyInputWhenFocusTarget(true);
        nullLabel1.setText("");
        jPanel2.setLayout(verticalFlowLayout1);
        jTextFieldOutputFile.setMinimumSize(new Dimension(120, 20));
        jTextFieldOutputFile.setPreferredSize(new Dimension(150, 20));
        // Hard-coded defaults here and below are replaced by setInitialValue at the end of jbInit
        // with the saved option values.
        jTextFieldOutputFile.setText("200407010000");
        jTextFieldOutputFile.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("出力ファイル名");
        jPanel2.setMinimumSize(new Dimension(103, 30));
        jPanel4.setLayout(flowLayout1);
        jTextAreaInputFiles.setOpaque(true);
        jTextAreaInputFiles.setPreferredSize(new Dimension(200, 100));
        jTextAreaInputFiles.setRequestFocusEnabled(true);
        jTextAreaInputFiles.setTabSize(8);
        jLabel2.setText("震源　北緯");
        jTextFieldLatitude.setPreferredSize(new Dimension(50, 20));
        jTextFieldLatitude.setVerifyInputWhenFocusTarget(true);
        jTextFieldLatitude.setText("36.000");
        jTextFieldLatitude.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setOpaque(false);
        jLabel3.setText("　東経");
        jTextFieldLongitude.setText("135.000");
        jTextFieldLongitude.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText("　深さ");
        jTextFieldDepth.setPreferredSize(new Dimension(50, 20));
        jTextFieldDepth.setText("10.0");
        jTextFieldDepth.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel5.setText("発生時刻");
        jTextFieldYear.setPreferredSize(new Dimension(40, 20));
        jTextFieldYear.setRequestFocusEnabled(true);
        jTextFieldYear.setText("2004");
        jTextFieldYear.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel6.setText("/");
        jTextFieldMonth.setPreferredSize(new Dimension(30, 20));
        jTextFieldMonth.setText("7");
        jTextFieldMonth.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel7.setText("/");
        jTextFieldDay.setPreferredSize(new Dimension(30, 20));
        jTextFieldDay.setText("1");
        jTextFieldDay.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel8.setText("    ");
        jTextFieldHour.setPreferredSize(new Dimension(30, 20));
        jTextFieldHour.setText("0");
        jTextFieldHour.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel9.setText(":");
        jTextFieldMinute.setPreferredSize(new Dimension(30, 20));
        jTextFieldMinute.setToolTipText("0");
        jTextFieldMinute.setText("0");
        jTextFieldMinute.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel10.setText(":");
        jTextFieldSecond.setPreferredSize(new Dimension(50, 20));
        jTextFieldSecond.setText("0.00");
        jTextFieldSecond.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel11.setText("　M");
        jTextFieldMagnitude.setPreferredSize(new Dimension(30, 20));
        jTextFieldMagnitude.setText("4.0");
        selectButton.setMinimumSize(new Dimension(71, 23));
        selectButton.setToolTipText("");
        selectButton.setActionCommand("jButton1");
        selectButton.setHorizontalTextPosition(javax.swing.SwingConstants.TRAILING);
        selectButton.setText("選択");
        selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectButton_actionPerformed(e);
			}
		});

        jPanel7.setLayout(verticalFlowLayout2);
        verticalFlowLayout2.setAlignment(VerticalFlowLayout.TOP);
        verticalFlowLayout2.setHgap(5);
        verticalFlowLayout2.setVgap(0);
        verticalFlowLayout2.setHorizontalFill(false);
        verticalFlowLayout2.setVerticalFill(false);
        jPanel5.setLayout(flowLayout2);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        flowLayout2.setHgap(5);
        flowLayout2.setVgap(5);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        jPanel6.setLayout(flowLayout3);
        flowLayout3.setAlignment(FlowLayout.LEFT);
        flowLayout3.setHgap(5);
        jPanel3.setLayout(flowLayout5);
        flowLayout5.setAlignment(FlowLayout.LEFT);
        jLabel13.setText(".evt");
        jLabel12.setAlignmentX((float) 1.0);
        jLabel12.setRequestFocusEnabled(true);
        jLabel12.setToolTipText("");
        jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel12.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel12.setText("入力ファイル名");
        jPanel4.setMinimumSize(new Dimension(201, 112));
        jLabel14.setText("発生地域");
        jPanel8.setLayout(flowLayout4);
        flowLayout4.setAlignment(FlowLayout.LEFT);
        flowLayout4.setHgap(10);
        flowLayout4.setVgap(5);
        jTextFieldRegion.setPreferredSize(new Dimension(150, 20));
        jTextFieldRegion.setText("");
        jTextFieldRegion.setColumns(0);
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenu1);
        jMenuBar1.add(jMenuHelp);
        jMenu1.add(jMenuIOption);
        jPanel1.add(executeButton, null);
        jPanel1.add(nullLabel1, null);
        jPanel1.add(cancelButton, null);
        contentPane.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanel6, null);
        jPanel6.add(jLabel5, null);
        jPanel6.add(jTextFieldYear, null);
        jPanel6.add(jLabel6, null);
        jPanel6.add(jTextFieldMonth, null);
        jPanel6.add(jLabel7, null);
        jPanel6.add(jTextFieldDay, null);
        jPanel6.add(jLabel8, null);
        jPanel6.add(jTextFieldHour, null);
        jPanel6.add(jLabel9, null);
        jPanel6.add(jTextFieldMinute, null);
        jPanel6.add(jLabel10, null);
        jPanel6.add(jTextFieldSecond, null);
        jPanel2.add(jPanel5, null);
        jPanel5.add(jLabel2, null);
        jPanel5.add(jTextFieldLatitude, null);
        jPanel5.add(jLabel3, null);
        jPanel5.add(jTextFieldLongitude, null);
        jPanel5.add(jLabel4, null);
        jPanel5.add(jTextFieldDepth, null);
        jPanel5.add(jLabel11, null);
        jPanel5.add(jTextFieldMagnitude, null);
        jPanel2.add(jPanel8, null);
        jPanel8.add(jLabel14, null);
        jPanel8.add(jTextFieldRegion, null);
        jPanel2.add(jPanel4, null);
        jPanel2.add(jPanel3, null);
        jPanel3.add(jLabel1, null);
        jPanel3.add(jTextFieldOutputFile,null);
        jPanel3.add(jLabel13, null);
        jPanel4.add(jLabel12, null);
        jPanel4.add(jScrollPane1, null);
        jPanel4.add(jPanel7, null);
        jPanel7.add(selectButton, null);
        jScrollPane1.getViewport().add(jTextAreaInputFiles, null);
        contentPane.add(jPanel1, BorderLayout.SOUTH);
        this.setJMenuBar(jMenuBar1);
        
        // The debug level comes from the saved options as text; a value that isn't a whole number
        // throws here and ends jbInit before setInitialValue and winRead.initObject run.
        debugFrame1.setDebugLevel(Integer.parseInt(optionDialog1.getOption("デバッグレベル")));
        // Runs after all fields exist, replacing their built-in defaults with the values saved at
        // the last exit.
        setInitialValue();
        // winRead gets the same dataRoot that checkFileOrder later reads startCalendar from, so
        // this must run before any file is selected.
        winRead.initObject(dataRoot,debugFrame1);
    }
    //File | Exit action performed
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
    	// Form values are copied into the options before writeIni, so the next start shows the
    	// last-entered event data.
    	putInitialValue();
    	optionDialog1.iniFile.writeIni();
    	debugFrame1.hide();
        System.exit(0);
    }
    //Help | About action performed
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(this, "WIN32ファイルの結合", "バージョン情報", JOptionPane.INFORMATION_MESSAGE);
    }
    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing the window goes through the same save-and-exit path as the menu and the exit
            // button.
            jMenuFileExit_actionPerformed(null);
        }
    }

    void jMenuIOption_actionPerformed(ActionEvent e) {
    	// Only a return value of 0 makes the debug level be re-read from the options; the value is
    	// logged either way at level above 1.
    	int ret=optionDialog1.changeOptions();
    	if(ret==0) {
    		int dbl=Integer.parseInt(optionDialog1.getOption("デバッグレベル"));
    		debugFrame1.setDebugLevel(dbl);
    	}

    	if(debugFrame1.isLevelHigher(1))
    	    debugFrame1.append("返り値は "+ret+"\n");
    }

    void selectButton_actionPerformed(ActionEvent e) {
        File cd = new File(optionDialog1.getOption("フォルダ"));
        // Climbs from the saved folder to its nearest existing ancestor; if none exists cd ends as
        // null and the chooser opens in its default directory.
        while(cd!=null && !cd.exists()) {
        	cd=cd.getParentFile();
        }
        jFileChooser1.setCurrentDirectory(cd);
        jFileChooser1.setMultiSelectionEnabled(true);
        // Reset before the dialog, so cancelling it leaves execute blocked even though inputFiles
        // still holds an older selection.
        noFiles=0;
        if (jFileChooser1.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            inputFiles = jFileChooser1.getSelectedFiles();
            noFiles = inputFiles.length;
            if(debugFrame1.isLevelHigher(2)) {
              JOptionPane.showMessageDialog(this, "No Files = "+noFiles,"Debug",JOptionPane.INFORMATION_MESSAGE);
            }
            jTextAreaInputFiles.setText("");
            for (int i = 0; i < noFiles; i++) {
                // Each row shows the file name and its size in bytes, separated by a tab.
                jTextAreaInputFiles.append(inputFiles[i].getName() + "\t"+inputFiles[i].length() + "\n");
            }
            if(noFiles>0) {
            	// Remembers the folder so the next chooser opens where these files were.
            	optionDialog1.setOption("フォルダ",inputFiles[0].getParent());
            	currentDir=inputFiles[0].getParentFile();
            	// Reads every file's start time and builds fileOrder; on any read error it returns
            	// -1 and the whole selection is treated as empty.
            	int ret=checkFileOrder();
            	if(ret==0) {
            		// The date fields take the start of the earliest file, and the join takes the
            		// files in start-time order; seconds are written as a whole number, e.g. 5
            		// rather than 5.00.
            		makeDateArray(startCal[fileOrder[0]],startDate);
            		// Rebuilds inputFiles in start-time order, because winWrite later joins them
            		// in array order.
            		File[] sorted=new File[noFiles];
            		for(int i=0;i<noFiles;i++) sorted[i]=inputFiles[fileOrder[i]];
            		inputFiles=sorted;
            		jTextFieldYear.setText(Integer.toString(startDate[0]));
            		jTextFieldMonth.setText(Integer.toString(startDate[1]));
            		jTextFieldDay.setText(Integer.toString(startDate[2]));
            		jTextFieldHour.setText(Integer.toString(startDate[3]));
            		jTextFieldMinute.setText(Integer.toString(startDate[4]));
            		jTextFieldSecond.setText(Integer.toString(startDate[5]));
            		// Output name is the earliest start time to the minute, e.g. 2004-07-01 09:05
            		// gives "200407010905".
            		jTextFieldOutputFile.setText(makeFileName(startDate));
            	} else noFiles=0;
            	// Set even when the file check failed; noFiles 0 then stops the join.
            	fileSelected=true;	//ファイルが選択されたことをマークする
            }
        }
    }
    
    private void setInitialValue() {
    	jTextFieldYear.setText(optionDialog1.getOption("年"));
    	jTextFieldMonth.setText(optionDialog1.getOption("月"));
    	jTextFieldDay.setText(optionDialog1.getOption("日"));
    	jTextFieldHour.setText(optionDialog1.getOption("時"));
    	jTextFieldMinute.setText(optionDialog1.getOption("分"));
    	jTextFieldSecond.setText(optionDialog1.getOption("秒"));
    	jTextFieldLatitude.setText(optionDialog1.getOption("緯度"));
    	jTextFieldLongitude.setText(optionDialog1.getOption("経度"));
    	jTextFieldDepth.setText(optionDialog1.getOption("深さ"));
    	jTextFieldMagnitude.setText(optionDialog1.getOption("マグニチュード"));
    }

    private void putInitialValue() {
    	optionDialog1.setOption("年",jTextFieldYear.getText());
    	optionDialog1.setOption("月",jTextFieldMonth.getText());
    	optionDialog1.setOption("日",jTextFieldDay.getText());
    	optionDialog1.setOption("時",jTextFieldHour.getText());
    	optionDialog1.setOption("分",jTextFieldMinute.getText());
    	optionDialog1.setOption("秒",jTextFieldSecond.getText());
    	optionDialog1.setOption("緯度",jTextFieldLatitude.getText());
    	optionDialog1.setOption("経度",jTextFieldLongitude.getText());
    	optionDialog1.setOption("深さ",jTextFieldDepth.getText());
    	optionDialog1.setOption("マグニチュード",jTextFieldMagnitude.getText());
    }
    
    void executeButton_actionPerformed(ActionEvent e) {

    	if(noFiles>0) {
    		// A selection that has already been joined asks before joining again; only Yes
    		// continues.
    		if(fileSelected==false) {
    			int ret=JOptionPane.showConfirmDialog(this, "既に結合を実施しています．再度行いますか？","確認",JOptionPane.YES_NO_OPTION);
    			if(ret!=JOptionPane.YES_OPTION) {
    				return;
    			}
    		}
    		
            //テキストファイルの作成
    		String node=jTextFieldOutputFile.getText();
    		// The description file is written first; if it fails nothing else happens, but a later
    		// failure leaves this .txt in place.
    		if(makeTextFile(node)!=0) return;
 
    		//チャンネルファイルの探索
    		File parent=inputFiles[0].getParentFile();
    		// Channel tables are looked for in the folder of the earliest file, which is also
    		// where the channel file is renamed to.
    		String[] list=parent.list();
    		int i;
    		for(i=0;i<list.length;i++) {
    			// First pass matches any name that contains "sjis.chtbl", anywhere in the name.
    			int j=list[i].indexOf("sjis.chtbl");
    			if(j>=0) {	//sjis.chtblが見つかった場合
    				File chtbl=new File(parent,list[i]);
    				File newchtbl=new File(parent,node+".ch");
    				// The table is moved, not copied, to <node>.ch, so a later join in the same
    				// folder finds no sjis.chtbl and falls to the second pass.
    				chtbl.renameTo(newchtbl);
    				break;	//見つかった場合の処理
    			}
    		}
    		// もしsjis.chtblでなくターゲットが変わった場合は.chでも見つける
    		if(i==list.length) {
    			// Reached only when the first loop ran to the end; i is reused so that i ==
    			// list.length afterwards still means nothing was found.
    			for(i=0;i<list.length;i++) {
    				// Matches any name ending in "ch", so a .ch left by an earlier join, e.g.
    				// "200407010000.ch", is picked up and renamed to the new node name.
    				if(list[i].endsWith("ch")) {
    					File chtbl=new File(parent,list[i]);
    					File newchtbl=new File(parent,node+".ch");
    					chtbl.renameTo(newchtbl);
    					break;	//見つかった場合の処理
    				}
    			}
    		}
    		//都合、１回目（sjis.chtblをchに変更）、２回目(.ch)でも見つからなかった場合
    		if(i==list.length) {
				JOptionPane.showMessageDialog(this,
					"i=" + i + ". length=" + list.length + ". チャンネルファイルがありません．\n.chという拡張子を持つチャンネルファイルを\nデータと同じフォルダに置いてください.",
					"ERROR",JOptionPane.INFORMATION_MESSAGE);
    			return;
    		}
    		
    		//イベントファイルの作成
    		String filename=node+".evt";
    		// currentDir and the channel folder are both the parent of the first selected file, so
    		// all three outputs share one folder.
    		File outFile=new File(currentDir,filename);
    		
    		// The writer gets inputFiles in start-time order together with the .evt target in
    		// currentDir, the folder of the first selected file.
    		winWrite.initObject(outFile,inputFiles,debugFrame1);
    		int ret=winWrite.valtaTec();
    		// 0 from valtaTec means the join finished; any other value is reported as interrupted,
    		// and both clear fileSelected.
    		if (ret == 0) {
    			JOptionPane.showMessageDialog(this, "ファイルを結合しました", "終了",
    					JOptionPane.INFORMATION_MESSAGE);
    		} else {
    			JOptionPane.showMessageDialog(this, "ファイル結合を中断しました", "終了",
    					JOptionPane.INFORMATION_MESSAGE);
    		}
    		fileSelected=false;	//ファイル選択状態のリセット
    	} else {
    		JOptionPane.showMessageDialog(this, "まずファイルを選択してください", "注意",
    				JOptionPane.INFORMATION_MESSAGE);
    	}
    	
    }

    void cancelButton_actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(null);
    }
    
    //テキストファイルの作成
    private int makeTextFile(String node) {
    	// Returns 0 when all six lines were written and -1 after showing an error dialog if the
    	// file can't be opened or written.
    	FileWriter fp;
    	// The name is the output-file field plus ".txt", e.g. "200407010000.txt"; an existing file
    	// of that name is overwritten.
    	String fileName=node+".txt";
        File textFile = new File(currentDir, fileName);

    	try {
    		fp = new FileWriter(textFile); 
    	} catch (Exception e) {
    		JOptionPane.showMessageDialog(this,"["+textFile+"]"+"を開けません","エラー",JOptionPane.ERROR_MESSAGE);
    		return -1;
    	}
    	
    	try {
    		// Fields are written as typed with no checks, e.g. defaults give "ORIGIN_JST :
    		// 2004/7/1 0:0:0.00"; latitude, longitude and depth get N, E and km suffixes.
    		fp.write("ORIGIN_JST : "+jTextFieldYear.getText()+"/"+jTextFieldMonth.getText()+"/"+jTextFieldDay.getText()+" "+jTextFieldHour.getText()+":"+jTextFieldMinute.getText()+":"+jTextFieldSecond.getText()+"\n");
    		fp.write("LATITUDE : "+jTextFieldLatitude.getText()+"N\n");
    		fp.write("LONGITUDE : "+jTextFieldLongitude.getText()+"E\n");
    		fp.write("DEPTH : "+jTextFieldDepth.getText()+"km\n");
    		fp.write("M : "+jTextFieldMagnitude.getText()+"\n");
    		fp.write("HYPO_AREA : "+jTextFieldRegion.getText()+"\n");
    		fp.flush();
    		fp.close();
    	} catch (Exception c) {
    		JOptionPane.showMessageDialog(this,"["+textFile+"]　書き込みエラー","エラー",JOptionPane.ERROR_MESSAGE);
    		return -1;
    	}
    	
    	return 0;
    }

    //カレンダーをdate配列（{year,month,day,hour,minute,second}）に変換する
    private void makeDateArray(Calendar cal,int[] date) {
    	// Fills date in place; date must have at least six elements, and milliseconds of cal are
    	// dropped.
    	date[0]=cal.get(Calendar.YEAR);
    	// Calendar months count from 0, so July (6) is stored as 7.
    	date[1]=cal.get(Calendar.MONTH)+1;
    	date[2]=cal.get(Calendar.DAY_OF_MONTH);
    	// HOUR_OF_DAY gives 0 to 23, so 3 pm is stored as 15.
    	date[3]=cal.get(Calendar.HOUR_OF_DAY);
    	date[4]=cal.get(Calendar.MINUTE);
    	date[5]=cal.get(Calendar.SECOND);
    }
    
    //date配列（{year,month,day,hour,minute,second}）をカレンダーに変換する
    private Calendar makeCalendar(int[] date) {
    	// Starts from the current moment, so any field not set below keeps its current value.
    	Calendar cal=Calendar.getInstance();
    	// Month is turned back to Calendar's 0-based form; with a five-element array seconds and
    	// milliseconds stay at the current time's values.
    	cal.set(date[0],date[1]-1,date[2],date[3],date[4]);
    	if(date.length>=6) cal.set(Calendar.SECOND,date[5]);
    	if(date.length>=7) cal.set(Calendar.MILLISECOND,date[6]);
    	return cal;
    }
    
    //年月日時分から出力ファイル名を作り出す
    private String makeFileName(int[] date) {
    	// Year is written as is, the other parts padded to two digits; {2004,7,1,9,5,...} gives
    	// "200407010905" and seconds are never included.
    	DecimalFormat form1=new DecimalFormat("00");
    	StringBuffer name=new StringBuffer();
    	name.append(date[0]);
    	name.append(form1.format(date[1]));
    	name.append(form1.format(date[2]));
    	name.append(form1.format(date[3]));
    	name.append(form1.format(date[4]));
        // Shows the built name in a message box every time this is called, which happens on each
        // successful file selection.
        JOptionPane.showMessageDialog(null,"filename="+name.toString(),"debug", JOptionPane.INFORMATION_MESSAGE);
    	return name.toString();

    }

    private int checkFileOrder() {
    	//各ファイルの日付の取得
    	fileOrder=new int[noFiles];
    	startCal=new Calendar[noFiles];
    	int i;
    	for(i=0;i<noFiles;i++) {
    		fileOrder[i]=i;
    		winRead.setFile(inputFiles[i]);
    		// Any nonzero result from the check aborts with -1 after a dialog; fileOrder and
    		// startCal are then only partly filled.
    		int ret=winRead.checkEventFile();
    		if(ret!=0) {
                JOptionPane.showMessageDialog(this,
                		inputFiles[i].getName()+"が読めない",
                		"リードエラー", JOptionPane.ERROR_MESSAGE);
                return -1;
    		}
    		// A copy is kept because dataRoot.startCalendar is the same shared object for every
    		// file checked.
    		startCal[i]=(Calendar)dataRoot.startCalendar.clone();
    	}
    	//データの並び替え
    	for(i=0;i<noFiles-1;i++) {
    		int i1=fileOrder[i];
    		int i2=fileOrder[i+1];
    		// after() is strict, so files with equal start times keep their order of selection.
    		if(startCal[i1].after(startCal[i2])) {
    			fileOrder[i]=i2;
    			fileOrder[i+1]=i1;
    			// Walks the swapped entry back towards the front; the earlier part of fileOrder is
    			// already sorted, so the first in-order pair ends the walk.
    			for(int j=i;j>0;j--) {
    				int j1=fileOrder[j];
    				int j2=fileOrder[j-1];
    				if(startCal[j2].after(startCal[j1])) {
    	    			fileOrder[j]=j2;
    	    			fileOrder[j-1]=j1;
    				} else {
    					break;
    				}
    			}
    		}
    	}
    	// Reached only when every file was read, giving fileOrder as a full sorted permutation.
    	return 0;
    }

}
