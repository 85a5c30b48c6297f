/*
 * Marks one throwable as suppressed by another through Throwable.addSuppressed, found by
 * reflection so the call happens only where that method exists. The lookup runs once, in the
 * static initializer of the nested SuppressedAccessor holder, on first use. If no matching method
 * is found, the call does nothing. Any throwable raised along the way, including from the null
 * checks, is rethrown unchanged without being declared.
 */
package util.throwable;

import arrays.ArrayUtils;
import checks.Checks;

import java.lang.reflect.Method;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Checks.checkParameterNotNull(cause, "cause");
            Checks.checkParameterNotNull(exception, "exception");
            Method addSuppressedMethod = SuppressedAccessor.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                // Method.invoke wraps an exception thrown by addSuppressed in
                // InvocationTargetException, and that wrapper is what gets rethrown.
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it (checked exceptions included)
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        // The cast to T is erased at runtime, so the original object is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) exception;
    }

    private static final class SuppressedAccessor {
        SuppressedAccessor() {
        }

        public static final SuppressedAccessor instance = new SuppressedAccessor();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            Checks.checkValueNotNull(throwableMethods, "throwableMethods");
            int length = throwableMethods.length;
            int index = 0;
            Method method;
            boolean matches;
            Method foundAddSuppressed = null;
            // The search takes the first qualifying method and stops there.
            for (; index < length; ++index) {
                method = throwableMethods[index];

                // addSuppressed must take exactly one Throwable parameter
                if (Checks.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Checks.checkValueNotNull(parameterTypes, "method.parameterTypes");
                    matches = Checks.areEqual(ArrayUtils.singleOrNull(parameterTypes), Throwable.class);
                } else {
                    matches = false;
                }

                if (matches) {
                    foundAddSuppressed = method;
                    break;
                }
            }

            addSuppressedMethod = foundAddSuppressed;
            Method foundGetSuppressed = null;
            // The index is reset because the loop variable is shared with the first search.
            // getSuppressed is matched by name alone.
            for (index = 0; index < length; ++index) {
                method = throwableMethods[index];
                if (Checks.areEqual(method.getName(), "getSuppressed")) {
                    foundGetSuppressed = method;
                    break;
                }
            }

            getSuppressedMethod = foundGetSuppressed;
        }
    }
}
