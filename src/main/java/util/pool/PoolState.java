package util.pool;

/**
 * Whether a pooled object is back in its pool (recycled) or handed out.
 */
public class PoolState {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
