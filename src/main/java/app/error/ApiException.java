package app.error;

import checks.Checks;

/**
 * Both public constructors require a non-empty detail message; the no-arg one skips this check.
 */
public class ApiException extends Exception {
    @Deprecated
    protected ApiException() {
    }

    public ApiException(String str) {
        super(str);
        Checks.checkNotEmpty(str, "Detail message must not be empty");
    }

    public ApiException(String str, Throwable th) {
        super(str, th);
        Checks.checkNotEmpty(str, "Detail message must not be empty");
    }
}
