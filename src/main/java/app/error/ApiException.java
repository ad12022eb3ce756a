/*
 * Checked exception whose public constructors reject an empty detail message, checked after the
 * superclass constructor has run; the deprecated protected no-argument constructor skips that
 * check.
 */
package app.error;

import checks.Checks;

public class ApiException extends Exception {
    @Deprecated
    protected ApiException() {
    }

    public ApiException(String message) {
        super(message);
        Checks.checkNotEmpty(message, "Detail message must not be empty");
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
        Checks.checkNotEmpty(message, "Detail message must not be empty");
    }
}
