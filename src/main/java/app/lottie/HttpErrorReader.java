/*
 * Turns an HTTP connection's failed response into a readable error message and disconnects the
 * connection on close. getErrorMessage reads the status code first. A 2xx code yields null. Any
 * other code, or a failure to read the code, leads to a message built from the URL, the status
 * code and the body of the error stream, which is read line by line.
 */
package app.lottie;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import logging.Logger;

public final class HttpErrorReader implements Closeable {
    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    // Returns null for a 2xx response, otherwise a message with the status code and the error body.
    public final String getErrorMessage() {
        BufferedReader bufferedReader;
        // If reading the status code throws, successful stays false and the method goes on to
        // build an error message.
        boolean successful = false;
        try {
            // Integer division keeps only the hundreds digit, so 204 / 100 == 2 counts as success
            // while 304 / 100 == 3 does not.
            successful = connection.getResponseCode() / 100 == 2;
        } catch (IOException ignored) {
        }
        if (successful) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Unable to fetch ");
            sb.append(connection.getURL());
            sb.append(". Failed with ");
            sb.append(connection.getResponseCode());
            sb.append("\n");
            InputStream errorStream = connection.getErrorStream();
            // With no error body the message ends right after the status line.
            if (errorStream == null) {
                return sb.toString();
            }
            bufferedReader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder errorBody = new StringBuilder();
            while (true) {
                try {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    errorBody.append(readLine);
                    // readLine strips line terminators, so a newline is appended after each line
                    // to keep the body's line breaks.
                    errorBody.append('\n');
                } catch (Throwable th) {
                    // On a read failure the reader is closed before the throwable is rethrown, and
                    // an IOException then reaches the outer handler.
                    try {
                        bufferedReader.close();
                    } catch (Exception ignoredClose) {
                    }
                    throw th;
                }
            }
            try {
                bufferedReader.close();
            } catch (Exception ignoredClose) {
            }
            return sb.append(errorBody).toString();
        } catch (IOException e) {
            Logger.error("get error failed ", e);
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        this.connection.disconnect();
    }
}
