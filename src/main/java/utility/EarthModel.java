package utility;

/**
 * 球面地球モデル: distances on a sphere of radius r0 and the coordinates that Hypo works in,
 * centred on the point given to initEarth (the epicentre).
 */
public class EarthModel {
  public double r0 = 6371.0;        // Earth's radius in km
  public double latc;               // centre latitude in degrees
  double lonc;                      // centre longitude in degrees
  static final double PAIR = Math.PI / 180.;

  public void initEarth(double lat, double lon) {
    latc = lat;
    lonc = lon;
  }

  /**
   * Epicentral distance in km along the great circle between two points given in degrees.
   */
  public double delta(double lat1, double lon1, double lat2, double lon2) {
    double sdlat = Math.sin((lat2 - lat1) * PAIR / 2.);
    double sdlon = Math.sin((lon2 - lon1) * PAIR / 2.);
    double h = sdlat * sdlat + Math.cos(lat1 * PAIR) * Math.cos(lat2 * PAIR) * sdlon * sdlon;
    return 2. * r0 * Math.asin(Math.sqrt(h));
  }

  /**
   * (latitude deg, longitude deg, altitude km) at in[i..i+2] becomes (colatitude rad, longitude
   * rad from the centre's longitude, radius km) at out[i..i+2].
   */
  public void deg_to_rad(double[] in, double[] out, int i) {
    out[i] = (90. - in[i]) * PAIR;
    out[i + 1] = (in[i + 1] - lonc) * PAIR;
    out[i + 2] = r0 + in[i + 2];
  }

  /**
   * (colatitude, longitude, radius) at in[i..i+2] becomes Cartesian x, y, z at out[i..i+2].
   */
  public void rad_to_x(double[] in, double[] out, int i) {
    double r = in[i + 2], th = in[i], ph = in[i + 1];
    out[i] = r * Math.sin(th) * Math.cos(ph);
    out[i + 1] = r * Math.sin(th) * Math.sin(ph);
    out[i + 2] = r * Math.cos(th);
  }
}
