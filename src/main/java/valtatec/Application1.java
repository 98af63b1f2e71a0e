/*
 * Starts the program by building Frame2 and showing it at once.
 */
package valtatec;

public class Application1 {
  public static void main(String[] args) {
    new Frame2().setVisible(true);
  }
}
