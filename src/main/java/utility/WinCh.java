/*
 * Buffers one channel's integer samples second by second. data holds sampling values per second,
 * and exist marks which seconds actually arrived. addData appends one second of samples and sets
 * readFlag. After clearReadFlag, checkAddSec counts a second with no addData as a gap: it advances
 * length and lengthInSec without writing samples. normalize then subtracts the mean of the present
 * samples, zeroes the gap seconds and records the peak deviation in maxValueAbs.
 */
package utility;

import java.util.Calendar;

public class WinCh {
  public int chCode;
  public String stName;
  public String component;
  public String channelName;
  public int sampling;  //sec^-1
  public Calendar startCalendar;
  public int length;
  public int lengthInSec;
  public int maxValueAbs;
  public int average;
  public int[] data;
  public boolean[] exist;
  public int tmpAmp;
  public double tmpDAmp;
  boolean readFlag;

  public WinCh() {
    lengthInSec = 0;
    length = 0;
    maxValueAbs = 0;
    tmpAmp = 1;
    readFlag = false;

  }

  /**
   * A lensec of zero or less still allocates one second, so the buffer is never empty; the start
   * time is cloned and owned here.
   */
  public WinCh(int code, int samp, int lensec, Calendar start) {
    chCode = code;
    sampling = samp;
    lengthInSec = 0;
    length = 0;
    maxValueAbs = 0;
    tmpAmp = 1;
    readFlag = false;
    if (lensec > 0) {
      data = new int[sampling * lensec];
      exist = new boolean[lensec];
    }
    else {
      data = new int[sampling];
      exist = new boolean[1];
    }
    startCalendar = (Calendar) start.clone();

  }

  /**
   * Replaces both buffers with fresh zeroed arrays; length and lengthInSec are not reset here.
   */
  public void createArrays(int lensec) {
    data = new int[sampling * lensec];
    exist = new boolean[lensec];
  }

  public boolean equals(int code) {
    if (code == chCode) {
      return true;
    }
    return false;
  }

  public boolean equals(String name) {
    return name.equals(channelName);
  }

  public void setChannelName(String stname, String compo) {
    stName = new String(stname);
    component = new String(compo);
    channelName = new String(new StringBuffer().append(stName).append("_").
                             append(component).toString());
  }

  public void setChannelName(String name) {
    channelName = new String(name);
  }

  /**
   * Copies size samples to the end of the filled part and marks one whole second present, whatever
   * size is. The arrays must have room for the next second.
   */
  public void addData(int[] a, int size) {
    int i = 0;
    int j = length;
    while (i < size) {
      data[j] = a[i];
      i++;
      j++;
    }
    exist[lengthInSec] = true;
    length += size;
    lengthInSec++;
    readFlag = true;
  }

  public void clearReadFlag() {
    readFlag = false;
  }

  /**
   * Only a second in which addData did not run is added, as sampling zero samples marked absent,
   * so each second is counted once.
   */
  public void checkAddSec() {
    if (readFlag) {
    }
    else {
      exist[lengthInSec] = false;
      lengthInSec++;
      length += sampling;
      readFlag = true;
    }
  }

  public void normalize() {
    double avr;
    int i;
    int imax = 0;
    int imin = 0;
    avr = 0.0;
    int n = 0;
    // The second of sample i is i / sampling; with sampling 100, sample 250 belongs to second 2.
    for (i = 0; i < length; i++) {
      int isec = i / sampling;
      if (exist[isec]) {
        if (n == 0) {
          // The first present sample starts both extremes and the running sum.
          imin = imax = (int) (avr = data[i]);
        }
        else {
          if (data[i] > imax) {
            imax = data[i];
          }
          if (data[i] < imin) {
            imin = data[i];
          }
          avr += data[i];
        }
        n++;
      }
    }
    avr /= n;
    // Peak deviation is the larger of max minus mean and mean minus min. Samples 2, 4 and 9 give a
    // mean of 5 and distances 4 and 3, so maxValueAbs is 4.
    imax = (int) (imax - avr);
    imin = (int) (avr - imin);
    if (imin > imax) {
      imax = imin;
    }
    maxValueAbs = imax;
    average = (int) avr;
    // The integer part of the mean is subtracted, so the stored average and the adjusted data
    // agree; samples in gap seconds become 0.
    for (i = 0; i < length; i++) {
      int isec = i / sampling;
      if (exist[isec]) {
        data[i] = data[i] - average;
      }
      else {
        data[i] = 0;
      }
    }
  }
}
