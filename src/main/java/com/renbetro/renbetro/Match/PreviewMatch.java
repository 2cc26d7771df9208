/*
 * Displays one matched inventory item, read from the static item field, and lets the user browse
 * its photos, edit it or contact its seller. onCreate looks up each view and then calls
 * populateFields to fill them; if no item is set, the views keep their layout text. Tapping a
 * photo opens the image viewer with the whole photo list at the tapped position. The contact
 * button chooses SMS or email from the item's contact method. Up returns to MatchView, which reads
 * the wish back from preferences.
 */
package com.renbetro.renbetro.Match;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.ImagesAdapter;
import com.renbetro.renbetro.Inventory.AddItem;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewMatch extends AppCompatActivity implements OnItemClickListener {

    /**
     * Set by MatchView before this activity starts and reset to null in onDestroy, unless the
     * activity is destroyed only to be recreated, as on rotation.
     */
    public static Item item;
    private TextView condition;
    private TextView partNumTxt;
    private TextView makeTxt;
    private TextView mmodelTxt;
    private ImageView frontImgHolder;
    private TextView toolbarText;
    /**
     * Holds one FormPhoto per URL in the item's realm list, built from each public id. The same
     * list is given to ImagesAdapter and sent whole to the image viewer.
     */
    private ArrayList<FormPhoto> imagesArray = new ArrayList<>();
    private TextView notesTxt, partTypeTxt, partBrandTxt, userNameTxt, minYearTxt, maxYearTxt, nameTxt, priceTxt;
    private LinearLayout popularBadge;
    private RecyclerView mRecyclerView;
    private ImagesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_match);


        Toolbar toolbar = (Toolbar) findViewById(R.id.wish_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() can return null, and in that case the catch simply skips the title
        // setup.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        } catch (NullPointerException e) {}


        notesTxt = (TextView) findViewById(R.id.notes_id);
        makeTxt = (TextView) findViewById(R.id.vehicle_make_text_id);
        mmodelTxt = (TextView) findViewById(R.id.vehicle_model_text_id);
        condition = (TextView) findViewById(R.id.condition_id);
        partNumTxt = (TextView) findViewById(R.id.partnum_id);
        partBrandTxt = (TextView) findViewById(R.id.part_brand_text_id);
        partTypeTxt = (TextView) findViewById(R.id.part_type_id);
        minYearTxt = (TextView) findViewById(R.id.value_year_id);
        maxYearTxt = (TextView) findViewById(R.id.value_year_max_id);
        popularBadge = (LinearLayout) findViewById(R.id.popular_badge_id);
        frontImgHolder = (ImageView) findViewById(R.id.item_preview_img_id);
        toolbarText = (TextView) findViewById(R.id.toolbar_text_id);
        nameTxt = (TextView) findViewById(R.id.name_id);
        userNameTxt = (TextView) findViewById(R.id.username_id);
        priceTxt = (TextView) findViewById(R.id.item_price);

        populateFields();
    }


    public void populateFields() {
        // Returns before any views are filled, so every field keeps the text set in the layout.
        if (item == null)
            return;

        mRecyclerView = (RecyclerView) findViewById(R.id.photo_list);

        // The adapter is attached before the list is refilled, so setImgsCount and
        // notifyDataSetChanged below are needed to show the new photos.
        mAdapter = new ImagesAdapter(this, imagesArray);
        mAdapter.setSetWhiteBorder(true);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);

        imagesArray.clear();
        for (URLHolder urlHolder: item.getRealmList())
            imagesArray.add(new FormPhoto(urlHolder.getPublicIDurl(), null));

        mAdapter.setImgsCount(imagesArray.size());
        mAdapter.notifyDataSetChanged();


        // Requires the item to have at least one photo URL, because get(0) on an empty list
        // throws.
        String imgPublicId = imagesArray.get(0).getPublicId();
        Picasso.with(this).load(Constant.imageURL(imgPublicId)).into(frontImgHolder);


        toolbarText.setText(item.getName());
        nameTxt.setText(item.getName());
        userNameTxt.setText("@".concat(item.getUsername()));
        // A price of exactly 0 shows the price_example string; any other value is printed as is,
        // so 12.5 shows "12.5".
        priceTxt.setText(item.getPrice() == 0.00f ?
                getString(R.string.price_example) :
                String.valueOf(item.getPrice()));
        partTypeTxt.setText(item.getPartType());
        // A year of 0 leaves the layout's default text, so only a minimum or maximum that is set
        // replaces it.
        if (item.getVehicleYear() != 0)
            minYearTxt.setText(String.valueOf(item.getVehicleYear()));
        if (item.getVehicleYearMax()!= 0)
            maxYearTxt.setText(String.valueOf(item.getVehicleYearMax()));

        makeTxt.setText(item.getVehicleMakeName());
        mmodelTxt.setText(item.getVehicleModelName() == null ? "(any model)" : item.getVehicleModelName());
        condition.setText(item.getPartConditionID());
        partNumTxt.setText(item.getPartNumber());
        partBrandTxt.setText(item.getPartBrandName());
        notesTxt.setText(item.getNote());

    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, ImageViewerSliderActivity.class);
        // Sends the full list together with the tapped position, so the viewer can page through
        // every photo starting from the one tapped.
        intent.putExtra("form_photo", imagesArray);
        intent.putExtra("position_to_show",position);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations is true when the activity is destroyed only to be recreated, so
        // the new instance's populateFields still finds the item.
        if (!isChangingConfigurations())
            item = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    public void editItem(View view) {
        Intent intent = new Intent(this, AddItem.class);
        // Only the item's object id is passed, under Item.ITEM_EXTRA. This reads item directly, so
        // it must still be set at this point.
        intent.putExtra(Item.ITEM_EXTRA, item.getObjectId());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes this screen and starts MatchView without extras, which is why MatchView
                // falls back to the stored wish name and id.
                NavUtils.navigateUpFromSameTask(this);
                // The left-to-right slide reverses the right-to-left slide that MatchView used
                // when opening this screen.
                overridePendingTransition(R.anim.translate_left_to_right, R.anim.translate_left_to_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translate_left_to_right, R.anim.translate_left_to_right);
    }


    /**
     * A null contact method, or any value other than "sms" (case ignored), sends an email. SMS
     * also falls back to email when the device reports no phone radio.
     */
    public void contactSeller(View view) {
        if (item.getContactMethod() == null) {
            sendEmail();
            return;
        }
        if (item.getContactMethod().equalsIgnoreCase("sms")) {
            //Check for phone capabilities
            TelephonyManager telephonyManager = (TelephonyManager)
                    this.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
               sendEmail();
            } else {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                // Intent.setType clears the data URI set just before, so the intent carries only
                // the SMS/MMS type together with the address and sms_body extras.
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", item.getContactSMS());
                smsIntent.putExtra("sms_body","Hi, I'm looking for a " + item.getName() + " and saw that you might have a good match in your RenbeTro inventory. Are you still interested in selling the part?");

                startActivity(smsIntent);
            }
        } else {
            sendEmail();
        }
    }

    private void sendEmail() {
        // A mailto URI with ACTION_SENDTO limits the handlers to mail apps, and the chooser lets
        // the user pick one of them.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", item.getContactEmail(), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "RE: "+item.getName());
        intent.putExtra(Intent.EXTRA_TEXT, "Hi, I'm looking for a " + item.getName() + " and saw that you might have a good match in your RenbeTro inventory. Are you still interested in selling the part?");
        startActivity(Intent.createChooser(intent, "Send email..."));
    }
}
