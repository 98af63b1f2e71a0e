/*
 * Builds a DataRoot by hand with two channels, only the first of which has a station entry, and a
 * hypocentre at 36.0N 135.0E. initializeData must still return 0 and report the missing station
 * for channel index 1. maxDistance is taken from ST01, 0.1° due north: 6371 × 0.1 × π/180 ≈ 11.1
 * km.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static utility.WinFiles.time;

import org.junit.Test;

public class DataRootTest {
  @Test(timeout = 60000)
  public void distanceGoesOnPastAChannelWithoutStation() {
    Dialogs.reset();
    DataRoot dataRoot = new DataRoot();
    dataRoot.setDebugFrame(new DebugFrame());
    for (int code : new int[] {0x0101, 0x0201}) dataRoot.addWinCh(new WinCh(code, 10, 1, time(2004, 7, 1, 0, 0, 0)));
    dataRoot.chInfo.add(new ChInfo(0x0101, "ST01", "U"));
    dataRoot.chInfo.add(new ChInfo(0x0201, "ST02", "U"));
    // The counts are set by hand to match the lists just filled.
    dataRoot.noChannel = 2;
    dataRoot.stInfo.add(new StInfo("ST01", 36.1, 135.0, 0));
    dataRoot.noStation = 1;
    dataRoot.eqInfo.available = true;
    dataRoot.eqInfo.latitude = 36.0;
    dataRoot.eqInfo.longitude = 135.0;

    assertEquals(0, dataRoot.initializeData());
    assertEquals(11.1, dataRoot.maxDistance, 0.1);
    assertEquals("stInfo not found for i=1, ST02", Dialogs.all());
  }
}
