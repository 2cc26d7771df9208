/*
 * Tests the screens a wish opens: MatchView lists the items that match one wish and lets them be
 * dismissed or refetched, and PreviewMatch shows one matched item, opens its photo viewer and
 * contacts the seller by text or mail. Each test signs in a new user, posts that user's wishes to
 * api/wish with its token, and posts items as a second user through the WishFixtures helpers.
 * Robolectric does not launch started activities, so each step reads the intent the current screen
 * started and builds the next activity from it. Results are checked in the RecyclerView rows and,
 * for dismissals, against the server's match route too.
 */
package com.renbetro.renbetro.Match;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.renbetro.renbetro.Inventory.AddItemTest.clickText;
import static com.renbetro.renbetro.Logins.TestSupport.ok;
import static com.renbetro.renbetro.Logins.TestSupport.unique;
import static com.renbetro.renbetro.Logins.TestSupport.waitFor;
import static com.renbetro.renbetro.Wish.WishFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /** Fields of a wish and its matching items; the part is new in every test, so other tests' items never match. */
    private final Object[] DRUM = {"vehicleMakeName", "Ford", "vehicleModelName", "Mustang", "partType", unique("Drum")};
    /**
     * A part type of its own for the Dodge wish, new in every test like the drum's.
     */
    private final String door = unique("Door");

    /**
     * Adds the wish's name and matchingEnabled true to the given fields, posts them with the
     * user's token and answers the new wish's id taken from the reply.
     */
    private static String wish(User me, String name, Object... fields) {
        return idOf(ok("POST", "api/wish", me.getUserToken(), json(with(fields, "name", name, "matchingEnabled", true))));
    }

    /**
     * Starts from the DRUM fields, so an item matches the Ford drum wish unless the extra pairs
     * say otherwise.
     */
    private Object[] item(String name, Object... more) {
        return with(with(DRUM, "name", name), more);
    }

    /** The match screen the wish list opens for the wish row with that name, once it has fetched. */
    static ActivityController<MatchView> openMatches(MainActivity main, String wishName) {
        // Taps the wish row; the match screen is then built from the intent the main activity
        // started.
        rowNamed(list(main), wishName).findViewById(R.id.item_holder_id).performClick();
        ActivityController<MatchView> c = Robolectric.buildActivity(MatchView.class, started(main)).setup();
        // The latest dialog right after setup is taken as the loading dialog; once it hides, the
        // fetch has finished.
        final Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !hud.isShowing();
            }
        });
        return c;
    }

    private static RecyclerView matchList(Activity a) {
        return (RecyclerView) a.findViewById(R.id.item_list);
    }

    private static List<String> matchNames(Activity a) {
        return names(matchList(a));
    }

    /**
     * Counts the matches the server holds for the wish, independent of what the screen shows.
     */
    private static int serverMatches(String wishId) {
        return new JsonParser().parse(server("api/wish/" + wishId + "/match")).getAsJsonArray().size();
    }

    @Test
    public void matchesOfAWishAreListedAndDismissed() {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        String wishId = wish(me, "Ford drum", DRUM);
        // Three items are posted: "FORD" in capitals still matches, as does Drum B with the wish's
        // own make, while Chevrolet does not, giving the two matches asserted below.
        sellItem(seller, item("Drum A", "vehicleMakeName", "FORD"));
        sellItem(seller, item("Drum B"));
        sellItem(seller, item("Drum C", "vehicleMakeName", "Chevrolet"));
        final MainActivity main = openWishList(1);
        // The count label reads "2 matches" here and "1 match" after the dismiss, singular for
        // one.
        assertEquals("2 matches", text(rowNamed(list(main), "Ford drum"), R.id.maches_count_id));

        MatchView matches = openMatches(main, "Ford drum").get();
        // B was posted after A yet is listed first, so matches appear in reverse posting order.
        assertEquals(Arrays.asList("Drum B", "Drum A"), matchNames(matches));
        assertEquals("Ford drum", ((TextView) matches.findViewById(R.id.wish_name_id)).getText().toString());

        rowNamed(matchList(matches), "Drum B").findViewById(R.id.cell_dismiss_id).performClick();
        // Dismiss asks for confirmation first; the helper confirms and waits for the request to
        // finish.
        confirmAndWait();
        assertEquals(Arrays.asList("Drum A"), matchNames(matches));
        // The dismiss reached the server too: the wish now holds one match there.
        assertEquals(1, serverMatches(wishId));

        matches.onBackPressed();
        // The wish list only shows the new count after a pull-to-refresh.
        pull(main.findViewById(R.id.swipelayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(rowNamed(list(main), "Ford drum"), R.id.maches_count_id).equals("1 match");
            }
        });
    }

    @Test
    public void refreshRefetchesAndNoMatchesShowsTheText() {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        wish(me, "Ford drum", DRUM);
        wish(me, "Dodge door", "vehicleMakeName", "Dodge", "partType", door);
        String a = sellItem(seller, item("Drum A"));
        MainActivity main = openWishList(2);

        MatchView none = openMatches(main, "Dodge door").get();
        // A wish with no matching items shows the "no matches" text and an empty list.
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_matches_id).getVisibility());
        assertTrue(matchNames(none).isEmpty());

        final MatchView matches = openMatches(main, "Ford drum").get();
        assertEquals(Arrays.asList("Drum A"), matchNames(matches));
        assertEquals(View.GONE, matches.findViewById(R.id.no_matches_id).getVisibility());
        // D is posted after the list loaded, so it only appears once the list is pulled to
        // refresh.
        String d = sellItem(seller, item("Drum D"));
        pull(matches.findViewById(R.id.swipelayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return matchNames(matches).contains("Drum D");
            }
        });
        assertEquals(Arrays.asList("Drum D", "Drum A"), matchNames(matches));

        // The seller deletes both items with its token, seller[1], leaving the wish with no
        // matches.
        ok("DELETE", "api/item/" + a, seller[1], null);
        ok("DELETE", "api/item/" + d, seller[1], null);
        pull(matches.findViewById(R.id.swipelayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return matchNames(matches).isEmpty();
            }
        });
        assertEquals(View.VISIBLE, matches.findViewById(R.id.no_matches_id).getVisibility());

        // Back while a refresh is out: its late answer finds the screen left and changes nothing.
        pull(matches.findViewById(R.id.swipelayout));
        matches.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return matches.isFinishing();
            }
        });
    }

    @Test
    public void aRowReboundToAnItemWithoutPhotosShowsThePlaceholder() throws Exception {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        wish(me, "Ford drum", DRUM);
        // The photo path sits under the seller's username, seller[0].
        String photo = "MMSImages/" + seller[0] + "/f/p.jpg";
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 30 by 20 pixel image; its width of 30 is how the shown bitmap is recognised later.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        HttpURLConnection put = (HttpURLConnection) new URL(Constant.BASE_URI() + "files/" + photo).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(jpeg.toByteArray());
        // The upload must succeed, or the row would have no photo to show.
        assertEquals(200, put.getResponseCode());
        String a = idOf(ok("POST", "api/item", seller[1], json(item("Drum A", "forSale", true, "username", seller[0],
                "formPhotoListRealm", Collections.singletonList(Collections.singletonMap("publicIDurl", photo))))));
        final MatchView matches = openMatches(openWishList(1), "Ford drum").get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the image loader has put the 30-pixel-wide photo into the first row.
                return rowImageWidth(matches) == 30;
            }
        });

        ok("DELETE", "api/item/" + a, seller[1], null);
        // B is posted with an empty photo list, so after the refresh the first row shows an item
        // with no photo.
        ok("POST", "api/item", seller[1], json(item("Drum B", "forSale", true, "username", seller[0],
                "formPhotoListRealm", new String[0])));
        pull(matches.findViewById(R.id.swipelayout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return matchNames(matches).equals(Arrays.asList("Drum B"));
            }
        });
        // The rebound row no longer shows A's 30-pixel photo.
        assertTrue(rowImageWidth(matches) != 30);
    }

    /** The width of the picture in the first row, once the image loader's batched answers are due. */
    private static int rowImageWidth(MatchView matches) {
        // Advances the looper clock by 300 ms, so answers the image loader posted with a delay are
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Drawable shown = ((ImageView) rows(matchList(matches)).get(0).findViewById(R.id.inventory_id)).getDrawable();
        // Any drawable that is not a bitmap, such as a placeholder, counts as width 0.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    @Test
    public void eachWishOpensItsOwnMatchesAndAFailedDismissKeepsTheRow() {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        wish(me, "Ford drum", DRUM);
        String doorWish = wish(me, "Dodge door", "vehicleMakeName", "Dodge", "partType", door);
        sellItem(seller, item("Drum A"));
        sellItem(seller, "name", "Door B", "vehicleMakeName", "Dodge", "partType", door);
        MainActivity main = openWishList(2);

        // A match is previewed; a notification then brings the wish list back over both screens.
        ActivityController<MatchView> first = openMatches(main, "Ford drum");
        // Opens the preview for Drum A; both screens are then taken through pause, stop and
        // destroy.
        rowNamed(matchList(first.get()), "Drum A").findViewById(R.id.item_holder_id).performClick();
        ActivityController<PreviewMatch> preview = Robolectric.buildActivity(PreviewMatch.class, started(first.get())).setup();
        preview.pause().stop().destroy();
        first.pause().stop().destroy();

        // Reopening from the list for the other wish shows that wish's name and only its own
        // match.
        MatchView matches = openMatches(main, "Dodge door").get();
        assertEquals("Dodge door", ((TextView) matches.findViewById(R.id.wish_name_id)).getText().toString());
        assertEquals(Arrays.asList("Door B"), matchNames(matches));

        // The wish is deleted on the server first, so the dismiss that follows is refused.
        ok("DELETE", "api/wish/" + doorWish, me.getUserToken(), null);
        rowNamed(matchList(matches), "Door B").findViewById(R.id.cell_dismiss_id).performClick();
        confirmAndWait();
        // A refused dismiss keeps the row and shows the server's "Not Found" text in a dialog.
        assertEquals(Arrays.asList("Door B"), matchNames(matches));
        assertEquals("Not Found", dialogText(cn.pedant.SweetAlert.R.id.content_text));
    }

    /** The preview the match screen opens for the row with that name. */
    private static PreviewMatch preview(MatchView matches, String itemName) {
        rowNamed(matchList(matches), itemName).findViewById(R.id.item_holder_id).performClick();
        // Built from the intent the match screen started when the row was tapped.
        return Robolectric.buildActivity(PreviewMatch.class, started(matches)).setup().get();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void previewShowsTheMatchedItemAndTextsTheSeller() {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        wish(me, "Ford drum", DRUM);
        sellItem(seller, item("Drum A", "price", 25.5, "vehicleYear", 1960, "vehicleYearMax", 1970, "partConditionID", "used",
                "contactMethod", "sms", "contactSMS", "5550100", "contactEmail", seller[2]));
        MatchView matches = openMatches(openWishList(1), "Ford drum").get();
        rowNamed(matchList(matches), "Drum A").findViewById(R.id.item_holder_id).performClick();
        // The screen is turned as it opens, so Android builds it again.
        PreviewMatch preview = Robolectric.buildActivity(PreviewMatch.class, started(matches)).setup().recreate().get();
        // All labels are joined with "|" so one assertion checks them together: the username gets
        // an "@" prefix, and condition "used" reads "Original Used".
        assertEquals("Drum A|@" + seller[0] + "|25.5|1960|1970|Ford|Mustang|Original Used", shown(preview, R.id.name_id) + "|"
                + shown(preview, R.id.username_id) + "|" + shown(preview, R.id.item_price) + "|"
                + shown(preview, R.id.value_year_id) + "|" + shown(preview, R.id.value_year_max_id) + "|"
                + shown(preview, R.id.vehicle_make_text_id) + "|" + shown(preview, R.id.vehicle_model_text_id) + "|"
                + shown(preview, R.id.condition_id));

        // Tapping the first photo starts the image viewer, whose intent is checked and then built.
        rows((RecyclerView) preview.findViewById(R.id.photo_list)).get(0).findViewById(R.id.form_photo).performClick();
        Intent toViewer = started(preview);
        assertEquals(ImageViewerSliderActivity.class.getName(), toViewer.getComponent().getClassName());
        ImageViewerSliderActivity viewer = Robolectric.buildActivity(ImageViewerSliderActivity.class, toViewer).setup().get();
        // The viewer's pager holds one page.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPageAndroid)).getAdapter().getCount());

        clickText(preview, "Contact seller");
        Intent sms = started(preview);
        // A seller preferring SMS is texted through an ACTION_VIEW intent of the mms-sms type
        // addressed to contactSMS.
        assertEquals(Intent.ACTION_VIEW + " vnd.android-dir/mms-sms 5550100", sms.getAction() + " " + sms.getType() + " "
                + sms.getStringExtra("address"));
        // The prefilled text names the item.
        assertTrue(sms.getStringExtra("sms_body").contains("Drum A"));
    }

    @Test
    public void sellerIsMailedWhenPreferringEmailOrWhenTheDeviceCannotText() {
        User me = TestSupport.signedInUser();
        String[] seller = otherUser();
        wish(me, "Ford drum", DRUM);
        // Both items carry a phone number and an email; A prefers SMS and B prefers email.
        sellItem(seller, item("Drum A", "contactMethod", "sms", "contactSMS", "5550100", "contactEmail", seller[2]));
        sellItem(seller, item("Drum B", "contactMethod", "email", "contactSMS", "5550100", "contactEmail", seller[2]));
        MatchView matches = openMatches(openWishList(1), "Ford drum").get();

        PreviewMatch preview = preview(matches, "Drum B");
        clickText(preview, "Contact seller");
        // B prefers email, so the contact button opens a mail chooser.
        assertMailTo(seller[2], "Drum B", started(preview));

        TelephonyManager phone = (TelephonyManager) matches.getSystemService(Context.TELEPHONY_SERVICE);
        // With phone type NONE the device cannot text, so A, though preferring SMS, is mailed as
        // well.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        preview = preview(matches, "Drum A");
        clickText(preview, "Contact seller");
        assertMailTo(seller[2], "Drum A", started(preview));
    }

    private static void assertMailTo(String email, String itemName, Intent chooser) {
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes to the seller's contactEmail, seller[2], with the subject "RE: " followed
        // by the item name.
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + email + " RE: " + itemName,
                mail.getAction() + " " + mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart() + " "
                        + mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
