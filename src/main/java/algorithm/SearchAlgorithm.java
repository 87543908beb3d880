package algorithm;

import base.RuleCanvas;

/**
 * Implementations report results by adding rules to the given canvas, not through a return value.
 */
public interface SearchAlgorithm {
    // RuleCanvas is passed in so the search algorithm can add
    // rules to it.

    /**
     * Run the search on the prototile selected in the canvas.
     * @param rc the canvas holding the selected prototile, receives the found rules
     */
    public void doSearch( RuleCanvas rc );
}
