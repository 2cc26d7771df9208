/*
 * Static helpers shared by the wish and match tests: building JSON bodies, creating other accounts
 * and for-sale items on the server through TestSupport.ok, opening the wish list tab, and reading
 * RecyclerView rows and dialogs. rows lays the list out in one tall fixed box so every row is
 * attached as a child, and names, rowNamed and openWishList all read rows through it. The dialog
 * helpers act on ShadowDialog's latest dialog, so they assume the dialog wanted was shown last.
 * server uses the current user's token, so a user must be signed in.
 */
package com.renbetro.renbetro.Wish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.renbetro.renbetro.Logins.TestSupport.newAccount;
import static com.renbetro.renbetro.Logins.TestSupport.ok;
import static com.renbetro.renbetro.Logins.TestSupport.token;
import static com.renbetro.renbetro.Logins.TestSupport.unique;
import static com.renbetro.renbetro.Logins.TestSupport.waitFor;

/** Setup and UI steps the wish and match tests share. */
public final class WishFixtures {

    /**
     * Only holds static helpers, so it cannot be instantiated.
     */
    private WishFixtures() {
    }

    /** A JSON object from key, value pairs. */
    public static String json(Object... kv) {
        JsonObject o = new JsonObject();
        // Pairs are read two at a time, so an odd count throws on the missing value;
        // json("name","Ford","forSale",true) gives {"name":"Ford","forSale":true}.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o.toString();
    }

    /** The pairs with more pairs after them. */
    public static Object[] with(Object[] pairs, Object... more) {
        // copyOf pads with nulls, which arraycopy then fills; with({"a",1},"b",2) gives
        // {"a",1,"b",2}.
        Object[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return all;
    }

    public static String idOf(String reply) {
        // Reads the "objectId" field of a create reply.
        return new JsonParser().parse(reply).getAsJsonObject().get("objectId").getAsString();
    }

    /** Another confirmed account: {username, token, email}. */
    public static String[] otherUser() {
        String name = unique("seller");
        String email = newAccount(name);
        // The order is fixed: username at 0, token at 1, email at 2; sellItem reads the first two.
        return new String[]{name, token(email), email};
    }

    /** A for-sale item of the seller with one stored photo; fields as key, value pairs. */
    public static String sellItem(String[] seller, Object... kv) {
        String folder = unique("f");
        String photo = "MMSImages/" + seller[0] + "/" + folder + "/p.jpg";
        // Stores the photo first, at MMSImages/username/folder/p.jpg, so the item can point to an
        // existing file.
        ok("PUT", "files/" + photo, null, "jpeg");
        JsonObject o = new JsonParser().parse(json(kv)).getAsJsonObject();
        // These properties are set after the caller's pairs, so they replace any pairs with the
        // same keys.
        o.addProperty("forSale", true);
        o.addProperty("username", seller[0]);
        o.addProperty("itemImgsFolder", folder);
        o.add("formPhotoListRealm", new JsonParser().parse("[{\"publicIDurl\":\"" + photo + "\"}]"));
        // Posted with the seller's token, so the item belongs to the seller and not the signed-in
        // user.
        return idOf(ok("POST", "api/item", seller[1], o.toString()));
    }

    /** The signed-in user's MainActivity with the wish list tab tapped, once it lists that many rows. */
    public static MainActivity openWishList(final int rows) {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomBar).findViewById(R.id.tab_wishlist).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list view may not exist until the tab's fragment is attached, hence the null
                // check before counting rows.
                return list(main) != null && rows(list(main)).size() == rows;
            }
        });
        return main;
    }

    public static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.wish_list);
    }

    /** Lays the list out tall enough for every row; answers the rows in order. */
    public static List<View> rows(RecyclerView rv) {
        // An exact 480 by 20000 box lets the RecyclerView lay out every row at once; rows beyond
        // 20000 pixels would be missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        // Child order follows layout order, so rows come back in list order.
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row names in list order. */
    public static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (View row : rows(rv)) names.add(text(row, R.id.name_id));
        return names;
    }

    public static View rowNamed(RecyclerView rv, String name) {
        for (View row : rows(rv)) if (text(row, R.id.name_id).equals(name)) return row;
        // The error lists every row name so a failed lookup shows what was there.
        throw new AssertionError("no row " + name + " in " + names(rv));
    }

    /** A pull on a CustomSwipeRefreshLayout. */
    public static void pull(View swipe) {
        // Down at y 10, a move to y 300 and up there: a 290 pixel downward drag at x 100, spread
        // over 20 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Taps the given button of the SweetAlert dialog shown last. */
    public static void tapDialog(int buttonId) {
        // Uses the latest dialog, so the caller must have just shown the SweetAlert dialog whose
        // button it wants.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    /** Confirms the SweetAlert dialog shown last, then waits until the progress HUD it raised is gone. */
    public static void confirmAndWait() {
        tapDialog(cn.pedant.SweetAlert.R.id.confirm_button);
        // Whatever dialog is latest after confirming is taken as the HUD; if none is raised, it is
        // the confirmed dialog itself.
        final Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !hud.isShowing();
            }
        });
    }

    public static String dialogText(int textId) {
        // Reads from the latest dialog, whatever kind it is; the id must name a TextView in it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    static void collect(View root, String classSuffix, List<View> found) {
        // Matches on the end of the class name, so "$PromptView" finds a nested class called
        // PromptView inside any outer class.
        if (root.getClass().getName().endsWith(classSuffix)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), classSuffix, found);
            }
        }
    }

    /** The tap-target prompt shown over the add-wish button, or null. */
    public static View wishPrompt(Activity a) {
        List<View> prompts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), "$PromptView", prompts);
        for (View p : prompts) {
            // Reads the prompt's private mTargetView field by reflection to learn which view it
            // points at.
            View target = ReflectionHelpers.getField(p, "mTargetView");
            if (target != null && target.getId() == R.id.add_wish_id) return p;
        }
        return null;
    }

    public static String server(String path) {
        // Uses the current user's token, so calling this with no user signed in fails.
        return ok("GET", path, Constant.currentUser().getUserToken(), null);
    }

    public static Intent started(Activity a) {
        // Takes the next recorded started intent, removing it so the following call returns the
        // one after it.
        return org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
    }
}
