/*
 * Robolectric test that drives AddItem's picker screen for the make, model, category and brand
 * fields, with the TestSupport server running. open turns a field click into a built Authocomplete
 * activity. entries reads its list, and search types into the SearchView's text box and waits for
 * the list to filter. tap clicks an entry and returns the "result" and "requestField" extras
 * together as one string. returnTo, text, clickText and idle come from AddItemTest.
 */
package com.renbetro.renbetro;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.lapism.searchview.SearchView;
import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.Inventory.AddItem;
import com.renbetro.renbetro.Logins.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.renbetro.renbetro.Inventory.AddItemTest.clickText;
import static com.renbetro.renbetro.Inventory.AddItemTest.idle;
import static com.renbetro.renbetro.Inventory.AddItemTest.returnTo;
import static com.renbetro.renbetro.Inventory.AddItemTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The searchable picker AddItem opens for make, model, brand and category. */
@RunWith(RobolectricTestRunner.class)
public class AutocompleteTest {

    @Test
    public void pickerListsFiltersAndAnswersTheTappedEntry() {
        // The server is started before AddItem is built, so it is already running when the screen
        // starts.
        TestSupport.startServer();
        AddItem add = Robolectric.buildActivity(AddItem.class).setup().get();

        Authocomplete makes = open(add, R.id.vehicle_make_text_id);
        assertEquals(Arrays.asList("BMW", "Chevrolet", "Dodge", "Ford", "Honda", "Hyundai", "Jeep", "Kia", "Mazda",
                "Mercedes-Benz", "Nissan", "Subaru", "Toyota", "Volkswagen"), entries(makes));
        search(makes, "to");
        assertEquals(Collections.singletonList("Toyota"), entries(makes));
        // The result map pairs a key with the shown name. For makes the key is the lower-cased
        // name, so "Toyota" comes back keyed as "toyota".
        assertEquals("{toyota=Toyota} make", tap(makes, "Toyota"));
        returnTo(add, makes);
        // After a make is picked, the model field shows "(any model)", checked here by joining the
        // two field texts.
        assertEquals("Toyota (any model)", text(add, R.id.vehicle_make_text_id) + " " + text(add, R.id.vehicle_model_text_id));

        Authocomplete models = open(add, R.id.vehicle_model_text_id);
        // The model list follows the chosen make: Toyota's models come after the "(any model)"
        // entry.
        assertEquals(Arrays.asList("(any model)", "Camry", "Corolla", "Prius", "RAV4", "Tacoma", "Tundra"), entries(models));
        // Models are keyed by their own name unchanged, unlike makes.
        assertEquals("{Corolla=Corolla} model", tap(models, "Corolla"));
        returnTo(add, models);
        assertEquals("Corolla", text(add, R.id.vehicle_model_text_id));

        Authocomplete categories = open(add, R.id.part_category_text_id);
        // Only the first three categories are checked, so the rest of the list can change without
        // breaking this test.
        assertEquals(Arrays.asList("----", "Body", "Brakes"), entries(categories).subList(0, 3));
        assertEquals("{wheels=Wheels} category", tap(categories, "Wheels"));

        Authocomplete brands = open(add, R.id.part_brand_text_id);
        // Two fixed entries come before the alphabetical brand names.
        assertEquals(Arrays.asList("Unknown Brand", "Other (type in a brand)", "3M"), entries(brands).subList(0, 3));
        search(brands, "bosc");
        for (String shown : entries(brands)) assertTrue(shown, shown.toLowerCase().contains("bosc"));
        // A picked brand comes back with a null key, and the field then shows its name.
        assertEquals("{null=Bosch} brand", tap(brands, "Bosch"));
        returnTo(add, brands);
        assertEquals("Bosch", text(add, R.id.part_brand_text_id));

        Authocomplete again = open(add, R.id.vehicle_make_text_id);
        // Reopening the make picker puts the previous choice back as the search text, so the list
        // is filtered down to Toyota. waitFor polls until that filtering has happened.
        TestSupport.waitFor(() -> entries(again).equals(Collections.singletonList("Toyota")));
        assertEquals("Toyota", ((EditText) ((SearchView) again.findViewById(R.id.searchView)).getChildAt(1)).getText().toString());
        // Cancel finishes the picker with RESULT_CANCELED, and the make field keeps Toyota.
        clickText(again, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        returnTo(add, again);
        assertEquals("Toyota", text(add, R.id.vehicle_make_text_id));
    }

    private static Authocomplete open(AddItem add, int field) {
        add.findViewById(field).performClick();
        // Under Robolectric the click only records the started intent, so the picker is built from
        // that recorded intent.
        Authocomplete picker = Robolectric.buildActivity(Authocomplete.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return picker;
    }

    private static List<String> entries(Authocomplete picker) {
        ListView list = picker.findViewById(R.id.autocomplete_list);
        List<String> shown = new ArrayList<>();
        // getItemAtPosition reads from the adapter, so the list includes rows that are not laid
        // out on screen.
        for (int i = 0; i < list.getCount(); i++) shown.add((String) list.getItemAtPosition(i));
        return shown;
    }

    /** Types into the picker's search box and waits for the list to follow. */
    private static void search(Authocomplete picker, String typed) {
        ((EditText) ((SearchView) picker.findViewById(R.id.searchView)).getChildAt(1)).setText(typed);
        // Filtering happens later, so this is polled until every entry contains the typed text.
        // Only the entries are lower-cased, so typed must already be lower case.
        TestSupport.waitFor(() -> {
            for (String shown : entries(picker)) if (!shown.toLowerCase().contains(typed)) return false;
            return true;
        });
    }

    /** Taps the entry; answers the result map and requestField the picker hands back. */
    private static String tap(Authocomplete picker, String entry) {
        ListView list = picker.findViewById(R.id.autocomplete_list);
        // The entry must be in the current list, and its position is also passed as the row id.
        int at = entries(picker).indexOf(entry);
        list.performItemClick(null, at, at);
        // Picking an entry finishes the picker at once, and the result is read from its shadow.
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent().getSerializableExtra("result") + " "
                + shadowOf(picker).getResultIntent().getStringExtra("requestField");
    }
}
