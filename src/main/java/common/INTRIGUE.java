/*
 * Static helpers that can be called from anywhere. None of them throws, so a failed check never
 * stops its caller.
 */
package common;

/**
 * Debugging aids: asserts that report a failure with its stack trace and go on, and traces that
 * are written to standard error only when the system property "trace" is true.
 */
public class INTRIGUE {
    public static void ASSERT(boolean i_Condition) {
        if (!i_Condition) {
            new AssertionError("ASSERT failed").printStackTrace();
        }
    }

    public static void ASSERT_PTR(Object i_Pointer) {
        ASSERT(null != i_Pointer);
    }

    public static void TRACE(String i_Text) {
        // Boolean.getBoolean reads the property on every call, so tracing can be switched on while
        // the program runs.
        if (Boolean.getBoolean("trace")) {
            System.err.println(i_Text);
        }
    }

    public static void TRACE(int i_Value) {
        TRACE(String.valueOf(i_Value));
    }
}
