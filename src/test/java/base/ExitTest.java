/*
 * Checks that both Ctrl+Q and the window's close button end the program with System.exit(0) and
 * dispose the frame. A SecurityManager records the exit status and throws, which keeps the test
 * JVM alive.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.security.Permission;

import org.junit.jupiter.api.Test;

class ExitTest {

  /** Records System.exit instead of ending the test run. */
  static class ExitGuard extends SecurityManager {
    volatile Integer status;

    @Override
    public void checkPermission(Permission p) {
    }

    @Override
    public void checkExit(int s) {
      status = s;
      // Throwing stops System.exit from ending the test run; the exception goes to the thread that
      // called exit.
      throw new SecurityException("exit " + s);
    }
  }

  void assertEndsTheProgram(AppDriver d, AppDriver.Step close) throws Exception {
    ExitGuard guard = new ExitGuard();
    System.setSecurityManager(guard);
    try {
      close.run();
      AppDriver.waitFor(() -> guard.status != null);
      assertEquals(0, (int) guard.status);
      // The frame must already be disposed when exit is called, not only marked for closing.
      assertFalse(AppDriver.onEdt(() -> d.app.isDisplayable()));
    } finally {
      // The guard is removed and all windows disposed even when an assertion fails, so later tests
      // start clean.
      System.setSecurityManager(null);
      d.close();
    }
  }

  @Test
  void ctrlQEndsTheProgram() throws Exception {
    AppDriver d = new AppDriver("640x480");
    assertEndsTheProgram(d, () -> d.key(KeyEvent.VK_Q, AppDriver.CTRL));
  }

  @Test
  void closeButtonEndsTheProgram() throws Exception {
    AppDriver d = new AppDriver("640x480");
    assertEndsTheProgram(d, () -> java.awt.EventQueue.invokeLater(() ->
        d.app.dispatchEvent(new WindowEvent(d.app, WindowEvent.WINDOW_CLOSING))));
  }
}
