/*
 * Thin wrapper that returns the array as a fixed-size list through Arrays.asList.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

public class ListUtils {

    public static <T> List<T> asList(T[] objects) {
        return Arrays.asList(objects);
    }

}
