/*
 * Loads one seismic event from a binary waveform file and three sibling text files into the
 * collections a DataRoot holds. After initObject binds those collections and setFile derives the
 * .ch, .txt and .arv paths beside the .evt file, readWinFile makes two passes over the waveform: a
 * check pass that counts seconds and registers channels, then a full pass that decodes samples
 * into WinCh arrays sized by that count. It then reads the channel table and hypocenter text, lets
 * DataRoot initialize, and attaches arrival picks to stations. The file's first 4-byte word
 * selects between two block layouts sharing one set of decode buffers.
 */
package lorriZa;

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

import utility.ChInfo;
import utility.DataRoot;
import utility.DebugFrame;
import utility.EqInfo;
import utility.StInfo;
import utility.WinCh;

/**
 * Holds one event at a time: file paths, second counts, the last decoded header time and growable
 * decode buffers are all fields, so each read replaces the state left by the previous one.
 */
public class WinRead 
{
	/**
	 * Set only by setFile; the other three files are built from its base name in the same
	 * directory, and chFile or hypoFile is set to null when it cannot be read.
	 */
	File evtFile;                   //evtファイル
	File chFile;                    //チャンネル情報ファイル
	File hypoFile;                  //震源情報ファイル
	File arvFile;                   //到着時刻ファイル
	//データファイル（evt)のフォーマットが昔の型なのか，Win32 の型なのかを表す．
	// 0 : Win32 format
	// 0以外： win format

	DebugFrame debugFrame;

	/**
	 * Opened at the start of every readWin pass and closed at its end, whether the pass finishes
	 * or a caught exception stops it.
	 */
	FileInputStream fp;             //データファイルのstream（readWin()で作成されるもの）
	/**
	 * Second count from the check pass; the full pass uses it to size each channel's per-second
	 * arrays before any samples arrive.
	 */
	int lengthInSec1 = 0;           //秒数（check_length()の計算結果）
	/**
	 * Seconds counted so far in the current pass; the block readers also test it for zero to
	 * recognize the first second and record startCalendar.
	 */
	int lengthInSec = 0;            //秒数（readWin()の計算結果）
	/**
	 * Seconds with an index below startTime are read but skipped; an endTime above zero stops the
	 * loop once that many seconds are counted, and the -1 set by both public read methods means
	 * read to the end.
	 */
	int startTime;                  //何秒から始めるか
	int endTime;                    //何秒まで調べるか

	/**
	 * Rewritten from each second's header; new WinCh objects are built with it, so it is the time
	 * of the second being decoded when a channel first appears.
	 */
	Calendar currentCalendar = Calendar.getInstance();//現在時刻を表す Calendar
	/**
	 * Captured from the first counted second and cloned into dataRoot.startCalendar when a pass
	 * succeeds.
	 */
	Calendar startCalendar;         //開始時刻を表す Calendar
    
    

    DataRoot dataRoot;
    Vector win;                     // WinCh のVector
    Vector chInfo;                  // ChInfo のVector
    Vector stInfo;                  // StInfo のVector

    EqInfo eqInfo;                  //震源情報　インスタンス

    private int checking;
    /**
     * Becomes true only when a full, non-check pass reaches its end without an exception.
     */
    boolean dataRead;               //データが読めたかどうか
                
	//Global Parameters in read_win() ---
	int Frametime;                  //ブロックヘッダのフレーム時間
	/**
	 * Set from the file's first 4-byte word; zero selects the 32-bit layout, otherwise it is the
	 * length of the current second's block counting its own 4 bytes and the 6 date bytes, so a
	 * value of 1010 leaves 1000 bytes of channel data.
	 */
	int BlockLength;             	//ブロック長（秒毎）　

	public WinRead()
	{
	}
	
	/**
	 * Must run before setFile or any read, because those methods use debugFrame and the
	 * collections bound here.
	 */
	public void	initObject(DataRoot dt ,DebugFrame df ) 
    {
		dataRoot = dt;
        
        debugFrame = df;
        
        // Plain reference copies: additions made through win, chInfo and stInfo land in the same
        // vectors dataRoot held when this ran.
        win = dataRoot.win;
        chInfo = dataRoot.chInfo;
        stInfo = dataRoot.stInfo;

        eqInfo = dataRoot.eqInfo;
        
	}

    /**
        evtファイルをセットし，他の（ch,arv,hypo)ファイル名を作る
        @param   file -- event file
        @return  0:OK，-1:cannot read channel or hypo infomation file,-2:cannot read evt file
     */

	public int setFile(File file)
	{
        // Example: dir/ev01.evt yields ev01.ch, ev01.txt and ev01.arv in dir; a name without
        // ".evt" is used whole as the base, and only the first ".evt" cuts it, so a.evt.bak gives
        // base "a". Returns -2 for an unreadable event file, -1 for an unreadable channel or
        // hypocenter file, else 0; the arrival file is not checked here because read_arrival_file
        // handles its absence.
        evtFile = file;
        String parentPath = evtFile.getParent();
        String eventName = evtFile.getName();

        if( evtFile.canRead() == false )
        {
            JOptionPane.showMessageDialog( null,"イベントファイル　"+eventName+ "が読めません", "ERROR",JOptionPane.ERROR_MESSAGE);
            return -2;
        }
            
        //evtファイル，必要ならばchファイル，をclassに保持する．
        String nodeName;
        int extIndex = eventName.indexOf(".evt");
        if( extIndex < 0 )
        {
            nodeName = eventName;
        }
        else
        {
            nodeName = eventName.substring(0,extIndex);
        }
		String chfilename = nodeName+".ch";
		String hypofilename = nodeName+".txt";
		String arvfilename = nodeName+".arv";
        if( debugFrame.isLevelHigher(3) )
        {
            JOptionPane.showMessageDialog(null, "evtfile:"+eventName+"\nchfile: "+chfilename +"\n hypofile:"+hypofilename+"\n arvfile: "+arvfilename, 
                                           "DEBUG",JOptionPane.INFORMATION_MESSAGE);
        }
                
		//ファイルの存在をチェックする．
		
		chFile = new File(parentPath,chfilename);
		hypoFile = new File( parentPath,hypofilename);
        arvFile = new File( parentPath,arvfilename);

        // Problems with the channel or hypocenter file show a dialog only at a high debug level,
        // while an unreadable event file always shows one.
        if( chFile.canRead() == false )
        {
            if( debugFrame.isLevelHigher(3) )
            {
                JOptionPane.showMessageDialog( null,"チャンネル情報ファイル　"+chfilename+ "が読めません", "ERROR",JOptionPane.ERROR_MESSAGE);
            }
            chFile = null;
            return -1;
        }
        if( hypoFile.canRead() == false )
        {
            if( debugFrame.isLevelHigher(3) )
            {
                JOptionPane.showMessageDialog( null,"震源情報ファイル　"+hypofilename+"が読めません", "ERROR",JOptionPane.ERROR_MESSAGE);
            }
            hypoFile = null;
            return -1;
        }
        return 0;   //return value is 0(valid)
	}

	/**  evtファイルが読めるか長さはどうか等のチェックを行う．
	 */
	public int check_length()
	{
		// Clears the previous event from dataRoot and resets the range to the whole file, then
		// runs the check pass, which registers every channel with empty arrays and counts seconds
		// without decoding samples.
		dataRoot.clear();

        startTime = 0;
        endTime = -1;
        lengthInSec1 = 0;
        lengthInSec = 0;

        int ret = readWin(true);

		// Kept separately because the full pass overwrites lengthInSec while it still needs this
		// count to size arrays.
		lengthInSec1 = lengthInSec;
		
		return ret;
	}
		
    /** evtファイルを実際に，channel，震源情報，arrivalファイルの読み込みも含めて読んでWinChを作る

            このクラスはstart/endTimeを持っている．
            このクラスはlengthInsec1を持っている．このクラスで計算する．
            このクラスはlengthInSecを持っている．このクラスで計算する．
    */
	public int readWinFile()
	{
        // The returned status comes only from the waveform passes; the three text-file readers run
        // only after both passes return 0, and their own status values are not passed on.
        int ret;
		ret = check_length();
   		debugFrame.setText(1,"readWinFile():lengthInSec1="+lengthInSec1+"\n");
				// Before reading Data Win file ,we need it's length in sec
		
		startTime = 0;
		endTime = -1;

		if( ret == 0 ) 
        {
			ret = readWin(false);
            if( ret == 0 )
            {
                // Order matters: the channel file adds stations to stInfo, and read_arrival_file
                // only updates stations that dataRoot.searchStation returns for a name;
                // dataRoot.initializeData runs after channel and hypocenter data are loaded but
                // before arrivals are attached.
                read_channel_file();
                read_hypo_file();
                dataRoot.initializeData();
                read_arrival_file();
            }
		}
		
		return ret;
	}
	
	
	 

 	/********************************************************
 	 *           read_win                                   *
     *      fp: Win型ファイルのstream                        *
 	 *******************************************************/
    private int readWin(boolean check) 
    {
        // Each loop iteration handles one second-block; any nonzero status from a block reader,
        // including end of file, ends the loop, and the pass succeeds as long as at least one
        // second was counted. In the full pass every channel's read flags are cleared before each
        // block and checkAddSec runs on every channel after a counted second.
        int ret;

        dataRead = false;
        try {
            fp = new FileInputStream( evtFile );
        }
        catch (Exception error) {
            JOptionPane.showMessageDialog(null, "データファイル " + evtFile.getName() + "が開けません\n", "File Open Error",JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        // Records the stage reached, so the error dialog can tell which read threw.
        int debug = 0;
        try {
            debug = 1;
            // In the older layout this first word is already the first block's length, so the loop
            // reads a new length only for n above zero.
            BlockLength = readInt(fp);

            lengthInSec = 0;
            for (int n = 0;;++n) 
            {
                boolean skip;
                if( n < startTime)
                {
                    skip = true;
                }
                else
                {
                    skip = false;
                }
                if ( check == false )
                {
                       // 波形ファイルを読むときは毎回
                    for ( int i = 0;i<win.size();i++)
                    {
                        ((WinCh)win.elementAt(i)).clearReadFlag();
                    }
                }
                        
                if (BlockLength == 0) 
                {
                    // Win32
                    if ( lengthInSec == 0)
                    {
                        debugFrame.append(1, "Win32 format\n");
                    }
                    debug = 2;
                    ret = read_sec32(fp,skip,check);
                } 
                else 
                { 
                    // Not Win32
                    if ( lengthInSec == 0)
                    {
						debugFrame.append(1, "Old Win format\n");
                    }
                    debug = 3;
                    // At end of file the read leaves the fresh zero-filled buffer untouched, so
                    // the length comes back 0 and the loop exits below; readInt's -1 after an
                    // IOException exits the same way.
                    BlockLength = (n > 0 ? readInt(fp) : BlockLength );
                    if (BlockLength <= 0)
                        break;                      /* Exit */
                    // Win
                    debug = 4;
                    ret = read_secW(fp,skip,check);
                }
                // Skipped seconds and failed blocks are not counted, so lengthInSec counts only
                // good, in-range seconds.
                if( skip == false )
                {
                    if( ret == 0 )
                    {
                        debug = 5;
                        lengthInSec++;
                                //このブロックの分，読み終わったので秒を加算する．
                        if (check == false) 
                        {
                           for ( int i =0;i<win.size();i++)
                           {
                                ((WinCh)win.elementAt(i)).checkAddSec();
                                        //checkAddSec()は，各chのlengthInSec++とサンプリングの正当性をチェック
                           }
                        }
                    }
                }
                // Forcing a nonzero status reuses the normal loop exit once endTime seconds are
                // counted; an endTime of -1 never triggers it.
                if( endTime > 0 && lengthInSec >= endTime )
                {
                    ret = -1;
                }
                if( ret != 0 )
                    break;
            }
            
            debug = 6;
            fp.close();
            if( check == false)
                dataRead = true;
        }
        catch (Exception ioerr)
        {
            try { fp.close(); } catch (Exception e) { }
            JOptionPane.showMessageDialog(null, "ファイルが読めません.debug=" + debug+",check="+Boolean.toString(check) +"\n"
                +"lengthInSec="+lengthInSec+"\n　reason:"+ioerr.getMessage() ,"WinRead.readWin()", JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        // Zero counted seconds is an error even when the file opened and no exception occurred.
        if ( lengthInSec <= 0 )
        {
            JOptionPane.showMessageDialog(null, "lengthInSec = " + lengthInSec +"\n","WinRead.readWind()", JOptionPane.ERROR_MESSAGE);            
            return -1;
        }
        if( debugFrame.isLevelHigher(3) )
        {
            if( check )
            {
                JOptionPane.showMessageDialog(null,"イベントファイルチェック\nlengthInSec = " + lengthInSec + "チャンネル数="+win.size(),
                                            "データチェック完了",JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(null,"波形ファイルを読み込みました\nlengthInSec = " + lengthInSec + "チャンネル数="+win.size(),
                                            "データ読み込み完了",JOptionPane.INFORMATION_MESSAGE);
            }
        }
        // Published to dataRoot only on success; the clone gives dataRoot its own start-time
        // object.
        dataRoot.lengthInSec = lengthInSec;
        dataRoot.startCalendar = (Calendar)startCalendar.clone();
        return 0;
    }

    /** チャンネル情報ファイル(chFile)を読み込む．
        @return status 0:OK -1:Error
     */
    private int read_channel_file()
    {
        // Line format, whitespace-separated: hex channel code, two skipped fields, station name,
        // component, one skipped field, an integer gain number, vpu, a skipped unit string, two
        // more numbers, amplifier gain in dB, vplsb, and optionally latitude, longitude and
        // altitude. Blank lines and lines starting with '#' are ignored, as are rows whose station
        // name starts with '*'.
        if(chInfo.size() > 0 )
        {
            // Only channel data are reset; stInfo and noStation keep what earlier reads added.
            chInfo.clear();
            dataRoot.noChannel = 0;
        }

		try
		{

			FileReader fl = new FileReader(chFile);
			BufferedReader rd = new BufferedReader(fl);

			for(;;)
			{
			 	String s = rd.readLine();
				if( s == null ) break;
                
                if( s.trim().length() == 0 || s.charAt(0) == '#' )
                    continue;

                StringTokenizer st = new StringTokenizer(s);

                String s1 = st.nextToken();
                
                
				// Only the first four characters of the first token are read as hex, so that token
				// must have at least four characters; for example "0a1f" gives 0x0A1F, which is
				// 2591.
				int chCode = stringToInt(s1,0,4);                    //チャンネルコード

				st.nextToken();                                      // SensorID は飛ばす
                st.nextToken();                                      // 時系列名 (output Ch名）
                
                String name = st.nextToken();                        // 点名 = stName
                if( name.startsWith("*"))                           //コメント行チェック
                    continue;
                String component = st.nextToken();                   // 成分
                st.nextToken();
                // These parses discard their results; a malformed or missing token throws an
                // unchecked exception that the IOException handler below does not catch, so it
                // leaves this method.
                Integer.parseInt( st.nextToken() );                     // gain_no もいまのところ使用しない
                double vpu = Double.parseDouble( st.nextToken() );
                st.nextToken();                                         // 単位文字列は飛ばす
                Double.parseDouble( st.nextToken() );
                Double.parseDouble( st.nextToken() );
                
                int amp = Integer.parseInt( st.nextToken() );           // 増幅率(db)
                double vplsb = Double.parseDouble( st.nextToken() );
 
                StInfo stTmp= dataRoot.searchStation(name);
                // An unknown station is created at latitude, longitude and altitude zero and
                // counted in noStation; a later row with the same name finds it and may set its
                // location.
                if( stTmp == null )
                {
                    stTmp = new StInfo(name,0.0,0.0,0.0);
                    stInfo.addElement(stTmp);
                    //新しい点名で出てきたらこの点に対する情報が抜けているので無いということ。
                    dataRoot.noStation++;
                }
                if( st.hasMoreElements() )                  //この行には緯度経度高度が与えられている！
                {
                    double latitude = Double.parseDouble( st.nextToken() );         // 緯度
                    double longitude = Double.parseDouble( st.nextToken() );        // 経度
                    // The altitude token is divided by 1000 before it is stored.
                    double altitude = Double.parseDouble( st.nextToken() )/1000.0 ; // 高度
                    stTmp.setLocation(latitude,longitude,altitude);
                }
				ChInfo chTmp = new ChInfo(chCode,name,component);                 //ChInfoを生成する．
                
                // Example: vplsb 5.0, vpu 0.5 and amp 40 give 5.0 / 0.5 / 10^(40/20) = 10 / 100 =
                // 0.1.
                chTmp.kinePlsb = vplsb/vpu/Math.pow(10.0,amp/20.0);                       // Kine１plsb何mかを計算     
				chInfo.addElement(chTmp);
                
                dataRoot.noChannel++;

			}
			fl.close();
			rd.close();
		}
		catch(IOException ex)
		{
			JOptionPane.showMessageDialog(null, "チャンネルデータリードエラー","read_channel_file()", JOptionPane.ERROR_MESSAGE);                
			return -1;
		}

        if(debugFrame.isLevelHigher(2))
        {
            JOptionPane.showMessageDialog(null,"NoChannels="+dataRoot.noChannel+"\nNoStations="+dataRoot.noStation,"チャンネルファイルを読み終わりました",JOptionPane.INFORMATION_MESSAGE);
        }

        return 0;
    }

    /** 震源情報ファイル(hypoFile)を読み込む
        @return status 0:OK -1:Error 
     */

    private int read_hypo_file()
    {
        // Recognizes lines by prefix after uppercasing: ORIGIN, LATITUDE, LONGITUDE, DEPTH, and
        // any line starting with M taken as a magnitude; for each, the text after the first colon
        // is parsed. jd counts matched lines, and eqInfo.available becomes true only when exactly
        // five matched, so a missing or repeated line marks the event unavailable even though the
        // fields already parsed stay set.
        int year;
        int month;
        int day;
        int hour;
        int minute;
        double second;
        double latitude=0.0,longitude=0.0,depth=0.0;

        int jd = 0;
        try
        {
            FileReader fl = new FileReader(hypoFile);
            BufferedReader rd = new BufferedReader(fl);

            for(;;)
            {
                String s = rd.readLine();
                if( s == null ) break;

                String su = s.toUpperCase();

                if( su.startsWith("ORIGIN") )
                {
                    jd++;
                    String ss = su.substring(su.indexOf(':')+1);
                    // Space, '/', ':' and '-' all split, so year/month/day hour:minute:second
                    // yields six tokens in that order; the seconds may carry a fraction, for
                    // example 12.5 gives 12 s and 500 ms.
                    StringTokenizer st = new StringTokenizer(ss,(" /:-"));
                    
                    String dmys=st.nextToken();
                    year = Integer.parseInt(dmys);
                    dmys = st.nextToken();
                    month = Integer.parseInt(dmys);
                    dmys = st.nextToken();
                    day = Integer.parseInt( dmys);
                    dmys = st.nextToken();
                    hour = Integer.parseInt(dmys);
                    dmys = st.nextToken();
                    minute = Integer.parseInt(dmys);
                    dmys = st.nextToken();
                    second = Double.parseDouble(dmys);
                    int isec = (int)second;
                    int millisec = (int)((second - isec)*1000);

                    eqInfo.originTime = Calendar.getInstance();
                    // Calendar months are zero-based, hence month-1.
                    eqInfo.originTime.set( year,month-1,day,hour,minute,isec);
                    eqInfo.originTime.set(Calendar.MILLISECOND,millisec);
                }
                if( su.startsWith("LATITUDE") )
                {
                    jd++;
                    String ss = su.substring(su.indexOf(':')+1);

                    // The N, E and K delimiters strip hemisphere and unit letters after the
                    // number; because the line was uppercased, lowercase letters are stripped too,
                    // and a depth like 10.5KM yields 10.5.
                    StringTokenizer st = new StringTokenizer(ss," N");
                    String dmys = st.nextToken();
                    eqInfo.latitude = Double.parseDouble(dmys);
                }
                if( su.startsWith("LONGITUDE") )
                {
                    jd++;
                    
                    String ss = su.substring(su.indexOf(':')+1);
                    StringTokenizer st = new StringTokenizer(ss," E");
                    String dmys = st.nextToken();
                    eqInfo.longitude = Double.parseDouble(dmys);
                }
                if( su.startsWith("DEPTH") )
                {
                    jd++;
                    String ss = su.substring(su.indexOf(':')+1);
                    StringTokenizer st = new StringTokenizer(ss," kK");
                    String dmys = st.nextToken();
                    eqInfo.depth = Double.parseDouble(dmys);
                }
                // This prefix also matches any other line beginning with M, which then counts
                // toward jd.
                if( su.startsWith( "M" )) //any kind of mag
                {
                    jd++;
                    String ss = su.substring(su.indexOf(':')+1);
                    StringTokenizer st = new StringTokenizer(ss," ");
                    String dmys = st.nextToken();
                    eqInfo.magnitude = Double.parseDouble(dmys);
                }
            }
            rd.close();
            fl.close();
        }
        catch(IOException ex )
        {
            JOptionPane.showMessageDialog(null,"HYPO FILE Read Error","read_hypo_file()",JOptionPane.ERROR_MESSAGE);
            eqInfo.available = false;
            return -1;
        }

        if( jd == 5 ) 
        {
            eqInfo.available = true;
            if( debugFrame.isLevelHigher(2) )
            {
                JOptionPane.showMessageDialog(null,"Origin Time "+
                                                    eqInfo.originTime.get(Calendar.YEAR) +"/"
                                                    +(eqInfo.originTime.get(Calendar.MONTH)+1)+"/"
                                                    +eqInfo.originTime.get(Calendar.DAY_OF_MONTH)+" "
                                                    +eqInfo.originTime.get(Calendar.HOUR_OF_DAY)+":"
                                                    +eqInfo.originTime.get(Calendar.MINUTE)+":"
                                                    +eqInfo.originTime.get(Calendar.SECOND)+"."
                                                    +eqInfo.originTime.get(Calendar.MILLISECOND)+"\n"
                                    +"Latitude  "+eqInfo.latitude+"\n"
                                    +"Longitude "+eqInfo.longitude+"\n"
                                    +"Depth     "+eqInfo.depth+"\n"
                                    +"Magnitude "+eqInfo.magnitude+"\n","Debug",JOptionPane.INFORMATION_MESSAGE);
            }
            return 0;
        }
        else
        {
            JOptionPane.showMessageDialog(null,"震源情報ファイルは読めませんでした．","注意",JOptionPane.WARNING_MESSAGE);
            eqInfo.available = false;
            return -1;
        }
    }

    /** アライバルファイルを読み込む．まず，時間表記を読んで適切なCalendarを作り，それをもとに秒の値から時刻を構成するが，
        ２４時間表記では00秒付近で深夜０時をまたいだとき（日時の違いは分からない！）に対応できない．
    */
    private int read_arrival_file()
    {
        // The first line gives year, month, day, hour, minute and second for a base calendar; each
        // later line gives station name, polarity, P quality, P seconds, S quality, S seconds, F
        // seconds and maximum amplitude. Returns -1 when the file cannot be opened, 2 when the
        // first line is bad, 3 when a later line fails to parse, and 0 otherwise; lines before a
        // failing one have already been applied.
        Calendar cal = Calendar.getInstance();
        BufferedReader rd;
        try
        {
            FileReader fl = new FileReader(arvFile);
            rd = new BufferedReader(fl);
        }
        catch (Exception e)
        {
            if( debugFrame.isLevelHigher(1) )
            {
                debugFrame.append("  read_arrival_file():file not found\n");
            }
            return -1;
        }
        StringTokenizer st;
        int sec;
        try
        {
            st = new StringTokenizer(rd.readLine()," \t\n\r\f");
            int year = Integer.parseInt( st.nextToken());
            int month = Integer.parseInt( st.nextToken() );
            int day = Integer.parseInt( st.nextToken() );
            int hour = Integer.parseInt( st.nextToken());
            int minute = Integer.parseInt( st.nextToken() );
            sec = Integer.parseInt( st.nextToken() );
            // The base time is kept to whole seconds; each pick later overwrites only the second
            // and millisecond fields, so year through minute come from this header.
            cal.set( year, month-1, day, hour, minute, sec );
            cal.set( Calendar.MILLISECOND,0);            
        } 
        catch( Exception e)
        {
            if( debugFrame.isLevelHigher(1) )
            {
                debugFrame.append("   first line of  arival file cannot be read\n");
            }
            try { rd.close(); } catch (Exception e1) { }
            return 2;
        }
        
        try
        {
            // Stops when the reader reports nothing more ready.
            while( rd.ready() )
            {
                st = new StringTokenizer(rd.readLine()," \t\n\r\f");
                String name = st.nextToken();
                String pol = st.nextToken();
                String qualP = st.nextToken();
                double ptime = Double.parseDouble( st.nextToken() );
                String qualS = st.nextToken();
                double stime = Double.parseDouble( st.nextToken() );
                double ftime = Double.parseDouble( st.nextToken() );
                double maxAmp = Double.parseDouble( st.nextToken() );
                StInfo stTmp = dataRoot.searchStation(name);
                
                // Rows naming a station that searchStation does not return are parsed but ignored.
                if( stTmp != null )
                {
                    // Quality "A" or a positive integer counts as a valid pick; "A" is tested
                    // first so it never reaches parseInt, while any other non-numeric quality
                    // throws and ends the read with status 3.
                    if( qualP.equals( "A" ) || Integer.parseInt(qualP) > 0 )
                    {
                        // Example: ptime 12.25 gives second 12 and millisecond 250 on the header's
                        // minute; the clone keeps each stored pick independent of later changes to
                        // cal.
                        sec = (int)ptime;
                        int milli = (int)((ptime-sec)*1000); 
                        cal.set( Calendar.SECOND, sec );
                        cal.set( Calendar.MILLISECOND,milli);
                        stTmp.arriveP = (Calendar)cal.clone();
                        stTmp.qualP = new String(qualP);
                        stTmp.pol = new String(pol);
                        stTmp.pValid = true;
                    }
                    else
                    {
                        stTmp.pValid = false;
                        stTmp.qualP = new String();
                        stTmp.pol = new String();
                    }

                    if( qualS.equals("A") || Integer.parseInt(qualS) > 0 )
                    {
                        sec = (int)stime;
                        int milli = (int)((stime-sec)*1000);
                        cal.set( Calendar.SECOND, sec );
                        cal.set( Calendar.MILLISECOND,milli);
                        stTmp.arriveS = (Calendar)cal.clone();
                        stTmp.qualS = new String(qualS);
                        stTmp.sValid = true;
                    }
                    else
                    {
                        stTmp.sValid = false;
                        stTmp.qualS = new String();                        
                    }

                    // F times at or below 0.001 and amplitudes at or below 1e-7 are treated as
                    // absent.
                    if( ftime > 0.001 )
                    {
                        sec = (int)ftime;
                        int milli = (int)((ftime-sec)*1000);
                        cal.set( Calendar.SECOND, sec );
                        cal.set( Calendar.MILLISECOND,milli);
                        stTmp.fTime = (Calendar)cal.clone();
                        stTmp.fValid = true;                        
                    }
                    else
                    {
                        stTmp.fValid = false;
                    }
                    if( maxAmp > 0.0000001 )
                    {
                        stTmp.maxAmp = maxAmp;
                        stTmp.aValid = true;
                    }
                    else
                    {
                        stTmp.aValid = false;
                    }
                }
            }
            rd.close();
        }
        catch( Exception e )
        {
            if( debugFrame.isLevelHigher(1) )
            {
                debugFrame.append("     Read Error in arrival file\n");
            }
            try { rd.close(); } catch (Exception e1) { }
            return 3;
        }
        return 0;
    }



	/**
 	 * ストリームから 4 バイトを読み込み、Big-Endianとして解釈し、Intで返す。
     */
	private int readInt(BufferedInputStream fp) 
	{
		// Combines four bytes most significant first; for example 00 00 03 F2 gives 1010. Returns
		// -1 only when the read throws; at end of file the zero-filled buffer gives 0.
		int value = 0;

        byte buffer[] = new byte[4];
        try 
        {
            fp.read(buffer,0,4);
        } 
        catch(Exception e) 
        {
			JOptionPane.showMessageDialog(null,"readInt(BufferedInputStream fp )","Datefile Read error",JOptionPane.ERROR_MESSAGE);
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

	/**
 	 * ストリームから 4 バイトを読み込み、Big-Endianとして解釈し、intで返す。
     */
	public int readInt(FileInputStream fp) 
	{
		// Same decoding as the BufferedInputStream overload; readWin and read_sec32 use this one
		// for block lengths and frame time. Returns 0 at end of file because the fresh buffer
		// stays zero, and -1 when the read throws.
		int value = 0;

        byte buffer[] = new byte[4];
        try 
        {
            fp.read(buffer,0,4);
        } 
        catch(Exception e) 
        {
 			JOptionPane.showMessageDialog(null,"readInt(FileInputStream fp )","Datefile Read error",JOptionPane.ERROR_MESSAGE);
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

	/**
 	 * 4 つの byte を Big-Endianとして読み込み、intで返す。
     */
	public int readInt(byte one,byte two,byte three,byte four) 
	{
		// The last shift lets the top byte set the sign, so FF FF FF FE gives -2;
		// read_channelBlock32 uses this for a channel's first absolute sample.
		int value = 0;

        value = one & 0xff;
			value <<= 8;
		value += two & 0xff;
			value <<= 8;
        value += three & 0xff;
			value <<= 8;
		value += four & 0xff;

		return value;
	}


	/**
 	 * 2 つの byte を Big-Endianとして読み込み、符号なし２バイトのintで返す。
     */
	public int readUnsignedShort(FileInputStream fp) 
	{
		// An IOException here ends the whole program after the dialog instead of returning a
		// status.
		int value = 0;
		try
        {
			value = fp.read() & 0xff;
				value <<= 8;
			value += fp.read() & 0xff;
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog( null ,"readUnsignedShort Read Error","Error" ,JOptionPane.ERROR_MESSAGE); 
			System.exit(1);
		}


        return value;
	}

	/**
 	 * 2 つの byte を Big-Endianとして読み込み、符号なし２バイトのintで返す。
     */
	public int readUnsignedShort(byte one,byte two) 
	{
		// Example: 0x12 and 0x34 give 0x1234, which is 4660; masking keeps bytes at or above 0x80
		// from turning negative.
		int value = 0;


        value = one & 0xff;
			value <<= 8;
		value += two & 0xff;

        return value;
	}

	/** 
	 * byte の文字  * を符号なしのintとしてもどす。nobitの分だけもどす。複数のバイトの場合はBigEndian
	 */

 	private int byteToUnsigned(byte f[],int offset,int nobit)
	{
		// nobit counts bytes here, read most significant first from offset; read_channelBlockW
		// reads the channel code with two bytes, so 0x80 0x01 gives 32769.
		int value = 0;

		for(int i = offset;i<offset+nobit;i++)
		{
				value <<= 8;
			value += f[i] & 0xff;
		}
        
		return value;
	}

	/** String を Intとして読む。 HEX コードと解釈する
	 */
	public int stringToInt(String f,int offset,int nobit)
	{
		// Reads nobit characters from offset as hex digits, most significant first, after
		// uppercasing; each digit shifts the total left by 4 bits.
		int value = 0;

		char c[] = f.toUpperCase().toCharArray();   // すべてを大文字に変換したchar の配列が戻る。
        
		for(int i = offset; i<offset+nobit;i++) {
			
			value <<= 4;
			int tt;

			if( (c[i] >= '0') && (c[i] <= '9') )
				tt = c[i] - '0';
			else
				tt = (c[i] - 'A') + 10;
			value += tt;
			}
        
		return value;
	}

	/** 
 	 * byte を16進 2 文字の文字列に変換
     */

 	private String byteToHex(byte num)
	{

		// The high nibble is masked after the shift, so negative bytes work: -1 gives "FF" and
		// 0x3A gives "3A".
		char dmy[] = new char[2];
        
		//16 進数に変換
		int low = num & 0x0F;
		int high = (num >> 4) & 0x0F;
        
		//文字列に変換
		dmy[0] = (char) ( (high > 9 ) ? 'A'+(high-0xA) : '0' + high);
		dmy[1] = (char)( (low >9 ) ? 'A'+(low-0xA):'0'+low);

		return new String(dmy);
	}

	// int の下位 2 バイトも同じように16進 4 文字に
 	private String intToHex(int num)
	{

		// Only the low 16 bits are kept, filled from the last character backward; 0x1ABCD gives
		// "ABCD".
		char dmy[] = new char[4];
        
		//16 進数に変換

		for(int i=3;i>=0;i--) {
			int low = num & 0x0F;

			//文字列に変換
			dmy[i] = (char) ( (low > 9 ) ? 'A'+(low-0xA):'0'+low);
			num >>= 4;
		}
		return new String(dmy);
	}
                
	/** 
	 * byte の文字  * を符号付のintとしてもどす。nobitの分だけもどす。
	 */

	private int byteToInt(byte f[],int offset,int nobit)
	{
		// Treats the nobit-byte value as two's complement: for widths below 4 it subtracts
		// 2^(8*nobit) when the top bit is set, while 4 bytes already wrap into a signed int.
		// Example: nobit 2 with FF 38 gives 65336, which is at least 0x8000, so 65536 is
		// subtracted for -200.
		int value = 0;

		for(int i = offset;i<offset+nobit;i++)
		{
				value <<= 8;
			value += f[i] & 0xff;
		}
        
		int tt = 0x80 << (8*(nobit-1));
		int tt1 = tt<<1;
		
		if( nobit < 4)						// 負数処理
			if( value >= tt)
				value -= tt1;			// 負数のとき、nobitの分マイナスにしてもどす。

		return value;
	}
			
	/**
	 * Decode state shared by both layouts and reused across seconds; buffer and dataBuffer only
	 * grow, to the largest block and sample count seen, and date holds the decimal values decoded
	 * from the binary-coded-decimal header bytes.
	 */
	int dataBufferSize=0;
	int date[] = new int[8];
	byte buffer[];
	int bufferSize = 0;
	int dataBuffer[];

	/**
 	 * show Second32(32bit Step)
     */

	private int read_sec32(FileInputStream fpp,boolean skip,boolean check) 
	{
		// Second layout: 8 header bytes of two BCD digits each go into date (century, year, month,
		// day, hour, minute, second, and a last byte shown only as tenths in the debug text), then
		// a 4-byte frame time, a 4-byte length, and that many bytes of channel blocks. Returns -1
		// at end of file, on a bad length or on a malformed channel block, else 0.
		int ret;
		
		byte atmp[] = new byte[8];
		try
		{
			ret = fpp.read(atmp,0,8);
			if( ret == -1 ) return -1;
			
			for( int i = 0;i < 8;i++)
			{
				// Each byte holds two decimal digits with the tens in the high nibble: 0x19 gives
				// 1*10 + 9 = 19.
				date[i] = (atmp[i] & 0xF )+((atmp[i] >> 4) & 0xF)*10;
			}
			if( skip == false )
			{
				debugFrame.append(4,"Date "+(date[0]*100+date[1])+"/"+date[2]+"/"+date[3]+" "
                                    +date[4]+":"+date[5]+":"+(date[6]+date[7]/10.0)+"\n");
			}

			currentCalendar.clear();
			// The year is rebuilt as century times 100 plus year; the last header byte is left
			// out, so the calendar holds the whole second.
			currentCalendar.set(date[0]*100+date[1],date[2]-1,date[3],date[4],date[5],date[6]);
			currentCalendar.set(Calendar.MILLISECOND,0);
			
			// Recorded only for the first counted second, so the start time is the first
			// non-skipped block's header.
			if( (skip == false) && ( lengthInSec == 0))
			{
				startCalendar = (Calendar)currentCalendar.clone();
                if( debugFrame.isLevelHigher(3) )
                {
                    JOptionPane.showMessageDialog(null,
                                                  "StartTime "+startCalendar.get(Calendar.YEAR)+"/"
                                                                    +(startCalendar.get(Calendar.MONTH)+1)+"/"
                                                                    +startCalendar.get(Calendar.DAY_OF_MONTH)+" "
                                                                    +startCalendar.get(Calendar.HOUR_OF_DAY)+":"
                                                                    +startCalendar.get(Calendar.MINUTE)+":"
                                                                    +startCalendar.get(Calendar.SECOND)+"."
                                                                    +startCalendar.get(Calendar.MILLISECOND)+"\ncheck frag="+Boolean.toString(check),
                                                  "Debug winRead.read_sec32()",JOptionPane.INFORMATION_MESSAGE);
                }
			}
		} catch (Exception ioerr) 
        {
            if( debugFrame.isLevelHigher(1))
            {
                JOptionPane.showMessageDialog(null, "Read error at second header\nlengthInSec="+lengthInSec, "read_sec32()",JOptionPane.ERROR_MESSAGE);
            }
			return -1;
		}

		int blockLength;
		try
		{
			Frametime = readInt(fpp)/10;
			blockLength = readInt(fpp);
			// A length that is negative, including readInt's -1 error value, or beyond the bytes
			// still available is rejected before any allocation.
			if( blockLength < 0 || blockLength > fpp.available() )
			{
				JOptionPane.showMessageDialog(null, "ブロックサイズが読めない","read_sec32()",JOptionPane.ERROR_MESSAGE);
				return -1;
			}
			// Grown only when needed; bytes beyond blockLength left from an earlier larger block
			// stay in the array, but the channel loop stops at blockLength.
			if(bufferSize < blockLength)
			{
				buffer = new byte[blockLength];
				bufferSize = blockLength;
			}
			debugFrame.append(4,"read_sec32():blocklength="+blockLength+"\n");
			ret = fpp.read(buffer,0,blockLength);
			debugFrame.append(4,"read_sec32():fpp.read():return="+ret+"\n");
		}
		catch(Exception ioerr)
		{
			JOptionPane.showMessageDialog(null, "ブロックサイズが読めない","read_sec32()",JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		
		// now we get a second block
		// so After processing we must checkAddSec in Window
		int i = 0;

		// Each channel block reports how many bytes it used, so blocks are walked back to back; a
		// result of zero or less rejects the whole second.
		while(i < blockLength )
		{
			ret = read_channelBlock32(buffer,i,skip,check);               //add WinCh array 
			if( ret <= 0 )
			{
				JOptionPane.showMessageDialog(null, "ブロック長不正 at lengthInSec="+lengthInSec, "read_sec32()",JOptionPane.ERROR_MESSAGE);
				return -1;
			}
			else
			{
				i += ret;
			}
		}
								
		return 0;
	}

	/**
 	 * showChannel from 32 bit step 
     */
	private int read_channelBlock32(byte[] buffer,int pos,boolean skip,boolean check)
	{
		// a   Get Channel Number at first of block
		WinCh winCh = null;
		// Block layout: two organization bytes, a 2-byte channel code, a 2-byte word whose top 4
		// bits give the difference-width code and low 12 bits the sample count, then a 4-byte
		// first sample and samp-1 differences. Example: word 0x2064 means nobit 2 and 100 samples.
		// The return value is the total bytes used, so the caller can step to the next block.
		int organizationID = buffer[pos++];
		int organizationID2 = buffer[pos++];
		int noread = 2;
		int chCode = readUnsignedShort(buffer[pos++],buffer[pos++]);
		noread += 2;
		int samp = readUnsignedShort(buffer[pos++],buffer[pos++]);
		noread += 2;
		int nobit = (samp >> 12) & 0x0F;
		samp &= 0x0fff;
        
		// Every counted second registers channels; in the check pass they get zero-length arrays,
		// in the full pass arrays for lengthInSec1 seconds, and a channel left by the check pass
		// is grown by createArrays when its exist array is shorter than that.
		if( skip == false)
		{
			winCh = dataRoot.searchData(chCode);
	
			if( winCh == null )
			{
				//winCh=null ならば，新しく作る
				if( check )
					winCh = new WinCh(chCode,samp,0,currentCalendar);
				else
					winCh = new WinCh(chCode,samp,lengthInSec1,currentCalendar);
				dataRoot.addWinCh(winCh);
			}
			else if( check == false )                  //古いも物でサイズが小さいなら再作成する．
			{
				if( winCh.exist.length < lengthInSec1)
                {
					winCh.createArrays(lengthInSec1);
                }
			}

		}
        
		if ( (skip == false) && (check == false) ) /* 有効な時*/
		{
                
			// Shared across channels and seconds; only the first samp entries are passed to
			// addData.
			if( samp > dataBufferSize )
			{
				dataBuffer = new int[samp];
				dataBufferSize = samp;
			}
			dataBuffer[0] = readInt(buffer[pos++],buffer[pos++],buffer[pos++],buffer[pos++]);
			noread += 4;

			// Width code 0 packs two 4-bit differences per byte, high nibble first; nibble 0xE is
			// 14, which is at least 8, so it becomes -2. Each sample is the previous one plus its
			// difference.
			if( nobit == 0 )
			{
				for(int j=1;j<samp;)			// 1バイトに2サンプル
				{
					int tmp = buffer[pos++] ;
					tmp &= 0xFF;				//unsiogned
					int dtmp = (tmp >> 4) & 0x0f;
					if( dtmp >= 8 )             //負数の場合は16を引く
						dtmp -= 16;
					dataBuffer[j] = dataBuffer[j-1] + dtmp;
					j++;
					if( j < samp)
					{
						dtmp = tmp & 0x0F;
						if( dtmp >= 8 )
							dtmp -= 16;
						dataBuffer[j] = dataBuffer[j-1] + dtmp;
						j++;
					}
					noread++;
				}
			}
			else						// else nobit != 0
			{
				int k;
				for(int j=1;j<samp;j++)
				{
					int dtmp = 0;
					int tmp = buffer[pos++] & 0xFF;
						
					// Codes 1 to 4 are signed differences 1, 2, 3 or 4 bytes wide, most
					// significant first; code 4 needs no sign fix because 32 bits wrap in an int.
					// Example: code 2 with FF 38 gives 0xFF38, and subtracting 0x10000 leaves
					// -200.
					switch (nobit)
					{
					case 1:
						dtmp = tmp;
						if( dtmp >= 128 )
							dtmp -= 256;
						noread++;
						break;
					case 2:
						dtmp = tmp<<8;
						tmp = buffer[pos++] & 0xFF;
						dtmp += tmp;
						if( dtmp >= 0x8000 )
							dtmp -= 0x10000;
						noread += 2;
						break;
					case 3:
						dtmp = tmp;
						for(k=0;k<2;k++)
						{
							dtmp <<= 8;
							tmp = buffer[pos++] & 0xFF;
							dtmp += tmp;
						}
						if( dtmp >= 0x800000)
							dtmp -= 0x1000000;
						noread += 3;
						break;
					case 4:
						dtmp=tmp;
						for(k=0;k<3;k++)
						{
							dtmp <<= 8;
							tmp = buffer[pos++] & 0xFF;
							dtmp += tmp;
						}
						noread += 4;
					}						// end switch
					dataBuffer[j] = dataBuffer[j-1] + dtmp;
				}						//end for j
				}

			//ここで得られた dataBuffer を WinCh に加える．
			winCh.addData( dataBuffer,samp);
			return noread;
		}
		else    // 無効な時はデータポインタを進める
		{
			// Skipped blocks are not decoded, but their size is still computed so the caller stays
			// aligned: code 0 uses samp/2 difference bytes, equal to ceil((samp-1)/2), so 100
			// samples take 4+50 bytes after the header; codes 1 to 4 take nobit bytes per
			// difference, so code 2 with 100 samples adds 4+198.
			if( nobit >= 1)
			{
				noread += 4+ nobit*(samp-1);
			}
			else
			{
				noread +=4+samp/2;
			}
			return noread;
		}
	}

	
	/**
 	 * show Second Block (Win format)
     */

	private int read_secW(FileInputStream fpp,boolean skip,boolean check) 
	{
		// Older layout: 6 BCD header bytes give a two-digit year, month, day, hour, minute and
		// second, and the remaining BlockLength-10 bytes are channel blocks. Returns 0 only if the
		// last channel block read returned a positive size, so an empty data area or a malformed
		// block gives -1.
		int ret=0;
		int i;

		try
		{
			for(i=0;i<6;i++)
			{
				int tmp = fpp.read();
				date[i] = (tmp & 0x0F) + ( (tmp >> 4) & 0x0F)*10;
			}

		} catch (Exception ioerr) {
            JOptionPane.showMessageDialog(null, "in read_secW()","Read errro",JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		// Two-digit years above 50 get 1900 added and the rest get 2000.
		if( date[0]>50 )
			date[0] += 1900;
		else 
            date[0] += 2000;
            
        debugFrame.append(1,"WinRead.read_secW():"+date[0]+"/"+date[1]+"/"+date[2]
                            +"  "+date[3]+":"+date[4]+":"+date[5]+"\n");

		currentCalendar.clear();
		currentCalendar.set(date[0],date[1]-1,date[2],date[3],date[4],date[5]);
		currentCalendar.set(Calendar.MILLISECOND,0);
			
        		// Set while lengthInSec is still zero, which includes skipped seconds; the first
        		// counted second writes it last, so it ends as that second's time.
        		if( lengthInSec == 0 )
			startCalendar = (Calendar)currentCalendar.clone();

		// BlockLength counts its own 4 bytes and the 6 date bytes just read.
		int readSize = BlockLength-10;
        debugFrame.append(1,"WinRead.read_secW():readSize="+readSize+", bufferSize="
                        +bufferSize+"\n");

		try
		{
			if( readSize < 0 || readSize > fpp.available() )
			{
	            JOptionPane.showMessageDialog(null,"A second block at "+lengthInSec+" Sec","Read errro",JOptionPane.ERROR_MESSAGE);
				return -1;
			}
			if(bufferSize < readSize)
			{
				buffer = new byte[readSize];
				bufferSize = readSize;
			}
			fpp.read(buffer,0,readSize);
			i=0;
		} catch(Exception ioerr)
		{
            JOptionPane.showMessageDialog(null,"A second block at "+lengthInSec+" Sec","Read errro",JOptionPane.ERROR_MESSAGE);
			return -1;
		}

		// Blocks are walked back to back until the data area is used up or a block reports zero or
		// fewer bytes.
		while(i<readSize)
		{
			ret = read_channelBlockW(buffer,i,skip,check);               //add WinCh array 
			if( ret > 0 )
				i += ret;
			else
				break;
		}
        
        debugFrame.append(1,"WinRead.read_winW(): endpoint. i="+i+", ret="+ret+"\n");
		if( ret > 0 )
			return 0;
		else
			return -1;
	}

	/**
 	 * showChannel from Win 
     */
	private int read_channelBlockW(byte b[],int i,boolean skip,boolean check)
	{
		// Same block layout as read_channelBlock32 but without the two leading organization bytes;
		// the count word is read signed, which does not matter because the width code and count
		// are masked out of it.
		int noread = 0;
		// a   Get Channel Number at first of block

		WinCh winCh = null;
		
		int chCode = byteToUnsigned(b,i,2);
		i+=2;
		noread += 2;
		int samp = byteToInt(b,i,2);
		i+=2;
		noread += 2;

		int nobit = (samp >> 12) & 0x0F;
		samp &= 0x0fff;
        
		if( skip == false)
		{
			winCh = dataRoot.searchData(chCode);
	
			if( winCh == null )
			{
				//winCh=null ならば，新しく作る
				if( check )
					winCh = new WinCh(chCode,samp,0,currentCalendar);
				else
					winCh = new WinCh(chCode,samp,lengthInSec1,currentCalendar);
				dataRoot.addWinCh(winCh);
			}
			else if( check == false )                  //古いも物でサイズが小さいなら再作成する．
			{
				// Grows a channel built by the check pass, judged by the length of its data array,
				// to lengthInSec1 seconds.
				if( winCh.data.length < lengthInSec1)
					winCh.createArrays(lengthInSec1);
			}

		}
		if( (skip == false) && (check == false)) /* 有効な時*/
		{
            if( samp > dataBufferSize )
			{
				dataBuffer = new int[samp];
				dataBufferSize = samp;
			}
			dataBuffer[0] = byteToInt(b,i,4);
			i+=4;
			noread += 4;

			// samp/2 bytes hold the samp-1 differences, high nibble then low nibble; with 100
			// samples the fiftieth byte's low nibble is not used because j has reached samp.
			if( nobit == 0 )
			{
				int j = 1;
				for(int j1=1;j1<=samp/2;j1++)			// 1バイトに2サンプル
				{
					int tmp = b[i];
					dataBuffer[j] = (tmp >> 4) & 0x0f;
					if( dataBuffer[j] >= 8 )          //負数の場合は16を引く
						dataBuffer[j] -= 16;
					dataBuffer[j] += dataBuffer[j-1];
					j++; noread++;i++;
					if( j < samp)
					{
						dataBuffer[j] = tmp & 0x0F;
						if( dataBuffer[j] >= 8 )
							dataBuffer[j] -= 16;
						dataBuffer[j] += dataBuffer[j-1];
						j++;
					}
				}
			}
			else						// else nobit != 0
			{
				for(int j=1;j<samp;j++)
				{
					// byteToInt sign-extends widths 1 to 3 and 4 bytes wrap naturally, so each
					// difference is signed before the previous sample is added.
					dataBuffer[j] = byteToInt(b,i,nobit);
					dataBuffer[j] += dataBuffer[j-1];
					i += nobit;
					noread += nobit;
				}
			}

			//ここで得られた dataBuffer を WinCh に加える．
			winCh.addData( dataBuffer,samp);
			return noread;
		}
		else    // 無効な時はデータポインタを進める
		{
			if( nobit >= 1)
			{
				noread += 4+ nobit*(samp-1);
			}
			else
			{
				noread +=4+samp/2;
			}
			return noread;
		}
	}
}
