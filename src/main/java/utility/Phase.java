/*
 * Pairs an extra phase's onset time with explanatory text; StInfo keeps these in xPhase.
 */
package utility;

import java.util.Calendar;

class Phase {
  Calendar onset;
  String explain;

}
