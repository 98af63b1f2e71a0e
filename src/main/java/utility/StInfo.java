/*
 * Holds one station's name, position and picked times: P arrival, S arrival, an F time and any
 * number of extra phases. Each time setter stores its own clone of the caller's Calendar and
 * raises a matching valid flag. Passing null clears the held copy and lowers the flag. Extra
 * phases are kept in order in xPhase, with nx counting them.
 */
package utility;

import java.util.Calendar;
import java.util.Vector;

/**
 *Titre : StInfo
 *Description : Station Information
 */

public class StInfo {
  public String stName;
  public double latitude;
  public double longitude;
  public double altitude;
  public double rad[] = new double[3];
  public double xyz[] = new double[3];
  public double myu[] = new double[2];
  public double myu2[] = new double[2];

  public Calendar arriveP;
  public Calendar arriveS;
  public Calendar fTime;
  public boolean pValid;
  public boolean sValid;
  public boolean fValid;
  public boolean aValid;
  public int nx = 0;
  /**
   * Starts with room for two Phase entries and grows by two at a time; its size is tracked in nx.
   */
  public Vector xPhase = new Vector(2, 2);

  public String pol;
  public String qualP;
  public String qualS;
  public double maxAmp;
  public double epDistance;

  double c_tht;
  double s_tht;

  /**
   * Set through setRemoveing and read through isRemoving.
   */
  boolean removeWhenSave;

  /**
   * Both name-taking constructors set epDistance to -1; the four-argument constructor leaves it at
   * 0.
   */
  public StInfo() {
    aValid = false;
    fValid = false;
    sValid = false;
    pValid = false;
    epDistance = -1;
  }

  public StInfo(String name) {
    stName = new String(name);
    aValid = false;
    fValid = false;
    sValid = false;
    pValid = false;
    epDistance = -1.0;
  }

  public StInfo(String name, double lat, double lon, double alt) {
    stName = new String(name);
    latitude = lat;
    longitude = lon;
    altitude = alt;
  }

  public void setLocation(double lat, double lon, double altt) {
    latitude = lat;
    longitude = lon;
    altitude = altt;
  }
  /**
   * An overload taking a String, not an override of Object.equals; it compares by station name and
   * throws NullPointerException when the argument is null.
   */
  public boolean equals(String name) {
    return name.equals(stName);
  }

  public void setParrival(Calendar p) {
    // Null has no effect when no P time is held. Otherwise the privately cloned Calendar is
    // cleared and marked invalid.
    if (p == null) {
      if (pValid) {
        arriveP.clear();
        pValid = false;
      }
    }
    else {
      arriveP = (Calendar) p.clone();
      pValid = true;
    }
  }

  public void setSarrival(Calendar s) {
    if (s == null) {
      if (sValid) {
        arriveS.clear();
        sValid = false;
      }
    }
    else {
      arriveS = (Calendar) s.clone();
      sValid = true;
    }
  }

  public void setFtime(Calendar f) {
    if (f == null) {
      if (fValid) {
        fTime.clear();
        fValid = false;
      }
    }
    else {
      fTime = (Calendar) f.clone();
      fValid = true;
    }
  }

  /**
   * An index below nx replaces that entry. Any other index appends at the end, so with nx = 2 a
   * call with index 5 stores the phase at position 2. The explain text stays null.
   */
  public void setXphase(Calendar t, int index) {
    Phase p = new Phase();
    p.onset = (Calendar) t.clone();
    if (nx > index) {
      xPhase.setElementAt(p, index);
    }
    else {
      xPhase.addElement(p);
      nx++;
    }
  }

  /**
   * Returns the stored Calendar itself, so changing it changes this station's phase.
   */
  public Calendar getXphaseCalendar(int index) {
    Phase p = (Phase) xPhase.elementAt(index);
    return p.onset;
  }

  public boolean isRemoving() {
    return removeWhenSave;
  }

  public void setRemoveing(boolean remove) {
    removeWhenSave = remove;
  }

}
