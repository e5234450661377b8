/*
 * One JPEG scan component: its id plus its DC and AC table numbers.
 */
package unnamed;

public final class ScanComponent
{
    public int componentId;
    public int dcTable;
    public int acTable;
}
