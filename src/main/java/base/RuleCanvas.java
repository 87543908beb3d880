/*
 * Provides a Swing panel for drawing polygons, turning them into prototiles and placing
 * transformed copies of prototiles (rules) inside the current prototile; in draw mode it paints
 * the tiles that the rule container produces. Mouse, wheel and menu handlers all change one shared
 * selection state. That state is selectedRulesGroup, whose element 0 is the main rule, plus
 * selectedPoint and axisRotationPoint. Dragging fills previewMatrix, which drawing applies on top
 * of the rule matrices until mouseReleased commits it. World coordinates have y pointing up;
 * scaleX/scaleY (pixels per unit) and offsetX/offsetY (world position of the bottom-left corner)
 * map them to pixels both in the convert methods and in update. State is saved and loaded as
 * line-based text with P, T, R and X records, and init must have run before anything touches the
 * collections.
 */
package base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.InputMismatchException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.graphics2d.svg.SVGGraphics2D;
import org.jfree.graphics2d.svg.SVGUtils;
import org.sourceforge.jlibeps.epsgraphics.EpsGraphics2D;

/**
 * The panel is its own mouse, motion and wheel listener; the constructor registers it for all
 * three.
 */
public class RuleCanvas extends JPanel
    implements MouseListener, MouseMotionListener, MouseWheelListener {

    protected static final long serialVersionUID = 1L;

    /**
     * World position of the last mouse press, converted from pixels in mousePressed.
     */
    protected Point2D clickPoint;

    /**
     * Chooses both how mouse input is handled and which branch of update paints: EDIT_MODE edits
     * rules, DRAW_MODE paints the generated tiles.
     */
    protected ViewMode currentMode;

    private ColoringMethod coloringMethod;

    protected EditTool currentTool = EditTool.TRANSLATE;

    protected Prototile currentPrototile;

    /**
     * Last point chosen by getClosestSnapPoint; update marks it with a green square while a drag
     * is in progress.
     */
    protected Point2D closestSnapPoint;

    protected boolean doAntialiasing;

    protected boolean drawTileBorders;

    /**
     * Maps a pixel to world coordinates through the visible rectangle from getScreen, flipping y
     * because pixel rows grow downward while world y grows upward. Example: 800 px wide at scale
     * 128 with offsetX 0 gives a screen width of 6.25, so pixel x 400 becomes 3.125; pixel y 0
     * becomes the top edge, offsetY plus the screen height.
     */
    public Point2D convertPixelToPoint2D(Point p) {
        int x = p.x, y = p.y;
        Rectangle2D screen = getScreen();
        Point2D p2 = new Point2D.Double(
                // pretend like it starts at the left
                screen.getX() + ((1.0 * x) / getWidth()) * screen.getWidth(),
                // top
                screen.getHeight() - ((1.0 * y) / getHeight())
                        * screen.getHeight()
                        + screen.getY());
        return p2;
    }

    /**
     * Inverse of convertPixelToPoint2D, truncated to whole pixels; the y term is subtracted from
     * getHeight() to undo the flip.
     */
    public Point convertPoint2DToPixel(Point2D p) {
        Rectangle2D screen = getScreen();
        return new Point(
                (int) (((p.getX() - screen.getX()) * getWidth()) / screen
                        .getWidth()),
                (int) (getHeight() - (((p.getY() - screen.getY()) * getHeight()) / screen
                        .getHeight())));
    }

    protected BasicStroke regularStroke;

    /**
     * Scale is pixels per world unit and the offsets are the world coordinates of the bottom-left
     * corner; getScreen, the zoom and pan methods and update all derive the view from these four
     * values.
     */
    protected double scaleX, scaleY, offsetX, offsetY;

    /**
     * Index of a rule within the current prototile; right-click selection sets it, and
     * cycleNextRule and cyclePreviousRule step it.
     */
    protected int selectedRule;

    /**
     * Vertex index within the main selected rule's tile. It is the pivot for exact rotate, scale
     * and flip, the start of exact and dragged translations, and the corner that gets the square
     * marker.
     */
    protected int selectedPoint;

    /**
     * Vertex number counted across all selected rules in turn (see getSelectedPointByNumber). It
     * is the reference vertex for drag rotate and scale, and the end of the dashed axis line.
     */
    protected int axisRotationPoint;

    /**
     * Element 0 is the main rule. Its vertices drive getPoint and selectedPoint, and it is drawn
     * last with the main outline colour.
     */
    protected Vector<Rule> selectedRulesGroup;

    /**
     * Filled by copySelectedRules with new Rule objects built from the selection; pasteCopiedRules
     * builds fresh Rule objects from these again for each paste.
     */
    protected Vector<Rule> copiedRulesGroup;

    protected Point2D dragPoint;

    /**
     * Moves OFF to DRAG_POSSIBLE on a left press in edit mode, to DRAGGING on the first drag while
     * rules are selected, and back to OFF on release after a drag.
     */
    protected DragState dragState;

    /**
     * Kept at 1 or more by setInflationFactor; above 1, addRule shrinks a new rule by its inverse.
     */
    protected double inflationFactor;

    protected float lineThickness;

    protected BasicStroke doubleThickStroke;

    protected double snapLength, snapAngle;

    protected SnapOption snap = SnapOption.OFF;

    /**
     * Built by setSnap when TEMPLATES is chosen; getClosestSnapPoint reads it only in that mode.
     */
    protected Templates snapTemplates = null;

    /**
     * World units per screen pixel, recomputed at the start of every update. Stroke widths and
     * marker sizes are multiplied by it so they keep the same on-screen size at any zoom.
     */
    protected float pixelThickness;

    /**
     * The polygon being built with the POLYGON_CREATOR tool; the rhomb and triangle dialogs also
     * replace it, and finalizing resets it.
     */
    protected Polygon polygonDesign;

    /**
     * World position of the pointer from the last mouse move, snapped when the polygon creator is
     * active. The polygon creator inserts points here and draws its crosshair here.
     */
    protected Point2D movePoint;

    /**
     * Polygon library by name. The TreeMap keeps names sorted for the selection dialog and for
     * saving.
     */
    protected TreeMap<String, Polygon> polygons;

    protected RuleContainer rules;

    /**
     * Transform computed while dragging. drawRule and getPreviewPoint apply it after a rule's own
     * matrix, and applyPreviewMatrix commits it into the selected rules.
     */
    protected AffineTransform previewMatrix;

    protected boolean pruneOverlap;

    protected boolean showInformationString;

    /**
     * One stack shared by every Graphics object drawn through pushStroke and popStroke, so each
     * push must be popped on the same Graphics before another is used.
     */
    protected Stack<BasicStroke> strokeStack;

    /**
     * Texture images keyed by prototile name; textureMapMeta holds the file path for each and is
     * saved as X records, so the two maps are added to and removed from together.
     */
    protected TreeMap<String, BufferedImage> textureMap;

    protected TreeMap<String, String> textureMapMeta;

    /**
     * Values shown in the status text for the rotate and scale tools, written by
     * computePreviewMatrix.
     */
    protected double infoCurrentRotation;

    protected double infoCurrentScale;

    private RepTilePlaygroundApp frame;

    private Color MAIN_SELECTED_RULE_BORDER_COLOR = Color.red;

    private Color GROUP_SELECTED_RULE_BORDER_COLOR = Color.red.darker();

    private Color ROTATION_AXIS_LINE_COLOR = Color.blue;

    private Color UNSELECTED_RULE_BORDER_COLOR = Color.black;

    /**
     * Fully transparent white, used when no rule or tile colour is chosen.
     */
    private Color DEFAULT_RULE_BACKGROUND_COLOR = new Color(1.0f, 1.0f, 1.0f,
            0.0f);

    public RuleCanvas(RepTilePlaygroundApp parentFrame) {
        frame = parentFrame;

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);

        init();
    }

    /**
     * Asks for a name, then for a polygon from the library, and registers a prototile built from
     * that polygon's path under the name.
     */
    public void addPrototile() {

        if (polygons.isEmpty()) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            "No polygons have been defined in the Polygon Library!\nTo create a prototile, first define at least one polygon using the draw polygon tool.",
                            "Error creating new prototile.",
                            JOptionPane.WARNING_MESSAGE);
            return;
        }

        String name = null;

        // ask for the name of the prototile
        name = JOptionPane.showInputDialog(this,
                "Enter a name for the prototile:");

        // A cancelled dialog or a name rejected by Util.isDefined ends the method without change.
        if (!Util.isDefined(name))
            return;

        // remove all spaces
        name = name.replaceAll("\\s", "_");

        // select the polygon to use for the prototile
        Path2D poly = polygonCreator();
        // Null comes back when the library is empty or the choice dialog is cancelled.
        if (poly == null)
            return;

        Prototile newTile = new Prototile(poly, name,
                DEFAULT_RULE_BACKGROUND_COLOR);
        rules.addPrototile(name, newTile);
        // first tile added
        if (!isPrototileSelected()) {
            currentPrototile = newTile;
            resetViewport();
        }
        repaint();
    }

    // convenience method
    public void addRule(Rule r) {

        if (isPrototileSelected() && currentMode == ViewMode.EDIT_MODE)
            rules.addRule(currentPrototile, r);
    }

    /**
     * Builds a rule that maps the current prototile to a chosen prototile and makes it the sole,
     * main selection.
     */
    public void addRule(boolean doColorPick) {

        if (currentMode != ViewMode.EDIT_MODE)
            return;
        Color subColor = null;

        if (doColorPick) {
            subColor = JColorChooser.showDialog(this, "Choose a color",
                    Color.red);
        }
        // The colour chooser returns null on cancel, so the transparent default is used then and
        // when no pick is asked for.
        if (subColor == null) {
            subColor = DEFAULT_RULE_BACKGROUND_COLOR;
        }

        if (isPrototileSelected()) {
            String mapTo = getPrototileSelection();
            if (Util.isDefined(mapTo)) {
                Rule currentRule = null;

                // The matrix is translate(p)·scale(1/f)·translate(-p) about the target tile's
                // first vertex p. Example: f 2 and p (1,1) send (3,1) to (2,0), then (1,0), then
                // (2,1).
                if (inflationFactor > 1.0) {
                    Prototile mapToTile = rules.getPrototile(mapTo);
                    Point2D pnt = mapToTile.getPoint(0);
                    // find the point of the map to tile and scale it about that
                    // point
                    AffineTransform at = AffineTransform.getTranslateInstance(
                            -pnt.getX(), -pnt.getY());
                    at.preConcatenate(AffineTransform.getScaleInstance(
                            1.0 / inflationFactor, 1.0 / inflationFactor));
                    at.preConcatenate(AffineTransform.getTranslateInstance(
                            pnt.getX(), pnt.getY()));
                    currentRule = new Rule(mapToTile, at, subColor);
                    selectedRulesGroup.clear();
                    selectedRulesGroup.add(currentRule);
                } else {
                    currentRule = new Rule(rules.getPrototile(mapTo),
                            new AffineTransform(), subColor);
                    selectedRulesGroup.clear();
                    selectedRulesGroup.add(currentRule);
                }
                addRule(currentRule);
                repaint();
            }
        }
    }

    /**
     * preConcatenate puts the matrix after each rule's own transform, so the change acts in the
     * current prototile's coordinates rather than in the tile's own.
     */
    private void applyExactMatrix(AffineTransform matrix) {

        if (isRuleSelected()) {
            for (int i = 0; i < selectedRulesGroup.size(); i++)
                selectedRulesGroup.get(i).preConcatenate(matrix);
        }
    }

    /**
     * The angle is entered in degrees and converted to radians. getInputDouble returns 0 on cancel
     * or bad input, which rotates by nothing.
     */
    public void applyExactRotate() {

        if (isRuleSelected()) {
            double angle = getInputDouble("Enter angle (degrees):");
            angle *= (Math.PI / 180.0);
            applyExactRotate(angle);
            repaint();
        }
    }

    /**
     * Rotates every selected rule about the main rule's selected vertex: translate that vertex to
     * the origin, rotate, then translate back.
     */
    private void applyExactRotate(double angle) {

        if (isRuleSelected()) {
            Point2D start = getSelectedPoint();
            if (start != null) {
                AffineTransform at = AffineTransform.getTranslateInstance(
                        -start.getX(), -start.getY());
                at.preConcatenate(AffineTransform.getRotateInstance(angle));
                at.preConcatenate(AffineTransform.getTranslateInstance(
                        start.getX(), start.getY()));
                applyExactMatrix(at);
            }
        }
    }

    /**
     * A factor of 0, which includes a cancelled or unparsable dialog, leaves the rules unchanged.
     */
    public void applyExactScale() {

        if (isRuleSelected()) {
            double factor = getInputDouble("Enter scaling factor:");

            if (factor != 0) { // prevents collapse (acutally the matrix will
                // not be invertible)
                applyExactScale(factor, factor);
            }
            repaint();
        }
    }

    /**
     * Scales every selected rule about the main rule's selected vertex; a negative factor on one
     * axis mirrors, as the flip methods use.
     */
    private void applyExactScale(double factorX, double factorY) {

        if (isRuleSelected()) {
            Point2D start = getSelectedPoint();
            if (start != null) {
                AffineTransform at = AffineTransform.getTranslateInstance(
                        -start.getX(), -start.getY());
                at.preConcatenate(AffineTransform.getScaleInstance(factorX,
                        factorY));
                at.preConcatenate(AffineTransform.getTranslateInstance(
                        start.getX(), start.getY()));
                applyExactMatrix(at);
            }
        }
    }

    /**
     * Asks for a target point and moves the whole selection so the main rule's selected vertex
     * lands on it.
     */
    public void applyExactTranslate() {

        if (isRuleSelected()) {
            Point2D dest = getInputPoint();
            if (dest != null) {
                applyExactTranslate(dest);
                repaint();
            }
        }
    }

    /**
     * One translation vector, from the selected vertex to dest, is applied to every selected rule,
     * so the group keeps its shape.
     */
    private void applyExactTranslate(Point2D dest) {

        if (isRuleSelected()) {
            Point2D start = getSelectedPoint();
            if (start != null) {
                Point2D tv = GeomUtil.getVector(start, dest);
                applyExactMatrix(AffineTransform.getTranslateInstance(
                        tv.getX(), tv.getY()));
            }
        }
    }

    /**
     * Mirrors in world x about the selected vertex; applyVerticalFlip does the same in y.
     */
    public void applyHorizontalFlip() {

        if (isRuleSelected()) {
            applyExactScale(-1, 1);
            repaint();
        }
    }

    public void applyVerticalFlip() {

        if (isRuleSelected()) {
            applyExactScale(1, -1);
            repaint();
        }
    }

    /**
     * Commits the drag by applying previewMatrix to every selected rule, after which the rules
     * draw where the preview showed them.
     */
    private void applyPreviewMatrix() {

        if (isRuleSelected()) {
            for (int i = 0; i < selectedRulesGroup.size(); i++) {
                Transformable t = selectedRulesGroup.get(i);
                t.preConcatenate(previewMatrix);
            }
        }
    }

    /**
     * Builds previewMatrix from the drag's current end point for the active tool. With round set
     * (shift held), the angle, ratio or vector is floored to the matching Preferences step.
     */
    private void computePreviewMatrix(Point2D start, Point2D end,
            boolean round) {
        Point2D a, b, c, sp;

        if (isRuleSelected()) {
            switch (currentTool) {
            // The angle is what GeomUtil.getAngle gives for the axis vertex, the selected vertex
            // and the pointer, and the matrix pivots around the selected vertex b.
            case ROTATE:
                a = getSelectedPointByNumber(axisRotationPoint);
                b = getSelectedPoint(); // maintain relative point to be
                // rotated...
                c = end; // rotate this point about axis point...
                double angle = GeomUtil.getAngle(a, b, c);
                double displayangle = angle;
                displayangle = GeomUtil.radToDeg(displayangle);
                // Flooring, not rounding: with a step of 15, 37.2 degrees becomes 30 and -37.2
                // becomes -45.
                if (round) {
                    displayangle = Math.floor(displayangle
                            / Preferences.SNAP_ANGULAR)
                            * Preferences.SNAP_ANGULAR;
                    angle = GeomUtil.degToRad(displayangle);
                }
                infoCurrentRotation = displayangle;
                previewMatrix = new AffineTransform();
                previewMatrix.preConcatenate(AffineTransform
                        .getTranslateInstance(-b.getX(), -b.getY()));
                previewMatrix.preConcatenate(AffineTransform
                        .getRotateInstance(angle));
                previewMatrix.preConcatenate(AffineTransform
                        .getTranslateInstance(b.getX(), b.getY()));
                break;
            // Ratio is the pointer's distance from the selected vertex over the axis vertex's
            // distance from it. Example: axis 2 units away and pointer 3 units away give 1.5. The
            // scale pivots on the selected vertex.
            case SCALE:
                a = getSelectedPointByNumber(axisRotationPoint);
                b = getSelectedPoint();
                c = end;

                sp = getSelectedPoint();
                double ratio = GeomUtil.getEuclideanDist(b, c)
                        / GeomUtil.getEuclideanDist(a, b);
                if (round) {
                    ratio = Math.floor(ratio / Preferences.SNAP_SCALE_FACTOR)
                            * Preferences.SNAP_SCALE_FACTOR;
                }
                // A floored ratio of 0 is replaced by a tiny positive one so the matrix stays
                // invertible.
                if (ratio == 0) {
                    ratio = 1e-08;
                }
                infoCurrentScale = ratio;
                previewMatrix = new AffineTransform();
                previewMatrix.preConcatenate(AffineTransform
                        .getTranslateInstance(-sp.getX(), -sp.getY()));
                previewMatrix.preConcatenate(AffineTransform.getScaleInstance(
                        ratio, ratio));
                previewMatrix.preConcatenate(AffineTransform
                        .getTranslateInstance(sp.getX(), sp.getY()));
                break;
            // The start argument is replaced by the selected vertex, so the vertex follows the
            // snapped pointer rather than keeping its offset from the press point.
            case TRANSLATE:
                start = getSelectedPoint();
                Point2D vec = GeomUtil.getVector(start, end);
                if (round) {
                    vec = new Point2D.Double(Math.floor(vec.getX()
                            / Preferences.SNAP_TRANSLATE)
                            * Preferences.SNAP_TRANSLATE, Math.floor(vec.getY()
                            / Preferences.SNAP_TRANSLATE)
                            * Preferences.SNAP_TRANSLATE
                    );
                }
                previewMatrix = new AffineTransform();
                previewMatrix.translate(vec.getX(), vec.getY());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Removes a chosen prototile together with any texture stored under its name, and clears the
     * current prototile only when that is the one deleted; the rule selection is always dropped.
     */
    public void deletePrototile() {

        if (currentMode == ViewMode.EDIT_MODE) {
            String del = getPrototileSelection();

            if (Util.isDefined(del)) {
                // remove current prototile, if it is selected...
                if (isPrototileSelected()
                        && rules.getPrototile(del).equals(currentPrototile))
                    currentPrototile = null;

                // unselect
                unselectRules();
                // delete the prototile
                rules.deletePrototile(del);

                // remove the texcture, if it exists
                if (this.hasTextureForPrototile(del)) {
                    textureMapMeta.remove(del);
                    textureMap.remove(del);
                }

                repaint();
            }
        }
    }

    /**
     * Removes every selected rule from the current prototile, then empties the selection.
     */
    public void deleteRule() {

        if (isRuleSelected()) {
            for (int i = 0; i < selectedRulesGroup.size(); i++)
                rules.removeRule(currentPrototile, selectedRulesGroup.get(i));
            selectedRulesGroup.clear();
            repaint();
        }
    }

    /**
     * Draws the secondary rules first and the main rule last so the main outline and its markers
     * sit on top.
     */
    private void drawCurrentRuleGroup(Graphics2D g) {

        if (!selectedRulesGroup.isEmpty()) {
            for (int i = 1; i < selectedRulesGroup.size(); i++)
                drawRule(g, selectedRulesGroup.get(i), false, true,
                        isDragging());
            drawRule(g, selectedRulesGroup.get(0), true, true, isDragging());
        }
    }

    private void drawRule(Graphics2D g, Rule r) {
        drawRule(g, r, false, false, false);
    }

    /**
     * Draws one rule: a motif shape if the rule has one, otherwise its polygon. The selection
     * state picks the outline colour and stroke, and the main rule also gets the axis line and
     * vertex marker.
     */
    public void drawRule(Graphics2D g, Rule r, boolean isMain,
            boolean selected, boolean dragging) {
        Path2D shape = null;
        if (r.hasMotif()) {
            shape = r.getTransformedMotif();
        } else {
            shape = r.getTransformedPolygon();
        }
        // Uses the preview position while dragging so the marker moves with the shape.
        Point2D sp = getDynamicPoint(selectedPoint);

        // Rule matrices change only on release, so a selected shape has previewMatrix applied here
        // to show the drag live.
        if (isDragging() && selected) {
            shape.transform(previewMatrix);
        }

        // draw color
        Color c = r.getColor();
        // The alpha is forced to 127, so even the transparent default colour fills as
        // half-transparent white.
        g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 127));
        g.fill(shape);

        // draw outline
        if (selected) {
            if (isMain) {
                // outlines current polygon
                g.setColor(this.MAIN_SELECTED_RULE_BORDER_COLOR);
            } else {
                g.setColor(this.GROUP_SELECTED_RULE_BORDER_COLOR);
            }

            drawMarkings(g, g.getColor(), shape);

            pushStroke(g, doubleThickStroke);
            g.draw(shape);
            popStroke(g);

            if (isMain) {
                // Dash and gap lengths are scaled by pixelThickness to stay 10 and 5 pixels long
                // at any zoom.
                BasicStroke axisRotationStroke = new BasicStroke(
                        7 * pixelThickness, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL, 5.0f, new float[] {
                                pixelThickness * 10.0f,
                                pixelThickness * 5.0f,
                        }, 0.0f);

                Point2D rp = getSelectedPointByNumber(axisRotationPoint);

                // draws axis rotation and point line
                pushStroke(g, axisRotationStroke);
                g.setColor(ROTATION_AXIS_LINE_COLOR);
                g.draw(new Line2D.Double(sp.getX(), sp.getY(), rp.getX(), rp
                        .getY()));
                popStroke(g);

                drawRectangle(g, sp, 10, 10, doubleThickStroke,
                        MAIN_SELECTED_RULE_BORDER_COLOR,
                        UNSELECTED_RULE_BORDER_COLOR);
            }
        } else {
            g.setColor(UNSELECTED_RULE_BORDER_COLOR);
            pushStroke(g, regularStroke);
            g.draw(shape);
            popStroke(g);
        }
    }

    /**
     * Marks orientation on a shape: a chevron at the midpoint of the first edge and a filled wedge
     * at vertex 0 between the first and last edges. The shape needs at least two points.
     */
    public void drawMarkings(Graphics2D g, Color col, Path2D shape) {

        int vectorMarkingLength = 10;
        int cornerMarkingLength = 15;

        Vector<Point2D> points = GeomUtil.Path2DToVector(shape);

        // we want to draw tiny arbitrary size pixels so that they look the same
        // size regardless of zoom
        // mark 0 -> 1
        Point2D origin = points.get(0);
        Point2D lineOneEnd = points.get(1);
        Point2D lineTwoEnd = points.get(points.size() - 1);

        Point2D mp = GeomUtil.getMidpoint(origin, lineOneEnd);
        Point2D normal = GeomUtil.getNormal(origin, lineOneEnd);
        normal = GeomUtil.normalize(normal, vectorMarkingLength
                * pixelThickness);

        // rotate by 45 degrees
        Point2D tip1Arrow = GeomUtil
                .rotateAbout(normal, new Point2D.Double(), Math.PI / 4.0);
        // The two arms are the edge normal turned by 45 and by 135 degrees, so they are 90 degrees
        // apart and their bisector is parallel to the first edge.
        Point2D tip2Arrow = GeomUtil.rotateAbout(normal, new Point2D.Double(),
                (3 * (Math.PI / 2.0)) / 2.0);

        Point2D tip1 = new Point2D.Double(mp.getX() + tip1Arrow.getX(),
                mp.getY() + tip1Arrow.getY());
        Point2D tip2 = new Point2D.Double(mp.getX() + tip2Arrow.getX(),
                mp.getY() + tip2Arrow.getY());

        g.setColor(col);
        pushStroke(g, doubleThickStroke);
        // draws a little \/ (vector marking)
        g.draw(new Line2D.Double(mp.getX(), mp.getY(), tip1.getX(), tip1.getY()));
        g.draw(new Line2D.Double(mp.getX(), mp.getY(), tip2.getX(), tip2.getY()));
        popStroke(g);

        // corner marking at the first vertex
        Point2D cornerMarkOneVec = GeomUtil.normalize(GeomUtil.getVector(
                origin, lineOneEnd),
                pixelThickness * cornerMarkingLength);
        Point2D cornerMarkTwoVec = GeomUtil.normalize(GeomUtil.getVector(
                origin, lineTwoEnd),
                pixelThickness * cornerMarkingLength);

        Path2D cornerMark = new Path2D.Double();

        cornerMark.moveTo(origin.getX() + cornerMarkOneVec.getX(),
                origin.getY() + cornerMarkOneVec.getY());
        cornerMark.lineTo(origin.getX(), origin.getY());
        cornerMark.lineTo(origin.getX() + cornerMarkTwoVec.getX(),
                origin.getY() + cornerMarkTwoVec.getY());
        cornerMark.closePath();

        g.setColor(col);
        g.fill(cornerMark);

    }

    /**
     * matches needs the whole path to be non-whitespace followed by the lower-case extension.
     * "out.svg" goes to SVG, but "my out.svg" or "out.SVG" falls through to PNG.
     */
    public void exportImage(String path) {

        if (path.matches("\\S*?\\.svg")) { // file should end in *.svg
            exportSVG(path);
        } else if (path.matches("\\S*?\\.png")) { // file should end in *.png
            exportPNG(path);
        } else if (path.matches("\\S*?\\.eps")) { // file should end in *.eps
            exportEPS(path);
        } else {
            exportPNG(path);
            System.err
                    .println("Exporting image as png, since no extension specified.");
        }
    }

    /**
     * update(Graphics) renders double-buffered onto an opaque RGB image the size of the panel,
     * then ImageIO writes it.
     */
    public void exportPNG(String fileName) {
        try {
            File destFile = new File(fileName);
            BufferedImage image = new BufferedImage(getWidth(), getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            update(image.createGraphics());
            ImageIO.write(image, "PNG", destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * update(g, false) draws straight onto the EPS graphics with no offscreen bitmap, so tiles
     * stay vector shapes.
     */
    public void exportEPS(String fileName) {
        try {
            File destFile = new File(fileName);
            FileOutputStream finalImage = new FileOutputStream(destFile);
            EpsGraphics2D g = new EpsGraphics2D(fileName, finalImage, 0, 0,
                    getWidth(), getHeight());
            update(g, false);
            g.flush();
            g.close();
            finalImage.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void exportSVG(String fileName) {
        try {
            SVGGraphics2D g = new SVGGraphics2D(getWidth(), getHeight());
            // As for EPS, the tiles are drawn straight onto the SVG graphics as vectors.
            update(g, false);
            SVGUtils.writeToSVG(new File(fileName), g.getSVGElement());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the point the pointer should snap to for the given option and records it in
     * closestSnapPoint. The threshold is a twenty-fifth of the visible width, for example 0.25
     * units at 800 pixels and scale 128, and only VERTICES uses it.
     */
    public Point2D getClosestSnapPoint(Graphics2D g, SnapOption option,
            Point2D pnt) {

        Rectangle2D screen = getScreen();
        double threshold = screen.getWidth() / 25;

        final double SIN_60 = 0.866025404;

        switch (option) {
        case OFF:
            break;
        // Always snaps to the nearest corner of the unit cell holding the point. Example: (2.3,
        // -0.6) gives corners x 2 and 3, y -1 and 0, and (2, -1) is nearest at 0.5.
        case GRID:
            double gridSize = 1.0;

            // find the four points in a unit grid
            double x1 = (Math.floor(pnt.getX() / gridSize)) * gridSize;
            double x2 = x1 + gridSize;
            double y1 = (Math.floor(pnt.getY() / gridSize)) * gridSize;
            double y2 = y1 + gridSize;

            Point2D[] corners = new Point2D[4];
            corners[0] = new Point2D.Double(x1, y1);
            corners[1] = new Point2D.Double(x2, y1);
            corners[2] = new Point2D.Double(x1, y2);
            corners[3] = new Point2D.Double(x2, y2);

            int numPoints = 4;

            // find closest grid point
            double minDist = GeomUtil.getEuclideanDist(corners[0], pnt);
            Point2D closestCorner = corners[0];

            for (int i = 1; i < numPoints; i++) {
                double cdist = GeomUtil.getEuclideanDist(corners[i], pnt);
                if (cdist < minDist) {
                    minDist = cdist;
                    closestCorner = corners[i];
                }
            }

            closestSnapPoint = closestCorner;
            return closestCorner;

        // Candidates are the vertices and centroids of the prototile's rules, the prototile's own
        // vertices and its centroid. The main selected rule is skipped outside the polygon creator
        // so a dragged rule does not snap to itself.
        case VERTICES:

            minDist = 0;
            Point2D closestPoint = null;

            if (isPrototileSelected()) {

                for (int i = 0; i < rules
                        .getNumberOfRules(currentPrototile); i++) {
                    Rule nr = rules.getRule(currentPrototile, i);
                    if (isMainSelectedRule(nr)
                            && currentTool != EditTool.POLYGON_CREATOR)
                        continue;

                    Iterator<Point2D> snapVerts = nr.getVerticesAndCentroid();
                    while (snapVerts.hasNext()) {
                        Point2D ns = snapVerts.next();
                        if (closestPoint == null
                                || minDist > GeomUtil.getEuclideanDist(ns, pnt)) {
                            closestPoint = ns;
                            minDist = GeomUtil.getEuclideanDist(ns, pnt);
                        }
                    }
                }

                for (int i = 0; i < currentPrototile.getNumberOfPoints(); i++) {
                    Point2D ns = currentPrototile.getPoint(i);
                    if (closestPoint == null
                            || minDist > GeomUtil.getEuclideanDist(ns, pnt)) {
                        closestPoint = ns;
                        minDist = GeomUtil.getEuclideanDist(ns, pnt);
                    }
                }

                Point2D centroid = currentPrototile.getTransformedCentroid();
                if (closestPoint == null
                        || minDist > GeomUtil.getEuclideanDist(centroid, pnt)) {
                    closestPoint = centroid;
                    minDist = GeomUtil.getEuclideanDist(centroid, pnt);
                }
            }

            // With no prototile or no candidate within the threshold, the pointer is returned
            // unsnapped.
            if (minDist > threshold || closestPoint == null) {
                closestSnapPoint = pnt;
                return pnt;
            } else {
                closestSnapPoint = closestPoint;
                return closestPoint;
            }

        // Rows are 2·sin 60 ≈ 1.732 apart, with one extra candidate halfway across and halfway up.
        // Example: (0.4, 0.9) picks (0.5, 0.866) at about 0.11 over the four cell corners.
        case TRIANGLE:
            gridSize = 1.0;

            // horizontal triangular grid alignment
            x1 = (Math.floor(pnt.getX() / gridSize)) * gridSize;
            x2 = x1 + gridSize;
            y1 = (Math.floor(pnt.getY() / (2 * SIN_60 * gridSize)))
                    * 2
                    * SIN_60 * gridSize;
            y2 = y1 + 2 * SIN_60 * gridSize;
            numPoints = 5;

            corners = new Point2D[numPoints];
            corners[0] = new Point2D.Double(x1, y1);
            corners[1] = new Point2D.Double(x2, y1);
            corners[2] = new Point2D.Double(x1, y2);
            corners[3] = new Point2D.Double(x2, y2);
            corners[4] = new Point2D.Double(x1 + .5, y1 + SIN_60 * gridSize);

            // find closest grid point
            minDist = GeomUtil.getEuclideanDist(corners[0], pnt);
            closestCorner = corners[0];

            for (int i = 1; i < numPoints; i++) {
                double cdist = GeomUtil.getEuclideanDist(corners[i], pnt);
                if (cdist < minDist) {
                    minDist = cdist;
                    closestCorner = corners[i];
                }
            }

            closestSnapPoint = closestCorner;
            return closestCorner;

        // Only the polygon creator with a started design snaps here: the nearest template angle
        // and length replace the pointer's, measured from the last segment or from the horizontal
        // for the first point. These returns leave closestSnapPoint unchanged.
        case TEMPLATES:
            if (currentTool == EditTool.POLYGON_CREATOR
                    && polygonDesign.size() > 0) {
                if (polygonDesign.size() > 1) {
                    double angle = polygonDesign.getAngleFromLastSegment(pnt);
                    double length = polygonDesign.getLengthFromLastSegment(pnt);

                    double sa = snapTemplates.getNearestAngle(angle);
                    double sl = snapTemplates.getNearestLength(length);
                    pnt = polygonDesign.getPointFromLastSegment(pnt, sl, sa);

                    return pnt;
                } else {
                    double angle = polygonDesign.getAngleFromLastSegment(pnt);
                    double length = polygonDesign.getLengthFromLastSegment(pnt);

                    double sa = snapTemplates.getNearestAngle(angle);
                    double sl = snapTemplates.getNearestLength(length);
                    pnt = polygonDesign.getPointFromHorizonal(pnt, sl, sa);
                    return pnt;
                }
            }
            break;
        default:
            return null;
        }

        // OFF, and TEMPLATES without a design, end here with the point unchanged.
        closestSnapPoint = pnt;
        return pnt;
    }

    private void drawSquare(Graphics2D g, Point2D center, int w, Color c) {
        drawRectangle(g, center, w, w, regularStroke, c);
    }

    private void drawRectangle(Graphics2D g, Point2D center, int w, int h,
            Color c) {
        drawRectangle(g, center, w, h, regularStroke, c);
    }

    private void drawRectangle(Graphics2D g, Point2D center, int w, int h,
            BasicStroke stroke, Color c) {
        drawRectangle(g, center, w, h, regularStroke, null, c);
    }

    /**
     * Width and height are in pixels, converted through pixelThickness; the fill is skipped when
     * fill is null.
     */
    private void drawRectangle(Graphics2D g, Point2D center, int w, int h,
            BasicStroke stroke, Color fill, Color border) {
        double width = w * pixelThickness;
        double height = h * pixelThickness;
        Rectangle2D rect = new Rectangle2D.Double(center.getX() - width / 2.0,
                center.getY() - height / 2.0, width, height);

        if (fill != null) {
            g.setColor(fill);
            g.fill(rect);
        }

        g.setColor(border);
        pushStroke(g, stroke);
        g.draw(rect);
        popStroke(g);
    }

    public Point2D getClosestSnapPoint(SnapOption option, Point2D pnt) {
        return getClosestSnapPoint(null, option, pnt);
    }

    public Prototile getCurrentPrototile() {
        return currentPrototile;
    }

    /**
     * Builds the status line that each double-buffered repaint sends to the frame: mode,
     * prototile, main rule and a value for the active tool.
     */
    public String getInformationString() {
        StringBuffer message = new StringBuffer();
        if (currentMode == ViewMode.EDIT_MODE) {
            message.append("EDIT_MODE | ");

            if (isPrototileSelected()) {
                message.append(currentPrototile.toString());
                if (isRuleSelected()) {
                    message.append(" | " + getMainSelectedRule().toString());

                    // add a bit of information about the rule
                    NumberFormat nf = NumberFormat.getInstance();
                    // Six fraction digits so small drag steps remain visible in the status text.
                    nf.setMinimumFractionDigits(6);

                    switch (currentTool) {
                    case ROTATE:
                        message.append(" | \u03D1=(" + nf.format(infoCurrentRotation) + ")");
                        break;
                    case SCALE:
                        message.append(" | scale=(" + nf.format(infoCurrentScale)
                                + ")");
                        break;
                    case TRANSLATE:
                        Point2D sp = getDynamicPoint(selectedPoint);
                        message.append(" | " + "pos=("
                                + nf.format(sp.getX()) + ","
                                + nf.format(sp.getY()) + ")");
                        break;
                    default:
                    }
                }
            }

            // For the polygon creator, the pointer position is followed by the distance from the
            // last point and, once a segment exists, the angle in degrees relative to it.
            if (currentTool == EditTool.POLYGON_CREATOR) {
                DecimalFormat dec = new DecimalFormat("0.0000");
                if (polygonDesign.size() > 1) {
                    double lls = polygonDesign.getLengthFromLastSegment(movePoint);
                    double angle = polygonDesign.getAngleFromLastSegment(movePoint);

                    message.append(" ("
                            + dec.format(movePoint.getX())
                            + ","
                            + dec.format(movePoint.getY())
                            + "), distance = "
                            + dec.format(lls)
                            + ", angle = "
                            + dec.format(GeomUtil.radToDeg(angle)));

                } else if (polygonDesign.size() == 1) {
                    double lls = polygonDesign.getLengthFromLastSegment(movePoint);
                    message.append(" ("
                            + dec.format(movePoint.getX())
                            + ","
                            + dec.format(movePoint.getY())
                            + "), distance = "
                            + dec.format(lls));
                } else {
                    message.append(" ("
                            + dec.format(movePoint.getX())
                            + ","
                            + dec.format(movePoint.getY()) + ")");
                }
            }
        } else {
            message.append("VIEW_MODE");

            // rules.ready() decides between a hint and the tile count.
            if (!rules.ready())
                message.append(" | To begin use the \"run\" menu");
            else {
                message.append(" | " + rules.getNumberOfTiles());
            }
        }

        return message.toString();
    }

    /**
     * Evaluates the text as an expression with Util.evalString. Rejected input and parse errors
     * both yield 0, which callers treat the same as an entered 0.
     */
    private double getInputDouble(String label) {
        String input = JOptionPane.showInputDialog(this, label);
        if (Util.isDefined(input)) {
            try {
                double d = Util.evalString(input);
                return d;
            } catch (ParseException e) {
                showError("Error parsing expression:", e);
                return 0;
            }
        } else
            return 0;
    }

    /**
     * Reads two whitespace-separated numbers and ignores anything after them; on a parse failure
     * an error is shown and null returned.
     */
    public Point2D getInputPoint() {

        String input = JOptionPane.showInputDialog(this,
                "Enter x-y coordinate: Format \"x y\"");
        if (Util.isDefined(input)) {
            Scanner scanPoint = new Scanner(input);
            try {
                Point2D pnt = new Point2D.Double(scanPoint.nextDouble(),
                        scanPoint.nextDouble());
                return pnt;
            } catch (InputMismatchException e) {
                showError("Error reading user input", e);
            } catch (NoSuchElementException e) {
                showError("Error reading user input", e);
            } catch (IllegalStateException e) {
                showError("Error reading user input", e);
            }
        }
        return null;
    }

    /**
     * Returns the only prototile name without asking when there is one, null when there are none,
     * and otherwise the dialog choice, which is null on cancel.
     */
    public String getPrototileSelection() {
        String s = null;

        if (rules.getNumberOfPrototiles() > 0) {
            Iterator<String> sit = rules.getPrototileNames();

            Object[] possibilities = new Object[rules.getNumberOfPrototiles()];
            int i = 0;
            while (sit.hasNext())
                possibilities[i++] = sit.next();

            // if only one prototile, we are immediately finished...
            if (i == 1) {
                return (String) possibilities[0];
            }

            s = (String) JOptionPane.showInputDialog(this,
                    "Select prototile:", "Prototile selector",
                    JOptionPane.PLAIN_MESSAGE, null, possibilities, null);
            return s;
        } else {
            return s;
        }
    }

    /**
     * Visible world rectangle: origin at the offsets, size the panel's pixels divided by the
     * scale. Example: 800×600 at 128 is 6.25×4.6875 units.
     */
    private Rectangle2D getScreen() {
        return new Rectangle2D.Double(offsetX, offsetY, 1.0 * getWidth()
                / scaleX, 1.0 * getHeight() / scaleY);
    }

    /**
     * Vertex p of the main rule's tile, mapped by the rule's matrix into the current prototile's
     * coordinates; null when nothing is selected.
     */
    public Point2D getPoint(int p) {
        if (isRuleSelected()) {
            Point2D pnt = getMainSelectedRule().getTile().getPoint(p);
            Point2D pntt = new Point2D.Double();
            getMainSelectedRule().getMatrix().transform(pnt, pntt);
            return pntt;
        }
        return null;
    }

    /**
     * Picks the preview position during a drag so status text and markers track the moving shape.
     */
    public Point2D getDynamicPoint(int p) {
        if (isDragging())
            return getPreviewPoint(p);
        else
            return getPoint(p);
    }

    public Point2D getDynamicSelectedPoint() {
        return getDynamicPoint(selectedPoint);
    }

    public Point2D getSelectedPoint() {
        return getPoint(selectedPoint);
    }

    /**
     * Applies the rule's matrix and then previewMatrix, in the same order drawRule uses; it
     * expects a selected rule.
     */
    public Point2D getPreviewPoint(int p) {
        Point2D pnt = getMainSelectedRule().getTile().getPoint(p);
        Point2D pnt1 = new Point2D.Double();
        AffineTransform mat = new AffineTransform(getMainSelectedRule()
                .getMatrix());
        mat.preConcatenate(previewMatrix);
        mat.transform(pnt, pnt1);

        return pnt1;
    }

    public SnapOption getSnap() {
        return snap;
    }

    /**
     * The name-keyed form is used during load and rename, before or without a Prototile object.
     */
    private boolean hasTextureForPrototile(String p) {
        return textureMap.containsKey(p);
    }

    public boolean hasTextureForPrototile(Prototile p) {
        return hasTextureForPrototile(p.getName());
    }

    public BufferedImage getTextureForPrototile(Prototile p) {
        return textureMap.get(p.getName());
    }

    /**
     * ImageIO.read returns null for a file it cannot decode, which is turned into an IOException
     * so both failures show the same error. The maps change only on success.
     */
    private void addTextureToPrototile(String tileName, String fileName) {
        try {

            BufferedImage bi = ImageIO.read(new File(fileName));
            if (bi == null)
                throw new IOException("Not a readable image: " + fileName);
            textureMap.put(tileName, bi);
            textureMapMeta.put(tileName, fileName);
        } catch (IOException e) {
            showError("Error loading image file.", e);
        }
    }

    public void addTextureToPrototile(String fileName) {
        if (isPrototileSelected() && currentMode == ViewMode.EDIT_MODE)
            addTextureToPrototile(currentPrototile.getName(), fileName);
    }

    /**
     * Replaces the selection with every rule of the current prototile; the first rule from the
     * iterator becomes the main rule.
     */
    public void selectAllRules() {
        if (isPrototileSelected()) {
            selectedRulesGroup.clear();
            Iterator<Rule> rit = rules.getRules(currentPrototile);
            while (rit.hasNext())
                selectedRulesGroup.add(rit.next());
            repaint();
        }
    }

    /**
     * Resets all model and selection state. axisRotationPoint starts at 1 while selectedPoint
     * starts at 0 so the two begin on different vertices.
     */
    public void clearDataStructures() {
        currentPrototile = null;
        rules = new RuleContainer();
        textureMap = new TreeMap<String, BufferedImage>();
        textureMapMeta = new TreeMap<String, String>();
        previewMatrix = new AffineTransform();
        polygonDesign = new Polygon();
        polygons = new TreeMap<String, Polygon>();
        selectedRulesGroup = new Vector<Rule>();
        copiedRulesGroup = new Vector<Rule>();
        dragState = DragState.OFF;
        inflationFactor = 1.0;

        selectedRule = 0;
        selectedPoint = 0;
        axisRotationPoint = 1;
    }

    /**
     * The clipboard is emptied even when nothing is selected, so a later paste adds nothing.
     */
    public void copySelectedRules() {
        if (inMode(ViewMode.EDIT_MODE)) {
            copiedRulesGroup.clear();
            if (isRuleSelected()) {
                Iterator<Rule> rit = selectedRulesGroup.iterator();
                while (rit.hasNext())
                    copiedRulesGroup.add(new Rule(rit.next()));
            }
        }
    }

    /**
     * Each paste builds fresh Rule objects, so pasting twice adds two sets. addRule drops them
     * outside edit mode or without a current prototile, and the pasted rules are not selected.
     */
    public void pasteCopiedRules() {

        Iterator<Rule> rit = copiedRulesGroup.iterator();
        while (rit.hasNext())
            addRule(new Rule(rit.next()));
        repaint();
    }

    /**
     * clearDataStructures runs first and resetViewport last because the viewport code reads the
     * rule container and currentMode.
     */
    public void init() {
        movePoint = new Point2D.Double(0, 0);
        clearDataStructures();
        currentMode = ViewMode.EDIT_MODE;
        snapLength = 1.0;
        snapAngle = 1.0;
        lineThickness = 1.0f;
        closestSnapPoint = null;
        dragPoint = null;
        pruneOverlap = false;
        currentTool = EditTool.NONE;
        snap = SnapOption.OFF;
        coloringMethod = ColoringMethod.RULE_BASED;
        showInformationString = true;
        drawTileBorders = true;
        infoCurrentRotation = 0;
        resetViewport();
    }

    public boolean isDragging() {
        if (DragState.DRAGGING == dragState)
            return true;
        else
            return false;
    }

    public boolean isPrototileSelected() {
        if (currentPrototile != null)
            return true;
        else
            return false;
    }

    public boolean isRuleSelected() {
        if (selectedRulesGroup.size() > 0)
            return true;
        else
            return false;
    }

    public boolean isRuleSelected(Rule r) {
        return selectedRulesGroup.contains(r);
    }

    public void togglePruneOverlap(boolean prune) {
        pruneOverlap = prune;
    }

    /**
     * Lets the rule container apply its rules once, with overlap pruning as set by
     * togglePruneOverlap.
     */
    public void iterate() {
        rules.applyRules(pruneOverlap);
        repaint();
    }

    /**
     * Zooms by 1.1 or 2 up to a scale of 64000 and shifts the offsets by half the size change so
     * the centre stays put. Example: width 6.25 at 2× becomes 3.125, and offsetX grows by 1.5625.
     */
    public void zoomIn(boolean fast) {
        Rectangle2D screen = getScreen();
        if (scaleX < 64000.0) {
            if (!fast) {
                scaleX *= 1.1;
                scaleY *= 1.1;
            } else {
                scaleX *= 2;
                scaleY *= 2;
            }
            Rectangle2D screen2 = getScreen();
            // align the centers of the screens
            offsetX += (screen.getWidth() - screen2.getWidth()) / 2.0;
            offsetY += (screen.getHeight() - screen2.getHeight()) / 2.0;
            repaint();
        }
    }

    /**
     * Zooms out the same way, stopping once the scale is 0.5 or less.
     */
    public void zoomOut(boolean fast) {
        Rectangle2D screen = getScreen();
        if (scaleX > 0.5) {
            if (!fast) {
                scaleX /= 1.1;
                scaleY /= 1.1;
            } else {
                scaleX /= 2;
                scaleY /= 2;
            }
            Rectangle2D screen2 = getScreen();
            // align the centers of the screens
            offsetX += (screen.getWidth() - screen2.getWidth()) / 2.0;
            offsetY += (screen.getHeight() - screen2.getHeight()) / 2.0;
            repaint();
        }
    }

    /**
     * Moves the view a twentieth, or with fast half, of the visible size; up raises offsetY
     * because world y grows upward. The final repaint covers every key, including left.
     */
    public void pan(int keycode, boolean fast) {
        Rectangle2D screen = getScreen();
        if (keycode == KeyEvent.VK_UP) {
            if (!fast)
                offsetY += screen.getHeight() / 20.0;
            else
                offsetY += screen.getHeight() / 2.0;
            repaint();
        } else if (keycode == KeyEvent.VK_DOWN) {
            if (!fast)
                offsetY -= screen.getHeight() / 20.0;
            else
                offsetY -= screen.getHeight() / 2.0;
            repaint();
        } else if (keycode == KeyEvent.VK_RIGHT) {
            if (!fast)
                offsetX += screen.getWidth() / 20.0;
            else
                offsetX += screen.getWidth() / 2.0;
            repaint();
        } else if (keycode == KeyEvent.VK_LEFT) {
            if (!fast)
                offsetX -= screen.getWidth() / 20.0;
            else
                offsetX -= screen.getWidth() / 2.0;
        }
        repaint();
    }

    /**
     * Steps the selected vertex backward with wraparound; if it now sits on the axis vertex, the
     * axis moves too so the two stay apart.
     */
    public void decrementSelectedPoint() {
        if (isRuleSelected()) {
            int numPnts = getMainSelectedRule().getTile().getNumberOfPoints();
            selectedPoint = GeomUtil.mod(selectedPoint - 1, numPnts);
            // if its the axis point, then dec the axis point
            Point2D sp = getPoint(selectedPoint);
            Point2D rp = getSelectedPointByNumber(axisRotationPoint);
            if (GeomUtil.almostEqual(sp, rp))
                decrementAxisRotationPoint();
        }
    }

    public void incrementSelectedPoint() {
        if (isRuleSelected()) {
            int numPnts = getMainSelectedRule().getTile().getNumberOfPoints();
            selectedPoint = GeomUtil.mod(selectedPoint + 1, numPnts);
            // if its the axis point, then inc the axis point
            Point2D sp = getPoint(selectedPoint);
            Point2D rp = getSelectedPointByNumber(axisRotationPoint);
            if (GeomUtil.almostEqual(sp, rp))
                incrementAxisRotationPoint();
        }
    }

    /**
     * Advances the axis number with wraparound over all selected vertices and recurses past any
     * position matching the selected vertex. Positions are compared, not indices, so a coinciding
     * vertex of another rule is skipped as well.
     */
    public void incrementAxisRotationPoint() {
        if (isRuleSelected()) {
            int numPnts = getNumberOfSelectedPoints();
            axisRotationPoint = GeomUtil.mod(axisRotationPoint + 1, numPnts);
            // if its the selected point, then inc again
            Point2D sp = getPoint(selectedPoint);
            Point2D rp = getSelectedPointByNumber(axisRotationPoint);
            if (GeomUtil.almostEqual(sp, rp))
                incrementAxisRotationPoint();
        }
    }

    public void decrementAxisRotationPoint() {
        if (isRuleSelected()) {
            int numPnts = getNumberOfSelectedPoints();
            axisRotationPoint = GeomUtil.mod(axisRotationPoint - 1, numPnts);
            // if its the selected point, then dec again
            Point2D sp = getPoint(selectedPoint);
            Point2D rp = getSelectedPointByNumber(axisRotationPoint);
            if (GeomUtil.almostEqual(sp, rp))
                decrementAxisRotationPoint();
        }
    }

    // numbers the points of all selected rules consecutively
    public Point2D getSelectedPointByNumber(int pnt) {
        Rule r;
        int cnt = 0;

        int total = getNumberOfSelectedPoints();
        pnt = GeomUtil.mod(pnt, total);

        for (int i = 0; i < selectedRulesGroup.size(); i++) {
            r = selectedRulesGroup.get(i);
            if (cnt <= pnt && pnt < cnt + r.getTile().getNumberOfPoints()) {
                Point2D p = r.getTile().getPoint(pnt - cnt);
                Point2D pt = new Point2D.Double();
                AffineTransform mat = new AffineTransform(r.getMatrix());
                mat.transform(p, pt);
                return pt;
            }
            cnt += r.getTile().getNumberOfPoints();
        }
        return null;
    }

    public int getNumberOfSelectedPoints() {
        int cnt = 0;

        for (int i = 0; i < selectedRulesGroup.size(); i++)
            cnt += selectedRulesGroup.get(i).getTile().getNumberOfPoints();
        return cnt;
    }

    /**
     * Changes the current prototile's layer; decrementLayer does the reverse.
     */
    public void incrementLayer() {
        if (isPrototileSelected())
            currentPrototile.setLayer(currentPrototile.getLayer() + 1);
    }

    public void decrementLayer() {
        if (isPrototileSelected())
            currentPrototile.setLayer(currentPrototile.getLayer() - 1);
    }

    /**
     * Reads a file saved by saveState. A P line carries name and count, followed by that many "x
     * y" lines. A T line adds an optional layer, an R line is followed by six matrix numbers and
     * an RGBA line, and an X line carries a bracketed texture path. Any other first token, such as
     * the # header, is ignored.
     */
    public void loadState(String filePath) {
        clearDataStructures();
        String currentLine;
        String polyName;
        String tileName;
        String rest;
        File f;
        Scanner fileScan = null, lineScan;
        String controlChar;
        int pointCount;
        Polygon nextPoly;
        File textureFile;
        try {
            boolean textureError = false;
            StringBuffer textureErrorMessage = new StringBuffer();
            textureErrorMessage
                    .append("Error loading the following textures: \n");

            System.out.println("Loading: " + filePath);

            f = new File(filePath);
            fileScan = new Scanner(f);

            while (fileScan.hasNextLine()) {
                currentLine = fileScan.nextLine();
                lineScan = new Scanner(currentLine);

                // An empty line is skipped like a line with an unknown token.
                controlChar = lineScan.hasNext() ? lineScan.next() : "";
                if (controlChar.equals("P")) {
                    // if P then load a polygon
                    polyName = lineScan.next();
                    pointCount = lineScan.nextInt();

                    nextPoly = new Polygon();
                    for (int i = 0; i < pointCount; i++) {
                        currentLine = fileScan.nextLine();
                        lineScan.close();
                        lineScan = new Scanner(currentLine);
                        Point2D nextPoint = new Point2D.Double(lineScan
                                .nextDouble(), lineScan.nextDouble());
                        nextPoly.push(nextPoint);
                    }
                    polygons.put(polyName, nextPoly);
                } else if (controlChar.equals("T")) {
                    // if T then load a polygon (a tile
                    // basically an incomplete rule
                    tileName = lineScan.next();
                    pointCount = lineScan.nextInt();

                    int layer = 0;
                    if (lineScan.hasNextInt())
                        layer = lineScan.nextInt();

                    nextPoly = new Polygon();
                    for (int i = 0; i < pointCount; i++) {
                        currentLine = fileScan.nextLine();
                        lineScan.close();
                        lineScan = new Scanner(currentLine);
                        Point2D nextPoint = new Point2D.Double(lineScan
                                .nextDouble(), lineScan.nextDouble());
                        nextPoly.push(nextPoint);
                    }
                    // Prototile reads a path from its second point on, so the last point goes
                    // first to keep the saved vertex order.
                    nextPoly.points.addFirst(nextPoly.points.removeLast());
                    rules.addPrototile(tileName, new Prototile(nextPoly
                            .getPath(true), tileName, new Color(1.0f, 1.0f,
                            1.0f, 0.0f), layer));
                } else if (controlChar.equals("R")) {
                    // Rule
                    // R mapFrom mapTo
                    // 6 transform elements
                    // RGBA
                    String mapFrom = lineScan.next();
                    String mapTo = lineScan.next();

                    currentLine = fileScan.nextLine();
                    lineScan.close();
                    lineScan = new Scanner(currentLine);
                    double[] mat = new double[6];
                    for (int i = 0; i < 6; i++)
                        mat[i] = lineScan.nextDouble();

                    currentLine = fileScan.nextLine();
                    lineScan.close();
                    lineScan = new Scanner(currentLine);
                    Color c = new Color(lineScan.nextInt(), lineScan.nextInt(),
                            lineScan.nextInt(), lineScan.nextInt());
                    // Rules are linked by prototile name, so the T records they name must already
                    // have been read.
                    rules.addRule(mapFrom, mapTo, new AffineTransform(mat), c);
                } else if (controlChar.equals("X")) {
                    // load the texture file for a given texure
                    tileName = lineScan.next();
                    // The bracketed path is the rest of the line, so it may hold spaces. Every
                    // bracket inside the path is stripped.
                    rest = lineScan.skip("\\s*").useDelimiter("\\R").next("\\[.*\\]");
                    rest = rest.replaceAll("[\\[\\]]", "");

                    textureFile = new File(rest);
                    // Missing texture files do not stop loading; they are collected and reported
                    // in one message after the file is read.
                    if (textureFile.exists()) {
                        System.out.println("Loading texture: " + rest);
                        addTextureToPrototile(tileName, rest);
                    } else {
                        textureError = true;
                        textureErrorMessage.append(rest + "\n");
                    }
                }
            }

            if (textureError) {
                showError(textureErrorMessage.toString());
            }
            fileScan.close();
            // Success returns here. On an error the code below clears only the polygon library;
            // prototiles and rules read so far remain.
            return;
        } catch (FileNotFoundException e) {
            // InputMismatchException is a NoSuchElementException, so this also catches malformed
            // numbers as well as missing tokens or lines.
            showError("Error loading file", e);
        } catch (NoSuchElementException e) {
            showError("Error loading file", e);
        }

        polygons.clear();
        if (fileScan != null)
            fileScan.close();
    }

    public Point2D getScreenCenter() {
        Rectangle2D screen = getScreen();
        return new Point2D.Double(screen.getX() + screen.getWidth() / 2.0,
                screen.getY() + screen.getHeight() / 2.0);
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Replaces the design with a rhomb centred on the view; the angle is passed on exactly as
     * entered. The panel repaints even when the dialog is cancelled.
     */
    public void makeRhombSAByInput() {
        String[] labels = {
                "Enter side length:",
                "Enter angle:",
        };

        GeneralInputDialog dialog = new GeneralInputDialog(getFrame(), true,
                "Create Rhomb (Side-Angle)", labels);
        if (dialog.confirmed()) {
            double side, angle;
            try {
                side = Util.evalString(dialog.getValue(0));
                angle = Util.evalString(dialog.getValue(1));

                System.out.println("Side: " + side + " Angle: " + angle);
                polygonDesign = Polygon.makeRhombSA(getScreenCenter(), side,
                        angle);
            } catch (ParseException e) {
                showError("Unable to parse input", e);
            }
        }
        repaint();
    }

    /**
     * Replaces the design with a triangle from three side lengths, centred on the view.
     */
    public void makeTriangleSSSByInput() {
        String[] labels = {
                "Enter side 1 value:",
                "Enter side 2 value:",
                "Enter side 3 value:",
        };

        GeneralInputDialog dialog = new GeneralInputDialog(getFrame(), true,
                "Create Triangle (Side-Side-Side)", labels);
        if (dialog.confirmed()) {
            double side1, side2, side3;
            try {
                side1 = Util.evalString(dialog.getValue(0));
                side2 = Util.evalString(dialog.getValue(1));
                side3 = Util.evalString(dialog.getValue(2));

                polygonDesign = Polygon.makeTriangleSSS(getScreenCenter(),
                        side1, side2, side3);
            } catch (ParseException e) {
                showError("Unable to parse input", e);
            }
        }
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Only a drag armed by a left press in edit mode, with rules selected, becomes DRAGGING. The
     * snapped pointer then rebuilds the preview, and shift rounds it.
     */
    @Override
    public void mouseDragged(MouseEvent e) {

        Point dragPix = e.getPoint();
        dragPoint = convertPixelToPoint2D(dragPix);
        if (currentMode == ViewMode.EDIT_MODE
                && (isDragging() || dragState == DragState.DRAG_POSSIBLE)) {
            if (isRuleSelected()) {
                dragState = DragState.DRAGGING;
                computePreviewMatrix(clickPoint, getClosestSnapPoint(snap,
                        dragPoint), e.isShiftDown());
                repaint();
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * Tracks the pointer in world coordinates; only the polygon creator snaps it and repaints, for
     * its crosshair and design.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        movePoint = convertPixelToPoint2D(e.getPoint());
        if (currentTool == EditTool.POLYGON_CREATOR) {
            movePoint = getClosestSnapPoint(snap, movePoint);

            repaint();
        }
    }

    /**
     * In the polygon creator, left click adds a point and right click finishes the polygon. With
     * other tools, right click selects by hit test and left click arms a drag; view mode only
     * records clickPoint.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        clickPoint = convertPixelToPoint2D(e.getPoint());

        if (currentMode == ViewMode.EDIT_MODE) {

            if (currentTool == EditTool.POLYGON_CREATOR) {
                if (e.getButton() == MouseEvent.BUTTON1) {

                    // Control+shift is tested before control alone, so holding both opens the
                    // length-and-angle dialog, prefilled with the pointer's current values.
                    if (polygonDesign.size() > 0 && e.isControlDown()
                            && e.isShiftDown()) {
                        String[] labels = {
                                "Enter side length:",
                                "Enter angle from last segment:",
                        };
                        String[] initVals = {
                                ""
                                        + polygonDesign
                                                .getLengthFromLastSegment(clickPoint),
                                ""
                                        + GeomUtil
                                                .radToDeg(polygonDesign
                                                        .getAngleFromLastSegment(clickPoint)),
                        };

                        GeneralInputDialog dialog = new GeneralInputDialog(
                                getFrame(), true, "Insert Point", labels,
                                initVals);
                        if (dialog.confirmed()) {
                            double length, angle;
                            try {
                                length = Util.evalString(dialog.getValue(0));
                                angle = Util.evalString(dialog.getValue(1));
                                System.out.println("Length " + length);
                                // Converted from degrees because the dialog shows and takes
                                // degrees.
                                angle *= (Math.PI / 180.0);
                                polygonDesign.pushNextSeg(movePoint, length,
                                        angle);
                            } catch (ParseException ex) {
                                showError("Error parsing input", ex);
                            }

                        }
                    } // if control is down, ask for the edge length
                    else if (polygonDesign.size() > 0 && e.isControlDown()) {
                        double length = getInputDouble("Enter length of edge:");
                        polygonDesign.push(movePoint, length);
                    } else {
                        System.out.println("Add point");
                        polygonDesign.push(movePoint);
                    }
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    System.out.println("Finalize!");
                    String name = null;
                    // requires minimum 3 unique vertices to complete a polygon
                    if (polygonDesign.size() > 2) {
                        polygonDesign.closePath();
                        repaint();

                        // ask for the name of the polygon
                        name = JOptionPane.showInputDialog(this,
                                "Enter a name for the polygon:");

                        if (Util.isDefined(name)) {
                            // remove all spaces
                            name = name.replaceAll("\\s", "_");
                            // A new Polygon built from the design is stored under the name, and
                            // the design is then replaced below.
                            polygons.put(name, new Polygon(polygonDesign));
                        }
                    }
                    // The design resets whether or not a name was given.
                    polygonDesign = new Polygon();
                }
            } else {
                // select the main point
                if (e.getButton() == MouseEvent.BUTTON3) {
                    if (isPrototileSelected()) {

                        // first select the rule based on where it is, and set
                        // the focused point
                        if (!e.isShiftDown())
                            unselectRules();
                        Point2D screenPos = convertPixelToPoint2D(e.getPoint());
                        boolean found = false;

                        // try to find underlying rule
                        for (int i = 0; !found
                                && i < rules.getNumberOfRules(currentPrototile); i++) {
                            Rule nextRule = rules.getRule(currentPrototile, i);
                            Path2D shape = nextRule.getTransformedPolygon();
                            if (shape.contains(screenPos)) {
                                found = true;
                                // A plain click, or a shift-click on the main rule, makes this
                                // rule the only selection and selects its vertex nearest the
                                // click.
                                if (!e.isShiftDown()
                                        || isMainSelectedRule(nextRule)) {
                                    selectedRule = i;
                                    selectedRulesGroup.clear();
                                    selectedRulesGroup.add(nextRule);

                                    // find the closest point
                                    int closestPoint = 0;
                                    double dist = GeomUtil.getEuclideanDist(
                                            screenPos, getPoint(0));
                                    for (int j = 1; j < getMainSelectedRule()
                                            .getTile().getNumberOfPoints(); j++) {
                                        Point2D cp = getPoint(j);
                                        if (GeomUtil.getEuclideanDist(
                                                screenPos, cp) < dist) {
                                            closestPoint = j;
                                            dist = GeomUtil.getEuclideanDist(
                                                    screenPos, cp);
                                        }
                                    }
                                    selectedPoint = closestPoint;
                                    // if selected axis point, then inc
                                    incrementAxisRotationPoint();
                                } else {
                                    // add or remove from selection group
                                    if (selectedRulesGroup.contains(nextRule))
                                        selectedRulesGroup.remove(nextRule);
                                    else
                                        selectedRulesGroup.add(nextRule);
                                }
                            }
                        }

                        repaint();
                        // Returning skips the repaint at the end, which has just been done.
                        return;
                    }

                } else if (e.getButton() == MouseEvent.BUTTON1) {

                    // A fresh identity preview stops an old drag's matrix from showing before the
                    // first drag event; the drag is armed even with nothing selected.
                    if (isRuleSelected()) {
                        previewMatrix = new AffineTransform();
                    }
                    dragState = DragState.DRAG_POSSIBLE;
                }
            }

        }
        // show signs of life
        repaint();
    }

    /**
     * Commits only a real drag; a press and release without movement leaves dragState at
     * DRAG_POSSIBLE.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (currentMode == ViewMode.EDIT_MODE) {
            if (isDragging() && isRuleSelected()) {
                applyPreviewMatrix();
                dragState = DragState.OFF;

                repaint();
            }
        }
    }

    /**
     * Routes Swing painting through the double-buffered update path.
     */
    @Override
    public void paint(Graphics g) {
        update(g);
    }

    /**
     * Lets the user pick a library polygon by name and returns its path, or null when the library
     * is empty or the dialog is cancelled.
     */
    public Path2D polygonCreator() {
        String s = null;
        String[] possibilities = new String[polygons.size()];

        int i = 0;
        Iterator<String> sit = polygons.keySet().iterator();
        while (sit.hasNext())
            possibilities[i++] = sit.next();

        if (i == 0)
            return null;

        s = (String) JOptionPane.showInputDialog(this, "Select a polygon",
                "Polygon Creator", JOptionPane.PLAIN_MESSAGE, null,
                possibilities, null);

        if (Util.isDefined(s)) {
            return polygons.get(s).getPath(true);
        } else
            return null;
    }

    /**
     * Restores the stroke saved by the matching pushStroke; an empty stack leaves the stroke as
     * is.
     */
    public void popStroke(Graphics2D g) {
        if (strokeStack.size() > 0)
            g.setStroke(strokeStack.pop());
    }

    public void pushStroke(Graphics2D g, BasicStroke b) {
        if (strokeStack == null)
            strokeStack = new Stack<BasicStroke>();
        strokeStack.push((BasicStroke) g.getStroke());
        g.setStroke(b);
    }

    public void reset() {
        rules.reset();
        repaint();
    }

    /**
     * Sets 128 pixels per unit, then centres on the start tile's centroid in draw mode or the
     * current prototile's in edit mode, else puts the world origin at the bottom-left. Only the
     * screen size is read from getScreen, so reading it before resetting the offsets is harmless.
     */
    public void resetViewport() {
        // align with bottom left of screen and zoom to 100%
        scaleX = 128;
        scaleY = 128;
        Rectangle2D screen = getScreen();
        offsetX = 0;
        offsetY = 0;

        if (currentMode == ViewMode.DRAW_MODE) {
            if (rules.hasStartTile()) {
                Prototile startTile = rules.getStartTile();
                Point2D centroid = startTile.getTransformedCentroid();
                offsetX = centroid.getX() - screen.getWidth() / 2.0;
                offsetY = centroid.getY() - screen.getHeight() / 2.0;
            }
        } else if (currentMode == ViewMode.EDIT_MODE) {
            if (isPrototileSelected()) { // centers on selected tile
                Point2D centroid = currentPrototile.getTransformedCentroid();
                offsetX = centroid.getX() - screen.getWidth() / 2.0;
                offsetY = centroid.getY() - screen.getHeight() / 2.0;
            }
        }
    }

    /**
     * Writes the format loadState reads, in the order it needs: a # header that the loader
     * ignores, P polygons, T prototiles with layer, R rules, then X texture paths.
     */
    public void saveState(String filePath) {
        try {
            FileWriter writePolygons = new FileWriter(filePath);
            // write the polygons;
            writePolygons.append("# Rep-tile playground v.0.1\n");

            String nextPolyName;
            Polygon nextPoly;
            Iterator<String> sit = polygons.keySet().iterator();
            while (sit.hasNext()) {
                nextPolyName = sit.next();
                nextPoly = polygons.get(nextPolyName);

                // p is a polygon "p name #pnts"
                writePolygons.append("P " + nextPolyName + " "
                        + nextPoly.size() + "\n");

                Iterator<Point2D> pit = nextPoly.iterator();

                while (pit.hasNext()) {
                    Point2D nextPoint = pit.next();
                    writePolygons.append(nextPoint.getX() + " "
                            + nextPoint.getY() + "\n");
                }
            }

            // now write the polygons to act as tiles, not rules
            String nextPTName;
            Prototile nextTile;
            sit = rules.getPrototileNames();
            while (sit.hasNext()) {
                nextPTName = sit.next();
                nextTile = rules.getPrototile(nextPTName);

                writePolygons.append("T " + nextPTName + " "
                        + nextTile.getNumberOfPoints() + " "
                        + nextTile.getLayer() + "\n");

                for (int i = 0; i < nextTile.getNumberOfPoints(); i++) {
                    Point2D nextPoint = nextTile.getPoint(i);
                    writePolygons.append(nextPoint.getX() + " "
                            + nextPoint.getY() + "\n");

                }
            }

            // write all the rules
            Rule nextRule;
            AffineTransform mat;
            double[] mflat;
            sit = rules.getPrototileNames();
            while (sit.hasNext()) {
                nextPTName = sit.next();
                nextTile = rules.getPrototile(nextPTName);

                for (int i = 0; i < rules.getNumberOfRules(nextTile); i++) {
                    nextRule = rules.getRule(nextTile, i);
                    // The first name is the prototile holding the rule, the second the tile it
                    // places.
                    writePolygons.append("R " + nextPTName + " "
                            + nextRule.getTile().getName() + "\n");

                    mat = nextRule.getMatrix();
                    mflat = new double[6];
                    // getMatrix fills m00 m10 m01 m11 m02 m12, the order the
                    // AffineTransform(double[]) constructor reads back on load.
                    mat.getMatrix(mflat);
                    writePolygons.append(mflat[0] + " " + mflat[1] + " "
                            + mflat[2] + " " + mflat[3] + " " + mflat[4] + " "
                            + mflat[5] + "\n");

                    Color c = nextRule.getColor();
                    writePolygons.append(c.getRed() + " " + c.getGreen() + " "
                            + c.getBlue() + " " + c.getAlpha() + "\n");
                }
            }

            // save the path of the textures
            if (textureMapMeta.size() > 0) {
                String nextTexturePath;
                sit = textureMapMeta.keySet().iterator();
                while (sit.hasNext()) {
                    nextPTName = sit.next();
                    nextTexturePath = textureMapMeta.get(nextPTName);
                    // Brackets delimit the path so loadState can read a path containing spaces.
                    writePolygons.append("X " + nextPTName + " [" + nextTexturePath + "]\n");
                }
            }
            writePolygons.close();

        } catch (IOException e) {
            showError("Error saving file", e);
        }
    }

    public boolean inMode(ViewMode mode) {
        if (currentMode == mode)
            return true;
        else
            return false;
    }

    /**
     * Makes the chosen prototile current, centres on it and drops the rule selection, which
     * belonged to the old prototile.
     */
    public void selectPrototile() {
        if (inMode(ViewMode.EDIT_MODE)) {
            String s = getPrototileSelection();
            if (Util.isDefined(s)) {
                currentPrototile = rules.getPrototile(s);
                resetViewport();
                unselectRules();
                repaint();
            }
        }
    }

    public void setColoringMethod(ColoringMethod method) {
        coloringMethod = method;
    }

    /**
     * Anything below 1, including the 0 from a cancelled or bad entry, becomes 1, which turns off
     * shrinking in addRule.
     */
    public void setInflationFactor() {
        inflationFactor = getInputDouble("Input inflation factor:");

        if (inflationFactor < 1.0)
            inflationFactor = 1.0;
    }

    /**
     * Recolours every selected rule; a null colour, such as from a cancelled chooser, is ignored.
     */
    public void setRuleColor(Color subColor) {

        if (subColor != null) {
            if (isRuleSelected()) {
                for (int i = 0; i < selectedRulesGroup.size(); i++)
                    selectedRulesGroup.get(i).setColor(subColor);
                repaint();
            }
        }
    }

    /**
     * For TEMPLATES, reads the angle and length lists from a dialog; on a parse error snapping
     * goes back to OFF and the previous templates stay.
     */
    public void setSnap(SnapOption o) {
        snap = o;

        if (snap == SnapOption.TEMPLATES) {

            String[] options = { "List of Angles", "List of Lengths" };
            GeneralInputDialog gid = new GeneralInputDialog(frame, true,
                    "Specify Templates: use a semi-colon delimited list",
                    options);

            try {
                snapTemplates = new Templates(gid.getValue(0), gid.getValue(1));
            } catch (ParseException e) {
                showError("An error has occurred parsing the Templates.  Use " +
                                "the format \"<expression>;...;<expression>\", where <expression> is a" +
                                " mathematical expression and ... indicates an arbitrary " +
                                "number of arguments."
                        );
                        snap = SnapOption.OFF;
            }
        }
    }

    /**
     * Only available in draw mode; sets the tile the rule container starts from and centres on it.
     */
    public void setStartTile() {
        if (inMode(ViewMode.DRAW_MODE)) {
            String startTile = getPrototileSelection();

            if (Util.isDefined(startTile)) {
                rules.setStartTile(startTile);
                resetViewport();
                repaint();
            }

        }
    }

    public void setTool(EditTool et) {
        currentTool = et;
        repaint();
    }

    public void showError(String message) {
        JOptionPane.showMessageDialog(this, message,
                "An error has occurred!", JOptionPane.WARNING_MESSAGE);
    }

    public void showError(String message, Exception e) {
        JOptionPane.showMessageDialog(this, message + ":\n" + e.toString(),
                "An error has occurred!", JOptionPane.WARNING_MESSAGE);
    }

    public void toggleAntialiasing(boolean enabled) {
        doAntialiasing = enabled;
    }

    public void toggleDebug() {
        repaint();
    }

    public void toggleInformationString(boolean enabled) {
        showInformationString = enabled;
    }

    /**
     * Switches mode without repainting or resetting the view.
     */
    public void toggleMode(ViewMode mode) {
        currentMode = mode;
    }

    public void unselectRules() {
        selectedRulesGroup.clear();
    }

    @Override
    public void update(Graphics g) {
        update(g, true);
    }

    /**
     * Paints the whole canvas. With doubleBuffered it draws onto a white ARGB image and copies it
     * to target at the end; without it, it draws straight onto target, as the vector exports need.
     * Strokes and pixelThickness are rebuilt for the current zoom.
     */
    public void update(Graphics target, boolean doubleBuffered) {
        BufferedImage offscreen = new BufferedImage(getWidth(), getHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = null;

        if (doubleBuffered) {
            g = (Graphics2D) offscreen.getGraphics();
            if (doAntialiasing) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }

            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
        } else {
            g = (Graphics2D) target;
        }

        g.setColor(Color.black);
        Rectangle2D screen = getScreen();
        // The visible rectangle grown by half its size on every side; draw mode skips tiles whose
        // bounds miss it.
        Rectangle2D generousScreen = new Rectangle2D.Double(screen.getX()
                - screen.getWidth() * 0.5, screen.getY() - screen.getHeight()
                * 0.5, screen.getWidth() * 2.0, screen.getHeight() * 2.0);
        pixelThickness = (float) (screen.getWidth() / getWidth());
        regularStroke = new BasicStroke(pixelThickness,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        doubleThickStroke = new BasicStroke(2 * pixelThickness,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

        BasicStroke selectedPrototileStroke = new BasicStroke(
                4 * pixelThickness, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 10, new float[] {
                        pixelThickness * 30,
                        pixelThickness * 10,
                }, 0);

        double ratioX = getWidth() / screen.getWidth();
        double ratioY = getHeight() / screen.getHeight();

        // Graphics transforms apply in reverse order to coordinates: a world point is shifted by
        // minus the offsets, scaled to pixels, then flipped. So (offsetX, offsetY) lands at pixel
        // (0, height).
        g.scale(1.0, -1.0);
        g.translate(0, -getHeight());
        g.scale(ratioX, ratioY);
        g.translate(-screen.getX(), -screen.getY());

        pushStroke(g, regularStroke);
        switch (currentMode) {
        case EDIT_MODE:
            if (isPrototileSelected()) {

                // For editing rules within the prototile
                // make it stand out
                Path2D shape = currentPrototile.getPolygon();
                pushStroke(g, selectedPrototileStroke);
                g.draw(shape);
                drawMarkings(g, Color.black, shape);
                popStroke(g);
                // draw closest point
                if (closestSnapPoint != null && isDragging()) {
                    drawRectangle(g, closestSnapPoint, 10, 10,
                            regularStroke, Color.green);
                }

                if (rules.hasRules(currentPrototile)) {
                    Rule nextRule;
                    Iterator<Rule> rit = rules.getRules(currentPrototile);
                    while (rit.hasNext()) {
                        nextRule = rit.next();

                        // Unselected rules are drawn first so the selected group, drawn after,
                        // stays on top.
                        if (!isRuleSelected(nextRule)) {
                            drawRule(g, nextRule);
                        }
                    }
                }

                // render the selected rule group
                if (isRuleSelected()) {
                    drawCurrentRuleGroup(g);
                }
            }

            // in polygon creator
            if (currentTool == EditTool.POLYGON_CREATOR) {

                pushStroke(g, doubleThickStroke);
                g.setColor(Color.black);

                // draw crosshair
                g.draw(new Line2D.Double(movePoint.getX() - 5 * pixelThickness,
                        movePoint.getY(), movePoint.getX() + 5 * pixelThickness,
                        movePoint.getY()));
                g.draw(new Line2D.Double(movePoint.getX(), movePoint.getY()
                        - 5 * pixelThickness, movePoint.getX(), movePoint
                        .getY()
                        + 5 * pixelThickness));

                popStroke(g);

                polygonDesign.draw(g, this, movePoint);
            }
            break;

        // Draws each generated tile from the rule container, filled by rule colour, orientation
        // colour or texture, with an optional black border.
        case DRAW_MODE:
            Prototile next;
            Iterator<Prototile> it = rules.getTiles();
            while (it.hasNext()) {
                next = it.next();

                Path2D shape = next.getTransformedPolygon();

                if (generousScreen.intersects(shape.getBounds2D())) {
                    switch (coloringMethod) {
                    case RULE_BASED:
                        g.setColor(next.getColor());
                        g.fill(shape);
                        break;

                    case ORIENTATION_BASED:
                        g.setColor(next.getColorByOrientation());
                        g.fill(shape);
                        break;

                    // The texture is centred on the origin, mirrored in x, and scaled so its size
                    // matches the untransformed polygon's bounds, for example a 200-pixel image
                    // over 2 units scales by 0.01. It is then moved to the tile's centroid and
                    // mapped by the tile's matrix.
                    case TEXTURE_BASED:
                        if (hasTextureForPrototile(next)) {
                            BufferedImage texture = getTextureForPrototile(next);
                            Path2D shape1 = next.getPolygon();

                            // draw texture
                            AffineTransform mat = new AffineTransform();
                            // centers the texture on the origin
                            mat.preConcatenate(
                                    AffineTransform.getTranslateInstance(
                                            -texture.getWidth() / 2.0,
                                            -texture.getHeight() / 2.0)
                                    );

                            // mirror horizontally
                            mat.preConcatenate(AffineTransform
                                    .getScaleInstance(-1.0, 1.0));

                            // scale the image
                            mat.preConcatenate(AffineTransform
                                    .getScaleInstance(
                                            (1 / (texture.getWidth() / shape1
                                                    .getBounds2D().getWidth())),
                                            (1 / (texture.getHeight() / shape1
                                                    .getBounds2D().getHeight()))));

                            // shifts origin to center of the polygoon
                            mat.preConcatenate(AffineTransform
                                    .getTranslateInstance(next.getCentroid()
                                            .getX(), next.getCentroid().getY()));

                            mat.preConcatenate(next.getMatrix());

                            g.drawImage(texture, mat, null);
                        }
                        break;
                    default:
                        break;
                    }

                    if (drawTileBorders) {
                        g.setColor(Color.black);
                        g.draw(shape);
                    }
                }
            }
            break;
        default:
            break;
        }
        popStroke(g);

        // Only double-buffered painting updates the frame's status line; vector exports pass false
        // and skip it.
        if (doubleBuffered && this.showInformationString)
            frame.setStatus(getInformationString());

        if (doubleBuffered)
            target.drawImage(offscreen, 0, 0, null);
    }

    /**
     * Returns a new image that clips the path of its source image.
     * 
     * @param image
     *            the image to clip. It is not modified.
     * 
     * @param s
     *            the shape to apply as the clipping path. It defines the
     *            part of the image you want to preserve, as opposed to
     *            cutout.
     * 
     * @return a new image that clips the shape from the source image.
     */
    private BufferedImage clip(BufferedImage image, Shape s) {
        // Determine the width and height of the object to be drawn.
        Rectangle r = s.getBounds();
        int w = r.width, h = r.height;
        // Create an image to draw into.
        int type = BufferedImage.TYPE_INT_ARGB_PRE;
        BufferedImage dst = new BufferedImage(w, h, type);
        Graphics2D g2 = dst.createGraphics();
        // Define rendering hints needed to preserve clipping quality.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // Translate to image to shape orientation.
        g2.translate(-r.x, -r.y);
        // Apply the shape as the clipping path.
        g2.setClip(s);
        // Draw the image with the areas outside the clip path as
        // translucent.
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return dst;
    }

    public void toggleTileBorders(boolean enabled) {
        drawTileBorders = enabled;
    }

    /**
     * Null when nothing is selected; otherwise element 0 of the group.
     */
    public Rule getMainSelectedRule() {
        return (selectedRulesGroup.size() == 0) ? null
                : selectedRulesGroup.firstElement();
    }

    public boolean isMainSelectedRule(Rule r) {
        return (selectedRulesGroup.size() == 0) ? false
                : selectedRulesGroup.firstElement().equals(r);
    }

    /**
     * Replaces the selection with the rule at the next index; selectedRule is passed to
     * rules.getRule without wrapping here.
     */
    public void cycleNextRule() {
        if (isPrototileSelected() && rules.getNumberOfRules(currentPrototile) > 0) {
            selectedRule++;
            unselectRules();
            selectedRulesGroup.add(rules.getRule(currentPrototile, selectedRule));
            repaint();
        }
    }

    public void cyclePreviousRule() {
        if (isPrototileSelected() && rules.getNumberOfRules(currentPrototile) > 0) {
            selectedRule--;
            unselectRules();
            selectedRulesGroup.add(rules.getRule(currentPrototile, selectedRule));
            repaint();
        }
    }

    /**
     * The entered number is truncated to an int for the Motif; cancel or bad input gives 0, and
     * every selected rule gets that motif.
     */
    public void applyMotif() {
        if (isRuleSelected()) {
            double input = getInputDouble("Enter 0 or 1");
            Motif m = new Motif((int) input);
            for (int i = 0; i < selectedRulesGroup.size(); i++) {
                selectedRulesGroup.get(i).setMotif(m);
            }
        }

        repaint();
    }

    /**
     * Renames the current prototile in the rule container, then re-reads any texture file under
     * the new name before dropping the old entry.
     */
    public void setPrototileName() {

        if (isPrototileSelected()) {
            String name = JOptionPane.showInputDialog(this,
                    "Rename prototile:");
            if (Util.isDefined(name)) {
                // remove all spaces
                name = name.replaceAll("\\s", "_");

                String oldName = currentPrototile.getName();

                rules.setTileName(currentPrototile.getName(), name);

                // move the texture to the new name, if it exists
                if (this.hasTextureForPrototile(oldName)) {
                    String textureFile = textureMapMeta.get(oldName);
                    addTextureToPrototile(name, textureFile);
                    removeTextureFromPrototile(oldName);
                }

                repaint();
            }
        }
    }

    private void removeTextureFromPrototile(String name) {
        if (textureMap.containsKey(name)) {
            textureMapMeta.remove(name);
            textureMap.remove(name);
        }
    }

    /**
     * Each wheel notch moves the axis vertex one step: rotation away from the user (negative)
     * increments it, toward the user decrements it.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int notches = e.getWheelRotation();
        if (notches < 0) {
            notches *= -1;
            for (int i = 0; i < notches; i++)
                incrementAxisRotationPoint();
        } else {
            for (int i = 0; i < notches; i++)
                decrementAxisRotationPoint();
        }

        repaint();
    }
}
