/*
 * The outcome of a search: a tiling found, none possible, or stopped early.
 */
package algorithm;

enum InterruptableAlgorithmFlag {
    SUCCESS,
    FAILURE,
    INTERRUPTED
}
