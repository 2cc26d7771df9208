/*
 * Stand-in for the Backendless Android SDK 3.x entry point (Backendless.initApp, .Persistence and
 * .Files): it keeps data rows and files on the stand-in server at SERVER_URL (the data/ and
 * files/ routes), calls it on a background thread and delivers every callback on the main
 * thread, as the SDK does.
 */
package com.backendless;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.BackendlessFile;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class Backendless {
    /** Stands in for the SDK's hosted address. */
    public static String SERVER_URL = "http://localhost:8765/";
    public static final PersistenceService Persistence = new PersistenceService();
    public static final FileService Files = new FileService();
    static String applicationId, secretKey, version;

    private Backendless() {
    }

    /**
     * This stub only stores the three values: call never sends the application id or secret key to
     * the server. The SDK passes these with each request.
     */
    public static void initApp(Object context, String applicationId, String secretKey, String version) {
        Backendless.applicationId = applicationId;
        Backendless.secretKey = secretKey;
        Backendless.version = version;
    }

    public static final class PersistenceService {
        public DataStore<Map> of(String table) {
            return new DataStore<>(table, null);
        }

        public <E> DataStore<E> of(Class<E> type) {
            return new DataStore<>(type.getSimpleName(), type);
        }
    }

    public static final class FileService {
        public final AndroidFiles Android = new AndroidFiles();

        /** Removes a file, or a directory with everything under it. */
        public void remove(String path, AsyncCallback<Void> callback) {
            call("DELETE", "files/" + encodePath(path), null, body -> null, callback);
        }
    }

    public static final class AndroidFiles {
        public void upload(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String name, String path,
                           AsyncCallback<BackendlessFile> callback) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(format, quality, bytes);
            call("PUT", "files/" + encodePath(path + "/" + name), bytes.toByteArray(),
                    body -> new BackendlessFile(new Gson().fromJson(body, JsonObject.class).get("fileURL").getAsString()),
                    callback);
        }
    }

    interface Reader<T> {
        T read(String body) throws Exception;
    }

    /** Sends one request on a background thread and answers the callback on the main thread. */
    static <T> void call(final String method, final String path, final byte[] body, final Reader<T> reader,
                         final AsyncCallback<T> callback) {
        Thread thread = new Thread(() -> {
            T result = null;
            BackendlessFault fault = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
                c.setRequestMethod(method);
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type",
                            path.startsWith("files/") ? "application/octet-stream" : "application/json");
                    OutputStream out = c.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                String text = in == null ? "" : read(in);
                if (code / 100 == 2) {
                    result = reader.read(text);
                } else {
                    JsonObject error = text.startsWith("{") ? new Gson().fromJson(text, JsonObject.class) : null;
                    // The fault holds only a message. The SDK's BackendlessFault also exposes an
                    // error code through getCode, while here the HTTP status appears only inside
                    // the text, when the body has no message.
                    fault = new BackendlessFault(error != null && error.has("message")
                            ? error.get("message").getAsString() : code + " " + c.getResponseMessage());
                }
            } catch (Exception e) {
                fault = new BackendlessFault(String.valueOf(e.getMessage()));
            }
            deliver(callback, result, fault);
        }, "backendless-call");
        thread.setDaemon(true);
        thread.start();
    }

    static <T> void deliver(final AsyncCallback<T> callback, final T result, final BackendlessFault fault) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fault == null) {
                callback.handleResponse(result);
            } else {
                callback.handleFault(fault);
            }
        });
    }

    static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : "/").append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
