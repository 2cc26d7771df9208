/*
 * Drives DrawOnImage end to end with Robolectric's native graphics. AddItemTest.doodle takes
 * AddItem through picking and cropping a white photo and opens the drawing screen. The test draws
 * three horizontal strokes, one in the starting colour, one in red and one in blue, undoes the
 * last, and checks pixel by pixel the JPEG bytes returned under "doodleResult". It hands that
 * result back to AddItem and checks that the first photo slot shows it. It then cancels a second
 * drawing and checks that AddItem leaves the next slot unloaded.
 */
package com.renbetro.renbetro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renbetro.renbetro.Inventory.AddItem;
import com.renbetro.renbetro.Inventory.AddItemTest;
import com.renbetro.renbetro.Logins.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.renbetro.renbetro.Inventory.AddItemTest.clickText;
import static com.renbetro.renbetro.Inventory.AddItemTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawing on a photo in DrawOnImage, opened from AddItem after the crop, and the photo AddItem gets back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawOnImageTest {

    @Test
    public void strokesInTheChosenColoursComeBackOnThePhoto() throws Exception {
        TestSupport.startServer();
        AddItem add = Robolectric.buildActivity(AddItem.class).setup().get();
        DrawOnImage draw = AddItemTest.doodle(add, "Choose from Library", Color.WHITE);
        View paint = draw.findViewById(R.id.paintView);
        // This stroke is drawn before any swatch is tapped, so it must come back in
        // R.color.greenColor, as checked at y 40 below.
        stroke(paint, 40);
        draw.getWindow().getDecorView().findViewWithTag("red").performClick();
        stroke(paint, 120);
        View blue = draw.getWindow().getDecorView().findViewWithTag("blue");
        // The swatch's height before it is chosen is the baseline for the 1.3 scale checked below.
        int side = blue.getHeight();
        for (int tap = 0; tap < 2; tap++) {   // tapping the chosen swatch again keeps it at 130%
            blue.performClick();
            AddItemTest.idle();
        }
        // The cast truncates, so a 45-pixel swatch is expected to be 58 pixels high, not 58.5.
        assertEquals((int) (side * 1.3), blue.getHeight());
        stroke(paint, 200);
        // Undo is expected to remove only the blue stroke at y 200, so that row must read as the
        // white photo again.
        clickText(draw, "Undo");
        clickText(draw, "Done");

        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        byte[] jpeg = shadowOf(draw).getResultIntent().getByteArrayExtra("doodleResult");
        // The first two bytes must be the JPEG start-of-image marker FF D8.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        Bitmap drawn = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Each stroke runs from x 20 to the width less 20, so the middle column crosses all three.
        int middle = drawn.getWidth() / 2;
        assertTrue(near(ContextCompat.getColor(draw, R.color.greenColor), drawn.getPixel(middle, 40)));
        assertTrue(near(ContextCompat.getColor(draw, R.color.red), drawn.getPixel(middle, 120)));
        assertTrue(near(Color.WHITE, drawn.getPixel(middle, 200)));
        // Row 80 lies between the green and red strokes, so it must show the untouched white
        // photo.
        assertTrue(near(Color.WHITE, drawn.getPixel(middle, 80)));

        AddItemTest.returnTo(add, draw);
        RecyclerView photos = add.findViewById(R.id.photo_list);
        Bitmap shown = bitmap(photos.getChildAt(0).findViewById(R.id.form_photo));
        // The bitmap AddItem shows is read at the same middle column and row 120 and must carry
        // the red stroke.
        assertTrue(near(ContextCompat.getColor(draw, R.color.red), shown.getPixel(middle, 120)));

        // A black photo this time, drawn on and then cancelled.
        DrawOnImage cancelled = AddItemTest.doodle(add, "Choose from Library", Color.BLACK);
        stroke(cancelled.findViewById(R.id.paintView), 40);
        clickText(cancelled, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancel still sets a result intent, but with no extras, so no drawn image goes back.
        assertNull(shadowOf(cancelled).getResultIntent().getExtras());
        AddItemTest.returnTo(add, cancelled);
        // The cancelled drawing must leave the second slot tagged "unloaded", so no photo is
        // added.
        assertEquals("unloaded", photos.getChildAt(1).findViewById(R.id.form_photo).getTag());
    }

    /** One finger drawn across the view at height y. */
    private static void stroke(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // There are four points at one height: down at x 20, moves through the middle and to 20
        // short of the right edge, then up where the last move ended.
        float[] xs = {20, v.getWidth() / 2f, v.getWidth() - 20, v.getWidth() - 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // All events share the down time t and are spaced 20 ms apart, which makes one
            // continuous gesture.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
        }
    }

    private static Bitmap bitmap(ImageView v) {
        // This cast fails with ClassCastException if the view holds something other than a
        // BitmapDrawable.
        return ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
    }
}
