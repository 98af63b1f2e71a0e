/*
 * Gathers the waveform channels, channel table and station table of one record and links them.
 * setStnameCompo names each waveform from the channel table and collects the U components.
 * calculateDistance then measures each such station from the event and ranks them by distance, and
 * compareOrder ranks them by name. Searches are linear over the first noStation, noChannel or
 * noData entries and leave the hit index, or -1, in the matching current field. No method here
 * raises noStation or noChannel, so whatever fills stInfo and chInfo must set them to match.
 */
package utility;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 汎用地震波形処理のプログラムのための
 * ベースとなるクラスです．
 */
public class DataRoot {
  public EqInfo eqInfo = new EqInfo();
  public Vector stInfo = new Vector(10,10);
  public Vector chInfo = new Vector(10,10);
  public Vector win = new Vector(10,10);
  public Vector udComponent = new Vector(10,5); // SsearchData() index
  public Vector udName = new Vector(10,5); // station name
  public Calendar startCalendar;
  public int lengthInSec;
  /**
   * Indexes into udName ranked by epicentral distance, with stations of unknown distance last;
   * rebuilt by each calculateDistance call.
   */
  public int[] distOrder;
  /**
   * Indexes into udName ranked by station name; rebuilt by each compareOrder call.
   */
  public int[] nameOrder;
  /**
   * These counts bound every search and sort loop; noUD counts the U components found by
   * setStnameCompo.
   */
  public int noStation, noChannel, noData, noUD;
  public File systemEtcDir, systemTrgDir;
  /**
   * Position of the last search hit in win, chInfo or stInfo, or -1 after a miss.
   */
  public int currentWinCh, currentChInfo, currentStInfo;
  EarthModel earthModel = new EarthModel();
  public DebugFrame debugFrame;
  public boolean changePhase;
  public double maxDistance; // from epicenter

  public DataRoot() { clear(); }

  /**
   * Empties all lists and counts but keeps startCalendar, distOrder, nameOrder, maxDistance and
   * the debug frame.
   */
  public void clear() {
    noUD = noData = noChannel = noStation = 0;
    stInfo.removeAllElements();
    chInfo.removeAllElements();
    win.removeAllElements();
    udComponent.removeAllElements();
    udName.removeAllElements();
    currentStInfo = currentChInfo = currentWinCh = 0;
    eqInfo.available = false;
    lengthInSec = 0;
  }

  public void setDebugFrame( DebugFrame tmpframe ) { debugFrame = tmpframe; }

  /**
   * Returns the first of the first noStation entries whose equals(name) holds and records its
   * position in currentStInfo.
   */
  public StInfo searchStation( String name ) {
    StInfo tmpSt = null;
    int i;
    for (i=0 ; i < noStation ; i++ ) {
      tmpSt = (StInfo) stInfo.elementAt(i);
      if (tmpSt.equals(name)) break;
    }
    if (i < noStation) {
      currentStInfo = i;
      return tmpSt;
    } else {
      currentStInfo = -1;
      return null;
    }
  }

  public ChInfo searchChannel( int code ) {
    ChInfo tmpCh = null;
    int i;
    for (i=0 ; i < noChannel ; i++ ) {
      tmpCh = (ChInfo) chInfo.elementAt(i);
      if (tmpCh.equals(code)) break;
    }
    if (i < noChannel) {
      currentChInfo = i;
      return tmpCh;
    } else {
      currentChInfo = -1;
      return null;
    }
  }

  public ChInfo searchChannel( String name ) {
    ChInfo tmpCh = null;
    int i;
    for (i=0 ; i < noChannel ; i++ ) {
      tmpCh = (ChInfo) chInfo.elementAt(i);
      if (tmpCh.equals(name)) break;
    }
    if (i < noChannel) {
      currentChInfo = i;
      return tmpCh;
    } else {
      currentChInfo = -1;
      return null;
    }
  }

  /**
   * noData grows only here, so an element added to win any other way stays outside the loops of
   * searchData and initializeData.
   */
  public void addWinCh( WinCh tmpwin ) {
    win.addElement( tmpwin );
    noData++;
  }

  public WinCh searchData( int code ) {
    WinCh tmpWin = null;
    int i;
    for (i=0 ; i < noData ; i++ ) {
      tmpWin = (WinCh) win.elementAt(i);
      if (tmpWin.equals(code)) break;
    }
    if (i < noData) {
      currentWinCh = i;
      return tmpWin;
    } else {
      currentWinCh = -1;
      return null;
    }
  }

  public WinCh searchData( String name ) {
    WinCh tmpWin = null;
    int i;
    for (i=0 ; i < noData ; i++ ) {
      tmpWin = (WinCh) win.elementAt(i);
      if (tmpWin.equals(name)) break;
    }
    if (i < noData) {
      currentWinCh = i;
      return tmpWin;
    } else {
      currentWinCh = -1;
      return null;
    }
  }

  /**
   * Returns -1 only when an event is available and calculateDistance finds no stations; each
   * waveform is normalized and its tmpAmp reset to -1.
   */
  public int initializeData() {
    WinCh winCh;
    setStnameCompo();
    for (int i=0 ; i<noData ; i++) {
      winCh = (WinCh) win.elementAt(i);
      winCh.normalize();
      winCh.tmpAmp = -1;
    }
    // This runs after setStnameCompo because the distance step reads the udName list and noUD
    // built there.
    if (eqInfo.available) {
      if (calculateDistance() < 0) return -1;
    }
    return 0;
  }

  /**
   * Waveforms whose code is absent from the channel table get the names *** and * and are counted;
   * debugFrame must be set beforehand because a miss calls it.
   */
  public int setStnameCompo() {
    noUD = 0;
    udComponent.clear();
    udName.clear();
    ChInfo chTmp;
    WinCh winCh;
    int noLostCh = 0;
    for (int i=0 ; i<noData ; i++) {
      winCh = (WinCh)win.elementAt(i);
      chTmp = searchChannel( winCh.chCode );
      if (chTmp != null ) {
        winCh.setChannelName( chTmp.stName, chTmp.component );
        // Only components starting with U are kept, together with the waveform's position in win,
        // so udName and udComponent share positions.
        if (chTmp.component.startsWith("U")) {
          udName.add( new String(winCh.stName) );
          udComponent.add( new Integer(i) );
          noUD++;
        }
      } else {
        winCh.setChannelName( "***" , "*" );
        noLostCh++;
        if (debugFrame.isLevelHigher(1) ) {
          debugFrame.append(
            "チャンネルデータが見つかりません．i=" + i
            + " chcode=" + Integer.toHexString( winCh.chCode ) + "\n" );
        }
      }
    }

    // All misses are reported together in a single warning dialog carrying their count.
    if (noLostCh > 0) {
      JOptionPane.showMessageDialog(null,
        "  " + noLostCh + "個のチャンネルの情報が\n"
          + "チャンネルテーブルに載っていませんでした",
        "チャンネルデータ読み込み終了",
        JOptionPane.WARNING_MESSAGE);
    }

    return 0;
  }

  /** calculate epicenter distance
    * and make distOrder, maxDistance. */

  public int calculateDistance() {
    int i, j, j1;
    String tmpStName;
    StInfo st1, st2;

    // distOrder is filled with the identity order before either early return, so callers always
    // get an array of length noUD.
    distOrder = new int[noUD];
    for (i=0; i<noUD ; i++) distOrder[i] = i;
    if (noStation <= 0) return -1;
    if (! eqInfo.available) return 0;

    if (debugFrame.isLevelHigher(2) ) {
      debugFrame.append(
        "CALCULATE DISTANCE\n"
      + "  Latitude " + eqInfo.latitude + "  Longitude " + eqInfo.longitude
      + "\n");
    }
    earthModel.initEarth( eqInfo.latitude, eqInfo.longitude );
    maxDistance = 0.0;
    for (i=0; i<noUD ; i++) {
      tmpStName = (String)udName.elementAt(i);
      // Every searchStation call overwrites currentStInfo, so afterwards it holds the position of
      // the last station looked up.
      st1 = searchStation( tmpStName );
      if (st1 != null) {
        // Both coordinates below 0.1 mark an unknown position; such stations get -1 and do not
        // count toward maxDistance.
        if (st1.latitude < 0.1 && st1.longitude < 0.1) {
          st1.epDistance = -1.0; // not available;
        } else {
          st1.epDistance = earthModel.delta( st1.latitude, st1.longitude, 
                                     eqInfo.latitude, eqInfo.longitude );
          if (st1.epDistance > maxDistance) maxDistance = st1.epDistance;
        }
      }
    }

// Sort order of stInfo according to distance

    for (i=0 ; i<noUD-1 ; i++) { // distance order sort
      // Insertion sort: the entry at i+1 moves back while it is nearer than, or the one before has
      // no distance, so unknown distances sink to the end; distances 5, -1, 3 end ranked 3, 5, -1.
      // A pair with a station missing from stInfo shows an error dialog and is skipped.
      j = distOrder[i];
      tmpStName = (String)udName.elementAt(j);
      st1 = searchStation( tmpStName );
      if( st1 == null )JOptionPane.showMessageDialog(null,
"stInfo not found for i=" + j + ", " + tmpStName,
        "calculateDistance", JOptionPane.ERROR_MESSAGE );

      j1 = distOrder[i+1];
      tmpStName = (String)udName.elementAt(j1);
      st2 = searchStation( tmpStName );
      if( st2 == null )JOptionPane.showMessageDialog(null,
"stInfo not found for i=" + j1 + ", " + tmpStName,
	"calculateDistance", JOptionPane.ERROR_MESSAGE );
      if (st1 == null || st2 == null) continue;

      // Strict comparisons here and in the inner loop keep stations with equal distances in their
      // original order.
      if (st2.epDistance>=0.0 && (st1.epDistance<0.0 || st1.epDistance > st2.epDistance)) {
        distOrder[i] = j1;
        distOrder[i+1] = j;
        for (int i1=i; i1>0 ; i1--) {
          j = j1;
          tmpStName = (String)udName.elementAt(j);
          st1 = searchStation( tmpStName );
          j1 = distOrder[i1-1];
          tmpStName = (String)udName.elementAt(j1);
          st2 = searchStation( tmpStName );
          if (st2 == null || !(st2.epDistance<0.0 || st1.epDistance < st2.epDistance)) break;
          distOrder[i1] = j1;
          distOrder[i1-1] = j;
          j1 = j;
        }
      }
    }

    if (debugFrame.isLevelHigher(3) ) {
      DecimalFormat df1 = new DecimalFormat("###,###.0");
      tmpStName = "A";
      for ( i=0 ; i<noUD ; i++ ) {
        j = distOrder[i];
        tmpStName = (String)udName.elementAt(j);
        st1 = searchStation( tmpStName );
        debugFrame.append( "   " + i + ", " + j + ", " + tmpStName
          + "  "+ df1.format(st1.epDistance) + "\n" );
      }
      debugFrame.append( "   MaxDistance = " + maxDistance + "  at " + tmpStName + "\n" );
    }

    return 0;
  }

  /** make sort order according to station name. */

  public void compareOrder() {
    int i, i1, i2;
    String stName1,stName2;

    // Same insertion scheme on station names using String.compareTo; names B, C, A give nameOrder
    // 2, 0, 1, which needs setStnameCompo to have filled udName first.
    nameOrder = new int[noUD];
    for (i=0; i<noUD ; i++) nameOrder[i] = i;

    for (i=0 ; i<noUD-1 ; i++) { // station-name order sort
      i1 = nameOrder[i];
      stName1 = (String)udName.elementAt(i1);
      i2 = nameOrder[i+1];
      stName2 = (String)udName.elementAt(i2);
      if (stName1.compareTo( stName2 ) > 0) {
        nameOrder[i] = i2; nameOrder[i+1] = i1;
        for (int ii=i; ii>0 ; ii--) {
          i1 = nameOrder[ii];
          stName1 = (String)udName.elementAt(i1);
          i2 = nameOrder[ii-1];
          stName2 = (String)udName.elementAt(i2);
          if (stName1.compareTo( stName2 ) <= 0) {
            nameOrder[ii] = i2; nameOrder[ii-1] = i1;
          } else break;
        }
      }
    }
  }

  DecimalFormat df1 = new DecimalFormat("###,###.#");

  /**
   * Prints only at debug level 3 or higher and walks stInfo in stored order, not in either ranked
   * order.
   */
  public void showStInfo() {
    StInfo tmpSt;
    if (debugFrame.isLevelHigher(3) ) {
      for ( int i=0 ; i<noStation ; i++ ) {
        tmpSt = (StInfo)stInfo.elementAt(i);
        debugFrame.append( " "+ i + ":  " + tmpSt.stName
          + "  " + df1.format(tmpSt.epDistance) + "\n");
      }
    }
  }

  public void showChInfo() {
    ChInfo tmpCh;
    if (debugFrame.isLevelHigher(3) ) {
      for ( int i=0 ; i<noChannel ; i++ ) {
        tmpCh = (ChInfo)chInfo.elementAt(i);
        debugFrame.append( " "+ i + ":  " + Integer.toHexString(tmpCh.chCode)
          + "  " + tmpCh.channelName + "\n");
      }
    }
  }


  DecimalFormat df4 = new DecimalFormat("0000");
  DecimalFormat df2 = new DecimalFormat("00");
  DecimalFormat dfsec = new DecimalFormat("00.000");

  /**
   * Builds year/month/day hour:minute:second text with milliseconds, so 2 s and 50 ms give 02.050;
   * Calendar months start at zero, hence the +1, and startCalendar must already be set.
   */
  public String getStartString() {
    StringBuffer str = new StringBuffer();
    double second;
    str.append( df4.format(startCalendar.get(Calendar.YEAR)) );
    str.append( "/" );
    str.append( df2.format( startCalendar.get(Calendar.MONTH)+1 ) );
    str.append( "/" );
    str.append( df2.format(startCalendar.get(Calendar.DAY_OF_MONTH)) );
    str.append( " " );
    str.append( df2.format(startCalendar.get(Calendar.HOUR_OF_DAY)) );
    str.append( ":" );
    str.append( df2.format(startCalendar.get(Calendar.MINUTE)) );
    second = startCalendar.get(Calendar.SECOND)
           + startCalendar.get(Calendar.MILLISECOND)/1000.0;
    str.append( ":" );
    str.append( dfsec.format( second ) );
    return str.toString();
  }

}
