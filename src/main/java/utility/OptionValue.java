/*
 * Holds one option's name, its string value and an isFile code that OptionDialog uses to pick the
 * chooser mode.
 */
package utility;

public class OptionValue {
  public int entryNo;
  public String name;
  public String value;
  public int isFile;

  public OptionValue( String defname, String inivalue, int deffile) {
    name = new String(defname);
    value = new String(inivalue);
    isFile = deffile;
  }

  /**
   * Exact, case-sensitive match on the option name.
   */
  public boolean isEntry(String temp) {
    if (name.compareTo(temp) == 0) {
      return true;
    }
    return false;
  }
  public void setValue(String temp) {
    value = new String(temp);
  }
  public String getValue() {
    return value;
  }
}
