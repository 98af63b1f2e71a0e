/*
 * Builds a Swing window for cutting a seismic data file down by time and by station and then
 * handing the result to a converter. Choosing a file runs it through WinRead into the shared
 * DataRoot. The window then shows the channel count, station count, length in seconds and distance
 * range, and prepares the station window Frame2. The Run button turns the radio buttons, text
 * fields and component check boxes into a start second, an end second, a distance limit and three
 * flags for WinConvert. Options are loaded from OptionDialog at start-up and after the options
 * dialog, and saved on exit. A file must be selected successfully before Run does anything, and
 * after each run the selection is cleared.
 */
package test01;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import utility.DataRoot;
import utility.DebugFrame;
import utility.OptionDialog;
import utility.WinConvert;
import utility.WinRead;

/**
 * Hi-netデータをイベント毎にし、WINデータに変換するプログラム 
 */
public class Frame1 extends JFrame {
  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuItemExit = new JMenuItem();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel21 = new JLabel();
  JPanel jPanel22 = new JPanel();
  JPanel jPanel221 = new JPanel();
  JLabel jLabel2211 = new JLabel();
  JTextField jTextField2212 = new JTextField();
  JLabel jLabel2214 = new JLabel();
  JLabel jLabel2215 = new JLabel();
  JTextField jTextField2216 = new JTextField();
  JLabel jLabel2217 = new JLabel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JFileChooser jFileChooser1 = new JFileChooser();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton jButton2213 = new JButton();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JLabel jLabel31 = new JLabel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JPanel jPanel32 = new JPanel();
  VerticalFlowLayout verticalFlowLayout5 = new VerticalFlowLayout();
  JPanel jPanel321 = new JPanel();
  JPanel jPanel3211 = new JPanel();
  JRadioButton jRadioButton321121 = new JRadioButton();
  JRadioButton jRadioButton32111 = new JRadioButton();
  VerticalFlowLayout verticalFlowLayout6 = new VerticalFlowLayout();
  FlowLayout flowLayout2 = new FlowLayout();
  JLabel jLabel3212 = new JLabel();
  JTextField jTextField3213 = new JTextField();
  JLabel jLabel3214 = new JLabel();
  JPanel jPanel32113 = new JPanel();
  JRadioButton jRadioButton321131 = new JRadioButton();
  FlowLayout flowLayout3 = new FlowLayout();
  JTextField jTextField321132 = new JTextField();
  JLabel jLabel321133 = new JLabel();
  VerticalFlowLayout verticalFlowLayout7 = new VerticalFlowLayout();
  JLabel jLabel41 = new JLabel();
  JPanel jPanel42 = new JPanel();
  JPanel jPanel421 = new JPanel();
  VerticalFlowLayout verticalFlowLayout9 = new VerticalFlowLayout();
  JRadioButton jRadioButton4211 = new JRadioButton();
  JPanel jPanel4212 = new JPanel();
  JRadioButton jRadioButton42121 = new JRadioButton();
  FlowLayout flowLayout4 = new FlowLayout();
  JTextField jTextField42122 = new JTextField();
  JLabel jLabel42123 = new JLabel();
  JPanel jPanel5 = new JPanel();
  JButton jButtonCancel = new JButton();
  JButton jButtonOk = new JButton();
  FlowLayout flowLayout5 = new FlowLayout();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuItemHelp = new JMenuItem();
  JMenuItem jMenuItemAbout = new JMenuItem();
  JPanel jPanel222 = new JPanel();
  JLabel jLabel2221 = new JLabel();
  JTextField jTextField2222 = new JTextField();
  JLabel jLabel2223 = new JLabel();
  JTextField jTextField2224 = new JTextField();
  JLabel jLabel2225 = new JLabel();
  JTextField jTextField2226 = new JTextField();
  JLabel jLabel2227 = new JLabel();
  /**
   * Each group keeps its radio buttons mutually exclusive: buttonGroupTime holds the three
   * start-position buttons and buttonGroupStation holds the two station-range buttons, as added at
   * the end of jbInit.
   */
  ButtonGroup buttonGroupTime = new ButtonGroup();
  ButtonGroup buttonGroupStation = new ButtonGroup();
  OptionDialog optionDialog = new OptionDialog();
  /**
   * One DataRoot instance is shared: winRead and frame2 receive it through initObject, and
   * winConvert receives it when Run is pressed, so all of them see the data read from the selected
   * file.
   */
  DataRoot dataRoot = new DataRoot();
  DebugFrame debugFrame = new DebugFrame();
  WinRead winRead = new WinRead();
  WinConvert winConvert = new WinConvert();
  Frame2 frame2 = new Frame2();

  /**
   * Holds one of FROM_TOP, FROM_ORIGIN or FROM_ARBIT; readOption sets it from the saved option,
   * and the Run handler sets it from whichever time radio button is selected.
   */
  int startPosition;
  public static final int FROM_TOP = 0;
  public static final int FROM_ORIGIN = 1;
  public static final int FROM_ARBIT = 2;

  /**
   * Seconds counted from the start of the data: startTime is clamped to at least 0 and endTime to
   * at most dataRoot.lengthInSec before both go to WinConvert.
   */
  int startTime;
  int endTime;
  int recordTime;
  /**
   * A value of zero or less means all stations; readOption selects the "all stations" radio for
   * it, and Run passes -1 when that radio is chosen.
   */
  int maxDistance;

  File source;
  File target;

  /**
   * Set only when WinRead accepts the chosen file; the Run button refuses to work while it is
   * false.
   */
  boolean fileSelected;
/**
 * Integer grouping for the byte size, e.g. 1234567 is shown as "1,234,567".
 */
DecimalFormat df1 = new DecimalFormat("###,###");
/**
 * One decimal place with grouping for the distance range, e.g. 1234.5 is shown as "1,234.5" and
 * 812.36 as "812.4".
 */
DecimalFormat df2 = new DecimalFormat("###,###.0");
private JLabel jLabel2228 = new JLabel();
private JTextField jTextField2229 = new JTextField();
private JLabel jLabel222A = new JLabel();
JPanel jPanel32112 = new JPanel();
JTextField jTextField321122 = new JTextField();
JLabel jLabel321123 = new JLabel();
FlowLayout flowLayout6 = new FlowLayout();
JMenu jMenu1 = new JMenu();
JMenuItem jMenuItemOption1 = new JMenuItem();
JButton jButtonStation = new JButton();
JPanel jPanel6 = new JPanel();
JCheckBox jCheckBoxUD = new JCheckBox();
JCheckBox jCheckBoxNS = new JCheckBox();
JCheckBox jCheckBoxEW = new JCheckBox();
JLabel jLabel1 = new JLabel();
FlowLayout flowLayout7 = new FlowLayout();

  //Construct the frame
  public Frame1() {
    // Without this mask processWindowEvent would not receive window events, so closing the window
    // would not reach the save-and-exit path.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // Any exception from jbInit, including a NumberFormatException from readOption, is only
    // printed; the rest of jbInit and the pack call are then skipped, but the frame is still
    // constructed.
    try {
      jbInit();
      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception {
    // pack at the end of construction resizes the frame to its preferred size, so this fixed size
    // only lasts until then.
    this.setSize(new Dimension(500, 500));
    this.setTitle("Hi-netデータの編集");
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel1.setRequestFocusEnabled(true);
    jPanel22.setLayout(verticalFlowLayout3);
    verticalFlowLayout3.setAlignment(VerticalFlowLayout.MIDDLE);
    jPanel22.setMinimumSize(new Dimension(228, 50));
    jPanel22.setPreferredSize(new Dimension(480, 100));
    verticalFlowLayout5.setAlignment(VerticalFlowLayout.MIDDLE);
    jRadioButton321121.setMaximumSize(new Dimension(81, 33));
    jRadioButton321121.setMinimumSize(new Dimension(81, 33));
    jRadioButton321121.setPreferredSize(new Dimension(110, 33));
    jRadioButton321121.setText("地震発生時刻の");
    jRadioButton32111.setDebugGraphicsOptions(0);
    jRadioButton32111.setMaximumSize(new Dimension(103, 33));
    jRadioButton32111.setMinimumSize(new Dimension(103, 33));
    jRadioButton32111.setPreferredSize(new Dimension(200, 33));
    jRadioButton32111.setToolTipText("");

    jRadioButton32111.setText("ファイルの先頭");
    jPanel3211.setLayout(verticalFlowLayout6);
    jPanel321.setLayout(flowLayout2);
    flowLayout2.setAlignment(FlowLayout.LEFT);
    flowLayout2.setVgap(5);
    jLabel3212.setText("　から　");
    jTextField3213.setMinimumSize(new Dimension(40, 21));
    jTextField3213.setPreferredSize(new Dimension(40, 21));
    jTextField3213.setRequestFocusEnabled(true);
    // Placeholder that readOption replaces with the saved recording time.
    jTextField3213.setText("120");
    jLabel3214.setText("秒間のデータを切り出す");
    jRadioButton321131.setText("ファイルの先頭の");
    jPanel32113.setLayout(flowLayout3);
    flowLayout3.setAlignment(FlowLayout.LEFT);
    flowLayout3.setHgap(0);
    flowLayout3.setVgap(5);
    jTextField321132.setMinimumSize(new Dimension(40, 21));
    jTextField321132.setPreferredSize(new Dimension(40, 21));
    jTextField321132.setRequestFocusEnabled(true);
    // Placeholder that readOption replaces only when the saved start mode is the arbitrary one.
    jTextField321132.setText("0");
    jTextField321132.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel321133.setToolTipText("");
    jLabel321133.setText("　秒後");
    jPanel4.setLayout(verticalFlowLayout7);
    jLabel41.setText("観測点の選択");
    jPanel4.setBorder(null);
    jPanel42.setBorder(BorderFactory.createEtchedBorder());
    jPanel42.setMinimumSize(new Dimension(234, 120));
    jPanel42.setPreferredSize(new Dimension(488, 120));
    jPanel42.setToolTipText("不要な観測点を取り除きファイルを小さくします");
    jPanel42.setLayout(flowLayout7);
    jPanel421.setLayout(verticalFlowLayout9);
    jRadioButton4211.setText("すべての観測点");
    jRadioButton42121.setToolTipText("");
    jRadioButton42121.setText(" 震源から");
    jPanel4212.setLayout(flowLayout4);
    flowLayout4.setAlignment(FlowLayout.LEFT);
    flowLayout4.setHgap(0);
    jTextField42122.setPreferredSize(new Dimension(40, 21));
    // Placeholder that readOption replaces with the saved maximum distance.
    jTextField42122.setText("800");
    jLabel42123.setText("  km 以内の観測点");
    verticalFlowLayout9.setVgap(5);
    jButtonCancel.setText("終了");
    // Each listener only forwards the event to a package-private handler method, so the behaviour
    // lives in those methods.
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    jButtonOk.setVerifyInputWhenFocusTarget(true);
    jButtonOk.setText("実行");
    jButtonOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOk_actionPerformed(e);
      }
    });
    jPanel5.setLayout(flowLayout5);
    flowLayout5.setHgap(40);
    jMenuHelp.setText("ヘルプ");
    jMenuItemHelp.setText("Help");
    jMenuItemAbout.setText("About");
    jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemAbout_actionPerformed(e);
      }
    });
    jTextField2212.setToolTipText("右のボタンでファイルを選択してください．");
    jTextField2212.setEditable(false);
    jTextField2216.setToolTipText("選択したファイルの元の大きさ");
    jTextField2216.setEditable(false);
    jTextField2216.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanel32.setRequestFocusEnabled(true);
    jPanel32.setToolTipText("前後の要らない部分を切り取ってファイルを小さくします");
    jButton2213.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton2213_actionPerformed(e);
      }
    });
    jLabel2221.setText("チャンネル数");
    jTextField2222.setPreferredSize(new Dimension(40, 21));
    jTextField2222.setEditable(false);
    jTextField2222.setText("0");
    jTextField2222.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2223.setText("　観測点数");
    jTextField2224.setPreferredSize(new Dimension(40, 21));
    jTextField2224.setEditable(false);
    jTextField2224.setSelectionStart(11);
    jTextField2224.setText("0");
    jTextField2224.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2225.setText("　データ長");
    jTextField2226.setPreferredSize(new Dimension(40, 21));
    jTextField2226.setToolTipText("");
    jTextField2226.setEditable(false);
    jTextField2226.setText("0");
    jTextField2226.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextField2226.setScrollOffset(0);
    jLabel2227.setToolTipText("");
    jLabel2227.setText("秒");
    jLabel2228.setText("  範囲");
    jTextField2229.setPreferredSize(new Dimension(50, 21));
    jTextField2229.setEditable(false);
    jTextField2229.setText("0");
    jTextField2229.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel222A.setText("km");
    jTextField321122.setPreferredSize(new Dimension(40, 21));
    jTextField321122.setText("0");
    jTextField321122.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel321123.setText("　秒後");
    jPanel32112.setLayout(flowLayout6);
    flowLayout6.setAlignment(FlowLayout.LEFT);
    flowLayout6.setHgap(0);
    jPanel32112.setPreferredSize(new Dimension(200, 43));
    jMenu1.setText("ツール");
    jMenuItemOption1.setText("オプション");
    jMenuItemOption1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemOption1_actionPerformed(e);
      }
    });
    jMenuItemExit.setToolTipText("");
    jButtonStation.setToolTipText("");
    jButtonStation.setText("観測点の選択");
    jButtonStation.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonStation_actionPerformed(e);
      }
    });
    jCheckBoxUD.setToolTipText("");
    jCheckBoxUD.setSelected(true);
    jCheckBoxUD.setText("上下");
    jCheckBoxNS.setSelected(true);
    jCheckBoxNS.setText("南北");
    jCheckBoxEW.setSelected(true);
    jCheckBoxEW.setText("東西");
    jLabel1.setText("成分　　");
    flowLayout7.setAlignment(FlowLayout.LEFT);
    // The centre panel stacks four sections from top to bottom: file selection, data length,
    // station selection, then the Run and Exit buttons.
    contentPane.add(jPanel1, BorderLayout.CENTER);
    jPanel2.setBorder(null);
    jPanel2.setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setVgap(0);
    jPanel2.setDoubleBuffered(true);
    jLabel21.setText("ファイル選択");
    jPanel22.setBorder(BorderFactory.createEtchedBorder());
    jPanel221.setBorder(null);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    jPanel221.setLayout(flowLayout1);
    jLabel2211.setText("ファイル名");
    jTextField2212.setPreferredSize(new Dimension(150, 21));
    jLabel2214.setText("　　");
    jLabel2215.setText("サイズ");
    jTextField2216.setPreferredSize(new Dimension(80, 21));
    jLabel2217.setText("バイト");
    jButton2213.setMaximumSize(new Dimension(19, 25));
    jButton2213.setMinimumSize(new Dimension(19, 25));
    jButton2213.setOpaque(true);
    jButton2213.setPreferredSize(new Dimension(25, 20));
    jButton2213.setToolTipText("ファイル選択");
    jButton2213.setHorizontalTextPosition(SwingConstants.CENTER);
    jButton2213.setIcon(null);
    jButton2213.setMargin(new Insets(2, 2, 2, 2));
    jButton2213.setText("...");
    jButton2213.setVerticalTextPosition(SwingConstants.CENTER);
    // The file row reads: label, read-only file name, "..." chooser button, spacer, size label,
    // read-only size field, unit label.
    jPanel221.add(jLabel2211, null);
    jPanel221.add(jTextField2212, null);
    jPanel221.add(jButton2213, null);
    jPanel221.add(jLabel2214, null);
    jPanel221.add(jLabel2215, null);
    jPanel221.add(jTextField2216, null);
    jPanel221.add(jLabel2217, null);
    jPanel22.add(jPanel221, null);
    jPanel22.add(jPanel222, null);
    jPanel2.add(jLabel21, null);
    jPanel2.add(jPanel22, null);
    jPanel1.add(jPanel2, null);
    jPanel3.setBorder(null);
    jPanel3.setLayout(verticalFlowLayout4);
    verticalFlowLayout4.setVgap(0);
    jLabel31.setText("データ長設定");
    jPanel32.setBorder(BorderFactory.createEtchedBorder());
    jPanel32.setLayout(verticalFlowLayout5);
    // The time section stacks three start choices: the file top, origin time plus an offset in
    // jPanel32112, and an offset from the file top in jPanel32113. The record-length label, field
    // and unit are appended after them in the same flow row.
    jPanel3211.add(jRadioButton32111, null);
    jPanel3211.add(jPanel32112, null);
    jPanel32112.add(jRadioButton321121, null);
    jPanel32112.add(jTextField321122, null);
    jPanel32112.add(jLabel321123, null);
    jPanel3211.add(jPanel32113, null);
    jPanel321.add(jPanel3211, null);
    jPanel3.add(jLabel31, null);
    jPanel3.add(jPanel32, null);
    jPanel32.add(jPanel321, null);
    jPanel1.add(jPanel3, null);
    jPanel1.add(jPanel4, null);
    jMenuFile.setText("ファイル");
    jMenuItemExit.setText("終了");
    jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemExit_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenu1);
    jMenuBar1.add(jMenuHelp);
    jMenuFile.add(jMenuItemExit);
    jPanel32113.add(jRadioButton321131, null);
    jPanel32113.add(jTextField321132, null);
    jPanel32113.add(jLabel321133, null);
    jPanel321.add(jLabel3212, null);
    jPanel321.add(jTextField3213, null);
    jPanel321.add(jLabel3214, null);
    jPanel4.add(jLabel41, null);
    jPanel4.add(jPanel42, null);
    jPanel42.add(jPanel421, null);
    jPanel421.add(jRadioButton4211, null);
    jPanel421.add(jPanel4212, null);
    // The component row holds a label and the vertical, north-south and east-west check boxes, all
    // selected by default.
    jPanel421.add(jPanel6);
    jPanel6.add(jLabel1);
    jPanel6.add(jCheckBoxUD);
    jPanel6.add(jCheckBoxNS);
    jPanel6.add(jCheckBoxEW);
    jPanel4212.add(jRadioButton42121, null);
    jPanel4212.add(jTextField42122, null);
    jPanel4212.add(jLabel42123, null);
    jPanel42.add(jButtonStation, null);
    jPanel1.add(jPanel5, null);
    jPanel5.add(jButtonOk, null);
    jPanel5.add(jButtonCancel, null);
    jMenuHelp.add(jMenuItemHelp);
    jMenuHelp.add(jMenuItemAbout);
    this.setJMenuBar(jMenuBar1);
    buttonGroupTime.add(jRadioButton32111);
    buttonGroupTime.add(jRadioButton321121);
    buttonGroupTime.add(jRadioButton321131);
    buttonGroupStation.add(jRadioButton4211);
    buttonGroupStation.add(jRadioButton42121);
    jPanel222.add(jLabel2221, null);
    jPanel222.add(jTextField2222, null);
    jPanel222.add(jLabel2223, null);
    jPanel222.add(jTextField2224, null);
    jPanel222.add(jLabel2225, null);
    jPanel222.add(jTextField2226, null);
    jPanel222.add(jLabel2227, null);
    jPanel222.add(jLabel2228, null);
    jPanel222.add(jTextField2229, null);
    jPanel222.add(jLabel222A, null);
    // The menus, groups and fields are all in place before readOption runs next, because it
    // selects radio buttons through the groups and writes into the text fields.
    jMenu1.add(jMenuItemOption1);

    // オプションの読みこみ
    readOption();
    fileSelected = false;

    // The debug frame is attached to dataRoot and winRead before any file can be chosen, so
    // reading a file can already report to it.
    dataRoot.setDebugFrame(debugFrame);
    winRead.initObject(dataRoot, debugFrame);
    jTextField3213.setHorizontalAlignment(SwingConstants.RIGHT);
    // The station window stays hidden until the station button shows it.
    frame2.setVisible(false);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Closing the window takes the same path as the Exit menu item, passing a null event, so
    // options are saved before the process ends.
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuItemExit_actionPerformed(null);
    }
  }
  //File | Exit action performed
  void jMenuItemExit_actionPerformed(ActionEvent e) {
    // 終了時にオプションの保存
    optionDialog.iniFile.writeIni();
    // Writing the ini first keeps options changed during the session, such as the last folder, for
    // the next start.
    System.exit(0);
  }

  // キャンセル・ボタン
  void jButtonCancel_actionPerformed(ActionEvent e) {
    // The Exit button behaves exactly like the Exit menu item: it saves the options, then ends the
    // process.
    optionDialog.iniFile.writeIni();
    System.exit(0);
  }

  // オプション
  void jMenuItemOption1_actionPerformed(ActionEvent e) {
    // Fields are refreshed from the options only when changeOptions returns 0; any other result
    // leaves the window as it was.
    if (optionDialog.changeOptions() == 0) {
      readOption();
    }
  }
  // オプション読みこみ
  void readOption() {
    // フォルダ
    if (optionDialog.getOption("フォルダ").length() == 0) {
      // An empty folder option is replaced by "./" so that the File built next and the file
      // chooser start in the working directory.
      optionDialog.setOption("フォルダ", "./");
    }
    dataRoot.systemTrgDir = new File(optionDialog.getOption("フォルダ"));

    // データ長設定
    String tmp = optionDialog.getOption("先頭");
    // Only the three values "ファイル", "発震時" and "任意" are recognised; any other value leaves
    // startPosition and the time radio selection unchanged.
    if (tmp.equals("ファイル")) {
      startPosition = FROM_TOP;
      buttonGroupTime.setSelected(jRadioButton32111.getModel(), true);

    } else if (tmp.equals("発震時")) {
      startPosition = FROM_ORIGIN;
      buttonGroupTime.setSelected(jRadioButton321121.getModel(), true);

    } else if (tmp.equals("任意")) {
      startPosition = FROM_ARBIT;
      buttonGroupTime.setSelected(jRadioButton321131.getModel(), true);
      // 開始時刻
      startTime = Integer.parseInt(optionDialog.getOption("開始秒"));
      // The start second is read only for the arbitrary mode; for the other modes Run computes it.
      jTextField321132.setText(Integer.toString(startTime));
    }

    // 保存時間
    recordTime = Integer.parseInt(optionDialog.getOption("保存時間"));
    // Integer.parseInt throws if the stored value is not an integer. Called from jbInit, the
    // exception ends up in the constructor's catch; called from the options menu, it leaves the
    // listener.
    jTextField3213.setText(Integer.toString(recordTime));

    maxDistance = Integer.parseInt(optionDialog.getOption("最大距離"));
    jTextField42122.setText(Integer.toString(maxDistance));
    // For example, 0 or -1 selects "all stations", while 800 selects the distance-limited radio
    // with 800 in its field.
    if (maxDistance <= 0) {
      buttonGroupStation.setSelected(jRadioButton4211.getModel(), true);
    } else {
      buttonGroupStation.setSelected(jRadioButton42121.getModel(), true);
    }

    // debugLevel
    debugFrame.setDebugLevel(Integer.parseInt(optionDialog.getOption(
        "デバッグレベル")));
    // The debug window is shown when isLevelHigher(1) reports true for the configured level and
    // hidden otherwise, so changing the level in the options takes effect immediately.
    if (debugFrame.isLevelHigher(1)) {
      debugFrame.show();
    } else {
      debugFrame.hide();
    }
  }

  // ファイル選択ボタン
  void jButton2213_actionPerformed(ActionEvent e) {
    // Walks up from a remembered folder that no longer exists until an existing ancestor is found,
    // e.g. a deleted /data/a/b falls back to /data/a. If no ancestor exists the result is null,
    // and the chooser then opens in its default directory.
    while (dataRoot.systemTrgDir != null && !dataRoot.systemTrgDir.exists()) {
      dataRoot.systemTrgDir = dataRoot.systemTrgDir.getParentFile();
    }
    jFileChooser1.setCurrentDirectory(dataRoot.systemTrgDir);
    // Cancelling the chooser leaves the previous source, fileSelected and displayed values
    // unchanged.
    if (jFileChooser1.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      source = jFileChooser1.getSelectedFile();
      // The folder is kept both in dataRoot for the next chooser and in the options, which are
      // written to the ini on exit.
      dataRoot.systemTrgDir = source.getParentFile();
      optionDialog.setOption("フォルダ", source.getParent());

      jTextField2212.setText(source.getName());
      // The name and byte size are shown even if WinRead then rejects the file.
      jTextField2216.setText(df1.format(source.length()));

      // A negative result from setFile marks the selection as unusable; the statistics fields then
      // keep their previous values.
      if (winRead.setFile(source) < 0) {
        // ファイル選択ミス
        fileSelected = false;
      } else {
        // ファイル選択成功
        fileSelected = true;
        // コントロース・ボックスの設定
        winRead.checkWinFile();

        // These counts are read from dataRoot after setFile and checkWinFile have run on the new
        // file.
        jTextField2222.setText(Integer.toString(dataRoot.win.size()));
        jTextField2224.setText(Integer.toString(dataRoot.noUD));
        jTextField2226.setText(Integer.toString(dataRoot.lengthInSec));
        jTextField2229.setText(df2.format(dataRoot.maxDistance));

        // ** 順番(震央距離順)を設定しておく
        dataRoot.compareOrder();

        // ** 震央距離順でコントロース・ボックスの再設定
        frame2.initObject(dataRoot, debugFrame);
        // The station window is placed 50 pixels right of and below this frame, e.g. a frame at
        // (100, 80) puts it at (150, 130). It is only prepared here; the station button shows it.
        frame2.setSize(400, 600);
        Point tmp = this.getLocation();
        tmp.translate(50, 50);
        frame2.setLocation(tmp);
      }
    }
  }

  // 実行ボタン
  void jButtonOk_actionPerformed(ActionEvent e) {

    // Without a successful file selection there is no data in dataRoot to convert, so Run only
    // shows a notice.
    if (!fileSelected) {
      JOptionPane.showMessageDialog(this, "まずファイルを選択してください", "注意", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    //先頭設定
    if (buttonGroupTime.isSelected(jRadioButton32111.getModel())) {
      // Cutting from the file top always starts at second 0.
      startPosition = FROM_TOP;
      startTime = 0;
    } else if (buttonGroupTime.isSelected(jRadioButton321121.getModel())) {
      // Starts at the offset of the origin time from the start of the data plus the user offset.
      // For example, data starting at 10:00:00 with origin 10:00:30.9 gives 30, because integer
      // division drops the fraction, and an offset of -10 then gives 20.
      startPosition = FROM_ORIGIN;
      // 開始時刻
      startTime = (int) ( (dataRoot.eqInfo.originTime.getTimeInMillis() -
                          dataRoot.startCalendar.getTimeInMillis()) / 1000);
      startTime += Integer.parseInt(jTextField321122.getText());
    } else {
      startPosition = FROM_ARBIT;
      // Any text that is not an integer makes parseInt throw here, and the handler stops before
      // converting.
      startTime = Integer.parseInt(jTextField321132.getText());
    }
    // A negative start, e.g. an origin before the data begins or a large negative offset, is
    // clamped to the first second.
    if (startTime < 0) startTime = 0;

    // 保存時間と終了時刻
    recordTime = Integer.parseInt(jTextField3213.getText());
    // For example, start 20 with length 120 gives end 140; if the data is only 100 seconds long,
    // the end is cut to 100.
    endTime = startTime + recordTime;
    if (endTime > dataRoot.lengthInSec) endTime = dataRoot.lengthInSec;

    // -1 tells WinConvert not to limit by distance; otherwise the km value typed in the field is
    // used.
    if (buttonGroupStation.isSelected(jRadioButton4211.getModel())) {
      maxDistance = -1;
    } else {
      maxDistance = Integer.parseInt(jTextField42122.getText());
    }

    // Hands the shared data, the source file, the time window, the distance limit and the three
    // component flags to the converter before convertWinFile runs on them.
    winConvert.initObject(dataRoot, source, startTime, endTime, maxDistance,
                          jCheckBoxUD.isSelected(),
                          jCheckBoxNS.isSelected(),
                          jCheckBoxEW.isSelected());

    // データ変換も実行
    winConvert.convertWinFile();

    // 新しいファイル名で初期化
    fileSelected = false;
    // After a run, the selection and all displayed statistics are reset, so a file has to be
    // chosen again before the next run.
    jTextField2212.setText("");
    jTextField2216.setText("0");
    jTextField2222.setText("0");
    jTextField2224.setText("0");
    jTextField2226.setText("0");
    jTextField2229.setText("0.0");


  }

  // バージョン情報
  void jMenuItemAbout_actionPerformed(ActionEvent e) {
    // Shows only the program title in an information box.
    JOptionPane.showMessageDialog(this, "Hi-netデータの編集", "バージョン情報", JOptionPane.INFORMATION_MESSAGE);
  }

  // 観測点の選択
  void jButtonStation_actionPerformed(ActionEvent e) {
    // setRemoveAgain is called on the station window before it is shown, each time the button is
    // pressed.
    frame2.setRemoveAgain();
    frame2.show();
  }

}
