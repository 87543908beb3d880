package base;

import javax.swing.JLabel;

/**
 * The line of text under the canvas. It starts with a blank so that it already has the height of
 * a line when the frame is packed, before the canvas sets any text.
 */
class StatusBar extends JLabel {

  private static final long serialVersionUID = 1L;

  public StatusBar() {
    super(" ");
  }
}
