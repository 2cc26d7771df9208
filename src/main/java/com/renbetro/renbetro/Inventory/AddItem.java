/*
 * Runs the form screen for adding a new inventory part or editing an existing one, then saving it.
 * Photos go through a pipeline (camera or gallery, then a uCrop crop, then the DrawOnImage screen)
 * and collect in imagesArray. Text fields and the Authocomplete screen fill parseResult, which
 * holds id/name pairs for make, model, brand and category. saveItem validates the form, copies
 * everything into item and starts uploading the images. onUploadFinished then sends the item as
 * JSON to an add or edit interactor, and onFethedItems reports the outcome and closes the screen.
 */
package com.renbetro.renbetro.Inventory;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.Authocomplete.BrandManufacturer;
import com.renbetro.renbetro.Authocomplete.DBAdapter;
import com.renbetro.renbetro.DetailParsing.DetailsParser;
import com.renbetro.renbetro.DrawOnImage;
import com.renbetro.renbetro.FetchUpdater;
import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.ImageUploaders.UploadDoneObserver;
import com.renbetro.renbetro.ImageUploaders.UploadOperation;
import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.ImagesAdapter;
import com.renbetro.renbetro.ItemFormKeyValue;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Rotate;
import com.renbetro.renbetro.Utils.SharedPrefs;
import com.renbetro.renbetro.Utils.Utilities;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.suke.widget.SwitchButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One activity is the listener for grid clicks, parser results, condition changes, upload
 * completion and save completion, so those callbacks all share the fields below. itemEdit is
 * non-null only when an existing item is being edited.
 */
public class AddItem extends AppCompatActivity implements OnItemClickListener, OnDetailsParced, RadioGroup.OnCheckedChangeListener, UploadDoneObserver, FetchUpdater {

    /**
     * Request codes that onActivityResult matches to pick the next step of the photo or
     * autocomplete flow.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, DOODLE_FILE = 2, AUTOCOMPLETE = 3;

    private RecyclerView mRecyclerView;
    private EditText nameTxt, notesTxt, partNumTxt, partTypeTxt, priceTxt;
    private CardView priceHolder;
    private ImagesAdapter mAdapter;
    /**
     * Remembers which photo source was picked, so onRequestPermissionsResult can start the same
     * source once permission is granted.
     */
    private String userChoosenTask = "";
    private ArrayList<FormPhoto> imagesArray = new ArrayList<>();
    private DetailsParser detailsParser;
    /**
     * Holds the chosen make, model, brand and category as id/name pairs; saveItem reads ids and
     * some names from here rather than from the text views.
     */
    private ParseResult parseResult;
    private SwitchButton switchButton;

    private LinearLayout moreDetails;
    private EditText valueYear, valueYearMax;
    private SegmentedGroup segmentedGroup;
    private TextView makeTextView, modelTextView, partBrandTexView, partCategoryTextView;
    /**
     * Tracks whether the extra-details panel is open; moreDetailsCntrl flips it, and saveItem only
     * runs the for-sale checks when it is true.
     */
    private boolean isMoreDetailsVisible = false;
    private String partCondition;
    /**
     * item is the object filled and sent on save; itemEdit is the stored item being edited, or
     * null for a new entry.
     */
    private Item item = new Item(), itemEdit;
    private KProgressHUD hud;
    private Realm realm;
    /**
     * Set from the stored contact-popup preference each time the for-sale switch is turned on.
     */
    private boolean sawPrefContact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_item);
        // The id of the item to edit; when absent, the lookup below finds nothing and the form
        // starts empty.
        String passedObjctId = getIntent().getStringExtra(Item.ITEM_EXTRA);


        //Progress dialog
        hud = Alert.getHudInstance(this);


        // This field instance stays open for the activity's life; the switch listener reads
        // preferences through it.
        realm = Realm.getDefaultInstance();

        nameTxt = findViewById(R.id.name_id);
        notesTxt = findViewById(R.id.notes_id);
        partTypeTxt = findViewById(R.id.part_type_id);
        partNumTxt = findViewById(R.id.partnum_id);
        priceTxt = findViewById(R.id.price_id);
        priceHolder = findViewById(R.id.price_holder);

        moreDetails = findViewById(R.id.more_details_id);
        valueYear = findViewById(R.id.value_year_id);
        valueYearMax = findViewById(R.id.value_year_max_id);
        makeTextView = findViewById(R.id.vehicle_make_text_id);
        modelTextView = findViewById(R.id.vehicle_model_text_id);
        partBrandTexView = findViewById(R.id.part_brand_text_id);
        partCategoryTextView = findViewById(R.id.part_category_text_id);

        switchButton = findViewById(R.id.switch_button);

        segmentedGroup = findViewById(R.id.segmented_id);
        segmentedGroup.setOnCheckedChangeListener(this);

        transitionsContainer = findViewById(R.id.transitions_container);
        // The arrow icon that moreDetailsCntrl rotates when the panel opens or closes.
        icon = transitionsContainer.findViewById(R.id.more_details_button);

        // Makes the max-year field focusable when touched; returning false lets the normal touch
        // handling still place the cursor.
        valueYearMax.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        parseResult = new ParseResult();

        valueYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Once four digits are typed, focus jumps to the max-year field, so a range like
                // 1965 to 1970 can be typed without tapping.
                if (s.length() == 4) {
                    valueYearMax.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mRecyclerView = findViewById(R.id.photo_list);

        // The adapter shows imagesArray itself, so adding to or removing from the list and then
        // notifying updates the grid.
        mAdapter = new ImagesAdapter(this, imagesArray);
        mAdapter.setImgsCount(7);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {


                // moreDetailsCntrl toggles the flag, so it is first set to the opposite of the
                // wanted state: turning the switch on opens the panel, and turning it off closes
                // it.
                isMoreDetailsVisible = !isChecked;
                moreDetailsCntrl();
                if (isChecked) {
                    priceHolder.setVisibility(View.VISIBLE);

                    // The contact-method popup only appears while no saved preference entry exists
                    // for Constant.PREF_CONTACT_POPUP.
                    SharedPrefs prefs = realm.where(SharedPrefs.class).equalTo("id", Constant.PREF_CONTACT_POPUP).findFirst();
                    if (prefs != null && prefs.isSaved()) {
                        sawPrefContact = true;
                    } else sawPrefContact = false;

                    if (!sawPrefContact) {
                        Alert.showPopup(AddItem.this, "If we find a match, buyers might contact you.", "You can set your preferred contact method from the Settings tab.", Constant.PREF_CONTACT_POPUP);
                    }
                } else {
                    priceHolder.setVisibility(View.GONE);
                }

            }
        });


        // Adds the "$" prefix to the price while the user types; see textWatcher below.
        priceTxt.addTextChangedListener(textWatcher);


        detailsParser = new DetailsParser();
        // The parser reports back through detailsParced on this activity.
        detailsParser.delegate = this;

        // This local instance shadows the field. Realm hands out one reference-counted instance
        // per thread, so closing this reference leaves the instance opened at the start of
        // onCreate open, and itemEdit stays readable.
        Realm realm = Realm.getDefaultInstance();

        itemEdit = realm.where(Item.class).equalTo("objectId", passedObjctId).findFirst();

        realm.close();


        if (itemEdit != null)
            preloadFields();


    }


    /**
     * Copies itemEdit into the form controls and into parseResult, so a save without changes
     * writes back the same ids and names.
     */
    public void preloadFields() {

        nameTxt.setText(itemEdit.getName());

        //Images
        for (URLHolder holder : itemEdit.getRealmList()) {

            // Stored photos are added by URL with no bitmap; new photos from the doodle step carry
            // a bitmap and no URL.
            imagesArray.add(new FormPhoto(holder.getPublicIDurl(), null));
        }

        mAdapter.notifyDataSetChanged();

        //Notes
        notesTxt.setText(itemEdit.getNote());

        //Switch button
        isMoreDetailsVisible = !itemEdit.isForSale();

        // The flag was set to false just above, so moreDetailsCntrl opens the panel for items that
        // are for sale.
        if (itemEdit.isForSale()) {
            switchButton.setChecked(true);
            priceHolder.setVisibility(View.VISIBLE);
            moreDetailsCntrl();
        }

        partTypeTxt.setText(itemEdit.getPartType());


        //Check for value YEAR
        valueYear.setText(itemEdit.getVehicleYear() == 0 ? "" : String.valueOf(itemEdit.getVehicleYear()));


        // A stored year of 0 means no value and is shown as an empty field, which saveItem turns
        // back into 0.
        valueYearMax.setText(itemEdit.getVehicleYearMax() == 0 ? "" : String.valueOf(itemEdit.getVehicleYearMax()));

        //Make
        makeTextView.setText(itemEdit.getVehicleMakeName());
        parseResult.setMake(new ItemFormKeyValue(itemEdit.getVehicleMakeID(), itemEdit.getVehicleMakeName()));

        //Model
        modelTextView.setText(itemEdit.getVehicleModelName() == null ? "(any model)" : itemEdit.getVehicleModelName());
        parseResult.setModel(new ItemFormKeyValue(itemEdit.getVehicleModelID(), itemEdit.getVehicleModelName()));

        //Part Number
        partNumTxt.setText(itemEdit.getPartNumber());

        //Part Brand
        partBrandTexView.setText(itemEdit.getPartBrandName());
        parseResult.setPartBrand(new ItemFormKeyValue(itemEdit.getPartBrandID(), itemEdit.getPartBrandName()));

        //Part Category
        partCategoryTextView.setText(itemEdit.getPartCategoryName());
        parseResult.setPartCategory(new ItemFormKeyValue(itemEdit.getPartCategoryID(), itemEdit.getPartCategoryName()));

        //Condition
        partCondition = itemEdit.getPartConditionID();

        //Price
        priceTxt.setText(itemEdit.getPrice() == 0 ? "" : String.valueOf(itemEdit.getPrice()));

        // Checking a segment also goes through onCheckedChanged, which sets partCondition again
        // from the string resources.
        checkCondition();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constant.hideSoftKeyboard(this);
        finish();
    }

    /**
     * A photo cell tagged "loaded" opens the full-screen viewer; any other photo cell, such as an
     * empty slot, starts adding a photo.
     */
    @Override
    public void onItemClick(View view, final int position) {
        if (view.getId() == R.id.form_photo) {

            if ((String.valueOf(view.getTag())).equalsIgnoreCase("loaded")) {
                // The viewer gets this same list object, not a copy, so onDestroy clearing the
                // viewer's list also empties imagesArray.
                ImageViewerSliderActivity.bitmapsStatic = imagesArray;
                Intent intent = new Intent(AddItem.this, ImageViewerSliderActivity.class);
                intent.putExtra("position_to_show", position);
                startActivity(intent);
            } else selectImage();


        } else if (view.getId() == R.id.delete_button) {
            // The photo is only removed after the user confirms; the dialog then switches to a
            // success state in place.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Remove image")
                    .setConfirmText("Yes,remove it!")
                    .setCancelText("Cancel")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.setTitleText("Deleted!")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                            // position was captured when the click happened, so it must still
                            // match the list when the user confirms.
                            imagesArray.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    })
                    .show();
        }

    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The permission is checked for every choice; if it is not yet granted, the chosen
                // source is stored and launched later from onRequestPermissionsResult.
                boolean result = Utilities.checkPermission(AddItem.this);

                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        Utilities.cameraIntent(AddItem.this, REQUEST_CAMERA);

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                        Utilities.galleryIntent(AddItem.this, SELECT_FILE);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case Utilities.PERMISSION_REQUEST_CODE: {

                // Only the first result is checked; a denial or an empty result does nothing, and
                // the user must choose again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (userChoosenTask.equals("Take Photo"))
                        Utilities.cameraIntent(this, REQUEST_CAMERA);
                    else if (userChoosenTask.equals("Choose from Library"))
                        Utilities.galleryIntent(this, SELECT_FILE);
                }
                break;
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored at every step of the photo flow.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                editImage(data);
            } else if (requestCode == REQUEST_CAMERA) {
                editImage(data);
            } else if (requestCode == DOODLE_FILE) {
                doodledImg(data);
            } else if (requestCode == AUTOCOMPLETE) {
                autocompleteResult(data);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                onCropResult(data);
            }


        }
    }

    /**
     * The result map is read as a single entry: its first key is the id and its first value is the
     * display name.
     */
    private void autocompleteResult(Intent data) {

        String requestField = data.getStringExtra("requestField");
        HashMap<String, String> value = (HashMap<String, String>) data.getSerializableExtra("result");

        switch (requestField) {
            case "make":
                String makeId = (String) value.keySet().toArray()[0];
                String makeName = (String) value.values().toArray()[0];

                makeTextView.setText(makeName);
                // Picking a make resets the model text to the any-model placeholder.
                modelTextView.setText(getString(R.string.any_model));

                parseResult.setMake(new ItemFormKeyValue(makeId, makeName));
                break;

            case "model":
                String modId = (String) value.keySet().toArray()[0];
                String modName = (String) value.values().toArray()[0];


                modelTextView.setText(modName);
                parseResult.setModel(new ItemFormKeyValue(modId, modName));
                break;

            case "brand":
                String valueId = (String) value.keySet().toArray()[0];
                String valueName = (String) value.values().toArray()[0];

                // Choosing "Other (type in a brand)" opens a text dialog instead of storing that
                // entry.
                if (valueName.equalsIgnoreCase("Other (type in a brand)")) {
                    showBrandAlert();
                } else {
                    partBrandTexView.setText(valueName);
                    parseResult.setPartBrand(new ItemFormKeyValue(valueId, valueName));
                }
                break;
            case "category":

                String categoryID = (String) value.keySet().toArray()[0];
                String categoryName = (String) value.values().toArray()[0];

                partCategoryTextView.setText(categoryName);
                parseResult.setPartCategory(new ItemFormKeyValue(categoryID, categoryName));
                break;
        }

    }


    /**
     * The typed brand becomes both the id and the name of the brand pair; the dialog can only be
     * left with Done or Cancel.
     */
    public void showBrandAlert() {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View view = layoutInflaterAndroid.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(view);

        final EditText userInputDialogEditText = view
                .findViewById(R.id.userInputDialog);
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                String input = userInputDialogEditText.getText().toString();
                                partBrandTexView.setText(input);
                                parseResult.setPartBrand(new ItemFormKeyValue(input, input));


                            }
                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Final step of the photo flow: decodes the edited image bytes returned by DrawOnImage and
     * appends it to the grid. Any failure, such as a missing extra, is printed and no photo is
     * added.
     */
    private void doodledImg(Intent data) {
        try {
            byte[] byteArray = data.getByteArrayExtra("doodleResult");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            imagesArray.add(new FormPhoto(null, bitmap));
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the cropped file's URI to the doodle screen, whose result comes back under
     * DOODLE_FILE.
     */
    private void onCropResult(Intent data) {

        Intent intent = new Intent(AddItem.this, DrawOnImage.class);
        intent.putExtra("imageUri", UCrop.getOutput(data).toString());
        startActivityForResult(intent, DOODLE_FILE);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }


    /**
     * Crop ratios offered by uCrop; advancedConfig selects index 0, the 1:1 entry, as the default.
     */
    AspectRatio[] aspectRationArrays = {new AspectRatio("1:1", 1, 1), new AspectRatio("3:4", 3, 4),
            new AspectRatio("3:2", 3, 2), new AspectRatio("16:19", 16, 19)};

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.blueColor));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.blueColor));
        options.setAspectRatioOptions(0, aspectRationArrays);
        return uCrop.withOptions(options);
    }


    private void editImage(Intent data) {
        // Gallery results carry the picked URI. When data is null, as after the camera, the image
        // is read from the photo file named "photo.jpg".
        Uri sourceUri = data != null ? data.getData() : Utilities.getPhotoFileUri("photo.jpg", this);
        // Every crop writes to the same cache file; this works because the doodle step returns the
        // finished image as bytes.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "sampleDestination"));

        UCrop uCrop = UCrop.of(sourceUri, destinationUri);
        uCrop = advancedConfig(uCrop);
        uCrop.start(this);
    }

    public void dismissActivity(View view) {
        Constant.hideSoftKeyboard(this);
        finish();
    }

    /**
     * Checks run in order: at least one photo, then a name, then the for-sale details only when
     * the panel is open and the switch is on. The first failing check shows its error and returns.
     * After that it fills item and starts the image upload, and the rest of saving continues in
     * onUploadFinished.
     */
    public void saveItem(View view) {

        String name = nameTxt.getText().toString();
        String note = notesTxt.getText().toString();
        String partType = partTypeTxt.getText().toString();
        // An empty year field becomes 0, the same value preloadFields shows as empty.
        int valYear = valueYear.getText().toString().isEmpty() ? 0 : Integer.parseInt(valueYear.getText().toString());
        int valYearMax = valueYearMax.getText().toString().isEmpty() ? 0 : Integer.parseInt(valueYearMax.getText().toString());

        String makeName = makeTextView.getText().toString();
        String makeId = parseResult.getMake() == null ? null : parseResult.getMake().getId();

        // The any-model placeholder is saved as a null model name.
        String modelName = modelTextView.getText().toString().equalsIgnoreCase("(any model)") ? null : modelTextView.getText().toString();
        String modelId = parseResult.getModel() == null ? null : parseResult.getModel().getId();

        String partNum = partNumTxt.getText().toString();
        // With no brand chosen the name is an empty string; the "Unknown Brand" entry is stored as
        // null.
        String brandName = parseResult.getPartBrand() == null ? "" : parseResult.getPartBrand().getName();

        if (brandName != null && brandName.equalsIgnoreCase("Unknown Brand"))
            brandName = null;


        String partCategoryName = parseResult.getPartCategory() == null ? "" : parseResult.getPartCategory().getName();
        // The "----" placeholder category is saved as an empty name.
        if (partCategoryName != null && partCategoryName.equalsIgnoreCase("----")) {
            partCategoryName = "";
        }


        String partCatId = parseResult.getPartCategory() == null ? null : parseResult.getPartCategory().getId();

        String priceStr = priceTxt.getText().toString().replace("$", "");

        // The "$" added by textWatcher is stripped and the rest is read as a decimal, then
        // truncated, so "$12.99" becomes 12.
        int price = !priceStr.isEmpty() ? (int) Double.parseDouble(priceStr) : 0;


        final String name_error = "can't be blank";
        final String part_condition_error = "Choose a part condition";
        final String part_type_error = "can't be blank";
        final String make_name_error = "can't be blank";


        if (imagesArray.size() == 0) {
            Toast toast = Toast.makeText(this, "Add at least one image!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }


        if (name.isEmpty()) {
            nameTxt.setError(name_error);
            return;
        }

        if (isMoreDetailsVisible && switchButton.isChecked()) {
            if (!Utilities.vaidateYear(valYear, valYearMax)) {
                Alert.showErrorPopUp(this, "Invalid year(s)");
                return;
            } else if (partType.isEmpty()) {
                partTypeTxt.setError(part_type_error);
                return;
            } else if (makeName.isEmpty()) {
                // Any error on the make view is cleared once a make is present, before the
                // condition check.
                makeTextView.setError(make_name_error);
                return;
            } else
                makeTextView.setError(null);
            if (partCondition == null || partCondition.isEmpty()) {
                Alert.showErrorPopUp(this, part_condition_error);
                return;
            }
        }


        // Contact details come from the current user's profile, not from the form.
        User user = Constant.currentUser();
        item.setUsername(user.getUsername());
        item.setContactEmail(user.getEmail());
        item.setContactMethod(user.getBuyerCommPref());
        item.setContactSMS(user.getPhone());

        item.setContactEmail(user.getEmail());
        item.setForSale(switchButton.isChecked());
        item.setName(name);
        item.setNote(note);
        item.setVehicleYear(valYear);
        item.setVehicleYearMax(valYearMax);

        item.setPartBrandID(parseResult.getPartBrand() == null ? null : parseResult.getPartBrand().getId());
        item.setPartBrandName(brandName);
        item.setVehicleMakeID(makeId); //Car make
        item.setVehicleMakeName(makeName);

        item.setVehicleModelID(modelId);
        item.setVehicleModelName(modelName);

        item.setPartCategoryID(partCatId);
        item.setPartCategoryName(partCategoryName);

        item.setPartNumber(partNum);
        item.setPartType(partType);

        item.setPartConditionID(partCondition);
        item.setPrice(price);

        if (itemEdit != null) {
            // Keeping the stored objectId makes the later request an update of the same item.
            item.setObjectId(itemEdit.getObjectId());
            hud.setLabel("Updating inventory");

        } else {
            hud.setLabel("Saving inventory");
        }
        hud.show();


        // itemEdit is passed through, so an edited item's image folder is found from it; the same
        // folder string comes back in onUploadFinished.
        String shared_img_folder = Utilities.extractImgsFolder(itemEdit);

        UploadOperation uploadOperation = new UploadOperation(imagesArray, this, shared_img_folder);
        // The upload reports back through onUploadFinished; the progress dialog stays up until
        // then.
        uploadOperation.startUploading();

    }


    /**
     * Replaces parseResult as a whole, keeping the chosen brand, which the parser does not read.
     * Each field the parser leaves null is cleared in the form, and getYears is read as a min and
     * max pair.
     */
    @Override
    public void detailsParced(ParseResult pResult) {

        // The brand is copied into the new result first, otherwise replacing parseResult would
        // drop the user's brand choice.
        pResult.setPartBrand(parseResult.getPartBrand());
        parseResult = pResult;

        if (parseResult.getMake() != null)
            makeTextView.setText(parseResult.getMake().getName());
        else makeTextView.setText("");


        if (parseResult.getModel() != null)
            modelTextView.setText(parseResult.getModel().getName());
        else modelTextView.setText("");

        // Index 0 of getYears is the minimum year and index 1 the maximum; a null entry clears
        // that field.
        if (parseResult.getYears()[0] != null)
            valueYear.setText(parseResult.getYears()[0]);
        else valueYear.setText("");

        if (parseResult.getYears()[1] != null)
            valueYearMax.setText(parseResult.getYears()[1]);
        else valueYearMax.setText("");

        if (parseResult.getPartCategory() != null)
            partCategoryTextView.setText(parseResult.getPartCategory().getName());
        else partCategoryTextView.setText("");

    }


    /**
     * Sends the item name to the parser only for new items with a non-empty name, so edited items
     * keep their stored details.
     */
    private void autofilMethod() {

        String itemNameStr = nameTxt.getText().toString();
        if (itemNameStr.isEmpty() || itemEdit != null)
            return;


        detailsParser.setInput(itemNameStr, this);

    }

    /**
     * The panel button only works while the item is not for sale; while it is for sale, the switch
     * alone controls the panel.
     */
    public void moreDetailsAction(View view) {

        if (!switchButton.isChecked()) {
            moreDetailsCntrl();
            autofilMethod();
        }

    }

    /**
     * Toggles the details panel and the arrow. Opening it while the item is for sale adds required
     * markers to make, model, part type and max year; opening it otherwise removes them. Closing
     * leaves the markers as they are.
     */
    private void moreDetailsCntrl() {

        if (isMoreDetailsVisible) {
            moreDetails.setVisibility(View.GONE);
            isMoreDetailsVisible = false;
            mRotated = false;
        } else {
            mRotated = true;
            moreDetails.setVisibility(View.VISIBLE);
            isMoreDetailsVisible = true;

            if (switchButton.isChecked()) {
                modelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.form_required, 0);
                makeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.form_required, 0);
                partTypeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.form_required, 0);

                valueYearMax.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.form_required, 0);
            } else {

                modelTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                makeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                partTypeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                valueYearMax.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // The Rotate transition animates the rotation set on the next line: 180 degrees when open,
        // 0 when closed.
        TransitionManager.beginDelayedTransition(transitionsContainer, new Rotate());
        icon.setRotation(mRotated ? 180f : 0f);
    }

    /**
     * Opens Authocomplete for the tapped field, and the choice comes back through
     * autocompleteResult. Make, model and category lists come from the local SQLite database as an
     * ordered map sent as JSON, while brands go as a plain array. preChosen is the current choice,
     * so the list can show it.
     */
    public void openAutocomplete(View view) {

        LinkedHashMap<String, String> values = null;
        String titleIntent = "", title = "";


        if (view.getId() == R.id.vehicle_make_text_id) {
            DBAdapter db = openSQLite();
            values = db.findMakes("");
            db.close();
            titleIntent = makeTextView.getText().toString();
            title = "make";
        } else if (view.getId() == R.id.vehicle_model_text_id) {
            // Models are filtered by the chosen make's id, or by an empty id when no make is
            // chosen.
            String id = parseResult.getMake() != null ? parseResult.getMake().getId() : "";
            DBAdapter db = openSQLite();
            values = db.findModel(id);
            db.close();
            title = "model";
            String sub = modelTextView.getText().toString();
            // The any-model placeholder is not sent as a chosen value.
            titleIntent = sub.equals(getString(R.string.any_model)) || sub.isEmpty() ? "" : modelTextView.getText().toString();
        } else if (view.getId() == R.id.part_brand_text_id) {

            String[] brands = BrandManufacturer.brand();

            String preChosen = partBrandTexView.getText().toString();

            Intent intent = new Intent(AddItem.this, Authocomplete.class);
            intent.putExtra("brand", brands);
            intent.putExtra("requestField", "brand");
            intent.putExtra("preChosen", preChosen);

            startActivityForResult(intent, AUTOCOMPLETE);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            // Returns early because brands use their own extras and must not fall through to the
            // map launch below.
            return;
        } else if (view.getId() == R.id.part_category_text_id) {
            DBAdapter db = openSQLite();
            values = db.findCategory("");
            db.close();
            titleIntent = partCategoryTextView.getText().toString();
            title = "category";
        }


        String data = new Gson().toJson(values);
        Intent intent = new Intent(AddItem.this, Authocomplete.class);
        intent.putExtra("map", data);
        intent.putExtra("preChosen", titleIntent);
        intent.putExtra("requestField", title);

        startActivityForResult(intent, AUTOCOMPLETE);
        /** for activity transition */
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Stores the lowercased resource text of the picked segment; saveItem requires a value
        // only for for-sale items.
        switch (checkedId) {
            case (R.id.nos_condition_id):
                partCondition = getString(R.string.NOS).toLowerCase();
                break;
            case (R.id.used_condition_id):
                partCondition = getString(R.string.used_condition).toLowerCase();
                break;
            case (R.id.repro_condition_id):
                partCondition = getString(R.string.repro).toLowerCase();
                break;
            case (R.id.restored_condition_id):
                partCondition = getString(R.string.restored).toLowerCase();
                break;
        }
    }

    /**
     * Checks the segment that matches the stored clean condition; any other value leaves all
     * segments unchecked.
     */
    public void checkCondition() {
        switch (itemEdit.getPartCleanCondition()) {
            case "nos":
                segmentedGroup.check(R.id.nos_condition_id);
                break;
            case "used":
                segmentedGroup.check(R.id.used_condition_id);
                break;
            case "repro":
                segmentedGroup.check(R.id.repro_condition_id);
                break;
            case "restored":
                segmentedGroup.check(R.id.restored_condition_id);
                break;
        }
    }


    /**
     * Prepares and opens the local database; callers must close the returned adapter, as
     * openAutocomplete does after each query.
     */
    public DBAdapter openSQLite() {
        DBAdapter db = new DBAdapter(this);
        db.createDatabase();
        db.open();

        return db;
    }


    /**
     * Puts a "$" in front of the price once per entry: at the first character typed into an empty
     * field, and again after the field is cleared. For example, typing 5 gives "$5" with the
     * cursor at index 2, and typing 0 next gives "$50" with no second prefix. Deleting everything
     * re-arms it.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        int counterWatch = 0;
        boolean enableWatch = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (counterWatch == 0) {
                counterWatch = s.length();
                enableWatch = true;
            }

            // Clearing the field resets the counter to 0 and re-arms the prefix for the next
            // entry.
            if (s.length() == 0 && counterWatch > 0) {
                enableWatch = true;
                counterWatch = s.length();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (enableWatch && s.length() > 0) {

                // The watcher is removed while the prefixed text is set, so setText does not call
                // it again.
                priceTxt.removeTextChangedListener(textWatcher);
                priceTxt.setText("$".concat(s.toString()));
                priceTxt.setSelection(2);
                priceTxt.addTextChangedListener(textWatcher);

                enableWatch = false;
            }
        }
    };


    /**
     * ANIMATION
     **/
    boolean mRotated;
    ViewGroup transitionsContainer;
    View icon;


    @Override
    public void onUploadFinished(String imgUploadErrorMsg, RealmList<URLHolder> holders, String shared_img_folder) {

        if (imgUploadErrorMsg.isEmpty()) {

            // The upload's URL holders and folder are attached before serializing, so the saved
            // item points to the uploaded images.
            item.setRealmList(holders);
            item.setItemImgsFolder(shared_img_folder);
            String item_str = new Gson().toJson(item);
            // New items are added, while edited items are updated by their stored objectId; either
            // way the outcome is expected back through onFethedItems.
            if (itemEdit == null) {
                AddItemInteractor addItemInteractor = new AddItemInteractor(this, this);
                addItemInteractor.addItem(item_str);
            } else {
                EditItemInteractor editItemInteractor = new EditItemInteractor(this, this);
                editItemInteractor.updateItem(item_str, itemEdit.getObjectId());
            }

        } else {
            // The dialog and popup are shown on the UI thread because this callback may arrive
            // from the upload's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hud.dismiss();
                    Alert.showErrorPopUp(AddItem.this, imgUploadErrorMsg);
                }
            });
        }
    }

    @Override
    public void onFethedItems(final String savedItemsErrorMsg) {

        // Like the upload callback, this result is moved onto the UI thread before it touches the
        // dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (savedItemsErrorMsg.isEmpty()) {

                    // On success the dialog shows "SAVED" for 1500 ms, then the screen closes; on
                    // error it stays open with the message.
                    hud.setAnimationSpeed(0);
                    hud.setLabel("SAVED");
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            AddItem.this.finish();
                        }
                    }, 1500);
                } else {
                    hud.dismiss();
                    Alert.showErrorPopUp(AddItem.this, savedItemsErrorMsg);
                }
            }
        });
    }

    @Override
    public void onStop() {

        super.onStop();
        // Dismisses the progress dialog whenever the screen stops, so it is not left on screen
        // after the activity is gone.
        if (hud != null)
            hud.dismiss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The viewer's static list may be this activity's own imagesArray, so the photos are
        // cleared only as the activity is destroyed.
        if (ImageViewerSliderActivity.bitmapsStatic != null)
            ImageViewerSliderActivity.bitmapsStatic.clear();
    }
}
