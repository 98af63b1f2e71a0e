/*
 * Checks Hypo.driv travel times in a two-layer model centred on 36.0N 135.0E. Two stations lie due
 * north: NEAR at 45 km and FAR at 180 km, about 111.195 km per degree on the 6371 km sphere. Each
 * call passes the epicentral distance in radians and a source at radius r0 minus depth. path is
 * expected as 1 for the direct ray near the source, 2 where the refracted ray arrives first, and 3
 * for a source below the boundary.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class HypoTest {
  EarthModel earth = new EarthModel();
  Vector stInfo = new Vector();
  Hypo hypo;
  /**
   * driv writes into these one-element arrays, and eh is set back to π before every call.
   */
  double[] eh = {Math.PI}, t = new double[1], dtdd = new double[1], dtdr = new double[1];
  int[] path = {0};

  @Before
  public void setUp() {
    earth.initEarth(36.0, 135.0);
    stInfo.addElement(new StInfo("NEAR", 36.0 + 45.0 / 111.195, 135.0, 0.0));
    stInfo.addElement(new StInfo("FAR", 36.0 + 180.0 / 111.195, 135.0, 0.0));
    hypo = new Hypo(2, stInfo, earth);
    // boundary 30 km deep, P 6.0 over 8.0 km/s, S 3.5 over 4.6 km/s, uniform layers
    hypo.initObject(30.0, 6.0, 8.0, 3.5, 4.6, 0, 0, 0, 0, 0, false);
  }

  double delta(int ist) {
    StInfo st = (StInfo) stInfo.elementAt(ist);
    return earth.delta(36.0, 135.0, st.latitude, st.longitude) / earth.r0;
  }

  /**
   * Straight-line distance from source to station by the law of cosines on the sphere.
   */
  double chord(int ist, double depth) {
    double rh = earth.r0 - depth, rs = earth.r0;
    return Math.sqrt(rh * rh + rs * rs - 2 * rh * rs * Math.cos(delta(ist)));
  }

  int driv(int ist, int ips, double depth) {
    eh[0] = Math.PI;
    return hypo.driv(ist, ips, delta(ist), eh, new double[] {0, 0, 0, earth.r0 - depth}, t, dtdd, dtdr, path);
  }

  @Test
  public void directWaveNearTheSource() {
    assertEquals(0, driv(0, 0, 10.0));
    assertEquals(1, path[0]);
    // Worked: √(45² + 10²) ≈ 46.1 km at 6.0 km/s gives about 7.7 s.
    assertEquals(chord(0, 10.0) / 6.0, t[0], 1e-3);
    assertEquals(0, driv(0, 1, 10.0));
    assertEquals(1, path[0]);
    assertEquals(chord(0, 10.0) / 3.5, t[0], 1e-3);
  }

  @Test
  public void refractedWaveArrivesFirstFarAway() {
    assertEquals(0, driv(1, 0, 10.0));
    assertEquals(2, path[0]);
    assertTrue(t[0] < chord(1, 10.0) / 6.0);
    // Head-wave time: 180/8.0 = 22.5 s plus 50 × √(1/36 − 1/64) ≈ 5.5 s, about 28.0 s. This beats
    // the direct 180.3/6.0 ≈ 30 s, and the 1 s tolerance covers the sphere's curvature.
    double head = 180.0 / 8.0 + (2 * 30.0 - 10.0) * Math.sqrt(1 / 36.0 - 1 / 64.0);
    assertEquals(head, t[0], 1.0);
  }

  @Test
  public void sourceBelowTheBoundary() {
    assertEquals(0, driv(0, 0, 50.0));
    assertEquals(3, path[0]);
    assertTrue(t[0] > 0 && t[0] < 100);
  }
}
