package app.status;

import com.google.android.gms.common.api.Status;

/**
 * Exception built from a {@link Status} code and message, or from a plain message.
 */
public class StatusException extends Exception {
  public StatusException(Status status) {
    super(
        status.getStatusCode()
            + ": "
            + (status.getStatusMessage() == null ? "" : status.getStatusMessage()));
  }

  public StatusException(String message, Throwable cause) {
    super(message, cause);
  }

  public StatusException(String message) {
    super(message);
  }
}
