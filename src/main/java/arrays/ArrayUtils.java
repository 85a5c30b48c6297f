/*
 * Returns the only element of a one-element array; any other length, including empty, gives null,
 * and a null array throws.
 */
package arrays;

public class ArrayUtils {
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
