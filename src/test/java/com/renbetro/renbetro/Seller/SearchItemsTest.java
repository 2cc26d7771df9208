/*
 * Tests item search: the search tab's Items toggle, its form, and SearchItemsOutputActivity. Items
 * are seeded on the server through SellerSearchTest.item; seed records each one as {token, id} so
 * that removeSeeded can delete it after the test. The form is driven by openItemSearch, which sets
 * main, and then by pick for picker fields and type for text fields; search launches the output
 * screen from the intent that the search button starts. results skips the form and launches the
 * output screen with a ParseResult under "search_values". The h1600dp qualifier gives a tall
 * screen so every result row is laid out.
 */
package com.renbetro.renbetro.Seller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.Logins.Authentications;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.Match.PreviewMatch;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Seller.SearchItems.SearchItemsOutputActivity;
import com.renbetro.renbetro.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renbetro.renbetro.Wish.WishFixtures.dialogText;
import static com.renbetro.renbetro.Seller.SellerSearchTest.item;
import static com.renbetro.renbetro.Seller.SellerSearchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Item search: the search tab's Items toggle, its form and the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchItemsTest {

    /**
     * Signed in before each test; its token seeds the user's own item, which the search must not
     * list.
     */
    private User me;
    /**
     * Set by openItemSearch; pick and search read the activities it started, so openItemSearch
     * must run first.
     */
    private MainActivity main;
    /** Seeded make/model items, removed again so other tests' wishes do not match them: {token, id}. */
    private final List<String[]> seeded = new ArrayList<>();

    @Before
    public void setUp() {
        me = TestSupport.signedInUser();
    }

    @After
    public void removeSeeded() {
        // Each item is deleted with its owner's token; JUnit creates a new instance for every
        // test, so the list holds only this test's items.
        for (String[] s : seeded) {
            TestSupport.ok("DELETE", "api/item/" + s[1], s[0], null);
        }
    }

    /**
     * Same as item, but also records the result for removal after the test.
     */
    private String seed(String token, String name, boolean forSale, String extra) {
        String id = item(token, name, forSale, extra);
        seeded.add(new String[]{token, id});
        return id;
    }

    private View openItemSearch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomBar).findViewById(R.id.tab_search_seller).performClick();
        ((TabLayout) main.findViewById(R.id.search_seller_toggle_tabs)).getTabAt(1).select();
        // Idling runs the queued fragment change, so contentContainer then holds the item search
        // form.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
    }

    /** Taps a picker field and chooses the entry in the Authocomplete screen it opens, or backs out for null. */
    private void pick(View field, String entry) {
        field.performClick();
        // The field must have started an activity for result; the Authocomplete screen is built
        // from that request's intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Authocomplete.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.autocomplete_list);
        // The scan moves forward until it finds the entry, so the entry must be in the list;
        // clicking uses the adapter's view for that row, with position and id both i.
        int i = 0;
        if (entry == null) picker.onBackPressed();   // backs out without choosing
        else {
            while (!entry.equals(list.getItemAtPosition(i))) i++;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // The picker's result code and intent are handed back to main as if the picker had
        // finished, and idling applies the chosen value to the field.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The search button must start an activity; the output screen is built from that intent.
     */
    private SearchItemsOutputActivity search(View screen) {
        screen.findViewById(R.id.searchBtn_id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchItemsOutputActivity.class, next).setup().get();
    }

    /**
     * The output screen receives the criteria directly, with no form and no validation step.
     */
    private static SearchItemsOutputActivity results(ParseResult criteria) {
        Intent intent = new Intent().putExtra("search_values", criteria);
        return Robolectric.buildActivity(SearchItemsOutputActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsOtherUsersForSaleItemsMatchingAllCriteria() {
        // Only "Front pads" meets every criterion; each other item fails exactly one: it is not
        // for sale, its years fall outside the query (1990–1995 against 1968–1969), its model is
        // Camaro, its part number has an extra X, or it belongs to the searching user.
        String seller = TestSupport.token(TestSupport.newAccount(TestSupport.unique("s")));
        String pn = TestSupport.unique("PN");
        String fits = ",\"vehicleMakeName\":\"Ford\",\"vehicleModelName\":\"Mustang\",\"partNumber\":\"" + pn
                + "\",\"partType\":\"Front brake pads\"";
        String wanted = seed(seller, "Front pads", true, fits + ",\"vehicleYear\":1965,\"vehicleYearMax\":1970");
        seed(seller, "Unsold pads", false, fits);
        seed(seller, "Late pads", true, fits + ",\"vehicleYear\":1990,\"vehicleYearMax\":1995");
        seed(seller, "Camaro pads", true, fits.replace("Mustang", "Camaro"));
        seed(seller, "Other pads", true, fits.replace(pn, pn + "X"));
        seed(me.getUserToken(), "My pads", true, fits);

        View screen = openItemSearch();
        pick(screen.findViewById(R.id.vehicle_make_text_id), "Ford");
        pick(screen.findViewById(R.id.vehicle_model_text_id), "Mustang");
        // Backing out of the model picker must keep Mustang.
        pick(screen.findViewById(R.id.vehicle_model_text_id), null);
        assertEquals("Mustang", ((TextView) screen.findViewById(R.id.vehicle_model_text_id)).getText().toString());
        // A lower-cased part number and the partial "brake" still match "Front brake pads", and
        // the range 1968–1969 lies inside the item's 1965–1970.
        type(screen, R.id.partnum_id, pn.toLowerCase());
        type(screen, R.id.part_type_id, "brake");
        type(screen, R.id.value_year_id, "1968");
        type(screen, R.id.value_year_max_id, "1969");
        SearchItemsOutputActivity output = search(screen);

        RecyclerView list = (RecyclerView) output.findViewById(R.id.search_list);
        waitForRows(list, R.id.name_id, Arrays.asList("Front pads"));
        // Tapping the row starts PreviewMatch and sets its static item to the tapped search
        // result.
        list.getChildAt(0).findViewById(R.id.item_holder_id).performClick();
        Intent preview = shadowOf(output).getNextStartedActivity();
        assertEquals(PreviewMatch.class.getName(), preview.getComponent().getClassName());
        assertEquals(wanted, PreviewMatch.item.getObjectId());
    }

    @Test
    public void emptyFormSendsNothingAndBadYearsAreRefused() {
        View screen = openItemSearch();
        // If no new dialog appears, no progress dialog was shown, and so no request was sent.
        Dialog before = ShadowDialog.getLatestDialog();
        SearchItemsOutputActivity output = search(screen);
        TextView notFound = (TextView) output.findViewById(R.id.seller_items_notfound_id);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals("Please provide at least one search parameter!", notFound.getText().toString());
        assertSame("no progress shown, so no request", before, ShadowDialog.getLatestDialog());

        // A minimum year above the maximum shows "Invalid year(s)" and starts no output screen.
        type(screen, R.id.value_year_id, "1970");
        type(screen, R.id.value_year_max_id, "1960");
        screen.findViewById(R.id.searchBtn_id).performClick();
        assertEquals("Invalid year(s)", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void errorAnswerShowsItsMessageAndEveryPageIsListed() {
        ParseResult bad = new ParseResult();
        // A non-numeric year reaches the server, which answers with an error; its "Bad Request"
        // message is shown and the first dialog, the progress dialog, is dismissed.
        bad.setYears(new String[]{"19x9", ""});
        bad.setPartType("");
        bad.setPartNumber("");
        results(bad);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("Bad Request", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertFalse("progress gone", ShadowDialog.getShownDialogs().get(0).isShowing());

        // 100 results come in two pages of 99.
        String seller = TestSupport.token(TestSupport.newAccount(TestSupport.unique("s")));
        String pn = TestSupport.unique("PN");
        for (int i = 0; i < 100; i++) {
            item(seller, "Part " + i, true, ",\"partNumber\":\"" + pn + "\"");
        }
        ParseResult byNumber = new ParseResult();
        byNumber.setYears(new String[]{"", ""});
        byNumber.setPartType("");
        byNumber.setPartNumber(pn);
        // All 100 items appear, so the output screen joins every page the server returns.
        RecyclerView list = (RecyclerView) results(byNumber).findViewById(R.id.search_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(100, list.getAdapter().getItemCount());
    }

    @Test
    public void resultsWithNoSignedInUserOpenTheSignIn() {
        // With every User row deleted there is no signed-in user, so the output screen starts
        // Authentications.
        TestSupport.realm().beginTransaction();
        TestSupport.realm().delete(User.class);
        TestSupport.realm().commitTransaction();
        ParseResult criteria = new ParseResult();
        criteria.setYears(new String[]{"1968", ""});
        criteria.setPartType("");
        criteria.setPartNumber("");
        SearchItemsOutputActivity output = results(criteria);
        assertEquals(Authentications.class.getName(), shadowOf(output).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> true);
    }
}
