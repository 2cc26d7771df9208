/*
 * Follows the launch chain. SplashClass, once simulated time passes, starts DispatchActivity and
 * finishes. DispatchActivity finishes at once and starts either Authentications or MainActivity,
 * depending on whether a signed-in user is stored.
 */
package com.renbetro.renbetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renbetro.renbetro.Logins.Authentications;
import com.renbetro.renbetro.Logins.SplashClass;
import com.renbetro.renbetro.Logins.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Follows SplashClass through DispatchActivity; answers the Activity class it routes to. */
    private Class<?> launch() {
        SplashClass splash = Robolectric.buildActivity(SplashClass.class).setup().get();
        // Advances 5.5 s of simulated main-looper time, so any delayed start the splash posts
        // within that window runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        Intent toDispatch = shadowOf(splash).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), toDispatch.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class, toDispatch).setup().get();
        assertTrue(dispatch.isFinishing());
        // The routing target is compared as a Class, so classOf converts the Intent's component
        // name.
        return classOf(shadowOf(dispatch).getNextStartedActivity());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A name that does not resolve to a class fails the test as an AssertionError instead
            // of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void withoutUserTheSplashLeadsToSignIn() {
        assertEquals(Authentications.class, launch());
    }

    @Test
    public void withSignedInUserTheSplashLeadsToMain() {
        // Stores a signed-in user before launch; without it DispatchActivity routes to sign-in.
        TestSupport.signedInUser();
        assertEquals(MainActivity.class, launch());
    }
}
