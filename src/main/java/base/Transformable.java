package base;

import java.awt.geom.AffineTransform;

/**
 * Rule implements this with AffineTransform.preConcatenate, so m acts after the existing
 * transform.
 */
interface Transformable {
  /**
   * Prepend a matrix to the transform
   * @param m The matrix to prepend
   */
  public void preConcatenate(AffineTransform m);
}
