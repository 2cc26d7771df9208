/*
 * Robolectric tests of the wish list screen. Each test signs in through TestSupport, posts wishes
 * and sold items to the server API, and then drives MainActivity through the WishFixtures helpers.
 * Together they check match counts and badges, the sorts chosen from the toolbar spinner,
 * pull-to-refresh, deletion while the list is resorted, answers that arrive late, and the one-time
 * prompt. After each spinner change the main looper is idled, so the work that the selection
 * posted runs before any rows are read.
 */
package com.renbetro.renbetro.Wish;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.renbetro.renbetro.Inventory.DeleteItemProtocol;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renbetro.renbetro.Logins.TestSupport.ok;
import static com.renbetro.renbetro.Logins.TestSupport.waitFor;
import static com.renbetro.renbetro.Wish.WishFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishListTest {

    /**
     * The multipliers 5, 7 and 11 share no factor with 12, so as i runs from 0 to 11, i*k % 12
     * takes each value from 0 to 11 exactly once. Each field therefore gets distinct values in its
     * own order.
     */
    private static final int N = 12;
    private static final String PART = TestSupport.unique("Part");

    /** Wish i's fields; each sorted field takes its own order of i. */
    private static Object[] fields(int i) {
        // Worked for wish 3: the make is 'A'+21%12 = 'A'+9, giving "MakeJ". The model is
        // 'A'+33%12, also "ModelJ". The category is "CatD" and the year is 1950+15%12 = 1953.
        // Every wish shares the unique PART, so other data on the server cannot match it.
        return new Object[]{"vehicleMakeName", "Make" + (char) ('A' + i * 7 % N),
                "vehicleModelName", "Model" + (char) ('A' + i * 11 % N), "partType", PART,
                "partCategoryName", "Cat" + (char) ('A' + i), "vehicleYear", 1950 + i * 5 % N, "vehicleYearMax", 1990};
    }

    private static int key(int i, int sort) {
        // Spinner position 2 orders by the year offset, 3 by make and 4 by model; any other
        // position, including 5 (category 'A'+i), orders by the index itself. Worked for position
        // 3: wish0 has key 0, wish7 has 49%12 = 1 and wish2 has 14%12 = 2, so the order starts
        // wish0, wish7, wish2.
        return sort == 2 ? i * 5 % N : sort == 3 ? i * 7 % N : sort == 4 ? i * 11 % N : i;
    }

    private static List<String> namesSortedBy(final int sort) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < N; i++) ids.add(i);
        Collections.sort(ids, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return key(a, sort) - key(b, sort);
            }
        });
        List<String> names = new ArrayList<>();
        for (int i : ids) names.add("wish" + i);
        return names;
    }

    @Test
    public void listsEveryPageWithCountsSortsAndRefreshes() {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        for (int i = 0; i < N; i++) {
            // Only wishes 3, 7 and 9 ask for matches.
            boolean matching = i == 3 || i == 7 || i == 9;
            ok("POST", "api/wish", me.getUserToken(), json(with(fields(i), "name", "wish" + i, "matchingEnabled", matching)));
        }
        // Two sold items copy wish 3's fields and one copies wish 7's, while none copies wish 9's.
        // This is where the expected counts of 2, 1 and 0 come from.
        sellItem(seller, fields(3));
        sellItem(seller, fields(3));
        sellItem(seller, fields(7));
        sellItem(seller, fields(5)); // wish 5 does not ask for matches

        final MainActivity main = openWishList(N);
        final RecyclerView rv = list(main);
        assertEquals("2 matches", text(rowNamed(rv, "wish3"), R.id.maches_count_id));
        assertEquals("1 match", text(rowNamed(rv, "wish7"), R.id.maches_count_id));
        assertEquals("0 matches", text(rowNamed(rv, "wish9"), R.id.maches_count_id));
        // Wish 5 has a sold item with identical fields, but its badge must stay hidden because its
        // matching is off.
        assertEquals(View.INVISIBLE, rowNamed(rv, "wish5").findViewById(R.id.match_badge_id).getVisibility());

        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.my_toolbar);
        // The sort spinner is taken to be the toolbar's last child, here and in sortBy.
        Spinner spinner = (Spinner) toolbar.getChildAt(toolbar.getChildCount() - 1);
        for (int sort = 2; sort <= 5; sort++) {
            spinner.setSelection(sort);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("sort " + sort, namesSortedBy(sort), names(rv));
        }
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The three wishes that ask for matches come first, by falling count. Wish 5 follows, then
        // the rest from the last posted to the first.
        assertEquals(Arrays.asList("wish3", "wish7", "wish9", "wish5", "wish11", "wish10", "wish8", "wish6", "wish4",
                "wish2", "wish1", "wish0"), names(rv));

        // The new sale for wish 9 only shows after the pull refreshes the list. waitFor polls
        // because the refreshed data arrives asynchronously.
        sellItem(seller, fields(9));
        pull(main.findViewById(R.id.swipelayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(rowNamed(rv, "wish9"), R.id.maches_count_id).equals("1 match");
            }
        });
    }

    private static void sortBy(MainActivity main, int sort) {
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.my_toolbar);
        ((Spinner) toolbar.getChildAt(toolbar.getChildCount() - 1)).setSelection(sort);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheTappedWishThoughTheListIsResortedMeanwhile() {
        User me = TestSupport.signedInUser();
        ok("POST", "api/wish", me.getUserToken(), json("name", "Ford 1950", "vehicleMakeName", "Ford", "vehicleYear", 1950));
        ok("POST", "api/wish", me.getUserToken(), json("name", "Buick 1990", "vehicleMakeName", "Buick", "vehicleYear", 1990));
        MainActivity main = openWishList(2);
        // Under the year sort, "Ford 1950" is the first row; under the make sort, "Buick 1990" is.
        // The tap happens before the resort and the confirmation after it, so the test passes only
        // if the deleted wish is the tapped one rather than whichever row now sits at the tapped
        // position.
        sortBy(main, 2);
        rowNamed(list(main), "Ford 1950").findViewById(R.id.cell_delete_id).performClick();
        sortBy(main, 3);
        confirmAndWait();
        assertEquals(Arrays.asList("Buick 1990"), names(list(main)));
    }

    @Test
    public void answersArrivingAfterTheAppIsLeftAreDropped() {
        TestSupport.signedInUser();
        final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // The list view exists only some time after the tab click, hence the wait.
        app.get().findViewById(R.id.bottomBar).findViewById(R.id.tab_wishlist).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(app.get()) != null;
            }
        });
        WishListFragment wishes = (WishListFragment) app.get().getSupportFragmentManager()
                .findFragmentById(R.id.contentContainer);
        // The activity is fully torn down before the fragment's callbacks are invoked by hand.
        app.pause().stop().destroy();
        // What the fetch and the delete call when their answers come in late.
        wishes.onFethedItems("");
        wishes.onDeletedItem("");
    }

    @Test
    public void deletingAWishWithNoLocalCopyCrashesNoThread() {
        User me = TestSupport.signedInUser();
        String id = idOf(ok("POST", "api/wish", me.getUserToken(), json("name", "Ford drum"))); // never fetched, so not stored here
        final List<Throwable> thrown = new CopyOnWriteArrayList<>();
        final String[] answer = new String[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This catches exceptions from any thread, including background threads, whose failures
        // would otherwise not fail the test.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown.add(e);
            }
        });
        try {
            new WishDelete(new DeleteItemProtocol() {
                public void onDeletedItem(String error) {
                    answer[0] = error;
                }
            }, null).deleteItem(id, "");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return answer[0] != null;
                }
            });
        } finally {
            // Restoring the handler in finally keeps the previous one for later tests, even when
            // waitFor fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("", answer[0]);
        // No thread may have died while the delete ran.
        assertEquals(Collections.emptyList(), thrown);
    }

    @Test
    public void firstUsePromptShowsUntilDismissedOnce() {
        TestSupport.signedInUser();
        View prompt = wishPrompt(openWishList(0));
        assertNotNull(prompt);
        // Opening the list a second time without dismissing the prompt still shows it.
        assertNotNull(wishPrompt(openWishList(0)));

        // A down and an up at the same point, 10 ms apart, make a tap on the prompt that the first
        // opening returned.
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        prompt.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(wishPrompt(openWishList(0)));
    }
}
