/*
 * Tests InventoryListFragment, the screen MainActivity shows first: listing all of a user's items,
 * the toolbar's sort spinner and its separate choice per tab, name search, pull-to-refresh,
 * deleting a row while the list is resorted, late callbacks after the activity is gone, and the
 * first-use prompt. seed creates items through the server API. openInventory builds MainActivity
 * and waits for the adapter to hold the expected count. names reads the adapter's list rather than
 * the row views, so rows off screen count too.
 */
package com.renbetro.renbetro.Inventory;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lapism.searchview.SearchView;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.Wish.WishListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InventoryListTest {

    /**
     * Set by openInventory; sortSpinner and pickSort read it, so they need openInventory first.
     */
    private MainActivity main;

    /** Stores an item of the user on the server (POST api/item); answers its objectId. */
    static String seed(User user, String name, String make, String model, String category,
                       int year, int yearMax, boolean forSale) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("vehicleMakeName", make);
        o.addProperty("vehicleModelName", model);
        o.addProperty("partCategoryName", category);
        o.addProperty("partType", "Part of " + name);
        o.addProperty("vehicleYear", year);
        o.addProperty("vehicleYearMax", yearMax);
        o.addProperty("forSale", forSale);
        o.add("formPhotoListRealm", new JsonArray());
        String reply = TestSupport.ok("POST", "api/item", user.getUserToken(), o.toString());
        return new JsonParser().parse(reply).getAsJsonObject().get("objectId").getAsString();
    }

    private InventoryListFragment openInventory(final int rows) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // At startup the content container holds the inventory list fragment.
        final InventoryListFragment f = (InventoryListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly this many rows, so a list that is still growing does not pass
                // early.
                return names(f).size() == rows;
            }
        });
        return f;
    }

    /** The names of the rows the list shows, top to bottom. */
    static List<String> names(InventoryListFragment f) {
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.item_list);
        List<String> names = new ArrayList<>();
        List<Item> items = ((InventoryAdapter) list.getAdapter()).getItemList();
        // A null item list counts as empty; otherwise getItemCount bounds the loop.
        for (int i = 0; items != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(items.get(i).getName());
        }
        return names;
    }

    private static void pull(InventoryListFragment f) {
        View layout = f.getView().findViewById(R.id.swipelayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 300 within 20 ms pulls the swipe layout down to start a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    private Spinner sortSpinner() {
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            // The spinner is looked up among the toolbar's direct children; if none is there, the
            // test fails with an AssertionError.
            if (main.toolbar.getChildAt(i) instanceof Spinner) return (Spinner) main.toolbar.getChildAt(i);
        }
        throw new AssertionError("no sort spinner");
    }

    private void pickSort(int position) {
        sortSpinner().setSelection(position);
        // Idling lets the spinner's selection listener run and reorder the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText searchBox(InventoryListFragment f) {
        // The text field is taken as the SearchView's second child.
        return (EditText) ((SearchView) f.getView().findViewById(R.id.searchView)).getChildAt(1);
    }

    @Test
    public void inventoryTabListsEveryPageSortsSearchesAndRefreshes() {
        User user = TestSupport.signedInUser();
        for (int i = 1; i <= 12; i++) {
            // Twelve items: even numbers are Ford, odd numbers Buick, with years 1961 to 1972.
            seed(user, "Part " + i, i % 2 == 0 ? "Ford" : "Buick", "Model", "Body", 1960 + i, 0, false);
        }
        final InventoryListFragment f = openInventory(12);
        // Part 12 was created last, and the list starts with it.
        assertEquals("Part 12", names(f).get(0));
        // All twelve items reached Realm, not only those on the first screen.
        assertEquals(12, TestSupport.realm().where(Item.class).findAll().size());

        pickSort(3);
        assertEquals(Arrays.asList("Part 11", "Part 9"), names(f).subList(0, 2));

        searchBox(f).setText("part 1");
        // "part 1" matches Part 1, 10, 11 and 12 whatever the case, and the matches keep the order
        // set by sort 3.
        assertEquals(Arrays.asList("Part 11", "Part 1", "Part 12", "Part 10"), names(f));
        searchBox(f).setText("");

        seed(user, "Part 13", "Austin", "Model", "Body", 1990, 0, false);
        // Part 13 was added after the list loaded, so it appears only after the pull and the
        // refresh that follows.
        pull(f);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(f).size() == 13;
            }
        });
        assertEquals("Part 13", names(f).get(0));
    }

    /** A token of another new account, through the server's sign-in route. */
    static String otherToken() {
        return TestSupport.token(TestSupport.newAccount(TestSupport.unique("other")));
    }

    @Test
    public void eachSortPickReordersAndTheSpinnerKeepsEachTabsPick() {
        User user = TestSupport.signedInUser();
        seed(user, "A", "Dodge", "Charger", "Trim", 1970, 1972, true);
        seed(user, "B", "Chevrolet", "Nova", "Engine", 1965, 1968, false);
        seed(user, "C", "Ford", "Mustang", "Brakes", 1968, 1970, true);
        seed(user, "D", "Buick", "Riviera", "Body", 1965, 1966, true);
        // Another user's wish matches A, which makes A popular.
        TestSupport.ok("POST", "api/wish", otherToken(), "{\"name\":\"w\",\"vehicleMakeName\":\"Dodge\","
                + "\"matchingEnabled\":true,\"formPhotoListRealm\":[]}");
        InventoryListFragment f = openInventory(4);
        // The default order puts A first.
        assertEquals(Arrays.asList("A", "D", "C", "B"), names(f));

        // Each pair is a spinner position and the order expected after picking it. They run in
        // turn, so 3 is the inventory tab's last pick.
        String[][] orders = {{"2", "DBCA"}, {"1", "ADCB"}, {"4", "ACBD"}, {"5", "DCBA"}, {"3", "DBAC"}};
        for (String[] pick : orders) {
            pickSort(Integer.parseInt(pick[0]));
            assertEquals(pick[1], String.join("", names(f)));
        }

        main.findViewById(R.id.bottomBar).findViewById(R.id.tab_wishlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WishListFragment wishes = (WishListFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // The wish list tab opens with its spinner at 0 and does not inherit the inventory tab's
        // choice.
        assertEquals(0, sortSpinner().getSelectedItemPosition());
        assertNotEquals(3, wishes.getLastSortPicked());

        main.findViewById(R.id.bottomBar).findViewById(R.id.tab_inventory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the inventory tab, the spinner, the fragment's last pick and the list order all
        // return to sort 3.
        assertEquals(3, sortSpinner().getSelectedItemPosition());
        assertEquals(3, f.getLastSortPicked());
        assertNotEquals(3, wishes.getLastSortPicked());
        assertEquals("DBAC", String.join("", names(f)));
    }

    @Test
    public void searchFiltersByNameAndPullIsRefusedWhileSearching() throws Exception {
        User user = TestSupport.signedInUser();
        seed(user, "Front Brake", "Ford", "", "", 0, 0, false);
        seed(user, "Rear brake pads", "Ford", "", "", 0, 0, false);
        seed(user, "Hood", "Ford", "", "", 0, 0, false);
        InventoryListFragment f = openInventory(3);
        EditText box = searchBox(f);
        // The search box is focused before typing.
        box.requestFocus();
        box.setText("BRAKE");
        // "BRAKE" matches both brake items whatever the case and leaves out Hood.
        assertEquals(Arrays.asList("Rear brake pads", "Front Brake"), names(f));

        seed(user, "Brake drum", "Ford", "", "", 0, 0, false);
        pull(f);
        // While a search is active the pull is refused with a toast.
        assertEquals("Refresh not allowed in search", ShadowToast.getTextOfLatestToast());
        // Real time is slept as well as idling the looper, so any refresh started elsewhere would
        // have had time to land; Realm and the list must still hold three items.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, TestSupport.realm().where(Item.class).findAll().size());
        assertEquals(Arrays.asList("Rear brake pads", "Front Brake"), names(f));
    }

    @Test
    public void rowDeleteRemovesTheRowTappedThoughTheListIsResortedMeanwhile() {
        User user = TestSupport.signedInUser();
        seed(user, "A", "Ford", "", "", 0, 0, true);
        seed(user, "B", "Buick", "", "", 0, 0, false);
        final InventoryListFragment f = openInventory(2);
        RecyclerView rows = (RecyclerView) f.getView().findViewById(R.id.item_list);
        // Delete is tapped on row 0, item A. Sort 3 then moves B to position 0 before the
        // confirmation, yet A must be the item removed.
        PreviewItemTest.row(rows, 0).findViewById(R.id.cell_delete_id).performClick();
        pickSort(3);
        assertEquals(Arrays.asList("B", "A"), names(f));
        PreviewItemTest.confirm();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(f).size() == 1;
            }
        });
        assertEquals(Arrays.asList("B"), names(f));
    }

    @Test
    public void answersThatComeAfterTheAppIsLeftAreDropped() {
        TestSupport.signedInUser();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        final InventoryListFragment f = (InventoryListFragment) app.get().getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(f).isEmpty();
            }
        });
        // The activity goes through pause, stop and destroy while the fragment object is kept.
        app.pause().stop().destroy();
        // A fetch or delete answering late reaches the fragment after it has left its activity.
        f.onFethedItems("");
        f.onDeletedItem("Something went wrong");
    }

    private View prompt() {
        List<View> todo = new ArrayList<>();
        todo.add(main.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            // The prompt's view is found breadth-first by the end of its class name.
            if (v.getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView")) return v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void firstUsePromptShowsUntilDismissedOnce() {
        TestSupport.signedInUser();
        openInventory(0);
        View prompt = prompt();
        assertNotNull(prompt);
        long t = SystemClock.uptimeMillis();
        // A touch at (1, 1) dismisses the prompt.
        prompt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh MainActivity must not show the prompt again, so the dismissal outlives the
        // activity.
        openInventory(0);
        assertNull(prompt());
    }
}
