/*
 * Shows the results of a part search whose filters arrive as a ParseResult parcel under
 * "search_values" in the launching intent. onCreate sets up the toolbar and a vertical
 * RecyclerView backed by a SellerItemAdapter, then validateInput copies the parcel's fields into
 * string filters. If every filter is empty it shows a prompt; otherwise it shows a progress HUD
 * and passes the filters to SearchItemsInteractor. Results come back through onFetchedItemsArray,
 * which replaces itemList and refreshes the adapter. onItemClick reads itemList by position, so
 * the list and the adapter's rows must stay in step.
 */
package com.renbetro.renbetro.Seller.SearchItems;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.Match.PreviewMatch;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Seller.SellerItemAdapter;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class SearchItemsOutputActivity extends AppCompatActivity implements SearchItemsCaller, OnItemClickListener{

    private TextView itemsNotFoundTF;
    private User currentUser;
    private List<Item> itemList;

    /**
     * make and model keep their empty default when the parcel has no make, or when the model is
     * "(any model)"; an empty string is how a filter counts as unset in the all-empty check.
     */
    String minYear = "", maxYear="", partType="", partNumber="", make="", model="";

    ParseResult parseResult;
    private RecyclerView mRecyclerView;
    private SellerItemAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    private KProgressHUD hud;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_output_activity);

        itemsNotFoundTF = (TextView) findViewById(R.id.seller_items_notfound_id);

        setSupportActionBar((Toolbar) findViewById(R.id.wish_toolbar));
        // When getSupportActionBar returns null, the calls throw a NullPointerException, and this
        // catch lets the screen open without the up button and blank title.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        } catch (NullPointerException e){}


        currentUser = Constant.currentUser();
        itemList = new ArrayList<>();

        //Init RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.search_list);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SellerItemAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        // A missing extra leaves parseResult null, which validateInput checks before reading any
        // field.
        parseResult = getIntent().getParcelableExtra("search_values");
        validateInput();
    }

    protected void validateInput(){
        if (parseResult == null){
            Toast.makeText(this, "ParseResult is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (parseResult.getMake() != null) make = parseResult.getMake().getName();
        // The model is used only if one exists and its name is not the placeholder "(any model)",
        // so that choice means no model filter.
        if (parseResult.getModel() != null)
            if(!parseResult.getModel().getName().equals("(any model)"))
                model = parseResult.getModel().getName();

        // Index 0 is read as the minimum year and index 1 as the maximum, so the array needs at
        // least two entries.
        minYear = parseResult.getYears()[0];
        maxYear = parseResult.getYears()[1];
        partType = parseResult.getPartType();
        partNumber = parseResult.getPartNumber();

        // For example, a search with only make "Ford" set fails this test, so the search runs with
        // every other filter empty.
        if (minYear.isEmpty() && maxYear.isEmpty() && partType.isEmpty() && partNumber.isEmpty() && make.isEmpty() && model.isEmpty()){
            itemsNotFoundTF.setVisibility(View.VISIBLE);
            itemsNotFoundTF.setText("Please provide at least one search parameter!");
        }
        else {
            // The HUD is only created on this branch, so it stays null when the parcel is missing
            // or every filter is empty; onDestroy checks for that.
            hud = Alert.getHudInstance(this);
            hud.show();
            // Argument order is model, make, partNumber, partType, minYear, maxYear. With no
            // signed-in user, the interactor ejects to the sign-in screen.
            new SearchItemsInteractor(this, this, currentUser != null ? currentUser.getUsername() : null).fetchItems(model, make, partNumber, partType, minYear, maxYear);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * items is null when an error is reported. The UI work is posted with runOnUiThread because
     * this may be called off the main thread.
     */
    @Override
    public void onFetchedItemsArray(final ArrayList<Item> items, final String error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This runs only after a fetch was started, so the HUD built in validateInput
                // exists here.
                hud.dismiss();

                if (error == null){

                    // Per the note above, items is non-null when error is null; an empty list
                    // shows the not-found label and any result hides it.
                    if (items.size() == 0)
                        itemsNotFoundTF.setVisibility(View.VISIBLE);
                    else
                        itemsNotFoundTF.setVisibility(View.GONE);

                    // The same list object goes to the adapter, so a row position in onItemClick
                    // indexes the same item here.
                    itemList = items;
                    mAdapter.setItemList(itemList);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    Alert.showErrorPopUp(SearchItemsOutputActivity.this, error);
                }
            }
        });

    }

    @Override
    public void onItemClick(View view, int position) {

        // Only clicks on the item holder open a preview; clicks on other child views are ignored.
        if (view.getId() == R.id.item_holder_id){
            // The selected item is handed over through the static PreviewMatch.item before the
            // activity starts, not through the intent.
            PreviewMatch.item = itemList.get(position);
            startActivity(new Intent(this, PreviewMatch.class));
            overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate_right_to_left);

        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // hud is null when no search was started, hence the check.
        if (hud != null)
            hud.dismiss();

        //Clear list of items
        itemList.clear();
    }
}
