package base;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Drives the real program as a user does: starts it through main, answers its dialogs, clicks
 * its menu items, and types and clicks with a Robot.
 */
class AppDriver {

  final RepTilePlaygroundApp app;
  final RuleCanvas canvas;
  final Robot robot;

  /** Starts the program through main and picks the given resolution, or closes the dialog when null. */
  AppDriver(String resolution) throws Exception {
    robot = new Robot();
    robot.setAutoDelay(15);
    Thread starter = new Thread(() -> RepTilePlaygroundApp.main(new String[0]));
    starter.start();
    JDialog dialog = dialog("Select Resolution");
    if (resolution == null) {
      onEdt(() -> { dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog,
          java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
    } else {
      click(dialog, resolution);
      click(dialog, "Confirm");
    }
    starter.join(10000);
    app = waitFor(() -> {
      for (Frame f : Frame.getFrames())
        if (f instanceof RepTilePlaygroundApp && f.isShowing()) return (RepTilePlaygroundApp) f;
      return null;
    });
    canvas = onEdt(() -> find(app, RuleCanvas.class).get(0));
    waitFor(() -> !" ".equals(find(app, StatusBar.class).get(0).getText()));
  }

  /**
   * Clicks the status bar when the window has lost the focus, as Xvfb has no window manager to
   * give it back after a dialog closes.
   */
  void focus() throws Exception {
    if (onEdt(() -> app.isFocused())) return;
    Point status = onEdt(() -> find(app, StatusBar.class).get(0).getLocationOnScreen());
    robot.mouseMove(status.x + 5, status.y + 5);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    idle();
  }

  void close() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) w.dispose();
      return null;
    });
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(c.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null) throw error.get();
    return result.get();
  }

  static <T> T waitFor(Callable<T> c) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      T t = onEdt(c);
      if (t != null && !Boolean.FALSE.equals(t)) return t;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting");
  }

  /** Lets the window system deliver the input, then waits for the events to be handled. */
  void idle() throws Exception {
    java.awt.Toolkit.getDefaultToolkit().sync();
    Thread.sleep(100);
    onEdt(() -> null);
    onEdt(() -> null);
  }

  static <T> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) found.add(type.cast(c));
      if (c instanceof Container) found.addAll(find((Container) c, type));
    }
    return found;
  }

  /** Waits for a showing modal dialog with the given title. */
  static JDialog dialog(String title) throws Exception {
    return waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
          return (JDialog) w;
      return null;
    });
  }

  /** Clicks the button with the given text. */
  static void click(Container root, String text) throws Exception {
    AbstractButton b = waitFor(() -> {
      for (AbstractButton x : find(root, AbstractButton.class))
        if (text.equals(x.getText())) return x;
      return null;
    });
    SwingUtilities.invokeLater(b::doClick);
    Thread.sleep(100);
  }

  /** Types the texts into the dialog's text fields in order, then clicks the button. */
  static void answer(String title, String button, String... texts) throws Exception {
    JDialog d = dialog(title);
    onEdt(() -> {
      List<JTextField> fields = find(d, JTextField.class);
      for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
      return null;
    });
    click(d, button);
  }

  /** Answers a JOptionPane input dialog by typing text, or by choosing text from its list. */
  static void input(String title, String text) throws Exception {
    JDialog d = dialog(title);
    onEdt(() -> {
      List<JComboBox> boxes = find(d, JComboBox.class);
      if (!boxes.isEmpty()) boxes.get(0).setSelectedItem(text);
      else find(d, JTextField.class).get(0).setText(text);
      return null;
    });
    click(d, "OK");
  }

  interface Step {
    void run() throws Exception;
  }

  private final List<Thread> answers = new ArrayList<Thread>();
  private final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();

  /**
   * Runs step on its own thread, for a dialog that the next key or click opens; that key or click
   * returns once step is done, and fails if step failed.
   */
  void meanwhile(Step step) {
    Thread t = new Thread(() -> {
      try {
        step.run();
      } catch (Throwable e) {
        failure.compareAndSet(null, e);
      }
    });
    answers.add(t);
    t.start();
  }

  /** Answers the file dialog with that title by choosing file. */
  static void choose(String title, java.io.File file) throws Exception {
    JDialog d = dialog(title);
    javax.swing.JFileChooser c = onEdt(() -> find(d, javax.swing.JFileChooser.class).get(0));
    SwingUtilities.invokeLater(() -> {
      c.setSelectedFile(file);
      c.approveSelection();
    });
    Thread.sleep(100);
  }

  /** A unit square prototile "sq" with the four quarter squares as its rules, and its polygon. */
  static final String SQUARE = "# Rep-tile playground v.0.1\n"
      + "P square 4\n0.0 0.0\n1.0 0.0\n1.0 1.0\n0.0 1.0\n"
      + "T sq 4 0\n0.0 0.0\n1.0 0.0\n1.0 1.0\n0.0 1.0\n"
      + "R sq sq\n0.5 0.0 0.0 0.5 0.0 0.0\n255 0 0 255\n"
      + "R sq sq\n0.5 0.0 0.0 0.5 0.5 0.0\n0 255 0 255\n"
      + "R sq sq\n0.5 0.0 0.0 0.5 0.0 0.5\n0 0 255 255\n"
      + "R sq sq\n0.5 0.0 0.0 0.5 0.5 0.5\n255 255 0 255\n";

  /** Writes text to a new file and loads it with File > Load. */
  void load(String text) throws Exception {
    java.io.File f = java.io.File.createTempFile("state", ".txt");
    f.deleteOnExit();
    java.nio.file.Files.writeString(f.toPath(), text);
    menu("File", "Load");
    choose("Open", f);
    idle();
  }

  /** Returns the message of a showing option pane with that title and closes it. */
  static String message(String title) throws Exception {
    JDialog d = dialog(title);
    String text = onEdt(() -> String.valueOf(find(d, JOptionPane.class).get(0).getMessage()));
    click(d, "OK");
    return text;
  }

  /** Chooses a menu item by its path of texts, as a click would; dialogs it opens stay open. */
  void menu(String... path) throws Exception {
    JMenuItem item = onEdt(() -> {
      MenuElement e = app.getJMenuBar();
      for (String p : path) {
        MenuElement next = null;
        for (MenuElement sub : e.getSubElements()) {
          for (MenuElement s : sub instanceof JMenuItem ? new MenuElement[]{sub} : sub.getSubElements())
            if (s instanceof JMenuItem && p.equals(((JMenuItem) s).getText())) next = s;
        }
        e = next;
      }
      return (JMenuItem) e;
    });
    SwingUtilities.invokeLater(item::doClick);
    Thread.sleep(100);
    idle();
  }

  /** Presses and releases a key with modifier keys held down. */
  void key(int code, int... modifiers) throws Exception {
    focus();
    for (int m : modifiers) robot.keyPress(m);
    robot.keyPress(code);
    robot.keyRelease(code);
    for (int m : modifiers) robot.keyRelease(m);
    settle();
  }

  /**
   * Waits for the answers given meanwhile, then for the events to be handled; rethrows the first
   * failure of an answer.
   */
  void settle() throws Exception {
    for (Thread t : answers) {
      t.join(30000);
      if (t.isAlive()) failure.compareAndSet(null, new AssertionError("an answer is still waiting"));
    }
    answers.clear();
    idle();
    Throwable e = failure.getAndSet(null);
    if (e instanceof Exception) throw (Exception) e;
    if (e != null) throw (Error) e;
  }

  /** The screen point of canvas pixel (x, y). */
  Point screen(int x, int y) throws Exception {
    Point p = onEdt(() -> canvas.getLocationOnScreen());
    return new Point(p.x + x, p.y + y);
  }

  /** The canvas pixel of world point (x, y). */
  Point pixel(double x, double y) throws Exception {
    return onEdt(() -> canvas.convertPoint2DToPixel(new java.awt.geom.Point2D.Double(x, y)));
  }

  void move(Point pixel) throws Exception {
    focus();
    Point s = screen(pixel.x, pixel.y);
    robot.mouseMove(s.x, s.y);
    idle();
  }

  /** Clicks canvas pixel p with the mouse button mask, holding the modifier keys. */
  void clickAt(Point p, int button, int... modifiers) throws Exception {
    move(p);
    for (int m : modifiers) robot.keyPress(m);
    robot.mousePress(button);
    robot.mouseRelease(button);
    for (int m : modifiers) robot.keyRelease(m);
    settle();
  }

  /** Drags with the left button from canvas pixel a to b, holding the modifier keys. */
  void drag(Point a, Point b, int... modifiers) throws Exception {
    move(a);
    for (int m : modifiers) robot.keyPress(m);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 10; i++) {
      Point s = screen(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10);
      robot.mouseMove(s.x, s.y);
    }
    idle();
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    for (int m : modifiers) robot.keyRelease(m);
    idle();
  }

  String status() throws Exception {
    return onEdt(() -> find(app, StatusBar.class).get(0).getText());
  }

  static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
  static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK;
  static final int CTRL = KeyEvent.VK_CONTROL;
  static final int SHIFT = KeyEvent.VK_SHIFT;
}
