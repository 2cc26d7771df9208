/*
 * Robolectric tests for the AddWish form: filling it through autocomplete pickers, a custom brand
 * dialog, typed fields, a condition radio, the matching switch and a photo chain, then checking
 * what api/wish stored and how MainActivity's wish list shows it. Robolectric starts no activity
 * for a result, so each picker or photo screen's answer is handed back with receiveResult in the
 * order the form asked. WishFixtures supplies list opening, row lookup and dialog reading, while
 * clickText and type come from AddItemTest. Saving waits for the form to finish, idling the looper
 * in steps so delayed work can run.
 */
package com.renbetro.renbetro.Wish;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.suke.widget.SwitchButton;
import com.yalantis.ucrop.UCrop;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.renbetro.renbetro.Inventory.AddItemTest.clickText;
import static com.renbetro.renbetro.Inventory.AddItemTest.type;
import static com.renbetro.renbetro.Logins.TestSupport.http;
import static com.renbetro.renbetro.Logins.TestSupport.ok;
import static com.renbetro.renbetro.Logins.TestSupport.waitFor;
import static com.renbetro.renbetro.Wish.WishFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddWishTest {

    /** Opens a picker from the form field, taps the entry and hands its result back to the form. */
    private static void pick(AddWish form, int fieldId, String entry) {
        // The field click records a for-result request; the picker is built from its intent so it
        // gets the same extras.
        form.findViewById(fieldId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Authocomplete picker = Robolectric.buildActivity(Authocomplete.class, request.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.autocomplete_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every entry whose text matches, passing a null view and using the position as
            // both position and id.
            if (entry.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        // If no entry matched, the picker does not finish and the assertion fails with the entry's
        // text.
        assertTrue(entry, picker.isFinishing());
        // Hands the picker's result code and data back to the form, as the platform would after
        // the picker closes.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks a gallery photo, crops it and finishes the drawing step, answering each screen's result. */
    private static void addPhoto(AddWish form) {
        // Grants storage read access up front so the run does not depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Taps the first photo cell of the form's photo list, which opens a chooser whose second
        // item is then clicked.
        rows((RecyclerView) form.findViewById(R.id.photo_list)).get(0).findViewById(R.id.form_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The three answers go to the next pending requests in turn: gallery pick, crop output and
        // drawing result, so their order must match the order the form launches them.
        answer(form, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(form, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse("file:///tmp/crop.jpg")));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes a real 8 by 8 JPEG so the drawing result holds valid image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        answer(form, new Intent().putExtra("doodleResult", jpeg.toByteArray()));
    }

    private static void answer(Activity a, Intent result) {
        // Answers the oldest pending for-result request with RESULT_OK; if none is pending, the
        // null request is dereferenced.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Flips the matching switch and lets its animation end. */
    private static void setMatching(AddWish form, boolean on) {
        ((SwitchButton) form.findViewById(R.id.switch_button)).setChecked(on);
        // One second of looper time lets the switch's animation finish before the form is read or
        // saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void save(final AddWish form) {
        clickText(form, "Save");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles half a second of looper time so posted and delayed work after
                // Save can run before the check.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return form.isFinishing();
            }
        });
    }

    private static JsonArray serverWishes() {
        // The wishes sit under the "items" array of the server's reply.
        return new JsonParser().parse(server("api/wish")).getAsJsonObject().getAsJsonArray("items");
    }

    @Test
    public void addEditAndDeleteAWish() {
        User me = TestSupport.signedInUser();
        // A new account starts with no wishes, so the list is awaited at zero rows.
        final MainActivity main = openWishList(0);
        main.findViewById(R.id.add_wish_id).performClick();
        AddWish form = Robolectric.buildActivity(AddWish.class, started(main)).setup().get();
        pick(form, R.id.vehicle_make_text_id, "Ford");
        pick(form, R.id.vehicle_model_text_id, "Mustang");
        pick(form, R.id.part_category_text_id, "Brakes");
        // Choosing "Other" opens a dialog to type the brand; "3M" is entered and accepted.
        pick(form, R.id.part_brand_text_id, "Other (type in a brand)");
        AlertDialog brand = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) brand.findViewById(R.id.userInputDialog)).setText("3M");
        brand.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(form, R.id.value_year_id, "1965");
        type(form, R.id.value_year_max_id, "1970");
        type(form, R.id.part_type_id, "Drum");
        type(form, R.id.partnum_id, "C5ZZ");
        form.findViewById(R.id.used_condition_id).performClick();
        setMatching(form, true);
        save(form);

        JsonObject saved = serverWishes().get(0).getAsJsonObject();
        // The saved name is built as "min - max make model part type": 1965, 1970, Ford, Mustang
        // and Drum give "1965 - 1970 Ford Mustang Drum".
        assertEquals("1965 - 1970 Ford Mustang Drum", saved.get("name").getAsString());
        // Checks the stored ids in one string: make and category ids in lower case, the typed
        // brand as both id and name, the condition, the part number and matching turned on.
        assertEquals("ford|Mustang|brakes|3M|3M|used|C5ZZ|true", saved.get("vehicleMakeID").getAsString() + "|"
                + saved.get("vehicleModelName").getAsString() + "|" + saved.get("partCategoryID").getAsString() + "|"
                + saved.get("partBrandID").getAsString() + "|" + saved.get("partBrandName").getAsString() + "|" + saved.get("partConditionID").getAsString() + "|"
                + saved.get("partNumber").getAsString() + "|" + saved.get("matchingEnabled").getAsBoolean());
        View row = rowNamed(list(main), "1965 - 1970 Ford Mustang Drum");
        assertEquals("0 matches", text(row, R.id.maches_count_id));

        // The row's edit button opens the form with the saved values filled in.
        row.findViewById(R.id.cell_edit_id).performClick();
        form = Robolectric.buildActivity(AddWish.class, started(main)).setup().get();
        assertEquals("Ford", ((TextView) form.findViewById(R.id.vehicle_make_text_id)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.used_condition_id)).isChecked());
        assertTrue(((SwitchButton) form.findViewById(R.id.switch_button)).isChecked());
        type(form, R.id.value_year_max_id, "1968");
        setMatching(form, false);
        addPhoto(form);
        save(form);

        saved = serverWishes().get(0).getAsJsonObject();
        // Still one wish, so the edit updated the existing one rather than adding another.
        assertEquals(1, serverWishes().size());
        assertFalse(saved.get("matchingEnabled").getAsBoolean());
        assertEquals("used", saved.get("partConditionID").getAsString());
        String photo = saved.getAsJsonArray("formPhotoListRealm").get(0).getAsJsonObject().get("publicIDurl").getAsString();
        // Cuts at the last slash to drop the file name; "MMSImages/u/f/p.jpg" becomes
        // "MMSImages/u/f", the user's folder for this wish.
        assertEquals("MMSImages/" + me.getUsername() + "/" + saved.get("itemImgsFolder").getAsString(),
                photo.substring(0, photo.lastIndexOf('/')));
        assertTrue(http("GET", "files/" + photo, null, null).startsWith("200"));
        row = rowNamed(list(main), "1965 - 1968 Ford Mustang Drum");
        // With matching off, the row hides its match badge.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.match_badge_id).getVisibility());

        row.findViewById(R.id.cell_delete_id).performClick();
        tapDialog(cn.pedant.SweetAlert.R.id.confirm_button);
        final String file = "files/" + photo;
        // Deleting must remove both the row and the stored photo, whose file then answers 404.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list(main)).isEmpty() && http("GET", file, null, null).startsWith("404");
            }
        });
        assertEquals(0, serverWishes().size());
    }

    @Test
    public void aRejectedSaveTakesTheSpinnerDown() {
        User me = TestSupport.signedInUser();
        String id = idOf(ok("POST", "api/wish", me.getUserToken(),
                json("name", "Ford Drum", "partType", "Drum", "vehicleMakeName", "Ford", "itemImgsFolder", "")));
        openWishList(1);
        // The wish is deleted on the server before the form opens, so the form's save is refused.
        ok("DELETE", "api/wish/" + id, me.getUserToken(), null); // gone on another device
        AddWish form = Robolectric.buildActivity(AddWish.class, new Intent().putExtra("wish_edit", id)).setup().get();
        clickText(form, "Save");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog;
            }
        });
        // The server's "Not Found" reply appears as the error dialog's message.
        assertEquals("Not Found", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Every SweetAlert dialog is still showing while every other dialog, the spinner among
            // them, is closed.
            assertEquals(shown instanceof SweetAlertDialog, shown.isShowing());
        }
    }

    @Test
    public void formMistakesShowTheirMessagesAndSaveNothing() {
        TestSupport.signedInUser();
        AddWish form = Robolectric.buildActivity(AddWish.class).setup().get();
        // A minimum year above the maximum is refused as "Invalid year(s)" in a dialog.
        type(form, R.id.value_year_id, "1970");
        type(form, R.id.value_year_max_id, "1965");
        clickText(form, "Save");
        assertEquals("Invalid year(s)", dialogText(cn.pedant.SweetAlert.R.id.content_text));

        // An empty maximum year passes, so the next check reached is the blank part type.
        type(form, R.id.value_year_max_id, "");
        clickText(form, "Save");
        assertEquals("can't be blank", ((EditText) form.findViewById(R.id.part_type_id)).getError().toString());

        // With a part type filled in, the blank vehicle make is reported next.
        type(form, R.id.part_type_id, "Drum");
        clickText(form, "Save");
        assertEquals("can't be blank", ((TextView) form.findViewById(R.id.vehicle_make_text_id)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        // None of these mistakes reached the server, so it holds no wishes.
        assertEquals(0, serverWishes().size());
    }
}
