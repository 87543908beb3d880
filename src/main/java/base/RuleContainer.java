package base;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

public class RuleContainer {
  /**
   * Keys are compared through Prototile.compareTo, which uses tileID. Tiles derived by applyRules
   * keep their parent's tileID, so they find the same rule list.
   */
  TreeMap<Prototile, LinkedList<Rule>> rules;

  /**
   * Tiles of the current generation, sorted by layer after each applyRules.
   */
  Vector<Prototile> currentTiles;

  TreeMap<String, Prototile> protoTiles;

  int tailPointer = 0;
  private String lastStartTile=null;

  /**
   * Number of applyRules calls since the last reset. Passed to Rule.getTile as the number of times
   * to apply the motif.
   */
  private int iteration=0;

  /**
   * Constructs an empty rule container.
   */
  public RuleContainer() {
    rules = new TreeMap<Prototile, LinkedList<Rule>>();
    currentTiles = new Vector<Prototile>();
    protoTiles = new TreeMap<String, Prototile>();
  }

  /**
   * Sets the tile assigned to the string name as the start tile.
   * @param name - the name of the start tile.
   */
  public void setStartTile(String name) {
    // A new start tile starts motif application over, as reset() does.
    iteration=0;
    currentTiles.clear();
    lastStartTile=name;
    currentTiles.add(protoTiles.get(name));
  }
  
  /**
   * @return true if the rule container has a start tile; i.e., if setStartTile has been called
   * and returned without problems.
   */
  public boolean hasStartTile() {
    return Util.isDefined(lastStartTile);
  }
  
  public Prototile getStartTile () {
    if (Util.isDefined(lastStartTile))return protoTiles.get(lastStartTile);
    return null;
    }

  /**
   * Adds the prototile t assigned with the name name.
   * @param name
   * @param t
   */
  public void addPrototile(String name, Prototile t) {
    protoTiles.put(name, t);
  }

  public Prototile getPrototile(String name){
    return protoTiles.get(name);
  }
  
  /**
   * @return an iterator over the names identifying prototiles in this rule container.
   */
  public Iterator<String> getPrototileNames() {
    return protoTiles.keySet().iterator();
  }
  
  
  /**
   * @return the number of prototiles in the rule container.
   */
  public int getNumberOfPrototiles() {
    return protoTiles.size();
  }
  
  /**
   * Sets the name of the prototile represented by oldName to newName.
   * @param oldName - the current name of the to be renamed prototile
   * @param newName - the new name for the prototile
   * @return false if the new name is already in use and therefore the prototile does not 
   * get
   * renamed.
   */
  public boolean setTileName(String oldName, String newName){
    // oldName must exist. Otherwise remove returns null and setName fails.
    if (protoTiles.containsKey(newName)) return false;
    Prototile swap=protoTiles.remove(oldName);
    swap.setName(newName);
    protoTiles.put(newName, swap);
    // Rule targets whose name is oldName also get the new name, including targets that are
    // separate objects from the renamed prototile.
    Iterator<LinkedList<Rule>> lit = rules.values().iterator();
    while (lit.hasNext()) {
      LinkedList<Rule> ruleList = lit.next();
      Iterator<Rule> rit = ruleList.iterator();
      while (rit.hasNext()) {
        Rule nextRule = rit.next();
        if (nextRule.getTile().getName().equals(oldName)) {
          nextRule.getTile().setName(newName);
        }
      }
    }
    return true;
  }
  

  /**
   * Adds a rule mapping the prototile that mapFrom is assigned to, to the 
   * tile that mapTo is assigned to. The parameters mat and c are the 
   * transformation matrix of the Rule tile and the color of the rule.
   * @param mapFrom
   * @param mapTo
   * @param mat
   * @param c
   */
  public void addRule(String mapFrom, String mapTo, AffineTransform mat, Color c) {
    Prototile mf = protoTiles.get(mapFrom);
    Prototile mt = protoTiles.get(mapTo);
    addRule(mf, mt, mat, c);
  }

  /**
   * Adds a rule mapping prototile mapFrom to protile mapTo.
   * @param mapFrom
   * @param mapTo
   * @param mat - the transformation matrix of the Rule tile
   * @param c - the color of the rule
   */
  public void addRule(Prototile mapFrom, Prototile mapTo, AffineTransform mat,
      Color c) {
    if (!rules.containsKey(mapFrom)) {
      LinkedList<Rule> addlist = new LinkedList<Rule>();
      // addFirst puts the newest rule first, so index 0 in getRule and removeRule is the most
      // recently added rule.
      addlist.addFirst(new Rule(mapTo, mat, c));
      rules.put(mapFrom, addlist);
    } else {
      LinkedList<Rule> currlist = rules.get(mapFrom);
      currlist.addFirst(new Rule(mapTo, mat, c));
    }
  }
  
  /**
   * Deletes the prototile named s together with all rules targeting it,
   * and clears the current tiles and the start tile.
   * @param s - the name of the prototile to be deleted.
   */
  public void deletePrototile(String s){
    if (protoTiles.containsKey(s)){
      Prototile p = protoTiles.get(s);
      protoTiles.remove(s);
      Iterator<LinkedList<Rule>> lit = rules.values().iterator();
      while (lit.hasNext()) {
        LinkedList<Rule> ruleList = lit.next();
        Iterator<Rule> rit = ruleList.iterator();
        while (rit.hasNext()) {
          Rule nextRule = rit.next();
          // Matching on tileID also removes rules whose target is a copy of the deleted prototile.
          if (nextRule.getTile().tileID == p.tileID) {
            rit.remove();
          }
        }
      }
      // Current tiles and the start tile may refer to the deleted prototile, so a start tile must
      // be set again afterwards.
      currentTiles.clear();
      lastStartTile=null;
    }
  }
  
  /**
   * Returns the number of rules attached to the prototile t.
   * @param t - the prototile for which the reported number of rules is for
   * @return  the number of rules
   */
 public int getNumberOfRules(Prototile t){
   if (rules.containsKey(t)) {
     return rules.get(t).size();
   } 
   return 0;
 }

 /**
  * @return the rule with index i for the prototile t. This function uses mod
  * function for index.
  * @param t - the prototile this rule is assigned to.
  * @param i - the index of this rule in the list of rules assigned to prototile t.
  */
 public Rule getRule(Prototile t, int i){
   if (rules.containsKey(t)) {
     LinkedList<Rule> currentList = rules.get(t);
     if (currentList.size()>0) {
       // Index wraps around the list size; with 3 rules, i = 4 selects index 1.
       return currentList.get(GeomUtil.mod(i,currentList.size()));
     }
   } 
   return null; 
 }
 
 /**
  * Applies all rule matrixes to all copies of all tiles currently in the rule container 
  * and replaces it in the container with the result.
  * If prune is true, tiles with a centroid that is to close to each other are coalesced.
  * @param prune
  */
  public void applyRules(boolean prune) {
    // Incremented before tiles are built, so the first application uses iteration 1 and applies a
    // motif once.
    iteration++;
    LinkedList<Prototile> nextTiles = new LinkedList<Prototile>();
    Iterator<Prototile> currentIteration = currentTiles.iterator();

    while (currentIteration.hasNext()) {
      Prototile currentTile = currentIteration.next();
      LinkedList<Rule> ruleList = rules.get(currentTile);
      if (ruleList != null) {
        Iterator<Rule> rit = ruleList.iterator();
        while (rit.hasNext()) {
          Rule nextRule = rit.next();
          // The child's matrix is the current tile's matrix concatenated with the rule's matrix.
          // Its color comes from the rule.
          Prototile addTile = new Prototile(nextRule.getTile(iteration),
              currentTile.getMatrix(), nextRule.getMatrix(), nextRule
                  .getColor());
          // A new tile is dropped if its transformed centroid is within 1e-8 of any tile already
          // kept in this pass. This check is quadratic in the number of tiles.
          if (prune) {
            Iterator<Prototile> pit = nextTiles.iterator();
            boolean overlap = false;
            while (pit.hasNext() && !overlap) {
              Prototile checkTile = pit.next();
              if (GeomUtil.getEuclideanDist(checkTile.getTransformedCentroid(),
                  addTile.getTransformedCentroid()) <= 0.00000001) {
                overlap = true;
              }
            }
            if (!overlap) {
              nextTiles.addLast(addTile);
            }
          } else {
            nextTiles.addLast(addTile);
          }
        }
      }
    }
    // Tiles with no rules do not carry over, so a generation can become empty.
    currentTiles.removeAllElements();
    currentTiles.addAll(nextTiles);
    // Collections.sort is stable, so tiles on the same layer keep the order in which they were
    // produced.
    Collections.sort(currentTiles,new PrototileLayerComparator());
  }

 /**
  * @return true if this rule container has rules assigned to the prototile t.
  * @param t
  */
 public boolean hasRules(Prototile t){
   return rules.containsKey(t);
 }
 
 /**
  * @return an iterator over the rules assigned to this prototile.
  * @return null if no rules are assigned to this prototile.
  */
  public Iterator<Rule> getRules(Prototile mapFrom) {
    // Returns null rather than an empty iterator; callers can check hasRules first.
    if (!rules.containsKey(mapFrom)) return null;
    LinkedList<Rule> currlist = rules.get(mapFrom);
    return currlist.iterator();
  }

  /**
   * @return an iterator over the set of tiles currently in this rule container.
   */
  public Iterator<Prototile> getTiles() {
    return currentTiles.iterator();
  }

  /**
   * @return the number of tiles currently in this rule container.
   */
  public int getNumberOfTiles() {
    return currentTiles.size();
  }

  /**
   * Adds the rule rule assigned to prototile mapFrom.
   * @param mapFrom - the prototile which this rule is assigned to.
   * @param rule - the rule that is to be added to mapFrom 's rule list.
   */
  public void addRule(Prototile mapFrom, Rule rule) {
    // The rule object itself is stored, not copied, and it is placed first as in the other
    // addRule.
    if (!rules.containsKey(mapFrom)) {
      LinkedList<Rule> addlist = new LinkedList<Rule>();
      addlist.addFirst(rule);
      rules.put(mapFrom, addlist);
    } else {
      LinkedList<Rule> currlist = rules.get(mapFrom);
      currlist.addFirst(rule);
    }
  }

  /**
   * Removes all tiles but the one selected as start tile from this container.
   */
  public void reset() {
    // Setting iteration back to 0 makes motif application start over with the next applyRules.
    iteration=0;
    currentTiles.clear();
    if (Util.isDefined(lastStartTile)){
    currentTiles.add(protoTiles.get(lastStartTile));}
  }
  
  /**
   * @return true if the rule container has tiles in it, false otherwise.
   */
  public boolean ready() {
    return !currentTiles.isEmpty();
  }

  /**
   * Removes rule with index i assigned to prototile t.
   * Uses mod for index.
   * @param t - the prototile from which a rule will be removed
   * @param i - the index of the rule to be removed.
   */
  public void removeRule(Prototile t, int i) {
    if(rules.containsKey(t)){
      LinkedList<Rule> currentList = rules.get(t);
      if (currentList.size()>0) {
        // Same wrap-around as getRule.
        i=GeomUtil.mod(i,currentList.size());
        currentList.remove(i);
      }
    }
  }

  /**
   * Removes rule r assigned to the prototile t in this container.
   * @param t
   * @param r
   */
  public void removeRule(Prototile t, Rule r) {
    if(rules.containsKey(t)){
      LinkedList<Rule> currentList = rules.get(t);
      currentList.remove(r);
    }
  }
  
 
}
