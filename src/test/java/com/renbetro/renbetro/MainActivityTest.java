/*
 * Checks MainActivity's navigation under Robolectric: bottom bar tabs swap the fragment in
 * contentContainer and recolour the toolbar, a second bar appears only for an active admin, the
 * bars and the search toggle still work after the activity is recreated, and back asks before
 * exiting. Each test first signs in a new account through TestSupport. Admin state is set by
 * posting rows to the server's data/Admins route before the activity is opened. The helpers idle
 * the main looper before reading views or fragments, so any work already posted to it has run.
 */
package com.renbetro.renbetro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renbetro.renbetro.Inventory.InventoryListFragment;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MassNotifications.MassNotifications;
import com.renbetro.renbetro.Seller.SearchItems.SearchItemsFragment;
import com.renbetro.renbetro.Seller.SellerFragment;
import com.renbetro.renbetro.Settings.SettingsFragment;
import com.renbetro.renbetro.Wish.WishListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    /**
     * A null loadWish leaves the "load_wish" extra out; the admin test shows the activity then
     * opens on the inventory tab.
     */
    private MainActivity open(Integer loadWish) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (loadWish != null) intent.putExtra("load_wish", loadWish);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs whatever the setup posted to the main looper, so the first fragment is in place
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idles first so pending fragment transactions are committed before contentContainer is read.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private void tap(int barId, int tabId) {
        // Looks the tab up inside the given bar, because both bars hold tabs with the same ids,
        // such as tab_search_seller and tab_massNotification.
        main.findViewById(barId).findViewById(tabId).performClick();
    }

    private void assertToolbar(int colorRes) {
        // Compares resolved colour ints, which relies on the toolbar background being a plain
        // ColorDrawable.
        assertEquals(ContextCompat.getColor(main, colorRes), ((ColorDrawable) main.toolbar.getBackground()).getColor());
    }

    @Test
    public void bottomBarSwitchesTabsAndRecoloursTheToolbar() {
        TestSupport.signedInUser();
        // An extra of 0 opens the wish list tab, as the next line asserts.
        open(0);
        assertTrue(shown() instanceof WishListFragment);
        assertToolbar(R.color.blueColor);

        tap(R.id.bottomBar, R.id.tab_inventory);
        assertTrue(shown() instanceof InventoryListFragment);
        assertToolbar(R.color.greenColor);

        tap(R.id.bottomBar, R.id.tab_search_seller);
        assertTrue(shown() instanceof SellerFragment);
        assertToolbar(R.color.royalBlue);
        // The search toggle is shown on the seller tab and hidden again on settings.
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_seller_toggle_tabs).getVisibility());

        tap(R.id.bottomBar, R.id.tab_settings);
        assertTrue(shown() instanceof SettingsFragment);
        assertToolbar(R.color.purpleColor);
        assertEquals("Settings", main.toolbar.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.search_seller_toggle_tabs).getVisibility());

        tap(R.id.bottomBar, R.id.tab_wishlist);
        assertTrue(shown() instanceof WishListFragment);
        assertToolbar(R.color.blueColor);
    }

    @Test
    public void adminBarShowsOnlyForAnActiveAdminRowOfTheUsersEmail() throws Exception {
        String email = TestSupport.signedInUser().getEmail();
        // Two rows that must not show the admin bar: the user's own row is inactive, and the
        // active row belongs to another email.
        TestSupport.ok("POST", "data/Admins", null, "{\"email\":\"" + email + "\",\"isActiveForNotification\":false}");
        TestSupport.ok("POST", "data/Admins", null, "{\"email\":\"other@example.com\",\"isActiveForNotification\":true}");
        open(null);
        // Waits a fixed second, 100 sleeps of 10 ms with the looper idled each time, because the
        // expected outcome is that nothing changes, so there is no condition for waitFor to poll.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, main.findViewById(R.id.bottomBarHidden).getVisibility());
        assertTrue(shown() instanceof InventoryListFragment);

        // An active row for the user's own email is added and the activity reopened, which should
        // now reveal the admin bar.
        TestSupport.ok("POST", "data/Admins", null, "{\"email\":\"" + email + "\",\"isActiveForNotification\":true}");
        open(null);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.bottomBarHidden).getVisibility() == View.VISIBLE;
            }
        });
        tap(R.id.bottomBarHidden, R.id.tab_massNotification);
        assertTrue(shown() instanceof MassNotifications);
        assertToolbar(R.color.dark_orange);
        assertEquals("Mass Notifications", main.toolbar.getTitle().toString());
    }

    @Test
    public void afterRotationTheAdminBarAndTheSearchToggleStillWork() {
        String email = TestSupport.signedInUser().getEmail();
        TestSupport.ok("POST", "data/Admins", null, "{\"email\":\"" + email + "\",\"isActiveForNotification\":true}");
        // Built with no intent extras.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.waitFor(() -> main.findViewById(R.id.bottomBarHidden).getVisibility() == View.VISIBLE);
        // recreate replaces the instance as a rotation would, so main is reassigned and the admin
        // bar has to be waited for again.
        main = controller.recreate().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.bottomBarHidden).getVisibility() == View.VISIBLE);

        tap(R.id.bottomBarHidden, R.id.tab_search_seller);
        ((TabLayout) main.findViewById(R.id.search_seller_toggle_tabs)).getTabAt(1).select();
        assertTrue(shown() instanceof SearchItemsFragment);
        tap(R.id.bottomBarHidden, R.id.tab_massNotification);
        assertTrue(shown() instanceof MassNotifications);
    }

    @Test
    public void backAsksBeforeExitingAndYesFinishes() {
        TestSupport.signedInUser();
        open(null);
        // Back shows a confirmation dialog rather than finishing at once.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit from RenbeTro?", ((android.widget.TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Cancel closes the dialog and leaves the activity running.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Idles the looper so work posted by the confirm runs before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
