/*
 * Tests seller search and a seller's item list, both reached from MainActivity's search tab, using
 * items and accounts seeded on the server. The package helpers item, rows and waitForRows are also
 * used by SearchItemsTest. openSellerSearch sets main and returns the seller search screen; submit
 * types a query into the SearchView and presses the search key; openSellersItems searches for one
 * seller and taps its row. SellerFragment.userName and SellerItemFragment.userName are static, so
 * setUp clears them before each test. The last test also calls ItemsForUserInteractor directly and
 * uploads a photo to check that each row shows only its own image.
 */
package com.renbetro.renbetro.Seller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lapism.searchview.SearchView;
import com.renbetro.renbetro.Inventory.AddItemTest;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.Match.PreviewMatch;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renbetro.renbetro.Wish.WishFixtures.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Seller search and a seller's items, from MainActivity's search tab (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SellerSearchTest {

    /**
     * Set by openSellerSearch; the tests read started activities and fragments from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Static fields outlive a test in the same JVM, so a seller chosen earlier would otherwise
        // carry over.
        SellerFragment.userName = null;
        SellerItemFragment.userName = null;
        TestSupport.signedInUser();
    }

    /** Another user's token, for seeding through the server. */

    /** Posts an item with one photo; extra is more Item JSON, e.g. ,"partNumber":"X". Answers its objectId. */
    static String item(String token, String name, boolean forSale, String extra) {
        // The name goes into both "name" and the photo path. Example: item(t, "Mirror", true, "")
        // posts
        // {"name":"Mirror","forSale":true,"formPhotoListRealm":[{"publicIDurl":"p/Mirror.jpg"}]}.
        // extra must begin with a comma.
        String reply = TestSupport.ok("POST", "api/item", token, "{\"name\":\"" + name + "\",\"forSale\":" + forSale
                + ",\"formPhotoListRealm\":[{\"publicIDurl\":\"p/" + name + ".jpg\"}]" + extra + "}");
        // The server's reply is a JSON object whose objectId identifies the new item.
        return new JsonParser().parse(reply).getAsJsonObject().get("objectId").getAsString();
    }

    /** The laid-out rows' texts of the given view id. */
    static List<String> rows(RecyclerView list, int id) {
        // Fifty milliseconds of main-looper time let pending adapter updates and layout run; only
        // laid-out children are read, which is why the tall screen matters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void waitForRows(final RecyclerView list, final int id, final List<String> expected) {
        try {
            // waitFor throws AssertionError on timeout; the catch repeats the check as
            // assertEquals so that the failure shows the expected and actual rows.
            TestSupport.waitFor(() -> rows(list, id).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list, id));
        }
    }

    private View openSellerSearch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomBar).findViewById(R.id.tab_search_seller).performClick();
        // Idling runs the fragment change queued by the tab click.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
    }

    /** Searches the seller and taps its row; answers the seller's item screen. */
    private View openSellersItems(String seller) {
        // The seller's name is unique, so exactly one row is expected before it is tapped.
        View screen = openSellerSearch();
        submit(screen, seller);
        RecyclerView sellers = (RecyclerView) screen.findViewById(R.id.search_list);
        waitForRows(sellers, R.id.username_id, Arrays.asList("@" + seller));
        sellers.getChildAt(0).findViewById(R.id.item_holder_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
    }

    private static void submit(View screen, String query) {
        // The SearchView's child at index 1 is taken to be its text field; the IME search action
        // submits the query as the keyboard's search key would.
        EditText field = (EditText) ((SearchView) screen.findViewById(R.id.searchView)).getChildAt(1);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchSellersListsMatchingUsernamesWithNames() {
        // Two accounts share the prefix and a third does not; only the two appear, in the order
        // ann then bob, each with the full name "Name " plus its username.
        String tag = TestSupport.unique("s");
        TestSupport.newAccount(tag + "ann");
        TestSupport.newAccount(tag + "bob");
        TestSupport.newAccount(TestSupport.unique("other"));

        View screen = openSellerSearch();
        submit(screen, tag);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);
        waitForRows(list, R.id.username_id, Arrays.asList("@" + tag + "ann", "@" + tag + "bob"));
        assertEquals(Arrays.asList("Name " + tag + "ann", "Name " + tag + "bob"), rows(list, R.id.fullname_id));
        assertEquals(View.GONE, screen.findViewById(R.id.seller_not_found_id).getVisibility());
    }

    @Test
    public void sellerNotFoundAndOnlyLettersAndDigitsAreSearched() {
        String tag = TestSupport.unique("s");
        TestSupport.newAccount(tag + "ann");
        View screen = openSellerSearch();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.search_list);

        // A query that matches no one empties the list and shows the not-found view.
        submit(screen, tag + "nobody");
        TestSupport.waitFor(() -> screen.findViewById(R.id.seller_not_found_id).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        submit(screen, tag);
        waitForRows(list, R.id.username_id, Arrays.asList("@" + tag + "ann"));

        // A query with other characters shows the message and sends nothing: the list stays.
        Dialog hud = ShadowDialog.getLatestDialog();
        // The hyphen is refused on the client, so the earlier rows stay and the not-found view
        // stays hidden.
        submit(screen, tag + "-ann");
        assertEquals("Only numbers and letters allowed!", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertFalse(hud.isShowing());
        assertEquals(Arrays.asList("@" + tag + "ann"), rows(list, R.id.username_id));
        assertEquals(View.GONE, screen.findViewById(R.id.seller_not_found_id).getVisibility());

        // A shown seller tapped while a new search is still out opens that seller.
        submit(screen, tag + "nobody");
        // Tapping a row left from the previous search, while a new search is still pending, must
        // still open that seller.
        list.getChildAt(0).findViewById(R.id.item_holder_id).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof SellerItemFragment);
        assertEquals(tag + "ann", SellerItemFragment.userName);
    }

    @Test
    public void sellersItemsListForSaleOnlyFilterAndOpenTheTappedItem() {
        String seller = TestSupport.unique("s");
        String token = TestSupport.token(TestSupport.newAccount(seller));
        // Expected rows are newest first and for sale only: the drum is not for sale, so the
        // result is pad, mirror, disc.
        String disc = item(token, "Brake disc", true, "");
        item(token, "Brake drum", false, "");
        item(token, "Mirror", true, "");
        item(token, "Brake pad", true, "");

        View items = openSellersItems(seller);
        RecyclerView list = (RecyclerView) items.findViewById(R.id.search_list);
        waitForRows(list, R.id.name_id, Arrays.asList("Brake pad", "Mirror", "Brake disc"));
        assertEquals("@" + seller, main.toolbarText.getText().toString());

        ((EditText) ((SearchView) items.findViewById(R.id.searchView)).getChildAt(1)).setText("DISC");
        // The upper-case filter "DISC" matches "Brake disc", so filtering ignores case.
        waitForRows(list, R.id.name_id, Arrays.asList("Brake disc"));
        list.getChildAt(0).findViewById(R.id.item_holder_id).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewMatch.class.getName(), next.getComponent().getClassName());
        assertEquals(disc, PreviewMatch.item.getObjectId());
        // The preview shows the tapped item's name and its seller's @username.
        PreviewMatch preview = Robolectric.buildActivity(PreviewMatch.class, next).setup().get();
        assertEquals("Brake disc", ((TextView) preview.findViewById(R.id.name_id)).getText().toString());
        assertEquals("@" + seller, ((TextView) preview.findViewById(R.id.username_id)).getText().toString());

        // Tab 0 opens the seller search each time it is chosen, also after Back to this screen.
        TabLayout tabs = (TabLayout) items.findViewById(R.id.search_seller_tabs);
        // Tab 1 is selected before tab 0 because TabLayout sends no selection for a tab that is
        // already selected; the second pass runs after popping back to the items screen.
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(1).select();
            tabs.getTabAt(0).select();
            TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof SellerFragment);
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void everyPageIsFetchedAgainAndRowsShowOnlyTheirOwnPhoto() throws Exception {
        String seller = TestSupport.unique("s");
        String token = TestSupport.token(TestSupport.newAccount(seller));
        // Fifty items without photos plus one with a photo make 51 items, more than one page.
        for (int i = 0; i < 50; i++) {
            TestSupport.ok("POST", "api/item", token, "{\"name\":\"Bare " + i + "\",\"forSale\":true}");
        }
        String photo = "p/" + seller + ".jpg";
        // A 64×64 red JPEG is stored under the photo path so that the row's image can be checked
        // by colour.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        HttpURLConnection put = (HttpURLConnection) new URL(Constant.imageURL(photo)).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        red.compress(Bitmap.CompressFormat.JPEG, 95, put.getOutputStream());
        assertEquals(200, put.getResponseCode());
        TestSupport.ok("POST", "api/item", token, "{\"name\":\"Shown\",\"forSale\":true,\"formPhotoListRealm\":[{\"publicIDurl\":\"" + photo + "\"}]}");

        // A second fetch after clearList lists both pages again.
        List<Integer> sizes = new ArrayList<>();
        // The callback records the list size of each fetch; a second fetch after clearList must
        // give 51 again, not 102.
        ItemsForUserInteractor fetch = new ItemsForUserInteractor((error, items) -> sizes.add(items.size()),
                Robolectric.buildActivity(Activity.class).setup().get());
        fetch.fetchItems(seller);
        TestSupport.waitFor(() -> sizes.size() == 1);
        fetch.clearList();
        fetch.fetchItems(seller);
        TestSupport.waitFor(() -> sizes.size() == 2);
        assertEquals(Arrays.asList(51, 51), sizes);

        View items = openSellersItems(seller);
        RecyclerView list = (RecyclerView) items.findViewById(R.id.search_list);
        TestSupport.waitFor(() -> list.getChildCount() > 0);

        // The shown rows change only on the UI thread.
        EditText filter = (EditText) ((SearchView) items.findViewById(R.id.searchView)).getChildAt(1);
        // The filter is applied on the main looper, so after a real sleep without idling, the
        // adapter still holds all 51 items.
        filter.setText("SHOWN");
        Thread.sleep(200);
        assertEquals(51, list.getAdapter().getItemCount());
        waitForRows(list, R.id.name_id, Arrays.asList("Shown"));
        // waitShown polls until the row's image pixel is close to red, meaning the uploaded photo
        // has loaded.
        AddItemTest.waitShown(() -> AddItemTest.near(Color.RED, AddItemTest.pixel(list.getChildAt(0).findViewById(R.id.inventory_id))));
        // The row, bound again to an item without photos, no longer shows the photo.
        filter.setText("BARE 7");
        waitForRows(list, R.id.name_id, Arrays.asList("Bare 7"));
        // After half a second of main-looper time, the row now bound to "Bare 7" must not still
        // show the red photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AddItemTest.near(Color.RED, AddItemTest.pixel(list.getChildAt(0).findViewById(R.id.inventory_id))));
    }
}
