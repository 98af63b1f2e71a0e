/*
 * Starts the lorriZa program: builds Frame1 and runs initObject, then shows the window.
 */
package lorriZa;

public class Application1 {
  public static void main(String[] args) {
    Frame1 frame = new Frame1();
    frame.initObject();
    frame.setVisible(true);
  }
}
