/*
 * Checks that StatusException builds its message as the status code, a colon and a space, then the
 * status message, which is empty when the Status has none, and that its plain constructors keep
 * the message and cause.
 */
package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.common.api.Status;

import org.junit.Test;

public class StatusExceptionTest {
    @Test
    public void messageIsTheStatusCodeAndMessage() {
        assertEquals("8: Internal error", new StatusException(new Status(8, "Internal error")).getMessage());
        assertEquals("16: ", new StatusException(new Status(16)).getMessage());
    }

    @Test
    public void plainConstructorsKeepMessageAndCause() {
        IllegalStateException cause = new IllegalStateException("closed");
        StatusException withCause = new StatusException("failed", cause);

        assertEquals("failed", withCause.getMessage());
        assertSame(cause, withCause.getCause());
        assertEquals("failed", new StatusException("failed").getMessage());
    }
}
