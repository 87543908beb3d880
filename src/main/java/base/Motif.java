package base;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

// A motif is a preset sequence of points laid out along the unit
// segment from start to end. For now, it is hard-coded.
public class Motif{
	/**
	 * Interior points in motif space between start (0,0) and end (1,0); the endpoints themselves
	 * are not listed.
	 */
	LinkedList<Point2D> points;
	Point2D start, end;
	
	public Motif(int i){
		points = new LinkedList<Point2D>();
		//line this up to the normal case (x-axis)
		start = new Point2D.Double(0, 0);
		end = new Point2D.Double(1, 0);
		
		if (i == 0){
			//simple Koch snowflake motif
			points.addLast(new Point2D.Double(0.33333, 0));
			// The peak height is sqrt(3)/6, the apex of an equilateral triangle on the middle
			// third.
			points.addLast(new Point2D.Double(0.5, 0.288675135));
			points.addLast(new Point2D.Double(0.6666, 0));
		}
		else{
			points.addLast(new Point2D.Double(0.33333, 0));
			// Any i other than 0 gets the same motif mirrored below the x-axis.
			points.addLast(new Point2D.Double(0.5, -0.288675135));
			points.addLast(new Point2D.Double(0.6666, 0));
		}
	}

	//the trick here is to re-orient and scale and offset the motif
	//let me review each step, and the order of operations
	public Iterator<Point2D> getMotif(Point2D s, Point2D e, boolean ccw){
		//get a vector for our base shape
		Point2D v1 = GeomUtil.getVector(start, end);
		Point2D v2 = GeomUtil.getVector(s, e);
		Point2D o = new Point2D.Double(0, 0);
		
		AffineTransform mat = new AffineTransform();
		
		
		//next, get the angle between the two vectors
		double angle = GeomUtil.getAngle(v1, o, v2);
		
		//first translate the motif to the base of the two vector
		mat.preConcatenate(AffineTransform.getTranslateInstance(-start.getX(), -start.getY()));
		
		//now rotate to match up
		mat.preConcatenate(AffineTransform.getRotateInstance(angle));
		
		//now enforce scale
		double ratio = GeomUtil.getEuclideanDist(s,e) / GeomUtil.getEuclideanDist(start, end);
		// With s=(2,0), e=(2,3): angle PI/2, ratio 3, so (0.5, 0.288675135) maps to about (1.134,
		// 1.5).
		mat.preConcatenate(AffineTransform.getScaleInstance(ratio,ratio));
		
		//and contract the new motif back into the segment
		mat.preConcatenate(AffineTransform.getTranslateInstance(s.getX(), s.getY()));
		
		Vector<Point2D> morphedPoints = new Vector<Point2D>();
		for (int i = 0; i < points.size(); i++)
		{
			//transform each point, and
			Point2D np = points.get(i);
			Point2D tp = new Point2D.Double();
			mat.transform(np, tp);
			//save it for later
			morphedPoints.add(tp);
		}

		return morphedPoints.iterator();
	}
}
