/*
 * Names five snap choices as plain constants with no behavior attached.
 */
package base;

enum SnapOption {

  GRID, OFF, VERTICES, TRIANGLE, TEMPLATES;
}
