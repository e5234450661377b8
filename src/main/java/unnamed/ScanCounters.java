/*
 * Holder of three public counters, each starting at zero.
 */
package unnamed;

public final class ScanCounters {
    public int hits;
    public int misses;
    public int errors;
}
