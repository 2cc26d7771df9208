/*
 * Tests AddItem against the server that TestSupport starts. It covers adding an item from
 * MainActivity, editing an existing item, the order of checks on Save, a save that fails, and the
 * name parser with its year rules. The helpers below play each activity that AddItem starts for a
 * result: gallery or camera, uCrop, DrawOnImage and Authocomplete. Each helper reads the started
 * intent through Robolectric shadows, then answers with receiveResult. Work posted to the main
 * looper runs only when a helper idles it or advances its clock, which is why most UI steps end in
 * idle, tap's 500 ms or waitShown's 50 ms polls.
 */
package com.renbetro.renbetro.Inventory;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.DetailParsing.DetailsParser;
import com.renbetro.renbetro.DrawOnImage;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import com.suke.widget.SwitchButton;
import com.yalantis.ucrop.UCrop;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing an inventory item through AddItem, from the inventory list and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddItemTest {

    @Test
    public void addedItemIsSavedWithItsPhotoAndListed() throws Exception {
        User user = TestSupport.signedInUser();
        MainActivity main = openMain();
        main.findViewById(R.id.add_item).performClick();
        // AddItem is built from the very intent MainActivity started, so it receives whatever
        // extras the add button put there.
        AddItem add = Robolectric.buildActivity(AddItem.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        // A blue photo goes through the library route, the crop and the drawing screen, which is
        // closed with Done and no strokes.
        addPhoto(add, "Choose from Library", Color.BLUE);
        ImageView slot = ((RecyclerView) add.findViewById(R.id.photo_list)).getChildAt(0).findViewById(R.id.form_photo);
        // Slots are tagged "loaded" once they hold a photo; doodle looks for the first slot still
        // tagged "unloaded".
        assertEquals("loaded", slot.getTag());
        assertTrue(near(Color.BLUE, pixel(slot)));

        type(add, R.id.name_id, "1967 ford mustang brake");
        type(add, R.id.notes_id, "Front pads");
        // Clicking this container makes AddItem parse the name, which fills make, model, year and
        // category from "1967 ford mustang brake".
        add.findViewById(R.id.transitions_container).performClick();
        assertEquals("Ford", text(add, R.id.vehicle_make_text_id));
        assertEquals("Mustang", text(add, R.id.vehicle_model_text_id));
        assertEquals("1967", text(add, R.id.value_year_id));
        assertEquals("Brakes", text(add, R.id.part_category_text_id));
        // The brand is not in the name, so it is chosen from the Authocomplete list and the result
        // handed back.
        returnTo(add, pick(add, R.id.part_brand_text_id, "Bosch"));
        add.findViewById(R.id.transitions_container).performClick();   // closing parses the name again

        // The switch gets real touch events rather than performClick; tap also moves the clock on
        // 500 ms before the details panel is checked.
        tap(add.findViewById(R.id.switch_button));
        assertEquals(View.VISIBLE, add.findViewById(R.id.more_details_id).getVisibility());
        type(add, R.id.price_id, "25");
        // After "25" is typed, the price field reads with a leading "$".
        assertEquals("$25", text(add, R.id.price_id));
        type(add, R.id.part_type_id, "Brake pads");
        type(add, R.id.partnum_id, "BP-1967");
        add.findViewById(R.id.used_condition_id).performClick();
        clickText(add, "Save");
        // Waits until the progress HUD's label reads SAVED; the 1500 ms that follow give AddItem
        // time to finish itself.
        TestSupport.waitFor(() -> "SAVED".equals(hudLabel()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(add.isFinishing());
        // Only the cursor's half-second blink is still to run: AddItem posts nothing again.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis() + 500);

        JsonObject saved = items(user).get(0).getAsJsonObject();
        // Each entry is "key=expected". The assertion rebuilds the same form from the server's
        // value, so a failure shows both key and value.
        for (String field : new String[]{"name=1967 ford mustang brake", "note=Front pads", "vehicleMakeID=ford",
                "vehicleMakeName=Ford", "vehicleModelName=Mustang", "partCategoryID=brakes", "partType=Brake pads",
                "partNumber=BP-1967", "partBrandName=Bosch", "partConditionID=used", "contactEmail=" + user.getEmail()}) {
            // Only the key is taken from the split, so an expected value that itself holds "="
            // would not change which field is looked up.
            assertEquals(field, field.split("=")[0] + "=" + saved.get(field.split("=")[0]).getAsString());
        }
        assertTrue(saved.get("forSale").getAsBoolean());
        assertEquals(25, saved.get("price").getAsInt());
        assertEquals(1967, saved.get("vehicleYear").getAsInt());
        // The first photo's URL, cut at its last slash, must be the folder built from the username
        // and the item's itemImgsFolder.
        String photo = saved.getAsJsonArray("formPhotoListRealm").get(0).getAsJsonObject().get("publicIDurl").getAsString();
        assertEquals(Utilities.dirConstructor(user.getUsername(), saved.get("itemImgsFolder").getAsString()),
                photo.substring(0, photo.lastIndexOf('/')));
        // The Realm copy is found by the server's objectId, and its createdAt must match the
        // server's ISO-8601 timestamp to the millisecond.
        Item stored = TestSupport.realm().where(Item.class).equalTo("objectId", saved.get("objectId").getAsString()).findFirst();
        assertEquals(Instant.parse(saved.get("createdAt").getAsString()).toEpochMilli(), stored.getCreatedAt().getTime());

        RecyclerView list = main.findViewById(R.id.item_list);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("1967 ford mustang brake", ((TextView) list.getChildAt(0).findViewById(R.id.name_id)).getText().toString());
        // The list's image loads in the background, so this polls with the clock running until the
        // middle pixel is blue.
        waitShown(() -> near(Color.BLUE, pixel(list.getChildAt(0).findViewById(R.id.inventory_id))));
    }

    @Test
    public void editedItemIsPrefilledAndSavedWithPut() throws Exception {
        User user = TestSupport.signedInUser();
        // A red JPEG is uploaded first, so the photo URL of the item created next points to a real
        // file.
        String folder = Utilities.dirConstructor(user.getUsername(), "f1");
        putFile(folder + "/old.jpg", Color.RED);
        // The item is created directly through POST api/item with every field the edit form shows;
        // its objectId comes from the reply.
        String id = new JsonParser().parse(TestSupport.ok("POST", "api/item", user.getUserToken(), "{\"name\":\"Old pads\","
                + "\"note\":\"Worn\",\"forSale\":true,\"price\":40,\"vehicleYear\":1990,\"vehicleYearMax\":1995,"
                + "\"vehicleMakeID\":\"ford\",\"vehicleMakeName\":\"Ford\",\"vehicleModelName\":\"Mustang\",\"partType\":\"Pads\","
                + "\"partBrandID\":\"bosch\",\"partBrandName\":\"Bosch\",\"partCategoryName\":\"Brakes\",\"partConditionID\":\"repro\","
                + "\"itemImgsFolder\":\"f1\",\"formPhotoListRealm\":[{\"publicIDurl\":\"" + folder + "/old.jpg\"}]}"))
                .getAsJsonObject().get("objectId").getAsString();
        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.item_list);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // The edit icon on the only row must start AddItem with the item's objectId under
        // "item_edit".
        list.getChildAt(0).findViewById(R.id.cell_edit_id).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(id, edit.getStringExtra("item_edit"));
        AddItem add = Robolectric.buildActivity(AddItem.class, edit).setup().get();
        idle();

        assertEquals("Old pads", text(add, R.id.name_id));
        assertEquals("Worn", text(add, R.id.notes_id));
        assertTrue(((SwitchButton) add.findViewById(R.id.switch_button)).isChecked());
        // The stored price 40 is shown as "$40.0".
        assertEquals("$40.0", text(add, R.id.price_id));
        // All the prefilled picker and text fields are joined into one string so that one
        // assertion checks them in order.
        assertEquals("1990 1995 Ford Mustang Pads Bosch Brakes", text(add, R.id.value_year_id) + " "
                + text(add, R.id.value_year_max_id) + " " + text(add, R.id.vehicle_make_text_id) + " "
                + text(add, R.id.vehicle_model_text_id) + " " + text(add, R.id.part_type_id) + " "
                + text(add, R.id.part_brand_text_id) + " " + text(add, R.id.part_category_text_id));
        assertTrue(((RadioButton) add.findViewById(R.id.repro_condition_id)).isChecked());
        RecyclerView photos = add.findViewById(R.id.photo_list);
        waitShown(() -> near(Color.RED, pixel(photos.getChildAt(0).findViewById(R.id.form_photo))));
        photos.setItemViewCacheSize(0);   // a row scrolled away goes straight back to be rebound
        photos.scrollBy(2000, 0);
        photos.scrollBy(-2000, 0);        // the photo's slot now reuses an empty slot's row
        // After the row is rebound, the loaded photo's delete button must be visible again and
        // must not keep the empty slot's state.
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.delete_button).getVisibility());

        // The second photo, a green one, takes the camera route this time.
        addPhoto(add, "Take Photo", Color.GREEN);
        type(add, R.id.name_id, "Old pads, barely used");
        clickText(add, "Save");
        TestSupport.waitFor(() -> "SAVED".equals(hudLabel()));

        JsonArray all = items(user);
        // Still a single item with the same objectId, so the edit updated the item instead of
        // adding one.
        assertEquals(1, all.size());
        JsonObject saved = all.get(0).getAsJsonObject();
        assertEquals(id, saved.get("objectId").getAsString());
        assertEquals("Old pads, barely used", saved.get("name").getAsString());
        // partBrandID and partConditionID were never touched in the form, yet they must survive
        // the save.
        assertEquals("bosch", saved.get("partBrandID").getAsString());
        assertEquals("repro", saved.get("partConditionID").getAsString());
        JsonArray urls = saved.getAsJsonArray("formPhotoListRealm");
        // The old photo's URL stays first, and the new one is stored in the same folder.
        assertEquals(folder + "/old.jpg", urls.get(0).getAsJsonObject().get("publicIDurl").getAsString());
        assertTrue(urls.get(1).getAsJsonObject().get("publicIDurl").getAsString().startsWith(folder + "/"));
        TestSupport.waitFor(() -> "Old pads, barely used".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.name_id)).getText().toString()));
    }

    @Test
    public void saveStopsAtTheFirstMistake() throws Exception {
        User user = TestSupport.signedInUser();
        AddItem add = Robolectric.buildActivity(AddItem.class).setup().get();
        // The checks run one at a time, each Save stopping at the first failure: a photo, then the
        // name, then the years, then the part type, the make and the condition.
        clickText(add, "Save");
        assertEquals("Add at least one image!", ShadowToast.getTextOfLatestToast());

        addPhoto(add, "Choose from Library", Color.GRAY);
        clickText(add, "Save");
        assertEquals("can't be blank", ((EditText) add.findViewById(R.id.name_id)).getError().toString());

        type(add, R.id.name_id, "Bumper");
        tap(add.findViewById(R.id.switch_button));
        type(add, R.id.price_id, "5");
        type(add, R.id.price_id, "$");   // the digit typed and deleted again
        // Both pairs must be refused: 1800 is below 1900 with no maximum, and a maximum of 1980 is
        // below the minimum of 1990.
        for (String[] years : new String[][]{{"1800", ""}, {"1990", "1980"}}) {
            type(add, R.id.value_year_id, years[0]);
            type(add, R.id.value_year_max_id, years[1]);
            clickText(add, "Save");
            assertEquals("Invalid year(s)", alertText());
        }
        // Clearing the maximum leaves a lone 1990, which passes, so Save moves on to the next
        // check.
        type(add, R.id.value_year_max_id, "");
        clickText(add, "Save");
        assertEquals("can't be blank", ((EditText) add.findViewById(R.id.part_type_id)).getError().toString());
        type(add, R.id.part_type_id, "Bumper");
        clickText(add, "Save");
        assertEquals("can't be blank", ((TextView) add.findViewById(R.id.vehicle_make_text_id)).getError().toString());
        returnTo(add, pick(add, R.id.vehicle_make_text_id, "Dodge"));
        clickText(add, "Save");
        assertEquals("Choose a part condition", alertText());
        // AddItem stays open and the server still holds no item.
        assertFalse(add.isFinishing());
        assertEquals(0, items(user).size());
    }

    @Test
    public void failedSaveTakesTheSpinnerDown() throws Exception {
        User user = TestSupport.signedInUser();
        // The item exists on the server and, with one photo URL, in Realm. It is then deleted on
        // the server only, so the PUT on Save finds nothing.
        Item gone = new Item();
        gone.setObjectId(new JsonParser().parse(TestSupport.ok("POST", "api/item", user.getUserToken(), "{\"name\":\"Gone\"}"))
                .getAsJsonObject().get("objectId").getAsString());
        gone.setName("Gone");
        gone.setItemImgsFolder("f");
        gone.setRealmList(new RealmList<URLHolder>());
        gone.getRealmList().add(new URLHolder(null, "f/x.jpg"));
        Realm realm = TestSupport.realm();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(gone);
        realm.commitTransaction();
        TestSupport.ok("DELETE", "api/item/" + gone.getObjectId(), user.getUserToken(), null);  // gone on another device

        AddItem add = Robolectric.buildActivity(AddItem.class, new Intent().putExtra("item_edit", gone.getObjectId())).setup().get();
        clickText(add, "Save");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Each shown dialog that is a SweetAlertDialog must be showing, and each other dialog,
        // such as the progress HUD, must have been dismissed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertEquals(shown instanceof SweetAlertDialog, shown.isShowing());
        // The server's Not Found message reaches the alert.
        assertEquals("Not Found", alertText());
    }

    @Test
    public void nameParsingAndYearRules() {
        final ParseResult[] got = new ParseResult[1];
        DetailsParser parser = new DetailsParser();
        // The result is read straight after setInput, so the test relies on the delegate being
        // called before setInput returns.
        parser.delegate = result -> got[0] = result;
        // "chevy" must map to Chevrolet, "12" must not count as a year, 2001 and 1999 become the
        // range 1999 to 2001, and "brake-lights" gives the brakes category.
        parser.setInput("2001 chevy 12 camaro 1999 brake-lights", RuntimeEnvironment.getApplication());
        assertEquals("chevrolet Chevrolet", got[0].getMake().getId() + " " + got[0].getMake().getName());
        assertEquals("Camaro", got[0].getModel().getName());
        assertEquals("1999 2001", got[0].getYears()[0] + " " + got[0].getYears()[1]);
        assertEquals("brakes", got[0].getPartCategory().getId());
        parser.setInput("1967 Ford", RuntimeEnvironment.getApplication());
        assertEquals("Ford", got[0].getMake().getName());
        // A make with nothing after it leaves the model null.
        assertNull(got[0].getModel());
        // The inch mark after 8 must not stop the parser finding the make and the category.
        parser.setInput("Ford 8\" brake", RuntimeEnvironment.getApplication());
        assertEquals("Ford brakes", got[0].getMake().getName() + " " + got[0].getPartCategory().getId());
        AddItem add = Robolectric.buildActivity(AddItem.class).setup().get();
        // Each pair is a typed name and the model expected from it: hyphenated and two-word
        // models, with the year before or after.
        for (String[] typed : new String[][]{{"2004 Ford F-150 tailgate", "F-150"}, {"Honda CR-V 2008 radiator", "CR-V"},
                {"2001 Jeep Grand Cherokee headlight", "Grand Cherokee"}}) {
            type(add, R.id.name_id, typed[0]);
            add.findViewById(R.id.transitions_container).performClick();
            assertEquals(typed[1], text(add, R.id.vehicle_model_text_id));
        }

        // This is one year past the current calendar year, the latest maximum that is accepted.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Zero means no year given. A minimum of 1900 and a maximum of next year are both
        // accepted.
        assertTrue(Utilities.vaidateYear(0, 0) && Utilities.vaidateYear(1900, next) && Utilities.vaidateYear(0, 1967));
        // Refused: a minimum of 1899, a maximum two years ahead, and a maximum below the minimum,
        // such as 1990 to 1989.
        assertFalse(Utilities.vaidateYear(1899, 0) || Utilities.vaidateYear(0, next + 1) || Utilities.vaidateYear(1990, 1989));
    }

    // ---- helpers, shared with DrawOnImageTest and AutocompleteTest --------------------------

    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the main layout is inflated and no progress HUD is showing.
        TestSupport.waitFor(() -> main.findViewById(R.id.add_item) != null && hudLabel() == null);
        return main;
    }

    static JsonArray items(User user) {
        // The user's items come back as the "items" array of the GET reply.
        return new JsonParser().parse(TestSupport.ok("GET", "api/item", user.getUserToken(), null))
                .getAsJsonObject().getAsJsonArray("items");
    }

    /** Taps an empty photo slot and the source, plays the gallery or camera and uCrop; answers the DrawOnImage AddItem opens. */
    public static DrawOnImage doodle(AddItem add, String source, int color) throws Exception {
        // Read-storage permission is granted up front for the library route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView photos = add.findViewById(R.id.photo_list);
        // Clicks the first slot tagged "unloaded"; if there is none, no dialog opens and the cast
        // below fails.
        for (int i = 0; i < photos.getChildCount(); i++) {
            View slot = photos.getChildAt(i).findViewById(R.id.form_photo);
            if ("unloaded".equals(slot.getTag())) {
                slot.performClick();
                break;
            }
        }
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The source dialog lists Take Photo at position 0 and the library at position 1.
        sources.performItemClick(null, source.equals("Take Photo") ? 0 : 1, 0);
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        // For the camera, AddItem supplies the output Uri and the photo is written there. For the
        // library, the photo is written to a cache file whose Uri is sent back as the result's
        // data.
        Uri photo = source.equals("Take Photo") ? (Uri) picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Uri.fromFile(new java.io.File(add.getCacheDir(), "gallery.jpg"));
        writeJpeg(add.getContentResolver().openOutputStream(photo), color);
        // The camera answers with no data intent; the library answers with the picked Uri.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK,
                source.equals("Take Photo") ? null : new Intent().setData(photo));

        // Once the picker answers, AddItem must start uCrop; its input is copied to its output
        // unchanged, so the "cropped" image is the picked one.
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        copy(add.getContentResolver().openInputStream((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)),
                add.getContentResolver().openOutputStream(out));
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        // After the crop comes back, AddItem must start DrawOnImage, which is built from that
        // intent.
        Intent toDoodle = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(DrawOnImage.class.getName(), toDoodle.getComponent().getClassName());
        DrawOnImage draw = Robolectric.buildActivity(DrawOnImage.class, toDoodle).setup().get();
        idle();
        return draw;
    }

    static void addPhoto(AddItem add, String source, int color) throws Exception {
        DrawOnImage draw = doodle(add, source, color);
        clickText(draw, "Done");
        returnTo(add, draw);
    }

    /** TestSupport.waitFor with the clock running: Picasso hands its images over in 200 ms batches. */
    public static void waitShown(Callable<Boolean> shown) {
        TestSupport.waitFor(() -> {
            // Each poll moves the clock on 50 ms, so results that are posted with a delay still
            // arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown.call();
        });
    }

    /** The colour in the middle of the image the view shows. */
    public static int pixel(ImageView v) {
        // Returns 0 while the view shows no bitmap yet.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Colours equal within JPEG's error. */
    public static boolean near(int want, int got) {
        // Each of red, green and blue may differ by at most 23, and alpha is ignored. Pure blue
        // read back as blue 240 differs by 15 and passes.
        return Math.abs(Color.red(want) - Color.red(got)) < 24 && Math.abs(Color.green(want) - Color.green(got)) < 24
                && Math.abs(Color.blue(want) - Color.blue(got)) < 24;
    }

    /** Opens the picker from the AddItem field and taps the entry; answers the finished picker. */
    public static Authocomplete pick(AddItem add, int field, String entry) {
        add.findViewById(field).performClick();
        Authocomplete picker = Robolectric.buildActivity(Authocomplete.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ListView list = picker.findViewById(R.id.autocomplete_list);
        for (int i = 0; i < list.getCount(); i++) {
            // There is no break, so every entry equal to the text is clicked. The assertion
            // message names the entry when the picker did not finish.
            if (entry.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        assertTrue(entry, picker.isFinishing());
        return picker;
    }

    /** Hands a finished activity's result back to AddItem, as Android does. */
    public static void returnTo(AddItem add, Activity finished) {
        // Robolectric matches the finished activity's intent with AddItem's pending request to
        // recover its request code.
        shadowOf(add).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static void putFile(String path, int color) throws Exception {
        // The file is uploaded with PUT to the server's files route under the given path.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URI() + "files/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        writeJpeg(c.getOutputStream(), color);
        assertEquals(200, c.getResponseCode());
    }

    static void writeJpeg(OutputStream out, int color) throws Exception {
        // A 200 by 200 bitmap filled with one colour, compressed as JPEG at quality 95; the stream
        // is closed afterwards.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        // Copies until read returns -1 at end of stream, then closes both streams.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        out.close();
    }

    public static void idle() {
        // Runs every task that is due now, without moving the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger tap in the view's corner. */
    static void tap(View v) {
        // A press at (5, 5) and a release 50 ms later, followed by 500 ms of clock for whatever
        // the view posts.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The label of the KProgressHUD when it is the dialog shown last, else null. */
    static String hudLabel() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(android.R.id.content) == null) return null;
        // The label is taken as the second child of the first child of the dialog's content view;
        // any other layout yields null.
        View label = ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        return label instanceof TextView ? ((TextView) label).getText().toString() : null;
    }

    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the SweetAlert message, then dismisses the dialog so the next dialog becomes the
        // latest.
        String shown = ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
        d.dismiss();
        idle();
        return shown;
    }

    public static void clickText(Activity a, String label) {
        // The whole window is searched by text. The test fails if no view matches or if
        // performClick reports that no click listener ran.
        View v = find(a.getWindow().getDecorView(), label);
        assertTrue("no view " + label, v != null && v.performClick());
        idle();
    }

    static View find(View v, String label) {
        // Depth-first in child order, returning the first TextView whose text equals the label;
        // contentEquals compares the CharSequence directly.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }
}
