package base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;

//a user-level class for creating polygon objects
//invariants: always starts at point 0.
public class Polygon
{
	//as encoded as a list of points
	LinkedList<Point2D> points = new LinkedList<Point2D>();
	/**
	 * Set only by closePath(); it changes how draw renders, not the stored points.
	 */
	private boolean closePath;
	

	//creates an empty polygon
	public Polygon()
	{
	} // Polygon()

	/**
	 * Deep copy of the points; closePath is not copied, so the copy starts open.
	 */
	public Polygon(Polygon p)
	{
		Iterator<Point2D> pit = p.points.iterator();
		while (pit.hasNext()){
			Point2D nextPoint = pit.next();
			points.addLast(new Point2D.Double(nextPoint.getX(), nextPoint.getY()));
		}
	}
	
	//push a point onto the current list of points.
	public void push(Point2D nxt)
	{
		points.addLast(nxt);
	} // push()

	public void push(Point2D nxt, double len){
		// Keeps the direction from the last point toward nxt but places the point len away; the
		// first point is stored as given.
		points.add(normalize(nxt, len));
	}
	
	public void push(Point2D nxt, double len, double angle){
		//note, this will not stay consistent with where it attaches to if the previous poly isn't moved
		points.add(getPointFromHorizonal(nxt, len, angle));
	}
	
	//with at least two points, we can use the last segment to compute a new one.
	//For ease of pushing polygons on, start the first segment off pointing 'East'.
	public void pushNextSeg(Point2D nxt, double len, double angle){
		// Angles are measured from east until two points exist, then from the last segment.
		if (size() < 2) points.add(getPointFromHorizonal(nxt, len, angle));
		else points.add(getPointFromLastSegment(nxt, len, angle));
	}
	
	//normalize a point with respect to the last point
	public Point2D normalize(Point2D nxt, double len){
		if (points.size() > 0)
		{
			Point2D last = points.get(points.size() - 1);
			//get a vector, then compute the normalized version
			Point2D vec = GeomUtil.getVector(last, nxt);
			vec = GeomUtil.normalize(vec, len);
			return GeomUtil.translate(last, vec);
		}
		else return nxt;
	}
	
	//for this point and last point, move the point as if it were on the x-axis from
	//the last point.
	//basically, it creates a fixed angle centered at the last point
	public Point2D getPointFromHorizonal(Point2D nxt, double len, double angle){
		if (points.size() > 0){
			Point2D last = points.get(points.size() - 1);
			//make a point along the x-axis of length len, then rotate it about the last point
			Point2D rotatedpnt = GeomUtil.rotateAbout(new Point2D.Double(last.getX() + len, last.getY()), last, angle);
			return rotatedpnt;
		}
		return nxt;
	}

	//the angle between the previous two segments and a new point
	public double getAngleFromLastSegment(Point2D pnt){
		// The last point is the vertex; the result lies in [0, 2*PI).
		if (size() >= 2){
			Point2D last = points.get(points.size() - 1);
			Point2D sl = points.get(points.size() - 2);
			
			//get the existing angle, which has a fixed vertex
			return GeomUtil.getAngle(sl, last, pnt);
		}
		else if (size() == 1){
			// With one point, the reference arm points east from it.
			Point2D last = points.get(points.size() - 1);
			
			//get the existing angle, which has a fixed vertex
			return GeomUtil.getAngle(new Point2D.Double(last.getX() + 1, last.getY()), last, pnt);
		}
		return 0;
	}
	
	//get a new length using the last point of this poly
	public double getLengthFromLastSegment(Point2D pnt){
		if (size() >= 1){
			Point2D last = points.get(points.size() - 1);
			
			return GeomUtil.getEuclideanDist(last, pnt);
		}
		return 0;
	}
	
	//rotate the last segment about the last point by the angle
	//and calculate where the new point should end up
	public Point2D getPointFromLastSegment(Point2D nxt, double len, double angle){
		if (size() >= 2){
			Point2D last = points.get(points.size() - 1);
			Point2D sl = points.get(points.size() - 2);
			//rotate the segment around and normalize it to the specified length
			Point2D rot = GeomUtil.rotateAbout(sl, last, angle);
			Point2D vec = GeomUtil.normalize(GeomUtil.getVector(last, rot), len);
			return GeomUtil.translate(last, vec);
		}
		// Only reached with fewer than two points; pushNextSeg never calls it then.
		return null;
	}
	
	//get the length between the given point and the last point
	public double getLength(Point2D p)
	{
		// assert runs only with -ea; otherwise an empty polygon fails in points.get(-1) with
		// IndexOutOfBoundsException.
		assert(this.size() > 0);
		Point2D last = points.get(points.size() - 1);
		return GeomUtil.getEuclideanDist(p,last);
	} // getLength()

	//remove the last point added to the polygon
	public void pop()
	{
		// Throws NoSuchElementException on an empty polygon.
		points.removeLast();

	}

	// clears all of the points
	public void reset()
	{
		points.clear();
	} // reset()

	// returns the number of ordered points in the polygon
	public int size()
	{
		return points.size();
	} // size()

	public Path2D getPath(){
		return getPath(false);
	}
	
	//get a java path equivalent of this object
	public Path2D getPath(boolean finalize)
	{
		//the object to change and return
		Path2D poly = new Path2D.Double();
		
		//prepare for empty sets
		if (points.size() > 0){
			//start off with a move to
			poly.moveTo(points.get(0).getX(), points.get(0).getY());
			
			for (int i = 1; i < points.size(); i++)
				poly.lineTo(points.get(i).getX(), points.get(i).getY());
			//optionally return to the first point
			if (finalize) poly.lineTo(points.get(0).getX(), points.get(0).getY());
			return poly;
		}
		// Callers must handle null for an empty polygon, as draw does.
		return null; //returns null
	}
	
	public void closePath(){
		closePath = true;
	}
	
	public boolean isClosed(){
		return closePath;
	}
	
	public void draw(Graphics2D g, RuleCanvas rc, Point2D movePoint)
	{	
		Path2D poly = null;
		
		//set up the poly path, allowing for a follower point for dragging
		if (!closePath){
			poly = getPath();
			// While open, a trailing segment runs from the last point to movePoint, which must
			// then be non-null; rc is not used.
			if (poly != null) poly.lineTo(movePoint.getX(), movePoint.getY());
		}
		else poly = getPath(true);
		if (poly != null){
			g.setColor(Color.blue);
			g.draw(poly);
		}
	} //draw()
	
	//input iterator
	public Iterator<Point2D> iterator(){
		return points.iterator();
	}
	
	//given a starting point, and three sides of a triangle (a, b, c) (opposite from vertex A, B, C),
	//compute the points needed to complete a triangle using well-known formulas
	public static Polygon makeTriangleSSS(Point2D start, double a, double b, double c){
		double alpha = Math.acos((b * b + c * c - a * a)/(2.0 * b * c));
		// beta is the interior angle between sides c and a; turning PI - beta from east places the
		// third point. a=b=c=1 gives it at start+(0.5, 0.866).
		double beta = Math.acos((c * c + a * a - b * b)/(2.0 * c * a));  
		double gamma = Math.acos((a * a + b * b - c * c)/(2.0 * a * b)); 
		
		//the new polygon to push onto our drawing set
		Polygon p = new Polygon();
		
		//already have one endpoint (start)
		p.push(start);
		//put the second point directly to the east
		p.push(start, c, 0);
		//push the last point at edge b to the north west
		p.push(p.points.get(1), a, Math.PI - beta);

		return p;
	}
	
	//same operation as SSS
	public static Polygon makeTriangleAAA(Point2D start, double a, double b, double c){
		// Takes side lengths and builds exactly as makeTriangleSSS does.
		double alpha = Math.acos((b * b + c * c - a * a)/(2.0 * b * c));
		double beta = Math.acos((c * c + a * a - b * b)/(2.0 * c * a));  
		double gamma = Math.acos((a * a + b * b - c * c)/(2.0 * a * b)); 
		
		//the new polygon to push onto our drawing set
		Polygon p = new Polygon();
		
		//already have one endpoint (start)
		p.push(start);
		//put the second point directly to the east
		p.push(start, c, 0);
		//push the last point at edge b to the north west
		p.push(p.points.get(1), a, Math.PI - beta);

		return p;
	}

	//create a rhombus with the appropriate side length and angle, in degrees
	public static Polygon makeRhombSA(Point2D start, double side, double angle){
		// Only this factory takes degrees; the pushes below work in radians.
		angle = GeomUtil.degToRad(angle);
		
		Polygon p = new Polygon();
		
		p.push(start);
		p.push(start, side, 0);
		// Turning PI - angle from east makes the interior angle here equal angle; 60 degrees puts
		// this point at start + (0.5, 0.866) times side.
		p.push(p.points.get(1), side, Math.PI - angle);
		// Four points only; the closing edge shows when drawn with getPath(true) or after
		// closePath().
		p.push(p.points.get(2), side, Math.PI);
		
		return p;
	}
}
