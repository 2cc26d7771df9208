/*
 * Shows a read-only view of one stored Item, picked by the static itemToPreviewObjId that the
 * caller sets before starting this screen and that the instance-state bundle carries across
 * recreation. onCreate opens Realm, registers a change listener and binds the views. It then calls
 * refreshList, which queries the item and has populateFields copy its values into those views. The
 * listener reruns refreshList on every Realm change, so edits saved elsewhere show up here. Photo
 * taps open the slider viewer, edit hands the id to AddItem, and delete goes through a
 * confirmation dialog and InventoryDelete, with onDeletedItem closing the screen.
 */
package com.renbetro.renbetro.Inventory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.ImagesAdapter;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;

public class PreviewItem extends AppCompatActivity implements OnItemClickListener, DeleteItemProtocol {

    private RecyclerView mRecyclerView;
    private ImagesAdapter mAdapter;
    private ArrayList<FormPhoto> imagesArray = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and is not kept across process death; onDestroy
     * sets it to null, so each launch must set it first.
     */
    public static String itemToPreviewObjId = "";

    private TextView makeTxt;
    private TextView mmodelTxt;
    private TextView condition;
    private TextView partNumTxt;
    private TextView partBrandTxt;
    private TextView partTypeTxt;
    private TextView minYearTxt;
    private TextView maxYearTxt;
    private LinearLayout popularBadge;
    private ImageView frontImgHolder;
    private TextView nameTxt;
    private TextView notesTxt;
    private TextView priceTxt;

    private TextView toolbarText;

    private Item item;
    private RealmChangeListener realmListener;
    // Opened in onCreate and closed in onDestroy, so the item read from it stays valid.
    private Realm realm;

    private InventoryDelete inventoryDelete;
    private KProgressHUD hud;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_item);

        // Restores the id after recreation, when the static value may no longer be there.
        if(savedInstanceState != null){
            itemToPreviewObjId = savedInstanceState.getString("itemToBePreview");
        }

        hud = Alert.getHudInstance(this);
        realm = Realm.getDefaultInstance();
        inventoryDelete = new InventoryDelete(this,this);
        // Fires for any change in this Realm, not only this item; refreshList re-queries by id, so
        // the screen always shows the current stored state.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                refreshList();
            }
        };
        realm.addChangeListener(realmListener);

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
        notesTxt = (TextView) findViewById(R.id.notes_id);
        priceTxt = (TextView) findViewById(R.id.item_price);

        // First fill; the listener only reacts to changes made later.
        refreshList();

    }

    private void refreshList() {

        // findFirst returns null when no item has this id, for example after it was deleted, and
        // populateFields then leaves the views as they were.
        item = realm.where(Item.class).equalTo("objectId",itemToPreviewObjId).findFirst();

        // A fresh adapter is built on each refresh around the same imagesArray, which
        // populateFields then refills in place.
        mRecyclerView = (RecyclerView) findViewById(R.id.photo_list);
        mAdapter = new ImagesAdapter(this, imagesArray);
        mAdapter.setSetWhiteBorder(true);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        populateFields();
    }

    public void populateFields(){

        if(item == null){
            return;
        }

        // Cleared first so repeated refreshes do not stack duplicate photos.
        imagesArray.clear();
        for (URLHolder url: item.getRealmList()) {
            // Only the public ID is carried over; the second FormPhoto argument is left null.
            imagesArray.add(new FormPhoto(url.getPublicIDurl(),null));
        }
        mAdapter.setImgsCount(imagesArray.size());
        mAdapter.notifyDataSetChanged();

        // The first photo becomes the large front image. An item with no photos has none to load.
        if (!imagesArray.isEmpty()) {
            String imgData = imagesArray.get(0).getPublicId();
            Picasso.with(this).load(Constant.imageURL(imgData)).into(frontImgHolder);
        }

        toolbarText.setText(item.getName());
        nameTxt.setText(item.getName());
        notesTxt.setText(item.getNote());

        // A zero price shows the placeholder; otherwise the float is appended to "$", so 12.5f
        // shows "$12.5" and 20f shows "$20.0".
        if(item.getPrice() == 0){
            priceTxt.setText(getString(R.string.price_example));
        } else {
            priceTxt.setText("$" + item.getPrice());
        }

        // Only hides the badge; this code never sets it visible again.
        if(!item.isPopular()){
            popularBadge.setVisibility(View.GONE);
        }

        partTypeTxt.setText(item.getPartType());

        // Zero years are skipped, so the text view keeps its layout text instead of showing "0".
        if(item.getVehicleYear() != 0){
            minYearTxt.setText(String.valueOf(item.getVehicleYear()));
        }
        if(item.getVehicleYearMax() != 0){
            maxYearTxt.setText(String.valueOf(item.getVehicleYearMax()));
        }

        makeTxt.setText(item.getVehicleMakeName());
        mmodelTxt.setText(item.getVehicleModelName());
        // Shows the mapped label, so a stored "used" appears as "Original Used".
        condition.setText(item.getPartConditionID());
        partNumTxt.setText(item.getPartNumber());
        partBrandTxt.setText(item.getPartBrandName());

    }

    /**
     * Takes a View so it can be bound as a click handler from the layout.
     */
    public void dismissActivity(View view){
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {

        Intent intent = new Intent(this,ImageViewerSliderActivity.class);
        // The whole photo list travels as a Serializable extra, so every FormPhoto in it must be
        // serializable.
        intent.putExtra("form_photo", imagesArray);
        intent.putExtra("position_to_show",position);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the Realm is closed so no refresh can run against a
        // closed Realm, and item is dropped because it belongs to that Realm.
        item = null;
        realm.removeChangeListener(realmListener);
        realm.close();
        if(imagesArray != null){
            imagesArray.clear();
            imagesArray = null;
            itemToPreviewObjId = null;
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void editItem(View view){
        Intent intent = new Intent(this, AddItem.class);
        // Only the id is passed; if AddItem writes a change to Realm, the listener refreshes this
        // screen.
        intent.putExtra(Item.ITEM_EXTRA,item.getObjectId());
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate reads back.
        outState.putString("itemToBePreview",itemToPreviewObjId);
    }

    public void deleteItem(View view){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete item?")
                .setContentText("This can't be undone")
                .setConfirmText("Yes,delete it!")
                .setCancelText("Cancel")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The progress display stays up until onDeletedItem dismisses it.
                        hud.setLabel("Deleting");
                        hud.show();
                        // Passes the item id and its image folder so InventoryDelete can remove
                        // both.
                        inventoryDelete.deleteItem(item.getObjectId(),item.getItemImgsFolder());
                    }
                })
                .show();
    }

    @Override
    public void onDeletedItem(String error) {
        hud.dismiss();
        finish();
    }
}
