package base;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class keeps track of prototiles, which are the tiles out of which 
 * patterns are composed. A prototile is represented by polygon together with a transformation
 * matrix and a color. If the prototile is transformed, this is done by
 * modifying the transformation matrix, not by modifying coordinates.
 * 
 *
 */
public class Prototile implements  Comparable<Prototile>  {
  /**
   * Counter shared by all prototiles. Only the constructors that take a Path2D draw a new value;
   * copies keep the source's tileID.
   */
  protected static int id = 0;
  
  
  protected int tileID;

  /**
   * Border vertices in order. getPoint wraps indices, so the last vertex connects back to the
   * first.
   */
  protected Vector<Point2D> tileshape;

  protected AffineTransform baseMatrix;

  protected Color color;

  protected String name;
  protected Point2D centroid;

  protected int layer;
  
  /**
   * Lazily filled by getTransformedPolygon and then kept. getWidth and getHeight read it, so
   * getTransformedPolygon must have run before them.
   */
  private Path2D shape;
  
  /**
   * Constructs a copy of a prototile 
   * @param t - the prototile to be copied.
   */
  public Prototile(Prototile t) {
    // A fresh list, so replacing or extending one tile's border list does not change the other's
    // list.
    tileshape = new Vector<Point2D>();
    tileshape.addAll(t.tileshape);
    // The copy keeps the source's tileID, so it is equal to and sorts with the source.
    // RuleContainer finds rules for copies through this.
    tileID = t.tileID;
    layer = t.layer;
    name = new String(t.name);
    baseMatrix = (AffineTransform) t.baseMatrix.clone();
    color = Util.copyColor(t.color);
    centroid=t.centroid;
  }
  
  /**
   * Constructs a new prototile 
   * @param poly - a Java.Path2D representing the base polygon of the tile.
   * @param n - a String with which this tile will be identified.
   * @param c - the color with which this tile will be rendered.
   */
  public Prototile(Path2D poly, String n, Color c) {
    name = new String(n);
    tileshape = GeomUtil.Path2DToVector(poly);
    // Each prototile built from a path gets the next counter value, so these ids differ from one
    // another.
    tileID = id++;
    baseMatrix = new AffineTransform();
    layer = 0;
    color = c;
    centroid=null;
  }

  /**
   * Constructs a new prototile 
   * @param poly - a Java.Path2D representing the base polygon of the tile.
   * @param n - a String with which this tile will be identified.
   * @param c - the color with which this tile will be rendered.
   * @param l - the layer of this tile.
   */
  public Prototile(Path2D poly, String n, Color c, int l) {
    name = new String(n);
    layer = l;
    tileshape = GeomUtil.Path2DToVector(poly);
    tileID = id++;
    baseMatrix = new AffineTransform();
    color = c;
    centroid=null;
  }

  /**
   * Constructs a new prototile 
   * 
   * @param t - the parent tile that this new tile is derived from
   * @param bm - the parent tile's transformation matrix
   * @param ruleMatrix - the transformation matrix of the rule which created this tile
   * @param c - the color of the rule which created this tile
   */
  public Prototile(Prototile t, AffineTransform bm, AffineTransform ruleMatrix,
      Color c) {
      tileshape = new Vector<Point2D> ();
      tileshape.addAll(t.tileshape);
      tileID = t.tileID;
      layer = t.layer;
      name = new String(t.name);
      // Result is bm * ruleMatrix: the rule matrix acts first, then the parent's. Example: bm
      // scales by 2 and the rule shifts by (1,0); point (0,0) goes to (1,0), then to (2,0).
      baseMatrix = new AffineTransform(bm);
      baseMatrix.concatenate(ruleMatrix);
      color = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
      // The centroid is in untransformed border coordinates. The border is copied unchanged, so
      // the parent's value still holds.
      centroid = t.getCentroid();
  }
  
  

  @Override
  public String toString() {
    return getName();
  }

  public int getLayer() {
    return layer;
  }
  
  public void setLayer(int l) {
    layer = l;
    }
  
  /**
   * Polygon centroid, cached after the first call: Cx = sum((xi + xi+1) * cross) / (6A), and Cy
   * likewise. Example: unit square (0,0),(1,0),(1,1),(0,1) gives sums of 3 and 3, A = 1, centroid
   * (0.5,0.5). Dividing by the signed area makes the result correct for either vertex order. A
   * zero-area border gives a non-finite result.
   */
  public Point2D getCentroid() {
    if (centroid==null) {
        double area = getSignedArea();
        double x = 0.0;
        double y = 0.0;
        for (int i = 0; i < getNumberOfPoints(); i++) {
            Point2D curr = getPoint(i);
            Point2D next  = getPoint(i + 1);
            double mult = curr.getX() * next.getY() - next.getX() * curr.getY();
            x += (curr.getX() + next.getX()) * mult;
            y += (curr.getY() + next.getY()) * mult;
        }
        centroid = new Point2D.Double(
                    x / (6*area),
                    y / (6*area)
           );
      }
    return centroid;
  }
  
  
  /**
   * Maps the cached centroid through baseMatrix into a new point, so callers can change the result
   * without touching the cache.
   */
  public Point2D getTransformedCentroid() {
    Point2D cent = getCentroid();
    Point2D transCent = new Point2D.Double();
    baseMatrix.transform(cent, transCent);
    return transCent;
  }

  /**
   * Its sign follows the vertex order, which lets getCentroid work for both windings.
   */
  private double getSignedArea() {
    // shoelace formula
    double area = 0.0;
    for (int i = 0; i < getNumberOfPoints(); i++) {
        Point2D curr = getPoint(i);
        Point2D next  = getPoint(i + 1);
        area += curr.getX() * next.getY() - next.getX() * curr.getY();
    }
   return area / 2.0;
  }
  
  public Color getColorByOrientation() {
    float angle = (float) (getOrientation() % 3.12413936106985);
    float maxAngle = (float)(Math.PI);
    return new Color(angle/maxAngle,angle/maxAngle,1);
  }
  
  /**
   * Puts the unit x step at the transformed origin and compares it with the image of (1,0).
   * Translation therefore cancels, and only the linear part of baseMatrix matters.
   */
  public double getOrientation() {
    Point2D origin = new Point2D.Double(0,0);
    Point2D tOrigin = new Point2D.Double();
    baseMatrix.transform(origin, tOrigin);
    Point2D uRight = new Point2D.Double(tOrigin.getX()+1,tOrigin.getY());
    Point2D right = new Point2D.Double(1,0);
    Point2D tRight = new Point2D.Double();
    baseMatrix.transform(right, tRight);
    return GeomUtil.getAngle(uRight,tOrigin, tRight);
  }
  
  /**
   * @return the identifying string name of this prototile
   */
  public String getName() {
    return name;
  }

  /**
   * @return i-th point of the prototile's border.
   */
  public Point2D getPoint(int i) {
    return tileshape.get(GeomUtil.mod(i, tileshape.size()));
  }

  /**
   * @return number of points in the prototiles's border.
   */
  public int getNumberOfPoints() {
    return tileshape.size();
  }

  /**
   * @return the color with which this prototile will be rendered
   */
  public Color getColor() {
    return color;
  }

  /**
   * @return a java.awt.geom.Path2D object representing this prototile's border.
   */
  public Path2D getPolygon() {
    return GeomUtil.IteratorToPath2D(tileshape.iterator());
  }

  /**
   * @return the next ID number to be assigned to a prototile. This has nothing to
   * do with this prototile, only with the prototile class itself.
   */
  public int getID() {
    return id;
  }

  /**
   * @return this prototile's transformation matrix
   */
  public AffineTransform getMatrix() {
    return baseMatrix;
  }

  /**
   * @param t
   * @return - returns true if the tileID of this tile is equal to tileID of the 
   * tile t.
   */
  public boolean equals(Prototile t) {
    if (t.tileID==tileID) return true;
    return false;
  }
  
  @Override
  public int compareTo(Prototile t) {
    // Orders by tileID in descending order. RuleContainer's TreeMap uses this ordering to find
    // keys, so tiles with the same tileID share one entry.
    return t.tileID-tileID;
  }

  /**
   * @return width of a rectangle that encloses this prototile's polygon
   */
  public double getWidth() {
    return shape.getBounds2D().getWidth();
  }

  /**
   * @return height of a rectangle that encloses this prototile's polygon
   */
  public double getHeight() {
    return shape.getBounds2D().getHeight();
  }


  /**
   * @return a Path2D object representing this prototile's polygon after being
   * transformed by this tile's matrix.
   */
  public Path2D getTransformedPolygon() {
    // Built once. Later changes to baseMatrix or to the border are not reflected in the cached
    // shape.
    if (shape == null) {
      shape = getPolygon();
      shape.transform(baseMatrix);
    }
    return shape;
  }
  
  /**
   * Applies motif to this prototile by replacing its border with the border
   * of the motif.
   * @param motif
   */
  public void applyMotif(Motif motif) {
    // Each edge becomes its start point followed by the motif's points for that edge. The end
    // point is added as the next edge's start.
    Vector<Point2D> motifvec = new Vector<Point2D>();
    for (int i = 0; i < getNumberOfPoints(); i++) {
      Point2D start = getPoint(i);
      Point2D end = getPoint(i + 1);
      Iterator<Point2D> it = motif.getMotif(start, end, true);
      motifvec.add(start);
      while (it.hasNext()) {
        Point2D pnt = it.next();
        motifvec.add(pnt);
      }
    }
    tileshape = motifvec;
    centroid = null;
  }

  /**
   * Renames the prototile.
   * @param string - the new name for the prototile.
   */
  public void setName(String string) {
    name = new String(string);
  }
}
