/*
 * Stand-in for the desugaring runtime's ThrowableExtension (added by the Android build's desugar
 * step, not a library here): prints the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
