package base;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class that implements some useful static functions.
 *
 *
 */
public class Util {

  /**
   * @param s
   * @return s is not equal to null or the empty string ""
   */
  public static boolean isDefined(String s){
    if (s==null||s.equals("")) return false;
    return true;
  }
  
  /**
   * @return a string containing the stack trace of exception.
   */
  public static String getExceptionStackTraceAsString(Exception exception) {
    StringWriter sw = new StringWriter();
    exception.printStackTrace(new PrintWriter(sw));
    return sw.toString();
}
  
  /**
 * @return a copy of c
 */
public static Color copyColor(Color c) {
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
  }

  
  // We do simple parsing here.
  // Operators
  // +,-,*,/,^,sqrt,rad
  // Functions
  // sin(a),cos(a),tan(a),log(a),lg(a)
  // Constants
  // PI,EC,PHI,E
  
  /**
   * Evaluates a mathematical expression represented as a string and returns the
   * result.
   * @param exp
   * @return the result of the expression exp
   * @throws ParseException
   */
  public static double evalString(String exp) throws ParseException{
    // Expressions use prefix call form. Example: "+(1,*(2,3))" splits into "1" and "*(2,3)" and
    // yields 7.
    if (exp==null) throw new ParseException("Null",0);
    // Whitespace is removed first, so "+( 1 , 2 )" parses the same as "+(1,2)".
    exp=exp.replaceAll("\\s","");
    Pattern pat = Pattern.compile("(\\S+?)\\((.*)\\)");
    Matcher match = pat.matcher(exp);
    if (match.matches()){
      String operator = match.group(1);
      String internal = match.group(2);
      String[] args = new String[1];
      args[0] = internal;
      // Splits only at top-level commas; level tracks parentheses so that nested calls stay whole.
      if (internal.matches(".*?,.*")){
        int level = 0;
        int count = 0;
        // Room for a start marker, up to three top-level commas and an end marker. More commas
        // overflow the array.
        int[] positions = new int[5];
        positions[count++] = -1;
        for (int i = 0; i < internal.length(); i++){
          if (internal.charAt(i) == ',' && level == 0){
            positions[count++] = i; 
          } else if (internal.charAt(i) == '(') {
            level++;
          } else if (internal.charAt(i) == ')') {
            level--;
          }
        }
        positions[count++] = internal.length();
        args = new String[count];
        for (int i = 1; i < count; i++)
          args[i - 1] = internal.substring(positions[i-1] + 1, positions[i]);
      }
      // Binary operators read args[1], so they need a second argument.
      if (args.length < 2 && operator.matches("[-+*/^]"))
        throw new ParseException(exp, 0);
      if (operator.equals("+")){
        return evalString(args[0])+evalString(args[1]);
      } else if (operator.equals("-")) {
        return evalString(args[0])-evalString(args[1]);
      } else if (operator.equals("*")) {
        return evalString(args[0])*evalString(args[1]);
      } else if (operator.equals("/")) {
        return evalString(args[0])/evalString(args[1]);
      } else if (operator.equals("^")) {
        return Math.pow(evalString(args[0]), evalString(args[1]));
      } else if (operator.equals("sqrt")) {
        return Math.sqrt(evalString(args[0]));
      } else if (operator.equals("rad")) {
        return GeomUtil.radToDeg(evalString(args[0]));
      } else if (operator.equals("sin")) {
        return Math.sin(evalString(args[0]));
      } else if (operator.equals("cos")) {
        return Math.cos(evalString(args[0]));
      } else if (operator.equals("tan")) {
        return Math.tan(evalString(args[0]));
      } else if (operator.equals("log")) {
        return Math.log(evalString(args[0]));
      } else if (operator.equals("lg")) {
        return Math.log(evalString(args[0]))/Math.log(2);
      }
      // An unknown function name yields 0.0 rather than an exception.
      return 0.0;
    } else {
      // Constant names are case-sensitive and are checked before numeric parsing.
      if (exp.equals("PI")) return Math.PI;
      if (exp.equals("EC")) return 0.5772156649015329;
      if (exp.equals("PHI")) return 1.618033988749894;
      if (exp.equals("E")) return Math.E;
    }

    double ret =0;

    try {
      // Anything else must be a Java double literal; otherwise a ParseException carries the text.
      ret = Double.parseDouble(exp);
    } catch (NumberFormatException e) {
        throw new ParseException(exp,0);
    }
    return ret;
  }
  
   /**
   * Just a test
   */
  public static void main(String[] args){
    try{
      System.out.println( evalString("PHI"));
    }
    catch (ParseException pe){
      System.out.println( "Failed to parse.");
      pe.printStackTrace();
    }
  }

}
