package utility;

import java.util.Calendar;

/**
 * 震源情報: the hypocentre that WinRead.read_hypo_file fills from the .txt file.
 */
public class EqInfo {
  public boolean available;
  public double latitude, longitude;  // degrees
  public double depth;                // km
  public double magnitude;
  public Calendar originTime;
}
