/*
 * Reads a waveform event file in the two layouts the code calls Win32 and old Win, together with
 * the sibling channel table (.ch), hypocenter text (.txt) and arrival list (.arv), and loads the
 * results into the collections shared with DataRoot. initObject must run first to bind those
 * collections, and setFile must follow to fix the file names. checkWinFile makes a counting pass
 * over the waveform file and loads the channel and hypocenter data. readWinFile then makes a
 * decoding pass that sizes each WinCh from that count. Both passes go through readWin, which picks
 * the per-second reader from the file's first four bytes and hands each channel block to a decoder
 * that rebuilds samples from a first value plus signed differences.
 */
package utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class WinRead {
    /**
     * Event file passed to setFile; the other three files are looked up in the same directory by
     * replacing its .evt suffix.
     */
    File evtFile;
    File chFile;
    File hypoFile;
    File arvFile;
    /**
     * Debug output sink; its isLevelHigher checks decide whether the informational dialogs and
     * messages appear.
     */
    DebugFrame debugFrame;

    /**
     * Stream over evtFile, opened and closed again by each readWin call.
     */
    FileInputStream fp;
    /**
     * lengthInSec counts seconds decoded by the current readWin pass; lengthInSec1 keeps the total
     * from the last counting pass and is the array length handed to each WinCh in the decoding
     * pass.
     */
    int lengthInSec1 = 0,lengthInSec = 0;
    /**
     * Pass limits in seconds: seconds whose index is below startTime are parsed but not counted,
     * and a positive endTime stops the pass once that many seconds are counted, while -1 means no
     * limit.
     */
    int startTime,endTime;
    /**
     * Time stamp of the second block being parsed; it is cleared and set again for every block and
     * passed to each new WinCh.
     */
    Calendar currentCalendar = Calendar.getInstance();
    /**
     * Time of the first counted second, copied into dataRoot at the end of readWin.
     */
    Calendar startCalendar;
    DataRoot dataRoot;
    /**
     * Aliases of the DataRoot collections taken in initObject, so elements added here are seen
     * through dataRoot directly.
     */
    Vector win,chInfo;
    Vector stInfo;
    EqInfo eqInfo;

    private int checking;
    /**
     * Set only after a pass leaves its loop without an exception; readWin returns -1 while it is
     * false.
     */
    boolean dataRead;
    /**
     * Frame time field of the latest Win32 second header, read as four bytes and divided by 10.
     */
    int Frametime;

    /**
     * Must run before any read method, because every parse writes into these shared collections
     * and into eqInfo.
     */
    public void initObject(DataRoot dt,DebugFrame df) {
        dataRoot = dt;
        debugFrame = df;
        win = dataRoot.win;
        chInfo = dataRoot.chInfo;
        stInfo = dataRoot.stInfo;
        eqInfo = dataRoot.eqInfo;
    }
    /**
     * Derives the sibling names by cutting the name at the first ".evt", so "ab.evt" yields ab.ch,
     * ab.txt and ab.arv, while a name without ".evt" is used whole as the stem. Returns -2 when
     * the event file is unreadable, -1 when the .ch or .txt file is unreadable, and 0 otherwise.
     * The .arv file is not checked here because read_arrival_file treats its absence as a normal
     * -1 result.
     */
    public int setFile(File f) {
        evtFile = f;
        String dir = evtFile.getParent();
        String filename = evtFile.getName();
        if(evtFile.canRead() == false) {
            JOptionPane.showMessageDialog(null,"イベントファイル　" + filename + "が読めません",
                                          "ERROR",JOptionPane.ERROR_MESSAGE);
            return -2;
        }

        int i = filename.indexOf(".evt");
        String title;
        if(i < 0) title = filename;
        else      title = filename.substring(0,i);
        String chfilename = new StringBuffer().append(title).append(".ch").toString();
        String hypofilename = new StringBuffer().append(title).append(".txt").toString();
        String arvfilename = new StringBuffer().append(title).append(".arv").toString();

        if (debugFrame.isLevelHigher(3)) {
            JOptionPane.showMessageDialog(null,
            new StringBuffer().append("evtfile:").append(filename).append("\n")
            .append("chfile: ").append(chfilename).append("\n")
            .append(" hypofile:").append(hypofilename).append("\n")
            .append(" arvfile: ").append(arvfilename).toString(),
            "DEBUG",JOptionPane.INFORMATION_MESSAGE);
        }

        chFile = new File(dir,chfilename);
        hypoFile = new File(dir,hypofilename);
        arvFile = new File(dir,arvfilename);

        if (chFile.canRead() == false) {
            JOptionPane.showMessageDialog(null,
                                          "チャンネル情報ファイル　" + chfilename + "が読めません",
                                          "ERROR",JOptionPane.ERROR_MESSAGE);
            chFile = null;
            return -1;
        }
        // Unlike the .ch check, the message for a missing hypocenter file appears only at a high
        // debug level, yet the method still returns -1.
        if (hypoFile.canRead() == false) {
            if (debugFrame.isLevelHigher(3)) {
              JOptionPane.showMessageDialog(null,
                "震源情報ファイル　" + hypofilename + "が読めません",
                "ERROR",JOptionPane.ERROR_MESSAGE);
            }
            hypoFile = null;
            return -1;
        }
        return 0;
    }
    /**
     * Quick probe: endTime = 1 makes readWin stop right after the first counted second, so this
     * only confirms that the file opens and one second decodes. It also leaves lengthInSec1 at
     * that short count, which readWinFile would then use as the array length unless checkWinFile
     * runs again in between.
     */
    public int checkEventFile() {
        int result;

        startTime = 0;
        endTime = 1;
        result = check_length();
        return result;
    }
    /**
     * Counting pass with no end limit, followed by the channel and hypocenter files. It returns 0
     * whenever the count succeeds, even if the .ch or .txt parse fails. setStnameCompo runs only
     * after a good channel parse, and calculateDistance runs only when the hypocenter record was
     * complete.
     */
    public int checkWinFile() {
        int result;

        startTime = 0;
        endTime = -1;
        dataRoot.clear();
        result = check_length();
        if (result == 0) {
            result = read_channel_file();
            if (result == 0) dataRoot.setStnameCompo();
            dataRoot.showChInfo();
            dataRoot.showStInfo();
            // The hypocenter result does not affect the return value; eqInfo.available carries the
            // outcome to later code.
            result = read_hypo_file();
            if (eqInfo.available == true)
                dataRoot.calculateDistance();
            return 0;
        }
        return -1;
    }
    /**
     * First pass: it counts seconds only, so lengthInSec1 holds the total that the second pass
     * uses to size channel arrays. It returns what readWin reports.
     */
    private int check_length() {
        // Zeroing lengthInSec here matters when readWin cannot open the file, because it then
        // returns before resetting the counter itself and lengthInSec1 would otherwise take the
        // previous pass's total.
        lengthInSec1 = 0;
        lengthInSec = 0;
        int result = readWin(true);
        lengthInSec1 = lengthInSec;
        return result;
    }
    /**
     * Decoding pass: it relies on lengthInSec1, startTime and endTime as left by the last check
     * call, so checkWinFile must come first for full-length arrays. initializeData and the arrival
     * file are processed even when the waveform read fails; only the channel and hypocenter
     * reloads depend on success.
     */
    public int readWinFile() {
        int result;

        dataRoot.clear();
        result = readWin(false);
        if (result == 0) {
            read_channel_file();
            read_hypo_file();
        }
        dataRoot.initializeData();
        read_arrival_file();
        return result;
    }

    /**
     * Drives one pass over the event file: check = true only counts seconds and registers
     * channels, while check = false also decodes samples. The loop ends when a per-second reader
     * returns nonzero, when an old-format length of zero or less is read, or when endTime is
     * reached, and each of these still counts as a completed read. It returns 0 only if at least
     * one second was counted and no exception escaped.
     */
    private int readWin(boolean check) {
        int result;
        boolean skip;

        dataRead = false;
        int debug = 0;
        try {
            fp = new FileInputStream(evtFile);
        }
        catch (Exception error) {
            JOptionPane.showMessageDialog(null,
            new StringBuffer().append("データファイル ").append(evtFile.getName()).append("が開けません\n").toString(),
            "File Open Error",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        try {
            debug = 1;
            // The first four bytes choose the layout: 0 means Win32, where every second carries
            // its own header, and any other value is the length of the first old-format second
            // block.
            BlockLength = readInt(fp);
            lengthInSec = 0;
            result = 0;
            for (int n = 0;;n++){
                if (n < startTime) skip = true;
                else               skip = false;
                if (check == false) {
                    // Read flags of every known channel are reset before each second is parsed,
                    // and checkAddSec is called on every channel after a counted second, so each
                    // channel in win takes part whether or not this second's block contained it.
                    for (int i = 0;i < win.size(); i++) {
                        WinCh winch = (WinCh)win.elementAt(i);
                        winch.clearReadFlag();
                    }
                }
                if (BlockLength == 0) {
                    debugFrame.append(1,"Win32 format\n");
                    debug = 2;
                    result = read_sec32(fp,skip,check);
                }
                else {      //以前のフォーマット
                    debugFrame.append(1,"Old Win format\n");
                    debug = 3;
                    // In the old layout the first block's length was already read before the loop,
                    // so only later seconds read a new length here.
                    if (n > 0) {
                        BlockLength = readInt(fp);
                    }
                    if(BlockLength <= 0) break;	//ファイル終端
                    debug = 4;
                    result = read_secW(fp,skip,check);
                }
                if (skip == false && result == 0) {
                    lengthInSec++;
                    if (check == false) {
                        for (int i = 0;i < win.size(); i++) {
                            WinCh winch = (WinCh)win.elementAt(i);
                            winch.checkAddSec();
                        }
                    }
                }
                // With endTime = 1 the first counted second makes lengthInSec 1 and sets result to
                // -1, which ends the loop while the pass is still treated as successful.
                if (endTime > 0 && lengthInSec >= endTime) result = -1;
                if (result != 0) break;
            }
            debug = 5;
            fp.close();
            dataRead = true;
        }
        catch (Exception ioerr) {
            // The dialog shows debug to place the failure: 1 while reading the first word, 2 or 4
            // inside a per-second reader, 3 while reading an old-format length, 5 while closing.
            try { fp.close(); } catch (Exception e) { }
            JOptionPane.showMessageDialog(null,
            new StringBuffer().append("ファイルが読めません.debug=").append(debug)
            .append("\nlengthInSec=").append(lengthInSec)
            .append("\n").toString(),
            "WinRead.readWin()",JOptionPane.ERROR_MESSAGE);
        }
        if (lengthInSec <= 0 || dataRead == false) {
            JOptionPane.showMessageDialog(null,
            new StringBuffer().append("lengthInSec = ").append(lengthInSec)
            .append("\n").toString(),
            "WinRead.readWind()",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        if (debugFrame.isLevelHigher(3)) {
            JOptionPane.showMessageDialog(null,
                                          "波形ファイルを読み込みました\n" + "lengthInSec = " + lengthInSec
                                          + "チャンネル数=" + win.size(),
                                          "データ読み込み完了",JOptionPane.INFORMATION_MESSAGE);
        }
        dataRoot.lengthInSec = lengthInSec;
        // dataRoot gets its own copy of the start time, separate from this reader's startCalendar.
        dataRoot.startCalendar = (Calendar)startCalendar.clone();
        return 0;
    }

    /**
     * Parses the whitespace-separated channel table into chInfo and stInfo. Token order per line:
     * hex channel code, two ignored tokens, station name, component, one ignored token, an integer
     * parsed and dropped, sensitivity, one ignored token, two doubles parsed and dropped, gain in
     * dB, volts per LSB, then optional latitude, longitude and altitude.
     */
    private int read_channel_file() {
        String s;
        StringTokenizer st;
        double lati,longi,altitude;
        String cpname;
        int channelCode;
        double Vpu,AMPdB,vplsb;

        // A re-read replaces the earlier channel list, so the channel counter restarts with it.
        if (chInfo.size() > 0) {
            chInfo.clear();
            dataRoot.noChannel = 0;
        }
        try {
            FileReader fl = new FileReader(chFile);
            BufferedReader rd = new BufferedReader(fl);
            for (;;) {
                s = rd.readLine();
                if (s == null) break;
                // Blank lines and lines starting with '#' are skipped.
                if (s.trim().length() == 0 || s.charAt(0) == '#') continue;
                st = new StringTokenizer(s);

                String tmpstring = st.nextToken();
                // Only the first four characters of the first token are read, as hexadecimal, so
                // "0A1F" gives 2591.
                channelCode = stringToInt(tmpstring,0,4);
                st.nextToken();
                st.nextToken();
                cpname = st.nextToken();
                if (cpname.startsWith("*")) continue;	//Mark 付のチャンネルはスキップする．
                String st1 = st.nextToken();
                st.nextToken();
                // This parse and the two below keep no value.
                Integer.parseInt(st.nextToken());
                Vpu = Double.parseDouble(st.nextToken());		//sensitivity
                st.nextToken();
                Double.parseDouble(st.nextToken());
                Double.parseDouble(st.nextToken());
                AMPdB = Double.parseDouble(st.nextToken());	//amplifier gain in dB
                vplsb = Double.parseDouble(st.nextToken());	//volts per LSB
                // Each station is created once from its first channel; later channels with the
                // same name reuse it, and every line that carries coordinates overwrites its
                // location.
                StInfo stTmp = dataRoot.searchStation(cpname);
                if (stTmp == null) {
                    stTmp = new StInfo(cpname,0.0,0.0,0.0);
                    stInfo.addElement(stTmp);
                    dataRoot.noStation++;
                }
                if (st.hasMoreElements()) {
                    tmpstring = st.nextToken();
                    lati = Double.parseDouble(tmpstring);
                    tmpstring = st.nextToken();
                    longi = Double.parseDouble(tmpstring);
                    tmpstring = st.nextToken();
                    // Altitude is divided by 1000, so a value of 1500 is stored as 1.5.
                    altitude = Double.parseDouble(tmpstring)/1000.0;
                    stTmp.setLocation(lati,longi,altitude);
                }
                ChInfo chTmp = new ChInfo(channelCode,cpname,st1);
                // Factor per count: volts per LSB divided by sensitivity and by the linear gain
                // 10^(dB/20). With vplsb = 1e-6, Vpu = 100 and AMPdB = 20 the gain is 10, so
                // kinePlsb = 1e-6 / 100 / 10 = 1e-9.
                chTmp.kinePlsb = vplsb/Vpu/Math.pow(10.0,AMPdB/20.0);
                chInfo.addElement(chTmp);
                dataRoot.noChannel++;
            }
            fl.close();
            rd.close();
        }catch (IOException ex) {
            JOptionPane.showMessageDialog(null,
            "チャンネルデータリードエラー",
            "read_channel_file()",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        if (debugFrame.isLevelHigher(2)) {
            JOptionPane.showMessageDialog(null,
            new StringBuffer().append("NoChannels=").append(dataRoot.noChannel).append("\n")
            .append("NoStations=").append(dataRoot.noStation)
            .toString(),
            "チャンネルファイルを読み終わりました", JOptionPane.INFORMATION_MESSAGE);
        }
        return 0;
    }

    /**
     * Reads the hypocenter text file line by line, upper-casing each line and taking the value
     * after its first ':'. Recognised lines start with ORIGIN, LATITUDE, LONGITUDE, DEPTH and M,
     * and jd counts the matches. eqInfo.available becomes true only when exactly five were seen,
     * so a missing or repeated key, or any extra line starting with M, marks the record
     * unavailable. Values already written to eqInfo stay there in that case.
     */
    private int read_hypo_file() {
        double latitude,longitude,depth,magnitude;
        int year,month,day,isec,millisec,hour,minute;
        String ss,su;
        double second;
        int jd = 0;
        latitude = 0.0;
        longitude = 0.0;
        depth = 0.0;
        try {
            FileReader fl = new FileReader(hypoFile);
            BufferedReader rd = new BufferedReader(fl);
            for (;;) {
                String s = rd.readLine();
                if (s == null) break;
                su = s.toUpperCase();
                if(su.startsWith("ORIGIN")) {
                    jd++;
                    ss = su.substring(su.indexOf(':') + 1);
                    // Splitting on space, '/', ':' and '-' yields year, month, day, hour, minute
                    // and seconds; a seconds token of 12.5 gives isec 12 and millisec 500.
                    StringTokenizer st1 = new StringTokenizer(ss," /:-");
                    String dmys;
                    dmys = st1.nextToken();
                    year = Integer.parseInt(dmys);
                    dmys = st1.nextToken();
                    month = Integer.parseInt(dmys);
                    dmys = st1.nextToken();
                    day = Integer.parseInt(dmys);
                    dmys = st1.nextToken();
                    hour = Integer.parseInt(dmys);
                    dmys = st1.nextToken();
                    minute = Integer.parseInt(dmys);
                    dmys = st1.nextToken();
                    second = Double.parseDouble(dmys);
                    isec = (int)second;
                    millisec = (int)((second - isec)*1000);
                    eqInfo.originTime = Calendar.getInstance();
                    // Calendar months are zero-based, hence month - 1.
                    eqInfo.originTime.set(year,month - 1,day,hour,minute,isec);
                    eqInfo.originTime.set(Calendar.MILLISECOND,millisec);
                }
                if(su.startsWith("LATITUDE")) {
                    jd++;
                    ss = su.substring(su.indexOf(':') + 1);
                    // The hemisphere letter N is a delimiter and so is dropped; any other letter
                    // stays attached to the number and makes parseDouble throw.
                    StringTokenizer st1 = new StringTokenizer(ss," N");
                    String dmys;
                    dmys = st1.nextToken();
                    latitude = Double.parseDouble(dmys);
                    eqInfo.latitude = latitude;
                }
                if (su.startsWith("LONGITUDE")) {
                    jd++;
                    ss = su.substring(su.indexOf(':') + 1);
                    StringTokenizer st1 = new StringTokenizer(ss," E");
                    String dmys = st1.nextToken();
                    longitude = Double.parseDouble(dmys);
                    eqInfo.longitude = longitude;
                }
                if (su.startsWith("DEPTH")) {
                    jd++;
                    ss = su.substring(su.indexOf(':') + 1);
                    // The line is already upper-case, so 'K' is the delimiter that splits "10.0KM"
                    // into "10.0" and "M"; only the first token is used.
                    StringTokenizer st1 = new StringTokenizer(ss," kK");
                    String dmys = st1.nextToken();
                    depth = Double.parseDouble(dmys);
                    eqInfo.depth = depth;
                }
                // Any line that begins with M matches here, not only a magnitude line.
                if (su.startsWith("M")) {
                    jd++;
                    ss = su.substring(su.indexOf(':') + 1);
                    StringTokenizer st1 = new StringTokenizer(ss," ");
                    String dmys = st1.nextToken();
                    magnitude = Double.parseDouble(dmys);
                    eqInfo.magnitude = magnitude;
                }
            }
            fl.close();
            rd.close();
        }catch(Exception ex) {
            JOptionPane.showMessageDialog(null,"HYPO FILE Read Error","read_hypo_file()",JOptionPane.ERROR_MESSAGE);
            eqInfo.available = false;
            return -1;
        }
        if (jd == 5) {
            eqInfo.available = true;
        } else {
            JOptionPane.showMessageDialog(null,
            "震源情報ファイルは読めませんでした．",
            "注意",JOptionPane.WARNING_MESSAGE);
            eqInfo.available = false;
            return -1;
        }
        if (debugFrame.isLevelHigher(2)) {
            JOptionPane.showMessageDialog(null,
            new StringBuffer().append("Origin Time ").append(eqInfo.originTime.get(Calendar.YEAR))
            .append("/").append(eqInfo.originTime.get(Calendar.MONTH) + 1)
            .append("/").append(eqInfo.originTime.get(Calendar.DATE))
            .append(" ")
            .append(eqInfo.originTime.get(Calendar.HOUR_OF_DAY))
            .append(":").append(eqInfo.originTime.get(Calendar.MINUTE))
            .append(":").append(eqInfo.originTime.get(Calendar.SECOND))
            .append(".").append(eqInfo.originTime.get(Calendar.MILLISECOND)).append("\n")
            .append("Latitude  ").append(eqInfo.latitude).append("\n")
            .append("Longitude ").append(eqInfo.longitude).append("\n")
            .append("Depth     ").append(eqInfo.depth).append("\n")
            .append("Magnitude ").append(eqInfo.magnitude).append("\n")
            .toString(),   
            "Debug", JOptionPane.INFORMATION_MESSAGE);
        }
        return 0;
    }

    /**
     * Reads the arrival file: a first line with year, month, day, hour, minute and second, then
     * one line per station with name, polarity, P quality, P time, S quality, S time, F time and
     * maximum amplitude. Returns -1 when the file cannot be opened, 2 when the first line is bad,
     * 3 when a later line fails, and 0 otherwise. Stations not found in stInfo are ignored.
     */
    private int read_arrival_file() {
        StringTokenizer st;
        BufferedReader rd;
        int year,month,day,hour,minute,sec,milli;
        String name;
        String pol,qualP;
        String qualS;
        double ptime,stime,ftime;
        Calendar cal = Calendar.getInstance();
        double maxAmp;

        try {
            FileReader fl = new FileReader(arvFile);
            rd = new BufferedReader(fl);
        }catch(Exception e) {
            if (debugFrame.isLevelHigher(1))
                debugFrame.append("  read_arrival_file():file not found\n");
            return -1;
        }
        try {
            st = new StringTokenizer(rd.readLine()," \t\n\r\f");
            year = Integer.parseInt(st.nextToken());
            month = Integer.parseInt(st.nextToken());
            day = Integer.parseInt(st.nextToken());
            hour = Integer.parseInt(st.nextToken());
            minute = Integer.parseInt(st.nextToken());
            sec = Integer.parseInt(st.nextToken());
            // This base time is kept for every line; only SECOND and MILLISECOND are changed
            // below, so the three times on each line are seconds within the base minute.
            cal.set(year,month - 1,day,hour,minute,sec);
            cal.set(Calendar.MILLISECOND,0);
        } catch(Exception e) {
            if (debugFrame.isLevelHigher(1))
              debugFrame.append("   first line of  arival file cannot be read\n");
            try { rd.close(); } catch (Exception e1) { }
            return 2;
        }
        try {
            // A blank or short line makes nextToken throw, which ends the whole read with 3 and
            // leaves the stations on later lines untouched.
            while (rd.ready()) {
                st = new StringTokenizer(rd.readLine()," \t\n\r\f");
                name = st.nextToken();
                pol = st.nextToken();
                qualP = st.nextToken();
                ptime = Double.parseDouble(st.nextToken());
                qualS = st.nextToken();
                stime = Double.parseDouble(st.nextToken());
                ftime = Double.parseDouble(st.nextToken());
                maxAmp = Double.parseDouble(st.nextToken());

                StInfo stTmp = dataRoot.searchStation(name);
                if (stTmp == null) continue;
                // A phase is accepted when its quality is "A" or a positive integer; "0" clears
                // it, and any other non-numeric quality throws and ends the read. A ptime of 12.5
                // gives SECOND 12 and MILLISECOND 500.
                if (qualP.equals("A") == true || Integer.parseInt(qualP) > 0) {
                    sec = (int)ptime;
                    milli = (int)((ptime - sec)*1000.0);
                    cal.set(Calendar.SECOND,sec);
                    cal.set(Calendar.MILLISECOND,milli);
                    // The clone is needed because cal is reused for the S and F times and for the
                    // following lines.
                    stTmp.arriveP = (Calendar)cal.clone();
                    stTmp.qualP = new String(qualP);
                    stTmp.pol = new String(pol);
                    stTmp.pValid = true;
                }else {
                    stTmp.pValid = false;
                    stTmp.qualP = new String();
                    stTmp.pol = new String();
                }
                if (qualS.equals("A") == true || Integer.parseInt(qualS) > 0) {
                    sec = (int)stime;
                    milli = (int)((stime - sec)*1000.0);
                    cal.set(Calendar.SECOND,sec);
                    cal.set(Calendar.MILLISECOND,milli);
                    stTmp.arriveS = (Calendar)cal.clone();
                    stTmp.qualS = new String(qualS);
                    stTmp.sValid = true;
                }else {
                    stTmp.sValid = false;
                    stTmp.qualS = new String();
                }
                // An F time at or below 0.001 s is treated as absent.
                if (ftime > 0.001) {
                    sec = (int)ftime;
                    milli = (int)((ftime - sec)*1000.0);
                    cal.set(Calendar.SECOND,sec);
                    cal.set(Calendar.MILLISECOND,milli);
                    stTmp.fTime = (Calendar)cal.clone();
                    stTmp.fValid = true;
                }else {
                    stTmp.fValid = false;
                }

                // Amplitudes at or below 1e-7 are treated as absent; the station's previous maxAmp
                // value is then left in place.
                if (maxAmp > 1.0e-7) {
                    stTmp.maxAmp = maxAmp;
                    stTmp.aValid = true;
                }
                else {
                    stTmp.aValid = false;
                }
            }
            rd.close();
            return 0;
        } catch(Exception e) {
            if (debugFrame.isLevelHigher(1))
            debugFrame.append("     Read Error in arrival file\n");
            try { rd.close(); } catch (Exception e1) { }
            return 3;
        }
    }

    /**
     * Big-endian four-byte integer; bytes 00 00 01 02 give 258. The count returned by read is
     * ignored, so after a short read the unfilled positions stay zero, and the -1 returned on an
     * IOException looks the same as bytes FF FF FF FF.
     */
    private int readInt(BufferedInputStream fp) {
        int value;
        byte[] buffer = new byte[4];

        value = 0;
        try {
            fp.read(buffer,0,4);
        }catch(Exception e) {
            JOptionPane.showMessageDialog(null,
            "readInt(BufferedInputStream fp )",
            "Datefile Read error",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        value = buffer[0] & 0x00ff;
        value <<= 8;
        value += buffer[1] & 0x00ff;
        value <<= 8;
        value += buffer[2] & 0x00ff;
        value <<= 8;
        value += buffer[3] & 0x00ff;
        return value;
    }

    /**
     * Same decoding as the BufferedInputStream version, over the plain file stream that readWin
     * and the second readers use.
     */
    private int readInt(FileInputStream fp) {
        int value;
        byte[] buffer = new byte[4];

        value = 0;
        try {
            fp.read(buffer,0,4);
        }catch(Exception e) {
            JOptionPane.showMessageDialog(null,
                                          "readInt(FileInputStream fp )",
                                          "Datefile Read error",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        value = buffer[0] & 0x00ff;
        value <<= 8;
        value += buffer[1] & 0x00ff;
        value <<= 8;
        value += buffer[2] & 0x00ff;
        value <<= 8;
        value += buffer[3] & 0x00ff;
        return value;
    }

    /**
     * Big-endian combination of four bytes already in memory; each byte is masked with 0xff so a
     * negative byte does not spread its sign into the result.
     */
    private int readInt(byte one,byte two,byte three,byte four) {
        int value;

        value = 0;
        value = one & 0x00ff;
        value <<= 8;
        value += two & 0x00ff;
        value <<= 8;
        value += three & 0x00ff;
        value <<= 8;
        value += four & 0x00ff;
        return value;
    }

    /**
     * Two-byte big-endian unsigned read. At end of stream read() returns -1, which the mask turns
     * into 0xFF, and an IOException ends the program through System.exit.
     */
    private int readUnsignedShort(FileInputStream fp) {
        int value;

        value = 0;
        try {
            value = fp.read() & 0x00ff;
            value <<= 8;
            value += fp.read() & 0x00ff;
        }catch(Exception e){
            JOptionPane.showMessageDialog(null,
                                          "readUnsignedShort Read Error",
                                          "Error",JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        return value;
    }

    /**
     * In-memory two-byte form; bytes 0x12 0x34 give 0x1234 = 4660.
     */
    private int readUnsignedShort(byte one,byte two) {
        int value;

        value = one & 0x00ff;
        value <<= 8;
        value += two & 0x00ff;
        return value;
    }
    /**
     * Big-endian unsigned value of nobit bytes, where nobit counts bytes and not bits; with nobit
     * = 4 a top byte of 0x80 or more makes the int negative.
     */
    private int byteToUnsigned(byte[]f,int offset,int nobit) {
        int i;
        int value;

        value = 0;
        for (i = offset;i < offset + nobit;i++) {
            value <<= 8;
            value += f[i] & 0x00ff;
        }
        return value;
    }

    // parses nobit hexadecimal digits starting at offset
    private int stringToInt(String f, int offset, int nobit) {
        int i,value,tt;

        value = 0;
        // Upper-casing lets a-f decode like A-F; characters outside 0-9 and A-F are not rejected
        // and simply add c - 'A' + 10. A string shorter than offset + nobit throws
        // ArrayIndexOutOfBoundsException.
        char[] c = f.toUpperCase().toCharArray();
        for (i = offset;i < offset + nobit;i++) {
          value <<= 4;
          if (c[i] >= '0' && c[i] <= '9') tt = c[i] - '0';
          else tt = c[i] - 'A' + 10;
          value += tt;
        }
        return value;
    }

    /**
     * Two upper-case hex digits of the byte, high nibble first; the masks make a negative byte
     * such as -1 give "FF".
     */
    private String byteToHex(byte num) {
        int high,low;
        char dmy[] = new char[2];

        low = num & 0x0f;
        high = (num >> 4) & 0x0f;
        dmy[0] = (char)(high > 9 ? 'A'+(high - 10) : '0' + high);
        dmy[1] = (char)(low > 9 ? 'A'+(low - 10) : '0' + low);
        return new String(dmy);
    }

    /**
     * Low 16 bits as four upper-case hex digits, filled from the right, so 0x12345 gives "2345".
     */
    private String intToHex(int num) {
        int i,low;
        char dmy[] = new char[4];

        for (i = 3;i >= 0;i--) {
            low = num & 0x0f;
            dmy[i] = (char)(low > 9 ? 'A'+(low - 10) : '0' + low);
            num >>= 4;
        }
        return new String(dmy);
    }

    // big-endian signed integer of nobit bytes
    private int byteToInt(byte[]f,int offset,int nobit) {
        int i;
        int value, tt;

        value = 0;
        for (i = offset; i < offset + nobit; i++) {
            value <<= 8;
            value += f[i] & 0x000000ff;
        }
        // tt ends as 2^(8*nobit): for nobit = 2, 0x80 << 8 is 0x8000 and the extra shift makes
        // 0x10000. Bytes FF FE give 65534, which is at least 0x8000, so the result is 65534 -
        // 65536 = -2. For nobit = 4 the shifts leave tt at 0 and the int already carries the sign,
        // which is why the test requires nobit < 4.
        tt = 0x00000080; tt <<= (8 * (nobit - 1));
        tt <<= 1;
        if (nobit < 4 && value >= (tt >> 1)) {
            value -= tt;
        }
        return value;
    }

    /**
     * Decoded header fields of the current second; the Win32 reader fills all eight, the
     * old-format reader the first six.
     */
    int[] date = new int[8];
    /**
     * Holds one second of channel blocks; it is reused across seconds and only grows, with
     * bufferSize as its capacity.
     */
    byte[] buffer;
    int bufferSize = 0;
    /**
     * First word of the file and, in the old layout, each later block's length, which includes its
     * own 4 bytes and the 6 date bytes; that is why read_secW reads BlockLength - 10 bytes.
     */
    int BlockLength;
    /**
     * Decoded samples of the current channel block, reused and grown when a block has more
     * samples; dataBufferSize is its capacity.
     */
    int[] dataBuffer;
    /**
     * Reads one Win32 second: 8 BCD date bytes, 4 bytes of frame time, 4 bytes of block length,
     * then that many bytes of channel blocks. Returns -1 at end of file or on an error, which
     * stops readWin's loop, and 0 once every block in the second is consumed.
     */
    private int read_sec32(FileInputStream fpp,boolean skip,boolean check) {
        int ret,i;
        byte[] atmp = new byte[8];
        int blockLength;

        try {
            ret = fpp.read(atmp,0,8);
            if (ret == -1) return -1;
            for (i=0;i<8;i++)
                date[i] = (atmp[i] & 0x000f) + ((atmp[i] >> 4) & 0x000f)*10;
            if (skip == false) {
                debugFrame.append(4,
                    new StringBuffer().append("Date ").append(date[0]*100+date[1]).append("/")
                    .append(date[2]).append("/").append(date[3]).append(" ").append(date[4]).append(":")
                    .append(date[5]).append(":").append(date[6]+date[7]/10.0).append("\n")
                    .toString());
            }
            currentCalendar.clear();
            currentCalendar.set(date[0]*100+date[1],date[2]-1,date[3],
                                date[4],date[5],date[6]);
            currentCalendar.set(Calendar.MILLISECOND,0);
            // Only the first counted second sets startCalendar; skipped seconds never do.
            if (skip == false && lengthInSec == 0) {
                startCalendar = (Calendar)currentCalendar.clone();
                if (debugFrame.isLevelHigher(3)) {
                    JOptionPane.showMessageDialog(null,
                        new StringBuffer().append("StartTime ").append(startCalendar.get(Calendar.YEAR))
                        .append("/").append(startCalendar.get(Calendar.MONTH) + 1)
                        .append("/").append(startCalendar.get(Calendar.DATE))
                        .append(" ")
                        .append(startCalendar.get(Calendar.HOUR_OF_DAY))
                        .append(":").append(startCalendar.get(Calendar.MINUTE))
                        .append(":").append(startCalendar.get(Calendar.SECOND))
                        .append(".").append(startCalendar.get(Calendar.MILLISECOND)).toString(),   
                        "Debug", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }catch(Exception ioerr) {
            if (debugFrame.isLevelHigher(1))
              JOptionPane.showMessageDialog(null,"In read_sec32()","Read error",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        try {
            Frametime = readInt(fpp)/10;
            blockLength = readInt(fpp);
            // available() bounds the length by the bytes left in the file, so a length that is too
            // large, or the -1 that readInt returns on failure, is rejected before a buffer is
            // allocated.
            if (blockLength < 0 || blockLength > fpp.available())
                throw new IOException("blockLength=" + blockLength);
            if (bufferSize < blockLength) {
                buffer = new byte[blockLength];
                bufferSize = blockLength;
            }
            ret = fpp.read(buffer,0,blockLength);
            i = 0;
        }catch(Exception ioerr) {
            JOptionPane.showMessageDialog(null,
                "ブロックサイズが読めない",
                "エラー",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        // i advances by the byte count that each channel block reports until the whole block
        // length is used.
        for (;i < blockLength;) {
            ret = read_channelBlock32(buffer,i,skip,check);
            if (ret > 0) i += ret;
            else {
                JOptionPane.showMessageDialog(null,
                    "ブロック長不正 at lengthInSec=" + lengthInSec,
                    "Read Error",JOptionPane.ERROR_MESSAGE);
                return -1;
            }
        }
        return 0;
    }
    int dataBufferSize = 0;
    /**
     * Decodes one channel block at pos and returns its size in bytes. Layout: two organization
     * bytes read but not used, a 2-byte channel code, a 2-byte word whose top 4 bits give the
     * difference size in bytes (0 means 4-bit differences) and whose low 12 bits give the sample
     * count, a 4-byte first sample, then samp - 1 differences. With samp = 100 and size 2 the
     * block takes 2 + 2 + 2 + 4 + 2*99 = 208 bytes.
     */
    private int read_channelBlock32(byte[] buffer,int pos,boolean skip,boolean check) {
        int noread;
        int i,j,k;
        int bitLength;
        int dtmp;
        int chCode,samp;
        int organizationID,organizationID2;
        int dt;
        WinCh winCh = null;

        organizationID = buffer[pos++];
        organizationID2 = buffer[pos++];
        noread = 2;
        chCode = readUnsignedShort(buffer[pos++],buffer[pos++]);
        noread += 2;
        samp = readUnsignedShort(buffer[pos++],buffer[pos++]);
        noread += 2;
        bitLength = (samp >> 12) & 0x000f;
        samp &= 0x0fff;

        // Channels are registered in both passes, so the counting pass builds the channel list. In
        // the decoding pass a new WinCh gets arrays for lengthInSec1 seconds, and
        // createArrays(lengthInSec1) is called on an existing one whose data array is shorter.
        if (skip == false) {
            winCh = dataRoot.searchData(chCode);
            if (winCh == null) {	// 新しいチャンネル
                if (check == true) {
                    winCh = new WinCh(chCode,samp,0,currentCalendar);
                }else {
                    winCh = new WinCh(chCode,samp,lengthInSec1,currentCalendar);
                }
                dataRoot.addWinCh(winCh);
            }else if (check == false && winCh.data.length < lengthInSec1) {
                winCh.createArrays(lengthInSec1);
            }
        }

        // Without decoding, the size is computed: 4 bytes for the first sample plus samp - 1
        // differences, or samp/2 bytes of nibbles for size code 0. For samp = 100 that is 50 bytes
        // holding 99 differences, with the last nibble unused.
        if (skip == true || check == true) {
            if (bitLength >= 1) noread += 4 + bitLength*(samp - 1);
            else                noread += 4 + samp/2;
            return noread;
        }

        if (samp > dataBufferSize) {
            dataBuffer = new int[samp];
            dataBufferSize = samp;
        }
        dataBuffer[0] = readInt(buffer[pos++],buffer[pos++],buffer[pos++],buffer[pos++]);
        noread += 4;
        if (bitLength == 0) {
            // two 4-bit differences per byte
            j = 1;
            // The high nibble comes first, and a nibble of 8 or more is negative, so 0xE gives 14
            // - 16 = -2. Each byte adds one to noread, and with an odd number of differences the
            // low nibble of the last byte is not used.
            for (i = 1;i < samp;) {
                dt = buffer[pos++];
                dt &= 0xff;
                dtmp =  (dt >> 4) & 0xf;
                if (dtmp >= 8) dtmp -= 16;
                dataBuffer[j] = dataBuffer[j - 1] + dtmp;
                j++;
                i++;
                if (i < samp) {
                    dtmp = (dt & 0xf);
                    if (dtmp >= 8) dtmp -= 16;
                    dataBuffer[j] = dataBuffer[j - 1] + dtmp;
                    j++;
                    i++;
                }
                noread++;
            }
        }else {
            for (j = 1;j < samp;j++) {
                dtmp = 0;
                dt = buffer[pos++] & 0x00ff;
                    // Each difference is a big-endian two's-complement value of bitLength bytes;
                    // for size 1 the byte 0xFE gives 254 - 256 = -2. The 4-byte case needs no
                    // adjustment because int arithmetic already wraps into the sign bit.
                    switch(bitLength) {
                    case 1:
                        dtmp = dt;
                        if (dtmp >= 128) dtmp -= 256;
                        noread += 1;
                        break;
                    case 2:
                        dtmp = dt << 8;
                        dt = buffer[pos++] & 0x00ff;
                        dtmp += dt;
                        if (dtmp >= 32768) dtmp -= 65536;
                        noread += 2;
                        break;
                    case 3:
                        dtmp = dt;
                        for (k = 0;k < 2;k++) {
                            dtmp <<= 8;
                            dt = buffer[pos++] & 0x00ff;
                            dtmp += dt;
                        }
                        if (dtmp >= 8388608) dtmp -= 16777216;

                        noread += 3;
                        break;
                    case 4:
                        dtmp = dt;
                        for (k = 0;k < 3;k++) {
                            dtmp <<= 8;
                            dt = buffer[pos++] & 0x00ff;
                            dtmp += dt;
                        }
                        noread += 4;
                        break;
                    }
                // Samples are rebuilt as a running sum starting from the first value.
                dataBuffer[j] = dataBuffer[j - 1] + dtmp;
            }
        }
    
        // dataBuffer is reused for the next block, so addData receives the same array on every
        // call.
        winCh.addData(dataBuffer,samp);
        return noread;
    }

    /**
     * Reads one old-format second whose length BlockLength readWin has already read: 6 BCD date
     * bytes, then BlockLength - 10 bytes of channel blocks. Returns 0 when the last channel block
     * reported a positive size and -1 otherwise, including when the block holds no channel data.
     */
    private int read_secW(FileInputStream fpp,boolean skip,boolean check) {
        int ret = 0;
        int i;

        try {
            for (i=0;i<6;i++) {
                int tmp = fpp.read();
                date[i] = (tmp & 0x000f) + ((tmp >> 4) & 0x000f)*10;
            }
        }catch(Exception ioerr) {
            JOptionPane.showMessageDialog(null,"in read_secW()","Read errro",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        // Two-digit years above 50 get 1900 added and the rest get 2000.
        if (date[0] > 50) date[0] += 1900;
        else              date[0] += 2000;
        debugFrame.append(1,new StringBuffer().append("WinRead.read_secW():")
            .append(date[0]).append("/").append(date[1]).append("/").append(date[2]).append("  ")
            .append(date[3]).append(":").append(date[4]).append(":").append(date[5])
            .append("\n").toString());
        currentCalendar.clear();
        currentCalendar.set(date[0],date[1]-1,date[2],date[3],date[4],date[5]);
        currentCalendar.set(Calendar.MILLISECOND,0);
        // Every block read while lengthInSec is still 0 overwrites startCalendar, skipped ones
        // included, so the first counted second is the last to set it.
        if (lengthInSec == 0) {
            startCalendar = (Calendar)currentCalendar.clone();
        }
        int readSize = BlockLength - 10;
        debugFrame.append(1,new StringBuffer().append("WinRead.read_secW():")
            .append("readSize=").append(readSize).append(", bufferSize=").append(bufferSize)
            .append("\n").toString());
        try {
            if (readSize < 0 || readSize > fpp.available())
                throw new IOException("readSize=" + readSize);
            if (bufferSize < readSize) {
                buffer = new byte[readSize];
                bufferSize = readSize;
            }
            fpp.read(buffer,0,readSize);
            i = 0;
        }catch(Exception ioerr) {
            JOptionPane.showMessageDialog(null,"A second block at " + lengthInSec + " Sec","Read errro",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        // A size of 0 or less stops the scan early and makes the whole second fail.
        for (;i < readSize;) {
            ret = read_channelBlockW(buffer,i,skip,check);
            if (ret > 0) i += ret;
            else break;
        }
        debugFrame.append(1,new StringBuffer().append("WinRead.read_winW():")
            .append("endpoint.")
            .append(" i=").append(i).append(", ret=").append(ret).append("\n")
            .toString());
        if (ret > 0) return 0;
        else         return -1;
    }

    /**
     * Decodes one old-format channel block at offset i. The layout is the Win32 one without the
     * two organization bytes, so the header is 4 bytes and samp = 100 with size 2 uses 4 + 4 +
     * 2*99 = 206 bytes.
     */
    private int read_channelBlockW(byte[] b,int i,boolean skip,boolean check) {
        int noread;
        int bitLength;
        int samp;
        int chCode;
        int j,j1;
        WinCh winCh = null;
        int tmp;

        noread = 0;
        chCode = byteToUnsigned(b,i,2);
        i += 2;
        noread += 2;
        // samp is read as a signed 2-byte value, but the 0x000f and 0x0fff masks keep only the 16
        // header bits, so a negative reading still decodes: 0xF064 gives size code 15 and count
        // 100.
        samp = byteToInt(b,i,2);
        i += 2;
        noread += 2;
        bitLength = (samp >> 12) & 0x000f;
        samp &= 0x0fff;
        
        if (skip == false) {
            winCh = dataRoot.searchData(chCode);
            if (winCh == null) {	// 新しいチャンネル
                if (check == true)
                    winCh = new WinCh(chCode,samp,0,currentCalendar);
                else
                    winCh = new WinCh(chCode,samp,lengthInSec1,currentCalendar);
                dataRoot.addWinCh(winCh);
            }else if (check == false && winCh.data.length < lengthInSec1) {
                winCh.createArrays(lengthInSec1);
            }
        }

        if (skip == true || check == true) {
            if (bitLength >= 1) noread += 4 + bitLength*(samp - 1);
            else                noread += 4 + samp/2;
            return noread;
        }
        if (samp > dataBufferSize) {
            dataBuffer = new int[samp];
            dataBufferSize = samp;
        }

        dataBuffer[0] = byteToInt(b,i,4);
        i += 4;
        noread += 4;
        if (bitLength == 0) {
            // two 4-bit differences per byte
            for (j = 1,j1 = 1;j1 <= samp/2;j1++) {
                tmp = b[i];
                dataBuffer[j] = (tmp >> 4) & 0xf;
                if (dataBuffer[j] >= 8) dataBuffer[j] -= 16;
                dataBuffer[j] += dataBuffer[j-1];
                j++;
                noread++;
                i++;
                if (j < samp) {
                    dataBuffer[j] = tmp & 0xf;
                    if (dataBuffer[j] >= 8) dataBuffer[j] -= 16;
                    dataBuffer[j] += dataBuffer[j-1];
                    j++;
                }
            }
        }else {
            for (j = 1;j < samp;j++) {
                // byteToInt sign-extends each difference of bitLength bytes before it is added to
                // the previous sample.
                dataBuffer[j] = byteToInt(b,i,bitLength);
                dataBuffer[j] += dataBuffer[j-1];
                i += bitLength;
                noread += bitLength;
            }
        }
        winCh.addData(dataBuffer,samp);
        
        return noread;
    }
}
