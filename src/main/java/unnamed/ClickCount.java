/*
 * Pairs an ad id with a count; AdListener keeps one per ad for impressions.
 */
package unnamed;

public final class ClickCount
{
    public int adId;
    public int count;

    public ClickCount(final int adId, final int count) {
        this.adId = adId;
        this.count = count;
    }
}
