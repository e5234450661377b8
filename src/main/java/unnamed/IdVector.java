/*
 * A Vector with one shared instance, created on first request; every constructor call replaces
 * that shared instance with the new object.
 */
package unnamed;

import java.util.Vector;

public final class IdVector extends Vector
{
    private static IdVector instance;

    public static IdVector getInstance() {
        if (IdVector.instance == null) {
            IdVector.instance = new IdVector();
        }
        return IdVector.instance;
    }

    public IdVector() {
        IdVector.instance = this;
    }
}
