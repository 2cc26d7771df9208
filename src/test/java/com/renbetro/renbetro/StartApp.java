package com.renbetro.renbetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetro.renbetro.Logins.SplashClass;
import com.renbetro.renbetro.Logins.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the app the way its host does,
 * from the launcher activity SplashClass, with the stand-in server running, follows it to its
 * first screen and prints each Activity and what it shows. It does so once with no stored user
 * and once after signing in an account made on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        System.out.println("\n=== Start with no stored user ===");
        follow();
        System.out.println("\n=== Start with a signed-in user stored ===");
        User user = TestSupport.signIn(TestSupport.newAccount(TestSupport.unique("demo")));
        System.out.println("(signed in as @" + user.getUsername() + ")");
        follow();
    }

    private void follow() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashClass.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        show(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestSupport.waitFor(() -> true);
            show(activity);
            next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    private static void show(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("Showing " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishes and hands over)" : "") + ":" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0 && view instanceof EditText) shown = "[" + ((EditText) view).getHint() + "]";
            if (shown != null && shown.length() > 0 && !"[null]".contentEquals(shown)) text.append("\n  ").append(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
