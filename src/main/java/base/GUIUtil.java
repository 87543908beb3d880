/*
 * Pins a component to a fixed width and height by setting its minimum, maximum, preferred and
 * current size.
 */
package base;

import java.awt.Component;
import java.awt.Dimension;

//cross-class need for fixing element size
class GUIUtil
{
	public static void fixComponentSize(Component c, int w, int h){
		c.setMinimumSize(new Dimension(w, h));
		c.setMaximumSize(new Dimension(w, h));
		c.setPreferredSize(new Dimension(w, h));
		c.setSize(new Dimension(w, h));
	}
}
