/*
 * Static guards that throw NullPointerException with Kotlin-style messages for a null parameter or
 * expression, and one that throws UninitializedPropertyAccessException for an unset lateinit
 * property; the class holds no state.
 */
package checks;

import kotlin.UninitializedPropertyAccessException;

/**
 * The null checks that the Java classes make, failing as Kotlin's own checks do.
 */
public final class NullChecks {

    private NullChecks() {
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * It never returns normally, so a call site gets no value from it and code after the call is
     * unreachable.
     */
    public static void throwUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }
}
