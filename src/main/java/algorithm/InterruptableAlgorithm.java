/*
 * Lets a timer thread ask a running search to stop early.
 */
package algorithm;

interface InterruptableAlgorithm {
    public void setInterrupt(boolean interrupt);
}
