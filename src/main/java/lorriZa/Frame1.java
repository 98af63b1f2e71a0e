/*
 * Builds a Swing window that copies into a Base event file the waveform channels that only an Add
 * event file holds. The user picks the Base file first, which WinRead loads into dataRoot. The
 * user then picks the Add file, which is loaded into dataRootAdd and compared with the Base
 * channels to fill winNew, and the run button is enabled only when that check succeeds. Running
 * writes a merged waveform file with mergeWin and then a merged channel-information text file with
 * mergeChInfo, both into a "merge" folder beside the Base file. One WinRead instance and the
 * shared byte buffers are reused for every read, so each read's results are copied out before the
 * next read starts.
 */
package lorriZa;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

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
import utility.WinCh;

public class Frame1 extends JFrame {
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JButton jButtonOK = new JButton();
  JButton jButtonCancel = new JButton();
  JTextField jTextFieldBaseEvent = new JTextField();
  JButton jButtonAddEvent = new JButton();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JTextField jTextFieldAddEvent = new JTextField();
  JButton jButtonBaseEvent = new JButton();
  JLabel jLabel3 = new JLabel();
  JTextArea jTextArea1 = new JTextArea();
  JScrollPane jScrollPane1 = new JScrollPane();
  JLabel jLabel4 = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JFileChooser jFileChooserBase   = new JFileChooser();
  JFileChooser jFileChooserAdd   = new JFileChooser();
  OptionDialog optionDialog = new OptionDialog();
  /**
   * Non-null after a Base selection only when that file was read without error, because a failed
   * read clears it again; the Add button depends on this.
   */
  File baseEvent;
  File addEvent;
  File  mergeDir;
  File  mergeEvent;
  /**
   * Channel-information files reported by WinRead for each event; mergeChInfo reads both.
   */
  File chInfoBase, chInfoAdd;
  boolean available;
  DebugFrame debugFrame = new DebugFrame();
  /**
   * dataRoot holds the Base event's channels and dataRootAdd the Add event's; WinRead fills
   * whichever one is passed to its initObject.
   */
  DataRoot  dataRoot = new DataRoot();
  DataRoot  dataRootAdd = new DataRoot();
  /**
   * Channels of the Add event that dataRoot lacks, rebuilt by checkChannel; noNew is reset and
   * incremented together with it, so it always equals the vector's size.
   */
  Vector  winNew = new Vector(10, 10);
	int		noNew = 0;
  /**
   * Single reader shared by Base loading, Add loading and the byte helpers in mergeWin, so its
   * chFile is copied right after each successful check, before the reader is set up for the other
   * file.
   */
  WinRead winRead = new WinRead();
	JMenuItem jMenuItemOption = new JMenuItem();

//Construct the frame
  public Frame1() {
    // Without this mask processWindowEvent would not receive window events, since no
    // WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      // A failure here is only printed, leaving a partly built frame.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    }
  //Component initialization
  private void jbInit() throws Exception  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(gridBagLayout1);
    this.setSize(new Dimension(367, 395));
    this.setTitle("フレーム タイトル");
    jMenuFile.setText("ファイル");
    jMenuFileExit.setText("終了");
    jMenuFileExit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jMenuHelp.setText("ヘルプ");
    jMenuHelpAbout.setText("バージョン情報");
    jMenuHelpAbout.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jButtonOK.setText("実行");
    jButtonOK.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jButtonOK_actionPerformed(e);
      }
    });
    jButtonCancel.setMaximumSize(new Dimension(69, 23));
    jButtonCancel.setMargin(new Insets(2, 5, 2, 5));
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    jTextFieldBaseEvent.setMinimumSize(new Dimension(150, 20));
    jTextFieldBaseEvent.setPreferredSize(new Dimension(150, 20));
    jTextFieldBaseEvent.setSelectionStart(0);
    jTextFieldBaseEvent.setText("");
    jButtonAddEvent.setMaximumSize(new Dimension(23, 23));
    jButtonAddEvent.setMargin(new Insets(2, 7, 2, 7));
    jButtonAddEvent.setText("...");
    jButtonAddEvent.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jButtonAddEvent_actionPerformed(e);
      }
    });
    jLabel1.setText("Add Event");
    jLabel2.setText("Base Event");
    jTextFieldAddEvent.setMinimumSize(new Dimension(150, 20));
    jTextFieldAddEvent.setPreferredSize(new Dimension(150, 20));
    jTextFieldAddEvent.setRequestFocusEnabled(true);
    jTextFieldAddEvent.setText("");
    jButtonBaseEvent.setText("...");
    jButtonBaseEvent.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jButtonBaseEvent_actionPerformed(e);
      }
    });
    jButtonBaseEvent.setMargin(new Insets(2, 7, 2, 7));
    jButtonBaseEvent.setMaximumSize(new Dimension(23, 23));
    jLabel3.setToolTipText("");
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setText("Base EventにAdd Eventの未収録チャンネルを追加します");
    jTextArea1.setBorder(null);
    jTextArea1.setMinimumSize(new Dimension(200, 150));
    jTextArea1.setPreferredSize(new Dimension(200, 150));
    jTextArea1.setRequestFocusEnabled(true);
    jTextArea1.setVerifyInputWhenFocusTarget(true);
    jTextArea1.setSelectionEnd(0);
    jTextArea1.setText("");
    jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel4.setText("追加チャンネル");
    jMenuItemOption.setText("Option");
    jMenuItemOption.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        jMenuItemOption_actionPerformed(e);
      }
    });
    jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    jMenuFile.add(jMenuItemOption);
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuHelp);
    // Grid rows: 0 holds the banner across four columns; 1 and 2 each hold a label, a file field
    // and a browse button; 3 holds the caption; 4 holds the scrolled text area, which alone has
    // vertical weight and so takes the spare height; 5 holds the run and cancel buttons.
    contentPane.add(jScrollPane1, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(jLabel3, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 30, 10, 30), 18, 0));
    contentPane.add(jTextFieldBaseEvent, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 12, 10, 0), 0, 0));
    contentPane.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 10, 0), 0, 0));
    contentPane.add(jButtonBaseEvent, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 10, 20), 0, 0));
    contentPane.add(jTextFieldAddEvent, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 0), 0, 0));
    contentPane.add(jLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 10, 0), 0, 0));
    contentPane.add(jButtonAddEvent, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 10, 20), 0, 0));
    contentPane.add(jLabel4, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 60, 0));
    contentPane.add(jButtonOK, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 20, 0), 0, 0));
    contentPane.add(jButtonCancel, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 50, 20, 0), 0, 0));
    // The text area goes into the viewport so that the scroll pane scrolls it.
    jScrollPane1.getViewport().add(jTextArea1, null);
    this.setJMenuBar(jMenuBar1);
    // Both data roots report into the one debug window that initObject and the Option menu
    // configure.
    dataRoot.setDebugFrame(debugFrame);
    dataRootAdd.setDebugFrame(debugFrame);

  }
  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    System.exit(0);
  }
  //Help | About action performed
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    JOptionPane.showMessageDialog(this, "lorriZa: Base EventにAdd Eventの未収録チャンネルを追加します", "バージョン情報", JOptionPane.INFORMATION_MESSAGE);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // Closing the window ends the whole program rather than just hiding the frame.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }

  /**
   * Cancel exits the program just like File > Exit.
   */
  void jButtonCancel_actionPerformed(ActionEvent e) {
    jMenuFileExit_actionPerformed(e);
  }
  /**
   * Resets the selection state and the run button and applies the saved debug level;
   * Integer.parseInt throws if the stored option is not a number, and a level above 1 opens the
   * debug window.
   */
  public void initObject() {
    baseEvent = null;
    addEvent = null;
    available = false;
    jButtonOK.setEnabled(false);
    winRead.initObject(dataRoot, debugFrame);
    debugFrame.setDebugLevel(Integer.parseInt(optionDialog.getOption("デバッグレベル")));
    if (debugFrame.isLevelHigher(1)) debugFrame.show();
  }

  void jButtonBaseEvent_actionPerformed(ActionEvent e) {
    File cd;
    cd = new File(optionDialog.getOption("BaseEventフォルダ"));
    // walk up to the nearest existing folder
    while (cd != null && !cd.exists()) cd = cd.getParentFile();
    // If no ancestor exists cd ends as null, and JFileChooser then opens in its default directory.
    jFileChooserBase.setCurrentDirectory(cd);
    if (jFileChooserBase.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      baseEvent = jFileChooserBase.getSelectedFile();
      // The Add channels were matched against the previous Base, so the Add Event is chosen again.
      jButtonOK.setEnabled(false);
      // On success the file name is shown and its folder saved for next time; on failure baseEvent
      // is cleared, so the Add button refuses to run until a readable Base file is chosen.
      if (readBaseEvent() == 0) {
        jTextFieldBaseEvent.setText(baseEvent.getName());
        cd = baseEvent.getParentFile();
      optionDialog.setOption("BaseEventフォルダ", cd.getPath());
      } else baseEvent = null;
    }
  }

  void jButtonAddEvent_actionPerformed(ActionEvent e) {
    File cd;
    // The Add channels are compared against dataRoot, so the Base file must be loaded first.
    if (baseEvent == null) {
      JOptionPane.showMessageDialog(null, "はじめにBaseEventを指定してください", "注意", JOptionPane.ERROR_MESSAGE);
        return;
    }
    cd = new File(optionDialog.getOption("AddEventフォルダ"));
    // walk up to the nearest existing folder
    while (cd != null && !cd.exists()) cd = cd.getParentFile();
    jFileChooserAdd.setCurrentDirectory(cd);
    if (jFileChooserAdd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      addEvent = jFileChooserAdd.getSelectedFile();
      jTextFieldAddEvent.setText(addEvent.getName());
      cd = addEvent.getParentFile();
      optionDialog.setOption("AddEventフォルダ", cd.getPath());
      available = true;
      // checkChannel returns 0 only when the Add file reads cleanly, and only then is the run
      // button enabled.
      jButtonOK.setEnabled(checkChannel() == 0);
    }
  }

  void jButtonOK_actionPerformed(ActionEvent e) {
    // Output goes to a merge subfolder beside the Base file under the Base file's own name, so
    // neither input file is overwritten.
    mergeDir = new File(baseEvent.getParentFile(), "merge");
    if (!mergeDir.isDirectory()) mergeDir.mkdir();
    mergeEvent = new File(mergeDir, baseEvent.getName());
    // The channel file is merged only after the waveform merge succeeds; any nonzero result stops
    // here and leaves the button enabled.
    if (mergeWin() != 0) return;
    if (mergeChInfo() != 0) return;
    JOptionPane.showMessageDialog(null, "合体した波形データを書き出しました", "Merge Complete", JOptionPane.INFORMATION_MESSAGE);
    // Stays disabled after a successful merge until a new Add file is chosen.
    jButtonOK.setEnabled(false);
  }

  /**
   * Returns -1 when setFile rejects the file, otherwise check_length's result, and rebuilds winNew
   * only when that result is 0.
   */
  int checkChannel() {
    int ret = -1, i;
    // Points the shared reader at dataRootAdd so the Add data loads there instead of into the Base
    // data in dataRoot.
    winRead.initObject(dataRootAdd, debugFrame);
    if (winRead.setFile(addEvent) == 0) {
      ret = winRead.check_length();
      if (ret == 0) {
        // Appends rather than replaces, keeping the Base summary written by readBaseEvent above
        // it.
        jTextArea1.append("AddEvent:  "+dataRootAdd.getStartString()+"\n");
        jTextArea1.append("            length "+dataRootAdd.lengthInSec+" sec, channel "+
          dataRootAdd.noData+"\n");
        chInfoAdd = new File(winRead.chFile.getPath());
        // Cleared first so that choosing another Add file does not keep the new channels found for
        // the previous one.
        winNew.clear();
        noNew = 0;
        // A channel counts as new when dataRoot.searchData finds no Base channel with its code;
        // e.g. Add codes 1, 2 and 3 against Base codes 2 and 3 give noNew = 1.
        for (i=0; i<dataRootAdd.noData; i++) {
          WinCh lorriZa = (WinCh) dataRootAdd.win.elementAt(i);
          WinCh winBase = dataRoot.searchData(lorriZa.chCode);
          if (winBase == null) {
            winNew.addElement(lorriZa);
            noNew++;
          }
        }
        jTextArea1.append("  Adding channel = "+noNew+"\n");
      }
    } else jTextArea1.setText("AddEvent read error\n");
    return ret;
  }

  int readBaseEvent() {
    int ret = -1;
    // Unlike checkChannel, this replaces the text area's contents, clearing the output of earlier
    // selections.
    winRead.initObject(dataRoot, debugFrame);
    if (winRead.setFile(baseEvent) == 0) {
      ret = winRead.check_length();
      if (ret == 0) {
        jTextArea1.setText("BaseEvent: "+dataRoot.getStartString()+"\n");
        jTextArea1.append("            length "+dataRoot.lengthInSec+" sec, channel "+
          dataRoot.noData+"\n");
        // The reader's chFile is copied now, because the next initObject call reuses the reader
        // for the Add file.
        chInfoBase = new File(winRead.chFile.getPath());
      } else jTextArea1.setText("BaseEvent read error 1\n");
    } else jTextArea1.setText("BaseEvent ファイル名が不正\n");
    return ret;
  }

  /**
   * Reapplies the debug level only when changeOptions returns 0; the return value is logged at
   * levels above 1.
   */
  void jMenuItemOption_actionPerformed(ActionEvent e) {
    int ret = optionDialog.changeOptions();
    if (ret == 0) {
      int dbl = Integer.parseInt(optionDialog.getOption("デバッグレベル"));
      debugFrame.setDebugLevel(dbl);
    }
    if (debugFrame.isLevelHigher(1)) debugFrame.append("返り値は "+ ret+"\n");
  }


  /**
   * Returns 0 once the Base file runs out of blocks and all three streams close, or -1 after an
   * open, format, write or close error has been shown.
   */
  private int mergeWin() {
    // 1. open file
    FileInputStream fpBase, fpAdd;
    FileOutputStream  fpMerge;
    Calendar  baseCalendar, addCalendar = null;
    boolean skip, init;
    int i;
    int blockLengthBase, blockLengthNew=0, blockLengthAdd=0;

      try {
        fpBase = new FileInputStream(baseEvent);
        fpAdd = new FileInputStream(addEvent);
        fpMerge = new FileOutputStream(mergeEvent);
        writeInt(fpMerge,0);  // write 0, i.e., WIN32 format
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(null, "File open error.  reason:"+ex.getMessage(), "mergeWin()", JOptionPane.ERROR_MESSAGE);
        return -1;
    }
// 2. read header portion
    blockLengthBase = winRead.readInt(fpBase);
    // The first 4-byte word of each input must be 0, the WIN32 marker that is also written to the
    // output, or the merge stops.
    if (blockLengthBase != 0) {
      JOptionPane.showMessageDialog(null, "Only win32 Format is available", "Caution", JOptionPane.ERROR_MESSAGE);
      return -1;
    }
    blockLengthBase = winRead.readInt(fpAdd);
    if (blockLengthBase != 0) {
      JOptionPane.showMessageDialog(null, "Only win32 Format is available", "Caution", JOptionPane.ERROR_MESSAGE);
      return -1;
    }
// 3. block read-in
      init = true;
      // init stays true only until the first Add block that is not earlier than the first Base
      // block; skip marks an Add block already read but kept for a later Base block.
      skip = false;

//  ファイル、ブロックの読み（読み出しループの）始まり
MainLoop: while (true) {
        // Example: Base blocks at 10:00:00, :01 and :02, Add blocks at 09:59:59, 10:00:00 and
        // 10:00:02. The 09:59:59 block is dropped by the init test, and the 10:00:00 pair matches,
        // so its new channels join the first Base block. The 10:00:02 block is later than Base
        // :01, so it is held with skip and Base :01 is written with no Add bytes. At Base :02 the
        // held block matches and is merged.
        blockLengthBase = readBlock(fpBase);
        if (blockLengthBase > 0) {
          // Cloned because the next readBlock call overwrites currentCalendar; the bytes are
          // copied out of buffer for the same reason.
          baseCalendar = (Calendar) (currentCalendar.clone());
          if (bufferBaseSize < blockLengthBase) {
            bufferBase = new byte[blockLengthBase];
            bufferBaseSize = blockLengthBase;
          }
          for (i=0; i<blockLengthBase; i++) bufferBase[i] = buffer[i];
          // Nothing from the Add file has been taken for this Base block yet.
          blockLengthNew = 0;

//  ブロック読み出し下位ループの始まり
          while (true) {
            if (!skip) {
              blockLengthAdd = readBlock(fpAdd);
              addCalendar = (Calendar) (currentCalendar.clone());
              // When the Add file is exhausted the inner loop ends.
              if (blockLengthAdd <= 0) break;
              // The Add block gets its own copy, since a held block outlives the next
              // readBlock(fpBase), which reuses buffer.
              if (bufferAddBlockSize < blockLengthAdd) {
                bufferAddBlock = new byte[blockLengthAdd];
                bufferAddBlockSize = blockLengthAdd;
              }
              for (i=0; i<blockLengthAdd; i++) bufferAddBlock[i] = buffer[i];
            }
            skip = false;
            // Add blocks earlier than the first Base block are dropped without being written.
            if (init && addCalendar.getTimeInMillis() < baseCalendar.getTimeInMillis()) continue;
            init = false;

            // An Add block later than this Base block is held through skip, and the next Base
            // block is read before it is looked at again.
            if (addCalendar.getTimeInMillis() > baseCalendar.getTimeInMillis()) {
              skip = true;
              break;
            }
            // bufferAdd is given room for the whole Add block, which is the most the selected
            // records can fill.
            if (bufferAddSize < blockLengthAdd) {
              bufferAdd = new byte[blockLengthAdd];
              bufferAddSize = blockLengthAdd;
            }
            int  pos = 0, noread;
            blockLengthNew = 0;
            // Walks the Add block record by record and copies out only the records whose channel
            // is in winNew; pos advances by each record's full length whether or not the record is
            // copied.
            while (pos < blockLengthAdd) {
          // Bytes 2-3 of a record hold the channel code, and bytes 4-5 pack a 4-bit sample-size
          // code above a 12-bit sample count.
          int chCode = winRead.readUnsignedShort(bufferAddBlock[pos+2], bufferAddBlock[pos+3]);
                int samp = winRead.readUnsignedShort(bufferAddBlock[pos+4], bufferAddBlock[pos+5]);
                int nobit = (samp >> 12) & 0x0f;
                samp &= 0xfff;
            noread = 6;
                // Record length is the 6 bytes read above plus 4 plus nobit bytes for each sample
                // after the first, or half a byte per sample when the code is 0; e.g. nobit 2 with
                // 100 samples gives 6+4+2*99 = 208 bytes, and nobit 0 with 100 samples gives
                // 6+4+50 = 60.
                if (nobit >= 1) noread += 4+nobit*(samp-1);
                else noread += 4+(samp/2);
                // Linear search of winNew; the first match copies the record and stops the search.
                for (i=0; i<noNew; i++) {
                  if (((WinCh)winNew.elementAt(i)).equals(chCode)) {
                    debugFrame.append(2, "mergeWin() add chCode "+chCode+"\n");
                    int j = blockLengthNew, k=pos;
                    for (int n=0; n<noread; n++) {
                      bufferAdd[j++] = bufferAddBlock[k++];
                    }
                    blockLengthNew += noread;
                    break;
                  }
                }
                pos += noread;
              }
            // Once init has ended, an Add block older than the current Base block is written as
            // its own block, stamped with the Add time and holding only the new channels.
            if (addCalendar.getTimeInMillis() < baseCalendar.getTimeInMillis()) {
              int ret = writeMerge(fpMerge, addCalendar, null, 0, bufferAdd, blockLengthNew);
              if (ret != 0) return ret;
              continue; // 下位ループの始まりに戻る
            }
            // At equal times the selected records are appended to this Base block below.
            break;    // while文を脱出して、初めに戻る
          }   // BlockLoop
          // Writes the Base block followed by blockLengthNew bytes of bufferAdd as one block under
          // the Base time.
          int ret = writeMerge(fpMerge, baseCalendar, bufferBase, blockLengthBase, bufferAdd, blockLengthNew);
          if (ret != 0) return ret;
        }
        // A zero or negative length from readBlock means the Base file has ended or failed to
        // read.
        if (blockLengthBase <= 0) break;  // while文を脱出、ファイル処理を終わる
      }     // FileLoop

      // 4. close file    ファイル終了時の処理
      try {
  		fpBase.close();
  		fpAdd.close();
  		fpMerge.close();
      } catch (Exception ex) {
      JOptionPane.showMessageDialog(null, "File close error.  reason:"+ex.getMessage(), "mergeWin()", JOptionPane.ERROR_MESSAGE);
      return -1;
    }
    return 0;
  }

  /**
   * readBlock sets this to the time of the block it has just read; callers clone it before the
   * next read.
   */
  Calendar  currentCalendar = Calendar.getInstance();
  int  bufferSize = 0;
  /**
   * buffer is refilled by every readBlock call for either file; each array only grows, and its
   * Size field records its capacity.
   */
  byte[]  buffer, bufferBase; int bufferBaseSize = 0;
  byte[]  bufferAdd; int bufferAddSize = 0;
  byte[]  bufferAddBlock; int bufferAddBlockSize = 0;
  /**
   * Reads one block into buffer: an 8-byte BCD timestamp, a 4-byte frame time, a 4-byte length,
   * then that many data bytes; returns the length, or -1 at end of file or on any exception.
   */
  private int readBlock(FileInputStream fp) {
    byte[] atmp = new byte[8];
    int[] date = new int[8];
    int blockLength;
    try {
      int  ret = fp.read(atmp, 0, 8);
      int  frameTime = winRead.readInt(fp)/10;
          blockLength = winRead.readInt(fp);
      if (bufferSize < blockLength) {
        buffer = new byte[blockLength];
        bufferSize = blockLength;
      }
      debugFrame.append(4, "readBlock():blocklength="+blockLength+"\n");
      ret = fp.read(buffer, 0, blockLength);
      if (ret == -1) return -1;
      for (int i=0; i<8; i++) {
        // Each byte holds two decimal digits, high nibble first; e.g. 0x23 becomes 2*10+3 = 23.
        date[i] = (atmp[i] & 0x0f) + ((atmp[i]>>4) & 0x0f)*10;
      }
      debugFrame.append(4,"Date "+(date[0]*100+date[1])+"/"+date[2]+"/"+date[3]+" "+date[4]+":"+date[5]+":"+(date[6]+date[7]/10.0)+"\n");
      currentCalendar.clear();
      // The year is rebuilt from its two digit pairs, e.g. 20 and 23 give 2023, and the month is
      // shifted to Calendar's zero-based form.
      currentCalendar.set(date[0]*100+date[1], date[2]-1, date[3], date[4], date[5], date[6]);
      // Milliseconds are cleared, so blocks compare by whole seconds; the tenths digit in date[7]
      // appears only in the debug log.
      currentCalendar.set(Calendar.MILLISECOND, 0);
    } catch (Exception ioerr) {
        // The dialog appears only at debug levels above 1; otherwise the -1 alone ends the
        // caller's loop.
        if (debugFrame.isLevelHigher(1)) JOptionPane.showMessageDialog(null, "Read error at block read\n", "readBlock()", JOptionPane.ERROR_MESSAGE);
        return -1;
    }
    return blockLength;
  }


/**
 * Writes one output block in the layout readBlock reads: the BCD timestamp, frame time 10, the
 * combined length, then the Base bytes followed by the Add bytes; passing a length of 0 leaves a
 * part out. Returns 0, or -1 after showing a write error.
 */
private int writeMerge(FileOutputStream fp, Calendar  calendar,
    byte[]  bufferBase, int blockLengthBase, byte[] bufferAdd, int blockLengthAdd) {
    byte[] atmp = new byte[8];
    int  itmp;

    itmp = calendar.get(Calendar.YEAR);
    // The year splits into century and year-in-century, each packed as two BCD digits; 2023
    // becomes 0x20 and then 0x23.
    itmp /= 100; atmp[0] = (byte) (((itmp/10)<<4) | itmp%10);
    itmp = calendar.get(Calendar.YEAR); itmp %= 100;
    atmp[1] = (byte) (((itmp/10)<<4) | itmp%10);
    // Calendar months count from 0, so 1 is added back.
    itmp = calendar.get(Calendar.MONTH)+1;
    atmp[2] = (byte) (((itmp/10)<<4) | itmp%10);
    itmp = calendar.get(Calendar.DAY_OF_MONTH);
    atmp[3] = (byte) (((itmp/10)<<4) | itmp%10);
    itmp = calendar.get(Calendar.HOUR_OF_DAY);
    atmp[4] = (byte) (((itmp/10)<<4) | itmp%10);
    itmp = calendar.get(Calendar.MINUTE);
    atmp[5] = (byte) (((itmp/10)<<4) | itmp%10);
    itmp = calendar.get(Calendar.SECOND);
    atmp[6] = (byte) (((itmp/10)<<4) | itmp%10);
    // Calendars filled by readBlock have their milliseconds cleared, so this byte is written as 0.
    itmp = calendar.get(Calendar.MILLISECOND)*100;
    atmp[7] = (byte) (((itmp/10)<<4) | itmp%10);
    try {
    fp.write(atmp, 0, 8);
    writeInt(fp, 10);   //タイムフレーム
    // The length counts both parts so that a reader sees them as one block.
    writeInt(fp, blockLengthBase+blockLengthAdd);
    if (blockLengthBase > 0) fp.write(bufferBase, 0, blockLengthBase);
    if (blockLengthAdd > 0) fp.write(bufferAdd, 0, blockLengthAdd);

  } catch (Exception ex) {
    JOptionPane.showMessageDialog(null, "write error for merged file", "writeMerge", JOptionPane.ERROR_MESSAGE);
    return -1;
  }
  return 0;
}

/**
 * Writes the int as 4 bytes, most significant first; e.g. 10 becomes 00 00 00 0A.
 */
private void writeInt(FileOutputStream fp, int value) throws Exception {
  byte[] buf = new byte[4];

  buf[3] = (byte) (value & 0xff); value >>= 8;
  buf[2] = (byte) (value & 0xff); value >>= 8;
  buf[1] = (byte) (value & 0xff); value >>= 8;
  buf[0] = (byte) (value & 0xff);
  fp.write(buf, 0, 4);
}

/**
 * Builds the merged channel file in mergeDir under the Base channel file's name: the kept Base
 * lines, a marker comment, then the Add lines for new channels. It relies on readBaseEvent and
 * checkChannel having set chInfoBase, chInfoAdd and winNew.
 */
private int   mergeChInfo() {
  File  chInfo;
  FileReader  flBase = null, flAdd=null;
  FileWriter  flNew;
  BufferedReader  rdBase=null, rdAdd=null;
  BufferedWriter  wrNew=null;
  String  stBase;
  int ret = 0, i;

  chInfo = new File(mergeDir, chInfoBase.getName());
// ファイルを開き、ストリームを用意する
  try {
  flBase = new FileReader(chInfoBase);
  rdBase = new BufferedReader(flBase);
   flAdd = new FileReader(chInfoAdd);
  rdAdd = new BufferedReader(flAdd);
   flNew = new FileWriter(chInfo);
  wrNew = new BufferedWriter(flNew);
  } catch (Exception ex) { JOptionPane.showMessageDialog(null,
  "chInfo files cannot be opened", "mergeChInfo()",
  JOptionPane.ERROR_MESSAGE); return -1; }

// base の情報を彩取する
  StringTokenizer st;
  String s1;
  int chCode;
  while (ret == 0) {
    try {
      stBase = rdBase.readLine();
      if (stBase == null) break;
      // Blank lines are kept like comment lines.
      if (stBase.trim().length() == 0 || stBase.charAt(0)=='#') {
		wrNew.write(stBase);
		wrNew.newLine();
		continue;
	  }
      // The blank check above guarantees at least one token, so nextToken has a token to return
      // here.
      st = new StringTokenizer(stBase);
      s1 = st.nextToken();
      // The first token is converted by winRead.stringToInt into the channel code that dataRoot is
      // searched with.
      chCode = winRead.stringToInt(s1, 0, 4);
      WinCh tmpWin = dataRoot.searchData(chCode);
      // A Base line is kept only if its channel is present in the loaded Base data; lines for
      // other channels are dropped.
      if (tmpWin != null) {
		wrNew.write(stBase);
		wrNew.newLine();
	  }
    } catch (Exception ex) {
	  JOptionPane.showMessageDialog(null,
	  	"chInfo for Base read error", "mergeChInfo()",
	  	JOptionPane.ERROR_MESSAGE);
	  return -1;
    }
  }  // chInfoBase

  try {
    // Marker line separating the Base lines from the Add lines written next.
    wrNew.write("# Add by lorriZa");
    wrNew.newLine();
    ret = 0;
  } catch (Exception ex) {
	  JOptionPane.showMessageDialog(null,
	  		"Write error for Comment", "mergeChFInfo()",
	  		JOptionPane.ERROR_MESSAGE);
	  return -1;
  }

// Add eventの情報を取得する
  while (ret == 0) {
    try {
      stBase = rdAdd.readLine();
      if (stBase == null) break;
    // Unlike the Base pass, blank and comment lines from the Add file are dropped.
    if (stBase.trim().length() == 0 || stBase.charAt(0)=='#') continue;
      st = new StringTokenizer(stBase);
      s1 = st.nextToken();
      chCode = winRead.stringToInt(s1, 0, 4);
      // i reaches noNew only when no winNew entry matches, so i < noNew below means the channel is
      // new.
      for (i=0; i<noNew; i++) {
        if (((WinCh)winNew.elementAt(i)).equals(chCode)) break;
      }
      debugFrame.append(2, "mergeChInfo():chChode "+chCode+",  i="+i+", noNew="+noNew+"\n");
      if (i < noNew) {
        wrNew.write(stBase);
        wrNew.newLine();
      }
    } catch (Exception ex) {
      // Setting ret to -1 ends the read loop; the streams are then closed below.
      JOptionPane.showMessageDialog(null, "chInfo for Add read error",
      "mergeChInfo()", JOptionPane.ERROR_MESSAGE); ret = -1; continue;
    }
  }  // chInfoAdd
// ファイルを閉じる
  try {
    // Closing wrNew flushes its buffer, so the merged file is complete only after this step.
    rdBase.close();
    rdAdd.close();
    wrNew.close();
  } catch (Exception ex) {
  JOptionPane.showMessageDialog(null, "chInfo close error",
  "mergeChInfo()", JOptionPane.ERROR_MESSAGE); return -1; }
  return 0;
}

}
