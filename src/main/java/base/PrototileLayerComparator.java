/*
 * Orders prototiles by ascending layer, so RuleContainer draws lower layers first.
 */
package base;

import java.util.Comparator;

class PrototileLayerComparator implements Comparator<Prototile> {

  @Override
  public int compare(Prototile o1, Prototile o2) {
    return o1.layer-o2.layer;
  }

}
