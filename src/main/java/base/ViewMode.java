/*
 * Names two view modes, editing and drawing, as plain constants.
 */
package base;

enum ViewMode {
  EDIT_MODE, DRAW_MODE;
}
