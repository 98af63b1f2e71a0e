package utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the modal dialogs that the frames show while a test thread waits in them.
 * A queued action takes the first dialog of its kind; without one a message is answered OK (YES)
 * and a file chooser is cancelled. Every message shown is kept in messages.
 */
public class Dialogs {
  public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
  static final List<Object[]> actions = Collections.synchronizedList(new ArrayList<Object[]>());
  static final Set<Window> seen = new HashSet<Window>();
  static final Map<Window, Long> showing = new HashMap<Window, Long>();

  static {
    Thread t = new Thread(Dialogs::watch, "dialogs");
    t.setDaemon(true);
    t.start();
  }

  /** The next dialog holding (or being) a kind gets the action, run on the event thread. */
  public static void next(Class<?> kind, Consumer<JDialog> action) {
    actions.add(new Object[] {kind, action});
  }

  /** The next file chooser selects these files and approves. */
  public static void choose(File... files) {
    next(JFileChooser.class, d -> {
      JFileChooser fc = find(d, JFileChooser.class);
      if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(files);
      else fc.setSelectedFile(files[0]);
      fc.approveSelection();
    });
  }

  /** The next dialog of this kind is shut with its window's close box. */
  public static void close(Class<?> kind) {
    next(kind, Dialogs::shut);
  }

  /** Shuts a dialog as its window's close box does. */
  static void shut(JDialog d) {
    d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
  }

  /** The next message or question is answered with this option. */
  public static void answer(int option) {
    next(JOptionPane.class, d -> find(d, JOptionPane.class).setValue(option));
  }

  /** The next option dialog of this kind gets value in row and is saved with 保存／閉じる. */
  public static void saveOption(Class<?> kind, int row, String value) {
    next(kind, d -> {
      all(d, javax.swing.JTextField.class).get(row).setText(value);
      button(d, "保存／閉じる").doClick();
    });
  }

  public static void reset() {
    messages.clear();
    actions.clear();
  }

  public static String all() {
    synchronized (messages) {
      return String.join("\n", messages);
    }
  }

  /** The components of a kind inside c, in the order they were added. */
  public static <T> List<T> all(Component c, Class<T> kind) {
    List<T> list = new ArrayList<T>();
    if (kind.isInstance(c)) list.add(kind.cast(c));
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) list.addAll(all(child, kind));
    }
    return list;
  }

  /** The button with this text inside c. */
  public static JButton button(Component c, String text) {
    for (JButton b : all(c, JButton.class)) {
      if (text.equals(b.getText())) return b;
    }
    return null;
  }

  public static <T> T find(Component c, Class<T> kind) {
    if (kind.isInstance(c)) return kind.cast(c);
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, kind);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void watch() {
    while (true) {
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        return;
      }
      for (Window w : Window.getWindows()) {
        if (!(w instanceof JDialog) || !w.isShowing()) {
          seen.remove(w);
          showing.remove(w);
          continue;
        }
        // A modal dialog hidden while its show() is still starting can leave show() waiting for
        // good, so each dialog is answered only after it has been up for a while.
        showing.putIfAbsent(w, System.currentTimeMillis());
        if (System.currentTimeMillis() - showing.get(w) < 150 || !seen.add(w)) continue;
        JDialog d = (JDialog) w;
        JOptionPane pane = find(d, JOptionPane.class);
        if (pane != null) messages.add(String.valueOf(pane.getMessage()));
        Consumer<JDialog> action = null;
        synchronized (actions) {
          for (Object[] a : actions) {
            if (find(d, (Class<?>) a[0]) != null) {
              actions.remove(a);
              @SuppressWarnings("unchecked")
              Consumer<JDialog> found = (Consumer<JDialog>) a[1];
              action = found;
              break;
            }
          }
        }
        if (action == null && pane != null) action = x -> pane.setValue(JOptionPane.OK_OPTION);
        if (action == null && find(d, JFileChooser.class) != null) {
          action = x -> find(x, JFileChooser.class).cancelSelection();
        }
        if (action != null) {
          Consumer<JDialog> run = action;
          SwingUtilities.invokeLater(() -> run.accept(d));
        }
      }
    }
  }
}
