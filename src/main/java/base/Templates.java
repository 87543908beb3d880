package base;

import java.text.ParseException;

/**
* Class designed to do processing for user defined templates
* provided by the matrices pannel
* 
*/
class Templates{
  String angles;
  String lengths;
  double[] dlengths;
  double[] dangles;
  /**
   * Constructs a template.  The strings passed in will be evaluated using
   * Util.evalString().  Angles can be in radians or degrees, must match 
   * the convention used in evaluation of other rules.  Both strings use ";"
   * as a delimeter, the arguments must be separated by this character.
   * 
   * @param String a - The array of angles seperated by ";".
   * @param String l - The array of lengths seperated by ";".
   */
  Templates(String a, String l) throws ParseException{
    angles = a;
    lengths = l;
    angles.replaceAll("\\s","");
    String[] parseAngles = angles.split(";");
    String[] parseLengths = lengths.split(";");
    // split drops trailing empty strings, so only input made of ";" alone gives length 0. An empty
    // string yields one empty element, and evalString rejects it.
    if (parseAngles.length == 0 || parseLengths.length == 0)
      throw new ParseException("One String Empty: "+angles+" OR "+lengths,0);
    dlengths = new double[parseLengths.length];
    dangles = new double[parseAngles.length];

    for (int i = 0; i < parseLengths.length; i++){
      dlengths[i] = Util.evalString(parseLengths[i]);
    }

    for (int i = 0; i < parseAngles.length; i++){
      dangles[i] = Util.evalString(parseAngles[i]);
    }
  }
  /**
   * Gets the closest length to l by finding the argument
   * given to the template which is closest to it.
   * Any length smaller than that of the smallest argument given will
   * not be modified.
   *
   * @param double l - The original length.
   * @return double l - The new length.
   */
  public double getNearestLength(double l){
    double minDist = 99999999;
    double retLength = l;
    for (int i = 0; i < dlengths.length; i++){
      // Among the template lengths not greater than l, picks the one leaving the smallest
      // remainder, then rounds l down to a multiple of it. Example: lengths 2 and 3, l = 7: both
      // leave 1, the first one wins, result 6.
      if (minDist > l%dlengths[i] && l >= dlengths[i]){
        minDist = l%dlengths[i];
        retLength = dlengths[i] * Math.floor(l/dlengths[i]); 
      }
    }
    return retLength; 
  }
  /**
   * Gets the closest angle to a.  It does this by 
   * determining which argument given is closest to
   * it.  It returns 0 if the angle is smaller
   * than every argument given.
   * Any other angle will be modified to be a multiple of the
   * closest argument to it.
   *
   * @param double a - The original angle in radians.
   * @return double a - The new angle in radians.
   */
  public double getNearestAngle(double a){
    // Template angles are in degrees. The input is converted to degrees and the result back to
    // radians. Example: template 45, input 100 degrees gives 90 degrees.
    double deg = GeomUtil.radToDeg(a);
    double minDist = 361;
    double retAngle = deg;

    for (int i = 0; i < dangles.length; i++){
      if (minDist > deg%dangles[i] && deg >= dangles[i]){
        minDist = deg%dangles[i];
        retAngle = dangles[i] * Math.floor(deg/dangles[i]); 
      }
    }

    // minDist still being 361 means no template angle was at or below the input.
    if (minDist == 361 ) return 0;

    return GeomUtil.degToRad(retAngle);
  }
}
