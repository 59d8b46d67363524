package app.options;

import java.io.IOException;

/** An {@link IOException} whose message includes an HTTP status code. */
public final class HttpStatusException extends IOException {
  public HttpStatusException(String message, int statusCode, IOException cause) {
    // For example, "Not Found" with 404 gives "Not Found, status code: 404".
    super(message + ", status code: " + statusCode, cause);
  }
}
