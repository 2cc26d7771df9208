package com.renbetro.renbetro.Logins;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.realm.Realm;
import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in server, accounts made through its mailed links, sign-in
 * through the app's own AuthHelpers, and waiting on the main looper for answers from other threads.
 */
public final class TestSupport {

    public static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    public static void startServer() {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    /** A plain request to the stand-in server; answers the status code and body as "code body". */
    public static String http(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URI() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("content-type", "application/json");
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            return code + " " + body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The body of a 2xx answer; fails the test on any other status. */
    public static String ok(String method, String path, String token, String json) {
        String reply = http(method, path, token, json);
        assertTrue(method + " " + path + " -> " + reply, reply.startsWith("2"));
        return reply.substring(4);
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /** Signs a new account up on the server and opens the confirmation link mailed to it. */
    public static String newAccount(String username) {
        String email = username + "@example.com";
        ok("POST", "api/user", null, "{\"email\":\"" + email + "\",\"username\":\"" + username
                + "\",\"password\":\"" + PASSWORD + "\",\"phonenum\":\"\",\"name\":\"Name " + username
                + "\",\"buyerCommPref\":\"email\"}");
        String link = lastMail(email).get("link").getAsString();
        ok("GET", link.substring(Constant.BASE_URI().length()), null, null);
        return email;
    }

    public static com.google.gson.JsonObject lastMail(String email) {
        try {
            JsonArray mails = new JsonParser().parse(ok("GET", "outbox?to=" + URLEncoder.encode(email, "UTF-8"), null, null))
                    .getAsJsonArray();
            assertTrue("no mail to " + email, mails.size() > 0);
            return mails.get(mails.size() - 1).getAsJsonObject();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** A bearer token of a confirmed account, from the server's connect/token route. */
    public static String token(String email) {
        String reply = ok("POST", "connect/token", null, "grant_type=password&username=" + email + "&password=" + PASSWORD);
        return new JsonParser().parse(reply).getAsJsonObject().get("access_token").getAsString();
    }

    /** Signs in through the app's AuthHelpers, which stores the User in Realm; answers that User. */
    public static User signIn(String email) {
        final String[] answer = new String[1];
        new AuthHelpers(new SignUpContract() {
            @Override
            public void onSignUpRequestRespond(String response, boolean success, boolean isSigningIn) {
                answer[0] = success + " " + response;
            }
        }).logIn(email, PASSWORD);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        User user = Constant.currentUser();
        assertTrue("sign-in answered " + answer[0], user != null && email.equals(user.getEmail()));
        return user;
    }

    /** A new confirmed account, signed in; answers its User. */
    public static User signedInUser() {
        startServer();
        return signIn(newAccount(unique("user")));
    }

    /**
     * Runs the main looper until the condition holds and no request of the app (OkHttp or the
     * Backendless stand-in) is left in flight, so nothing of this test lands in the next one; fails
     * after 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                tick(end);
            }
            for (int quiet = 0; quiet < 3; quiet = requestsInFlight() ? 0 : quiet + 1) {
                tick(end);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void tick(long end) throws InterruptedException {
        if (System.currentTimeMillis() > end) fail("timed out waiting");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static boolean requestsInFlight() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http") || t.getName().equals("backendless-call")) return true;
        }
        return false;
    }

    public static Realm realm() {
        return Realm.getDefaultInstance();
    }
}
