/*
 * Runs HTTP GET and POST requests on AsyncTask background threads and hands the body or the
 * exception to a Callback on the main thread, and keeps a persistent cookie store tied to a saved
 * token. Both request methods share one pipeline: openConnection, setHeaders, an optional
 * writeBody, then readResponse, whose outcome deliverResult turns into onSuccess or onError. init
 * has to run before loadToken, because it creates the token storage and cookie manager that
 * loadToken and resetToken use. Callers that pass no Callback share the static defaultCallback, so
 * its status fields hold whichever such request was read last.
 */
package com.selvoro.video.player.network;

import android.content.Context;
import android.os.AsyncTask;

import com.selvoro.video.player.cookies.CookiePersistenceImpl;
import com.selvoro.video.player.cookies.CookieStorage;
import com.selvoro.video.player.logging.PlayerLogger;
import com.selvoro.video.player.util.UserAgentProvider;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

public class HttpClient2 {

    private static CookieStorage tokenStorage;
    private static CookieManager cookieManager;
    private static  Callback defaultCallback = new Callback();

    public static class Callback {
        /**
         * Filled in by readResponse on the background thread before the body is read, so it is set
         * even when reading then throws and onError is called.
         */
        private int statusCode;
        private String statusMessage;

        public void onSuccess(String response){}
        public void onError(Exception error){}

        public int getStatusCode() {
            return statusCode;
        }
    }

    public static AsyncTask<Void, Void, String> asyncGet(final String url, final String cookie, final Callback callback) {
        PlayerLogger.Companion.debug(HttpClient2.class.getName(), "asyncGet: " + url + " - " + (cookie != null ? "<redacted>" : null));

        final Callback resolved = callback == null ?
                defaultCallback : callback;

        AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void, String>(){
            private Exception error;

            @Override
            protected String doInBackground(Void... voids) {
                String response;
                try {
                    HttpURLConnection connection = openConnection(url);
                    setHeaders(connection, cookie, null);

                    response = readResponse(connection, resolved, url, cookie);
                } catch (Exception e) {
                    this.error = e;
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // onPostExecute runs on the main thread, so callbacks are invoked there rather
                // than on the worker thread.
                deliverResult(this.error, resolved, response);
            }
        };
        task.execute();
        return task;
    }

    /**
     * Works like asyncGet but sends the UTF-8 text of body.toString() with the given Content-Type;
     * a null body sends no payload.
     */
    public static AsyncTask<Void, Void, String> asyncPost(final String url, final String cookie, final Callback callback, final Object body, final String contentType) {
        PlayerLogger.Companion.debug(HttpClient2.class.getName(), "asyncPost: " + url + " - " + (cookie != null ? "<redacted>" : null) + " - " + body);

        final Callback resolved = callback == null ?
                defaultCallback : callback;

        AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void, String>(){

            private Exception error;

            @Override
            protected String doInBackground(Void... voids) {
                String response;
                try {
                    HttpURLConnection connection = openConnection(url);
                    setHeaders(connection, cookie, contentType);
                    // Headers go on first, because request properties can no longer be set once
                    // writeBody opens the output stream.
                    writeBody(connection, body);

                    response = readResponse(connection, resolved, url, cookie);
                } catch (Exception e) {
                    this.error = e;
                    response = null;
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);

                deliverResult(this.error, resolved, response);
            }

        };
        task.execute();
        return task;
    }

    public static String getUserAgent() {
        return UserAgentProvider.Companion.getDefaultUserAgent();
    }

    /**
     * Backs a CookieManager with a store that persists through the token storage and accepts
     * cookies only from the origin server.
     */
    public static void init(Context context) {
        tokenStorage = new CookiePersistenceImpl(context);

        PersistentCookieStore persistentCookieStore = PersistentCookieStore.factory.create(new CookieManager().getCookieStore(), tokenStorage);
        cookieManager = new CookieManager(persistentCookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // The manager becomes the process-wide handler only if none is set yet; otherwise the
        // existing handler keeps serving requests while resetToken still clears this manager's
        // store.
        if(CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * Reads the stored token asynchronously; when none is stored or it differs from token, all
     * cookies are cleared and the new token saved, while an equal token leaves cookies untouched.
     */
    public static void loadToken(final String token) {
        tokenStorage.getToken(new CookieStorage.StringCallback() {

            @Override
            public void onResult(String lastToken) {
                PlayerLogger.Companion.info(HttpClient2.class.getName(), "Token loaded from persistence");

                if(lastToken == null || !lastToken.equals(token)) {
                    resetToken(token);
                }
            }
        });
    }

    /**
     * Records status code and message on the callback, reads the whole body as one string, and
     * disconnects in every case, including when reading throws.
     */
    private static String readResponse(HttpURLConnection connection, Callback resolved, String url, String cookie) throws IOException {
        String response;
        try {
            resolved.statusCode = connection.getResponseCode();
            resolved.statusMessage = connection.getResponseMessage();

            InputStream ins = connection.getInputStream();
            if (ins != null) {
                // Only a Content-Encoding of exactly gzip is unwrapped; any other encoding is read
                // as it arrives.
                if (connection.getContentEncoding() != null && connection.getContentEncoding().equals("gzip")) {
                    ins = new GZIPInputStream(ins);
                }
                // The \A delimiter matches only at the start of input, so the single token is the
                // whole stream; an empty body gives no token and so null.
                Scanner s = new Scanner(ins).useDelimiter("\\A");
                if (s.hasNext()) {
                    response = s.next();
                } else {
                    response = null;
                }
                PlayerLogger.Companion.debug(HttpClient2.class.getName(), "asyncGet: " + url + " - " + (cookie != null ? "<redacted>" : null) + " , response: " + response);
            } else {
                response = null;
            }
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * An error takes precedence over any response; a null response, such as from an empty body,
     * reaches onSuccess as an empty string.
     */
    private static void deliverResult(Exception error, Callback callback, String response) {
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(response != null ? response : "");
        }
    }

    /**
     * Output is enabled even for a null body; a chunk length of 0 selects the default chunk size,
     * so the body length need not be known in advance.
     */
    private static void writeBody(HttpURLConnection connection, Object body) throws IOException {
        connection.setDoOutput(true);
        if (body != null) {
            connection.setChunkedStreamingMode(0);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body.toString());
            writer.flush();
            writer.close();
            os.close();
        }
    }

    /**
     * gzip is always requested, which is why readResponse unwraps compressed bodies; Cookie,
     * Content-Type and User-agent are added only when non-null.
     */
    private static void setHeaders(HttpURLConnection connection, String cookie, String contentType) {
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setRequestProperty("Accept-encoding", "gzip");
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }

        String userAgent = getUserAgent();
        if (userAgent != null) {
            connection.setRequestProperty("User-agent", userAgent);
        }
    }

    private static HttpURLConnection openConnection(String url) throws MalformedURLException, IOException {
        URL u = new URL(url);

        return (HttpURLConnection) u.openConnection();
    }

    /**
     * Every cookie in this manager's store is dropped before the new token is saved.
     */
    private static void resetToken(String token) {
        cookieManager.getCookieStore().removeAll();
        PlayerLogger.Companion.info(HttpClient2.class.getName(), "All cookies was removed");

        tokenStorage.saveToken(token, new CookieStorage.CompletionCallback() {

            @Override
            public void onComplete() {
                PlayerLogger.Companion.info(HttpClient2.class.getName(), "Token updated on persistence");
            }
        });
    }

}
