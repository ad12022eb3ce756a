/*
 * Checks that ApiException rejects an empty or null detail message, with or without a cause, and
 * otherwise keeps the message and the cause as given.
 */
package app.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ApiExceptionTest {

    @Test
    public void detailMessageMustNotBeEmpty() {
        assertEquals("Detail message must not be empty",
                assertThrows(IllegalArgumentException.class, () -> new ApiException("")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new ApiException(null));
        assertThrows(IllegalArgumentException.class, () -> new ApiException("", new RuntimeException()));

        // A non-empty message passes through to getMessage, and the cause passes through to
        // getCause.
        RuntimeException cause = new RuntimeException();
        ApiException e = new ApiException("quota", cause);
        assertEquals("quota", e.getMessage());
        assertEquals(cause, e.getCause());
    }
}
