/*
 * Holds one channel's numeric code, station name, component and the combined channel name, and
 * matches a channel either by its code or by that combined name.
 */
package utility;

/**
 * 汎用地震波形処理のプログラムのための,
 * チャンネル情報を格納するクラスです．
 */
public class ChInfo {
  public int chCode;
  public String stName;
  public String component;
  public String channelName;
  public double kinePlsb;

  public ChInfo() { }
  public ChInfo( int newCode ) { chCode = newCode; }
  public ChInfo( int newCode, String newName, String newComp ){
    chCode = newCode;
    stName = new String( newName );
    component = new String( newComp );
    // The combined name joins station and component with an underscore, so station ABC with
    // component U gives ABC_U, which equals(String) compares against.
    channelName = new String( stName + "_" + component );
  }

  public boolean equals( int in_code ) {
    if (in_code == chCode) return true;
    return false;
  }

  public boolean equals( String in_name ) {
    return in_name.equals( channelName );
  }

  /**
   * Uppercases the first letter and maps X to N and Y to E, so component x1 yields N; an empty
   * component makes charAt(0) throw.
   */
  public char get_component() {
    char comp = Character.toUpperCase( component.charAt(0) );
    if (comp == 'X' ) comp = 'N';
    if (comp == 'Y' ) comp = 'E';
    return comp;
  }

}
