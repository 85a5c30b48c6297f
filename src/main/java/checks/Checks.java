/*
 * Null checks that throw NullPointerException with a message naming the parameter or expression,
 * plus a null-safe equality test.
 */
package checks;

public class Checks {
    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }

    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; otherwise a's own equals decides, so the argument order matters
        // when equals is not symmetric.
        return a == null ? b == null : a.equals(b);
    }
}
