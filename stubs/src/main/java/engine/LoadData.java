// Stand-in for the image-loading library's resource type (its engine is not in the tree):
// the members that net.melvinor.DirectResource implements.
package engine;

public interface LoadData<T> {

    Class<T> getResourceClass();

    T get();

    /** The size in bytes that the resource takes in a memory cache. */
    int getSize();

    /** Releases what the resource holds once nothing uses it. */
    void recycle();
}
