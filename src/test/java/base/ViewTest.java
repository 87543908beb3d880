/*
 * Drives zoom, pan and reset from the keyboard on a 640x480 canvas that starts at 128 pixels per
 * unit. Scale and offset are read on the event thread.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class ViewTest {

  @Test
  void zoomPanAndResetViewport() throws Exception {
    AppDriver d = new AppDriver("640x480");
    try {
      // The = key zooms by 1.1. The centre stays at x = 2.5, which is 640/128/2.
      d.key(KeyEvent.VK_EQUALS);
      assertEquals(128 * 1.1, AppDriver.onEdt(() -> d.canvas.scaleX), 1e-9);
      // zooming keeps the centre of the view in place
      assertEquals(2.5, AppDriver.onEdt(() -> d.canvas.getScreenCenter().getX()), 1e-9);
      d.key(KeyEvent.VK_MINUS);
      assertEquals(128, AppDriver.onEdt(() -> d.canvas.scaleX), 1e-9);
      // Ctrl+= doubles scaleY from 128 to 256, and Ctrl+- halves it back.
      d.key(KeyEvent.VK_EQUALS, AppDriver.CTRL);
      assertEquals(256, AppDriver.onEdt(() -> d.canvas.scaleY), 1e-9);
      d.key(KeyEvent.VK_MINUS, AppDriver.CTRL);
      assertEquals(128, AppDriver.onEdt(() -> d.canvas.scaleY), 1e-9);

      // the view is 5 x 3.75 units: a step is a twentieth, Ctrl makes it half
      d.key(KeyEvent.VK_RIGHT);
      // Right moves offsetX by 5/20 = 0.25.
      assertEquals(0.25, AppDriver.onEdt(() -> d.canvas.offsetX), 1e-9);
      d.key(KeyEvent.VK_UP, AppDriver.CTRL);
      // With Ctrl the step is half the view: 3.75/2 = 1.875.
      assertEquals(1.875, AppDriver.onEdt(() -> d.canvas.offsetY), 1e-9);
      d.key(KeyEvent.VK_LEFT, AppDriver.CTRL);
      // 0.25 - 5/2 = -2.25.
      assertEquals(-2.25, AppDriver.onEdt(() -> d.canvas.offsetX), 1e-9);
      d.key(KeyEvent.VK_DOWN);
      // 1.875 - 3.75/20 = 1.6875.
      assertEquals(1.6875, AppDriver.onEdt(() -> d.canvas.offsetY), 1e-9);

      d.menu("View", "Reset Viewport");
      assertEquals(0, AppDriver.onEdt(() -> d.canvas.offsetX), 1e-9);
      assertEquals(0, AppDriver.onEdt(() -> d.canvas.offsetY), 1e-9);
      assertEquals(128, AppDriver.onEdt(() -> d.canvas.scaleX), 1e-9);
    } finally {
      d.close();
    }
  }
}
