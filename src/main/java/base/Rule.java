package base;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents rules. A rule consists of a target tile,
 * a transformation matrix and a color. The counterpart of the rule, 
 * the start tile, is not stored explicitly, but usually there is a rule 
 * which maps from the start tile and a rule container (see RuleContainer) 
 * maps the start tile
 * to a list of rules. 
 * 
 * ========Rule Containers==============
 * A RuleContainer keeps track of a set of rules together with a current set
 * of tiles. Rule containers
 * can apply rules to their tiles and generate a new set of tiles.
 * 
 *
 */
public class Rule implements Comparable<Rule>,Transformable {
  /**
   * The copy constructor shares this tile object, so renaming the tile renames it for every rule
   * that targets it.
   */
  Prototile tile;

  AffineTransform matrix;

  Color color;

  /**
   * Taken from the static counter. Equality and ordering use only this id, so a copied rule is a
   * different rule from its source.
   */
  int id;

  static int uniqueID = 0;

  Motif motif=null;
  
  public Rule(Prototile t, AffineTransform mat, Color c) {
    tile = t;
    // Stored without copying. preConcatenate changes this same AffineTransform object.
    matrix = mat;
    color = c;
    id=uniqueID++;
  }

  public Rule(Rule r) {
      tile = r.tile;
      matrix = new AffineTransform(r.matrix);
      color = Util.copyColor(r.color);
      id=uniqueID++;
    }
  
 
  @Override
  public String toString() {
    return new StringBuilder().append("Rule[").append(tile.getName()).append(",").append(id)
        .append("]").toString();
  }

 
  public boolean equals(Rule r) {
    if (id == r.id) return true;
    return false;
  }
  
  @Override
  public int compareTo(Rule r) {
    return id-r.id;
  }
  
  @Override
  public boolean equals(Object r) {
    // RuleContainer.removeRule(Prototile, Rule) goes through this overload, so rules are matched
    // by id. Only Rule arguments are expected.
    return this.equals((Rule)r);
  }

  /**
   * @return the rule's target tile
   */
  public Prototile getTile() {
    return tile;
  }

  /**
   * @param iteration -  the current iteration in which the rule's tile
   * is being drawn; the motif is applied this many times.
   * @return this rule's tile, possibly modified by a motif
   */
  public Prototile getTile(int iteration) {
    // The motif is applied iteration times to a fresh copy, so the stored tile never changes. With
    // iteration 0 the copy has the plain border.
    if (hasMotif()) {
      Prototile copy = new Prototile(tile);
      for (int i=0; i<iteration;i++){
       copy.applyMotif(motif);
      }
      return copy;
    } else {
      return tile;
    }
  }

  /**
   * @return the rule tile's shape, transformed by the rule's matrix
   */
  public Path2D getTransformedPolygon() {
    Path2D shape = tile.getPolygon();
    shape.transform(matrix);
    return shape;
  }

  /**
   * @return the rule tile's motif (i.e., it's border), transformed by the rule's
   * matrix
   */
  public Path2D getTransformedMotif() {
    // Expects a motif to be set. Each edge is expanded once, in the same way as
    // Prototile.applyMotif.
    Vector<Point2D> motifvec = new Vector<Point2D>();
    for (int i = 0; i < tile.getNumberOfPoints(); i++) {
      Point2D start = tile.getPoint(i);
      Point2D end = tile.getPoint(i + 1);
      Iterator<Point2D> it = motif.getMotif(start, end, true);
      motifvec.add(start);
      while (it.hasNext()) {
        Point2D pnt = it.next();
        motifvec.add(pnt);
      }
    }
    Path2D motifPath = GeomUtil.IteratorToPath2D(motifvec.iterator());
  motifPath.transform(matrix);
    return motifPath;
  }

  /**
   * @return true if the rule tile has a motif.
   */
  public boolean hasMotif() {
    if (motif != null) return true;
    return false;
  }

  /**
   * Sets this rule tile's motif to m.
   * @param m - the new motif.
   */
  public void setMotif(Motif m) {
    motif = m;
  }
  
  /**
   * @return get this rule's transformation matrix
   */
  public AffineTransform getMatrix() {
    return matrix;
  }

  /**
   * @return get this rule's color
   */
  public Color getColor() {
    return color;
  }

  /**
   * Sets this rule's color to c.
   * @param c - the new color.
   */
  public void setColor(Color c) {
    color = c;
  }
  
  /**
   * Sets this rule's transformation matrix to mat.
   * @param mat
   */
  public void setMatrix(AffineTransform mat) {
    matrix=mat;
  }
  
  /**
   * @return an iterator over the vertices of this rule, when
   * they are transformed by this rule's matrix.
   */
  public Iterator<Point2D> getVertices() {
    Vector<Point2D> verts = new Vector<Point2D>();
    for (int i = 0; i < tile.getNumberOfPoints(); i++) {
      Point2D res = new Point2D.Double();
      matrix.transform(tile.getPoint(i), res);
      verts.add(res);
    }
    return verts.iterator();
  }

  /**
   * @return the same as the previous function, preceded by the transformed
   * centroid of the rule tile.
   */
  public Iterator<Point2D> getVerticesAndCentroid() {
    Vector<Point2D> verts = new Vector<Point2D>();
    // The result lists the centroid first, then the vertices in border order.
    Point2D centroid =tile.getTransformedCentroid();
    Point2D transCentroid = new Point2D.Double();
    matrix.transform(centroid,transCentroid);
    verts.add(transCentroid);
    for (int i = 0; i < tile.getNumberOfPoints(); i++) {
      Point2D res = new Point2D.Double();
      matrix.transform(tile.getPoint(i), res);
      verts.add(res);
    }
    return verts.iterator();
  }

  /**
   * @return get the rule tile's motif
   */
  public Motif getMotif() {
    return motif;
  }
  /**
   * Prepends the matrix m to the rule matrix.
   * @param m - the matrix to be prepended.
   */
  @Override
  public void preConcatenate(AffineTransform m) {
    // new matrix = m * matrix, so m acts after the rule's existing transform.
    matrix.preConcatenate(m);
  }
}
