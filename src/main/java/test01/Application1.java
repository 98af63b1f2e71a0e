/*
 * Starts the program by building Frame1 and showing it at once.
 */
package test01;

public class Application1 {
  public static void main(String[] args) {
    new Frame1().setVisible(true);
  }
}
