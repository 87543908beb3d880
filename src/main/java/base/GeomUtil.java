package base;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

//a bunch of static methods that help out computing different geometric things,
//particular in the lower-level trignometric tasks.
public class GeomUtil
{
	// boolean-based return types for different intersection
	// problems
	public final static int LINES_INTERSECT = 0x1;
	/**
	 * Each result is a distinct bit, so several combine with | in one int and are tested with
	 * checkFlag.
	 */
	public final static int SEG_INTERSECT_BOTH = 0x10;
	public final static int SEG_INTERSECT_FIRST = 0x100;
	public final static int SEG_INTERSECT_SECOND = 0x1000;
	public final static int RAY_INTERSECT = 0x10000;
	public final static int LINES_COINCIDENT = 0x100000;
	public final static int LINES_PARALLEL = 0x1000000;

	/**
	 * Tolerance for treating coordinates as equal and doubled areas as zero.
	 */
	public final static double EPSILON = 1e-8;

	//normalize a vector with respect to the origin and a distance of 1.
	public static Point2D normalize(Point2D v)
	{
		return normalize(v, 1.0);
	}
	
	//internal method to check whether a particular bit is set
	public static boolean checkFlag(int flag, int checkBit) {
		// Any set bit makes the AND positive, since none of these flags reaches the sign bit.
		if ((flag & checkBit) > 0) return true;
		return false;
	}
	
	//represent vector as a point. computed with respect to the origin.
	public static Point2D getVector(Point2D a, Point2D b){
		return new Point2D.Double(b.getX() - a.getX(), b.getY() - a.getY());
	}
	
	//normalize a point as a vector with respect to the origin and a length
	public static Point2D normalize(Point2D v, double scale)
	{
		// A zero vector gives norm 0 and NaN coordinates.
		double norm = getEuclideanDist(new Point2D.Double(0,0), v);
		return new Point2D.Double(v.getX()/norm * scale, v.getY()/norm * scale);
	}

	//normalize a point with respect to another point and a length
	public static Point2D normalizeRel(Point2D v, Point2D o, double scale)
	{
		// Shifts o to the origin, rescales, then shifts back, so the result lies scale away from o
		// toward v.
		Point2D rel = new Point2D.Double(v.getX() - o.getX(), v.getY() - o.getY());
		rel = normalize(rel, scale);
		return new Point2D.Double(rel.getX() + o.getX(), rel.getY() + o.getY());
	} // normalizeRel()

	public static boolean almostEqual(Point2D a, Point2D b)
	{
		// Each axis is compared on its own, so points within EPSILON on both axes count as equal.
		if (Math.abs(a.getX() - b.getX()) > EPSILON) return false;
		if (Math.abs(a.getY() - b.getY()) > EPSILON) return false;
		return true;
	} // almostEqual()

	//get the internal angle between three points
	public static double getAngle(Point2D A, Point2D C, Point2D B)
	{
		// if any two points coincide, return zero
		if (almostEqual(A,B) || almostEqual(A,C) || almostEqual(B,C)) return 0.0;
		// checker for collinearity
		if (collinear(A,C,B))
		{
			// if u and v are collinear, but don't overlap, then the
			// angle is 0, not PI
			if (between(A,B,C)) return Math.PI;
			else return 0.0;
		}

		// the law of cosines implies that
		// cos(theta) = (a^2 + b^2 - c^2) / (2*a*b), where c is
		// the distance between the two points a and b, and a
		// and b are the distances between the focal vertex c and
		// the points a and b (respectively)
		double a = getEuclideanDist(C,B);
		double b = getEuclideanDist(A,C);
		double c = getEuclideanDist(A,B);
		// Rounding can push the cosine slightly outside [-1, 1], where acos returns NaN; that case
		// returns 0 below.
		double angle = Math.acos((a*a+b*b-c*c)/(2*a*b));

		if (Double.isNaN(angle))
		{
			System.err.println("Encountered a NaN!");
			return 0.0;
		}

		// acos only covers [0, PI]; a non-left turn takes the reflex side, so results span [0,
		// 2*PI). An acos of PI/2 becomes 3*PI/2.
		if (!left(A,B,C)) return (2*Math.PI - angle);

		return angle;
	} // getAngle()

	//converts degrees to radians
	//this is our fundamental way of internally storing angles
	public static double degToRad(double angle) {
		return angle * Math.PI / 180.0;
	}
	
	// converts radians to degrees for nicer computer/human interaction
	public static double radToDeg(double angle) {
		return angle * 180.0 / Math.PI;
	}
	
	// compute (2 * area of triangle) for a given selection of three
	// points. this is used to calculate the orientation of three
	// points.
	public static double area2(Point2D p1, Point2D p2, Point2D p3)
	{
		// Cross product of p1->p2 and p1->p3: positive counterclockwise, negative clockwise, zero
		// collinear. (0,0),(1,0),(0,1) gives 1.
		return (p2.getX() - p1.getX()) * (p3.getY() - p1.getY()) - (p3.getX() - p1.getX()) * (p2.getY() - p1.getY());
	}

	// do three points make a left or right turn?
	// points should be given in counter-clockwise
	// order for the turn to be considered left
	public static boolean left(Point2D p1, Point2D p2, Point2D p3)
	{
		// Strict test: collinear points count as not left.
		if (area2(p1,p2,p3) > 0) return true;
		return false;
	}

	// are a set of three points collinear?
	public static boolean collinear(Point2D p1, Point2D p2, Point2D p3)
	{
		double a = area2(p1,p2,p3);
		if (a < 0) a *= -1.0;
		// The raw doubled area is compared with EPSILON, so the tolerance does not scale with
		// segment length.
		if (a <= EPSILON) return true;
		return false;
	}

	// assuming there are three collinear points
	// p1, p2, and p3, this method returns whether
	// or not p3 lies between p1 and p2 (inclusive)
	public static boolean between(Point2D p1, Point2D p2, Point2D p3)
	{
		if (!collinear(p1,p2,p3)) return false;

		// Orders by x unless the segment is vertical, where x cannot separate the points.
		if (p1.getX() != p2.getX())
		{
			if (p1.getX() <= p3.getX() && p3.getX() <= p2.getX()) return true;
			if (p1.getX() >= p3.getX() && p3.getX() >= p2.getX()) return true;
		} // if
		else
		{
			if (p1.getY() <= p3.getY() && p3.getY() <= p2.getY()) return true;
			if (p1.getY() >= p3.getY() && p3.getY() >= p2.getY()) return true;
		} // else

		return false;
	} // between()

	// returns whether the segments p1 --- p2 and
	// p3 --- p4 properly cross. if any three of the
	// points are collinear, they are not counted
	// as crossing.
	public static boolean cross(Point2D p1, Point2D p2, Point2D p3, Point2D p4)
	{
		// check to make sure that we meet the
		// assumptions of the method
		if (collinear(p1,p2,p3) || collinear(p1,p2,p4) ||     
				collinear(p3,p4,p1) || collinear(p3,p4,p2)) return false;

		// the segments cross when p3 and p4 lie on
		// different sides of p1 --- p2 AND p1 and p2
		// lie on different sides of p3 --- p4.
		if (area2(p1,p2,p3) * area2(p1,p2,p4) < 0 && area2(p3,p4,p1) * area2(p3,p4,p2) < 0) return true;

		return false;
	} // cross()

	
	
	//returns a vector perpendicular to the vector from a to b
	public static Point2D getNormal(Point2D a, Point2D b){
		Point2D vec = getVector(a, b);
		// (x, y) becomes (-y, x): the vector turned 90 degrees counterclockwise, same length.
		return new Point2D.Double(-1.0 * vec.getY(), vec.getX());
	}
	
	// given the a line formed by connecting x to y and y to z, what
	// is the angle between the bisector of that angle and the segment?
	public static double getBisectorAngle(Point2D x, Point2D y, Point2D z)
	{
		double a = getEuclideanDist(x,y);
		double b = getEuclideanDist(y,z);
		double c = getEuclideanDist(z,x);
		// Half the interior angle at y, by the law of cosines.
		return Math.acos((a*a+b*b-c*c)/(2*a*b)) / 2.0;
	} // getBisectorAngle()

	//gets the midpoint between two points
	public static Point2D getMidpoint(Point2D p1, Point2D p2){
		return getMidpoint(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}
	
	//gets the midpoint between two points
	public static Point2D getMidpoint(double x1, double y1, double x2, double y2){
		return new Point2D.Double((x1 + x2)/2.0, (y1 + y2)/2.0);
	}
	
	//what is the Euclidean distance between these two points?
	public static double getEuclideanDist(Point2D p1, Point2D p2){
		double x_dist = p1.getX() - p2.getX();
		double y_dist = p1.getY() - p2.getY();
		return Math.sqrt(x_dist * x_dist + y_dist*y_dist);
	}
	
	//For a set of two segments, compute where they intersect or how they can intersect.
	//First one is p1--p2, second one is p3--p4
	public static FlagData<Point2D> getIntersection(Point2D p1, Point2D p2, Point2D p3, Point2D p4){
		// return value is intersection point
		
		//this is just a line segment intersection, but done with ray length (so to speak).
		//may introduce bugs for particularly small edges.
		Point2D d12 = new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
		Point2D d34 = new Point2D.Double(p4.getX() - p3.getX(), p4.getY() - p3.getY());
		
		// Cross product of the two directions; zero means the lines are parallel.
		double denom = d34.getY() * d12.getX() - d34.getX() * d12.getY();
		// num12/denom and num34/denom are the parameters along p1--p2 and p3--p4.
		double num12 = d34.getX() * (p1.getY() - p3.getY()) - d34.getY() * (p1.getX() - p3.getX());
		double num34 = d12.getX() * (p1.getY() - p3.getY()) - d12.getY() * (p1.getX() - p3.getX());
		
		//if it is a complete degenerate case (lines coincide)
		if (Math.abs(denom) < EPSILON && Math.abs(num12) < EPSILON)
		{
			// Parallel with p1 on the line p3--p4, so there is no single point; data is null.
			return new FlagData<Point2D>(LINES_COINCIDENT, null);
		}
		//if it is an imperfect degenerate case (lines are parallel)
		else if (Math.abs(denom) < EPSILON)
			return new FlagData<Point2D>(LINES_PARALLEL, null);
		
		//okay... so some sort of intersection has been detected.
		//now we get to what sort we actually have, if any
		//t12 and t34 are the parameters of the intersection along each segment
		double t12, t34;
		// LINES_INTERSECT is always set from here; FIRST and SECOND are exclusive and never set
		// together with BOTH.
		int flag = LINES_INTERSECT;
		// t12 = 0 is p1 and 1 is p2; the two diagonals of a unit square give t12 = t34 = 0.5.
		t12 = num12/denom;
		t34 = num34/denom;
		
		//first is whether or not we actually have a ray intersection
		if (t12 >= -EPSILON && t34 >= EPSILON) flag |= RAY_INTERSECT;
		//the complete intersection actually checks out...
		if (t12 >= 0 && t12 <= 1 && t34 >= 0 && t34 <= 1) flag |= SEG_INTERSECT_BOTH;
		//if it doesn't check out, check out partials
		else if (t12 > 0 && t12 < 1) flag |= SEG_INTERSECT_FIRST;
		else if (t34 > 0 && t34 < 1) flag |= SEG_INTERSECT_SECOND;
		
		// The point is returned for every non-parallel case, even when neither segment reaches it;
		// only the flag tells which.
		return new FlagData<Point2D>(flag, new Point2D.Double(p1.getX()+t12*d12.getX(), p1.getY()+t12*d12.getY()));


		
	}
	
	// returns a regular polygon with numSides sides
	public static Path2D getRegularPolygon(int numSides)
	{
		// Vertices start on the unit circle at angles 2*PI*i/n.
		double n = numSides;
		Path2D poly = new Path2D.Double();
		
		// add the polygon points in counterclockwise order
		poly.moveTo(1, 0);
		for (int i = 1; i < numSides; i++)
			poly.lineTo(Math.cos(2*i*Math.PI/n),
					Math.sin(2*i*Math.PI/n));
		
		// make sure that the polygon is closed and has a consistent
		// orientation
		poly.lineTo(1, 0);

		// scale so the edges lie at distance 1 from the origin, then
		// rotate by half a sector
		poly.transform(AffineTransform.getScaleInstance(
				1.0/Math.cos(Math.PI/n), 1.0/Math.cos(Math.PI/n)));
		// For n = 4 the scale is about 1.414 and the rotation PI/4, giving the square with corners
		// (±1, ±1).
		poly.transform(AffineTransform.getRotateInstance(Math.PI/n));
		return poly;
	} // getRegularPolygon()

	/**
	 * Negates both coordinates: a point reflection through the origin.
	 */
	public static Point2D flipIdentity(Point2D p){
		return new Point2D.Double(-1 * p.getX(), -1 * p.getY());
	}
	
	// return x mod y
	public static int mod(int x, int y)
	{
		// Java % keeps the sign of x; adding y maps negatives into [0, y) for positive y, so
		// mod(-1, 5) = 4. y = 0 throws ArithmeticException.
		int result = x % y;
		if (result < 0) result += y;
		return result;
	} // mod()
	
	//given a vector, translate a point
	public static Point2D translate(Point2D p, Point2D t){
		return new Point2D.Double(p.getX() + t.getX(), p.getY() + t.getY());
	}
	
	//rotate a point by an angle *about* another point (as in around that point)
	public static Point2D rotateAbout(Point2D p, Point2D q, double angle){
		//treat it as a vector going from q to p
		Point2D trans = new Point2D.Double(p.getX() - q.getX(), p.getY() - q.getY());
		//rotate the vector, then add back in the points
		Point2D rottrans =  rotate(trans, angle);
		return new Point2D.Double(rottrans.getX() + q.getX(), rottrans.getY() + q.getY());
	}
	
	//rotation about the origin by an angle
	public static Point2D rotate(Point2D p, double angle){
		// Counterclockwise rotation by angle radians: (1, 0) by PI/2 gives (0, 1) up to rounding.
		return new Point2D.Double(p.getX() * Math.cos(angle) - p.getY() * Math.sin(angle), p.getY() * Math.cos(angle) + p.getX() * Math.sin(angle));
	}
	
	//convert a sequence of points into a closed path
	public static Path2D IteratorToPath2D(Iterator<Point2D> polyit){
		// polyit must yield at least one point; an empty one leaves firstPoint null and the
		// closing lineTo throws NullPointerException.
		Path2D poly = new Path2D.Double();
		boolean first = true;
		Point2D firstPoint = null;
		while (polyit.hasNext())
		{
			Point2D np = polyit.next();
			//set up to essentially close the polygon
			if (first)
			{
				first = false;
				firstPoint = np;
				poly.moveTo(np.getX(), np.getY());
			}
			else poly.lineTo(np.getX(), np.getY());
		}
		//return to the first point before closing
		poly.lineTo(firstPoint.getX(), firstPoint.getY());
		// The explicit lineTo to the start adds a final LINETO segment, which Path2DToVector then
		// reports as a point.
		poly.closePath();
		
		return poly;
	}
	
	
	//collect the end points of all line segments of a path
	public static Vector<Point2D> Path2DToVector(Path2D poly){
		Vector<Point2D> pnts = new Vector<Point2D>();
		
	    PathIterator pit = poly.getPathIterator(null);
	    while (!pit.isDone()) {
	        // The two-slot buffer fits MOVETO and LINETO only; curve segments write more
	        // coordinates.
	        double[] pnt = new double[2];
	        // The MOVETO start is skipped, so a path from IteratorToPath2D yields its other
	        // points, then the start last.
	        if (pit.currentSegment(pnt) == PathIterator.SEG_LINETO)
	    		pnts.add(new Point2D.Double(pnt[0], pnt[1]));
	        pit.next();
	    }
		
		return pnts;
	}

}
