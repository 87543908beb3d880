package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransformTest extends RunningApp {

  @BeforeEach
  void start() throws Exception {
    d.load(AppDriver.SQUARE);
    d.menu("Edit", "Select Prototile");
    // the rule (0,0),(0.5,0),(0.5,0.5),(0,0.5); vertex 0 selected, the axis on vertex 2
    d.clickAt(d.pixel(0.1, 0.1), AppDriver.RIGHT);
  }

  void assertVertex(int i, double x, double y) throws Exception {
    Point2D p = AppDriver.onEdt(() -> d.canvas.getPoint(i));
    assertEquals(x, p.getX(), 1e-6, "x of vertex " + i);
    assertEquals(y, p.getY(), 1e-6, "y of vertex " + i);
  }

  @Test
  void dragWithTranslateRotateAndScale() throws Exception {
    d.key(KeyEvent.VK_T);
    // Shift floors the move to steps of 0.1
    d.drag(d.pixel(0.25, 0.25), d.pixel(33 / 128.0, 13 / 128.0), AppDriver.SHIFT);
    assertVertex(0, 0.2, 0.1);
    d.drag(d.pixel(0.25, 0.25), d.pixel(1, 1));
    assertVertex(0, 1, 1);
    assertVertex(2, 1.5, 1.5);

    // a quarter turn about the selected vertex, measured from the axis vertex
    d.key(KeyEvent.VK_R);
    d.drag(d.pixel(1.5, 1.5), d.pixel(0.5, 1.5));
    assertVertex(0, 1, 1);
    assertVertex(1, 1, 1.5);

    // twice the axis vertex's distance from the selected vertex
    d.key(KeyEvent.VK_S);
    d.drag(d.pixel(0.5, 1.5), d.pixel(0, 2));
    assertVertex(0, 1, 1);
    assertVertex(1, 1, 2);
    assertVertex(2, 0, 2);
  }

  @Test
  void snappedScaleBelowOneStepCanBeScaledBack() throws Exception {
    d.key(KeyEvent.VK_S);
    // a tenth of the axis vertex's distance floors to no step of 0.25
    d.drag(d.pixel(0.5, 0.5), d.pixel(0.05, 0.05), AppDriver.SHIFT);
    d.drag(d.pixel(0.2, 0.2), d.pixel(0.5, 0.5));
    assertVertex(2, 0.5, 0.5);
  }

  @Test
  void pointKeysAndWheelMoveTheSelectedAndAxisPoints() throws Exception {
    d.key(KeyEvent.VK_PERIOD);
    assertEquals(1, (int) AppDriver.onEdt(() -> d.canvas.selectedPoint));
    d.key(KeyEvent.VK_COMMA);
    d.key(KeyEvent.VK_COMMA);
    assertEquals(3, (int) AppDriver.onEdt(() -> d.canvas.selectedPoint));
    d.key(KeyEvent.VK_PERIOD, AppDriver.SHIFT);
    assertEquals(0, (int) AppDriver.onEdt(() -> d.canvas.axisRotationPoint));
    // the axis point skips the selected point
    d.key(KeyEvent.VK_COMMA, AppDriver.SHIFT);
    assertEquals(2, (int) AppDriver.onEdt(() -> d.canvas.axisRotationPoint));
    d.move(d.pixel(0.1, 0.1));
    d.robot.mouseWheel(-1);
    d.idle();
    assertEquals(0, (int) AppDriver.onEdt(() -> d.canvas.axisRotationPoint));
    d.robot.mouseWheel(2);
    d.idle();
    assertEquals(1, (int) AppDriver.onEdt(() -> d.canvas.axisRotationPoint));
  }

  @Test
  void exactTransformsAndFlips() throws Exception {
    d.menu("Tools", "Translate Exact");
    AppDriver.input("Input", "3 4");
    d.idle();
    assertVertex(0, 3, 4);
    assertVertex(1, 3.5, 4);
    d.menu("Tools", "Rotate Exact");
    AppDriver.input("Input", "90");
    d.idle();
    assertVertex(1, 3, 4.5);
    d.menu("Tools", "Scale Exact");
    AppDriver.input("Input", "*(2,2)");
    d.idle();
    assertVertex(1, 3, 6);
    assertVertex(2, 1, 6);
    d.menu("Tools", "Flip Horizontal");
    assertVertex(2, 5, 6);
    d.menu("Tools", "Flip Vertical");
    assertVertex(2, 5, 2);
    assertVertex(0, 3, 4);

    // a point that does not read leaves the rule and says so
    d.menu("Tools", "Translate Exact");
    AppDriver.input("Input", "3 north");
    assertEquals(true, AppDriver.message("An error has occurred!").startsWith("Error reading user input"));
    assertVertex(0, 3, 4);
  }
}
