/*
 * Robolectric tests of the inventory list and the item preview screen, run against the HTTP test
 * server. seedGrille stores two JPEG photos by PUT and creates an item by POST to api/item.
 * openInventory then starts MainActivity and polls until the list shows the expected number of
 * rows. Clicks only record the next Intent, so each test builds the target activity from it by
 * hand. Removal is confirmed three ways: the Realm row disappears, a repeated DELETE answers 400,
 * and the first photo's path answers 404.
 */
package com.renbetro.renbetro.Inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewItemTest {

    /**
     * Both fields are set by openInventory, so row lookups on list and assertGone only work after
     * it has run.
     */
    private MainActivity main;
    private InventoryListFragment list;

    /** Stores a width x 20 JPEG under files/<path> on the server; answers the path. */
    static String putPhoto(String path, int width) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The image is blank and 20 pixels high, so only its width sets photos apart; tests read
        // it back from the decoded bitmap (30 means one.jpg, 40 means two.jpg).
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URI() + "files/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(jpeg.toByteArray());
        out.close();
        // A non-200 answer fails the test here, before any screen is checked against a photo that
        // was never stored.
        assertEquals(200, c.getResponseCode());
        return path;
    }

    /** An item with two photos in its folder: "Grille", a used Ford Mustang part. */
    private String seedGrille(User user) throws Exception {
        String folder = "MMSImages/" + user.getUsername() + "/grille";
        String p1 = putPhoto(folder + "/one.jpg", 30), p2 = putPhoto(folder + "/two.jpg", 40);
        // itemImgsFolder "grille" and the two formPhotoListRealm paths tie the item to the photos
        // just stored; the preview assertions below expect exactly these field values, and the
        // objectId from the response is returned.
        return new com.google.gson.JsonParser().parse(TestSupport.ok("POST", "api/item", user.getUserToken(),
                "{\"name\":\"Grille\",\"note\":\"Small dent\",\"vehicleYear\":1965,\"vehicleYearMax\":1968,"
                + "\"vehicleMakeName\":\"Ford\",\"vehicleModelName\":\"Mustang\",\"partType\":\"Front grille\","
                + "\"partNumber\":\"C5ZZ-8200\",\"partBrandName\":\"Ford\",\"partConditionID\":\"used\",\"forSale\":true,"
                + "\"price\":120.0,\"itemImgsFolder\":\"grille\",\"formPhotoListRealm\":[{\"publicIDurl\":\"" + p1
                + "\"},{\"publicIDurl\":\"" + p2 + "\"}]}")).getAsJsonObject().get("objectId").getAsString();
    }

    private void openInventory(final int rows) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        list = (InventoryListFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Rows load asynchronously, so this polls until the list holds exactly rows names.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InventoryListTest.names(list).size() == rows;
            }
        });
    }

    /** The row view at position, laid out as the user sees it. */
    static View row(RecyclerView rv, int position) {
        // An exact 480x800 measure and layout makes the RecyclerView bind view holders; if
        // position has no holder, findViewHolderForAdapterPosition returns null and itemView
        // throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int photoWidth(ImageView v) {
        // Answers -1 when the drawable is not a BitmapDrawable (none, or some other kind), so a
        // width check fails rather than throws.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void confirm() {
        // Assumes the newest dialog is the SweetAlert confirmation raised by the click just
        // before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Waits until the server, the photo folder and Realm no longer hold the item. */
    private void assertGone(final String objectId, String username) {
        // Polls first for the local Realm row to disappear, which comes before the server and
        // photo checks.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.realm().where(Item.class).equalTo("objectId", objectId).findFirst() == null;
            }
        });
        // A repeated DELETE, sent with the token of the stored User row, must answer with a status
        // starting "400", showing the server no longer has the item.
        assertTrue(TestSupport.http("DELETE", "api/item/" + objectId, TestSupport.realm().where(User.class)
                .findFirst().getUserToken(), null).startsWith("400"));
        // The photo is polled separately because its removal can finish later than the item's.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.http("GET", "files/MMSImages/" + username + "/grille/one.jpg", null, null).startsWith("404");
            }
        });
        // Zero rows assumes the test seeded only this one item.
        assertEquals(0, InventoryListTest.names(list).size());
    }

    @Test
    public void previewShowsTheItemOpensItsPhotosAndDeletesIt() throws Exception {
        final User user = TestSupport.signedInUser();
        String id = seedGrille(user);
        openInventory(1);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.item_list);
        row(rows, 0).findViewById(R.id.item_holder_id).performClick();
        // The click does not start PreviewItem; it records the Intent, which is then used to build
        // the preview below.
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewItem.class.getName(), toPreview.getComponent().getClassName());

        final PreviewItem preview = Robolectric.buildActivity(PreviewItem.class, toPreview).setup().get();
        assertEquals("Grille", text(preview, R.id.name_id));
        assertEquals("Ford", text(preview, R.id.vehicle_make_text_id));
        assertEquals("Mustang", text(preview, R.id.vehicle_model_text_id));
        assertEquals("1965", text(preview, R.id.value_year_id));
        assertEquals("1968", text(preview, R.id.value_year_max_id));
        // partConditionID "used" is expected to read "Original Used", and price 120.0 to read
        // "$120.0" below.
        assertEquals("Original Used", text(preview, R.id.condition_id));
        assertEquals("C5ZZ-8200", text(preview, R.id.partnum_id));
        assertEquals("Front grille", text(preview, R.id.part_type_id));
        assertEquals("Small dent", text(preview, R.id.notes_id));
        assertEquals("$120.0", text(preview, R.id.item_price));
        // The front image loads asynchronously; a bitmap width of 30 shows it is one.jpg, the
        // first photo.
        AddItemTest.waitShown(new Callable<Boolean>() {
            public Boolean call() {
                ImageView front = (ImageView) preview.findViewById(R.id.item_preview_img_id);
                return front.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth() == 30;
            }
        });

        // Clicking the photo at position 1 (two.jpg) should open the viewer with both photos and
        // page 1 selected.
        row((RecyclerView) preview.findViewById(R.id.photo_list), 1).findViewById(R.id.form_photo).performClick();
        Intent toViewer = shadowOf(preview).getNextStartedActivity();
        ImageViewerSliderActivity viewer = Robolectric.buildActivity(ImageViewerSliderActivity.class, toViewer).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPageAndroid);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The delete button is found by position (content root, its first child, that view's third
        // child, then its second child), so any change to the layout order breaks this.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        buttons.getChildAt(1).performClick();
        confirm();
        assertGone(id, user.getUsername());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewKeepsShowingTheItemWhenRecreated() throws Exception {
        seedGrille(TestSupport.signedInUser());
        openInventory(1);
        row((RecyclerView) list.getView().findViewById(R.id.item_list), 0).findViewById(R.id.item_holder_id).performClick();
        ActivityController<PreviewItem> preview = Robolectric.buildActivity(PreviewItem.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds the activity, so the name and make must come back from
        // saved state or the Intent.
        preview.recreate();
        assertEquals("Grille", text(preview.get(), R.id.name_id));
        assertEquals("Ford", text(preview.get(), R.id.vehicle_make_text_id));
    }

    @Test
    public void itemWithoutPhotosPreviewsAndItsRowDropsTheLastRowsPhoto() throws Exception {
        User user = TestSupport.signedInUser();
        seedGrille(user);
        InventoryListTest.seed(user, "Hood", "Ford", "Mustang", "Body", 1965, 0, false);
        openInventory(2);
        final RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.item_list);
        // Before filtering, row 0 is Grille, whose first photo is 30 pixels wide.
        AddItemTest.waitShown(new Callable<Boolean>() {
            public Boolean call() {
                return photoWidth((ImageView) row(rows, 0).findViewById(R.id.inventory_id)) == 30;
            }
        });
        // Filtering to "hood" moves Hood into position 0; it has no photos, so its image must not
        // still show Grille's 30-pixel bitmap.
        InventoryListTest.searchBox(list).setText("hood");
        assertNotEquals(30, photoWidth((ImageView) row(rows, 0).findViewById(R.id.inventory_id)));

        // Hood has no photos, yet its preview must still open and show its name.
        row(rows, 0).findViewById(R.id.item_holder_id).performClick();
        PreviewItem preview = Robolectric.buildActivity(PreviewItem.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Hood", text(preview, R.id.name_id));
    }

    @Test
    public void rowDeleteAsksFirstAndRemovesTheItemEvenIfTheServerNoLongerHasIt() throws Exception {
        User user = TestSupport.signedInUser();
        String id = seedGrille(user);
        openInventory(1);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.item_list);
        row(rows, 0).findViewById(R.id.cell_delete_id).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Remove this item?", ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // Cancel must leave the item both in the list and on the server.
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Idling the main looper runs any work the cancel posted before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, InventoryListTest.names(list).size());
        assertTrue(TestSupport.http("GET", "api/item", user.getUserToken(), null).contains(id));

        // Deleted on the server meanwhile (another device): the row still goes when deleted here.
        TestSupport.ok("DELETE", "api/item/" + id, user.getUserToken(), null);
        // The server delete below now fails, yet the row must still be removed locally, and
        // assertGone's 400 check holds because the item is already gone from the server.
        row(rows, 0).findViewById(R.id.cell_delete_id).performClick();
        confirm();
        assertGone(id, user.getUsername());
    }
}
