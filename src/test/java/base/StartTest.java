/*
 * Starts the program at a chosen resolution and checks the starting status text, the menu names in
 * order and the canvas size. It also checks that the canvas ends exactly where the status bar
 * begins. The second test passes null instead of a resolution and expects 640x480.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class StartTest {

  @Test
  void opensWithChosenCanvasMenusAndStatusBar() throws Exception {
    AppDriver d = new AppDriver("1024x768");
    try {
      assertEquals("EDIT_MODE | ", d.status());
      List<String> menus = AppDriver.onEdt(() -> {
        JMenuBar bar = d.app.getJMenuBar();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) names.add(bar.getMenu(i).getText());
        return names;
      });
      assertEquals(List.of("File", "Edit", "Tools", "Algorithms", "View", "Run"), menus);
      Rectangle canvas = AppDriver.onEdt(() -> d.canvas.getBounds());
      assertEquals(1024, canvas.width);
      assertEquals(768, canvas.height);
      // the whole canvas shows above the status bar
      int statusTop = AppDriver.onEdt(() -> AppDriver.find(d.app, StatusBar.class).get(0)
          .getLocationOnScreen().y);
      // screen(0, 768) is the canvas's bottom edge in screen pixels. It must equal the status
      // bar's top so that no part of the canvas is hidden.
      assertEquals(statusTop, d.screen(0, 768).y);
      // P turns on the polygon tool, and the status then shows the cursor's world point with four
      // decimals.
      d.key(KeyEvent.VK_P);
      d.move(d.pixel(1, 1));
      assertEquals("EDIT_MODE |  (1.0000,1.0000)", d.status());
    } finally {
      d.close();
    }
  }

  @Test
  void closingTheResolutionDialogKeepsTheFirst() throws Exception {
    // With null no resolution is chosen, and the canvas takes the first size, 640x480.
    AppDriver d = new AppDriver(null);
    try {
      assertEquals(640, (int) AppDriver.onEdt(() -> d.canvas.getWidth()));
      assertEquals(480, (int) AppDriver.onEdt(() -> d.canvas.getHeight()));
    } finally {
      d.close();
    }
  }
}
