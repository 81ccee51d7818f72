/*
 * Posts a text payload to a fixed HTTPS endpoint, reads the whole reply and reports one status to
 * the listener: 1 only when the trimmed reply equals "feedback=ok", 0 for any other reply, an
 * empty reply or any exception. A volatile flag set by cancel() is checked before connecting and
 * after each chunk is read, and a cancelled run reports nothing. The finally block closes whatever
 * streams were opened and disconnects the HTTP connection.
 */
package com.elravia.battery.feedback;

import android.util.Log;

import com.lib.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends feedback to the server and reports the result to the listener.
 */
public final class FeedbackTask implements Runnable {
    private final String url = "https://battery-feedback.example/batteryfeedback.php";
    private FeedbackListener listener;
    private StringBuffer payload;
    /**
     * Static, so one chunk size is shared by every instance, but each run allocates its own buffer
     * of this size.
     */
    private static int bufferSize = 8096;

    /**
     * Volatile so that a cancel() from another thread is seen by run(); a blocking connect or read
     * is not interrupted and can still wait up to its 60-second timeout.
     */
    private volatile boolean cancelled;
    private final String tag = "FeedbackRunnable";

    /**
     * The payload buffer is kept by reference and turned into a string only when run() writes it,
     * so appends made before then are sent too.
     */
    public FeedbackTask(final StringBuffer payload, final FeedbackListener listener) {
        this.payload = payload;
        this.listener = listener;
    }

    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        URL url;
        URLConnection urlconn = null;
        InputStream input = null;
        BufferedInputStream bufferedInput = null;
        OutputStream output = null;
        ByteArrayOutputStream response = null;
        byte buffer[] = new byte[bufferSize];
        try {
            // If cancel() came before run() starts, nothing is sent and the listener is not
            // called.
            if (!cancelled) {
                url = new URL(this.url);
                urlconn = url.openConnection();
                urlconn.setRequestProperty("User-Agent", "Mozilla/4.0");
                urlconn.setConnectTimeout(60000);
                urlconn.setReadTimeout(60000);
                // Enabling output makes the HTTP connection send a POST body; it has to be set
                // before connect().
                urlconn.setDoOutput(true);
                urlconn.connect();
                output = urlconn.getOutputStream();
                output.write(payload.toString().getBytes("UTF-8"));
                // Closing the output stream before asking for input ends the request body.
                output.close();
                input = urlconn.getInputStream();
                bufferedInput = new BufferedInputStream(input);
                response = new ByteArrayOutputStream();
                while (true) {
                    // read returns the byte count of this chunk or -1 at end of stream; only the
                    // first i bytes of buffer are valid.
                    int i = bufferedInput.read(buffer);
                    if (i == -1) {
                        break;
                    }
                    if (!cancelled) {
                        response.write(buffer, 0, i);
                    } else {
                        // cancelled while reading: streams are closed below, the listener is not told
                        return;
                    }
                }
                // Trimming lets a reply such as "feedback=ok\n" still count as success.
                String s = response.toString().trim();
                if (listener != null) {
                    if (!StringUtils.isEmpty(s)) {
                        if ("feedback=ok".equals(s)) {
                            listener.onResult(1);
                        } else {
                            listener.onResult(0);
                        }
                    } else {
                        listener.onResult(0);
                    }
                }
            }
        } catch (Exception e) {
            // URL, connect, write and read failures all report 0, the same status as a rejected
            // reply.
            if (listener != null) {
                listener.onResult(0);
            }
            Log.e(this.tag, "Exception", e);
        } finally {
            try {
                if (response != null)
                    response.close();
                if (input != null)
                    input.close();
                if (bufferedInput != null)
                    bufferedInput.close();
                // a write that failed left the request body and the connection open
                if (output != null)
                    output.close();
                // The https URL yields an HttpsURLConnection, a subclass of HttpURLConnection, so
                // this check matches and the connection is released.
                if (urlconn instanceof HttpURLConnection)
                    ((HttpURLConnection) urlconn).disconnect();

            } catch (Exception e1) {
            }
        }
    }
}
