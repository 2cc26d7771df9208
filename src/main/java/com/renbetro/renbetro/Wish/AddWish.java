/*
 * Activity form that creates a new Wish or edits a stored one, then uploads its photos and sends
 * it to be saved. onCreate binds the views and looks up the wish id passed in the Intent in Realm;
 * a match fills the form through preloadFields. The make, model, brand and category fields open
 * the Authocomplete screen, and its answers come back through onActivityResult into parseResult.
 * Photos pass from camera or gallery through UCrop and DrawOnImage before being added to
 * imagesArray. saveWish validates and builds item, starts UploadOperation, then onUploadFinished
 * and onFethedItems finish the save in that order.
 */
package com.renbetro.renbetro.Wish;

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
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.Authocomplete.BrandManufacturer;
import com.renbetro.renbetro.Authocomplete.DBAdapter;
import com.renbetro.renbetro.DrawOnImage;
import com.renbetro.renbetro.FetchUpdater;
import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.ImageUploaders.UploadDoneObserver;
import com.renbetro.renbetro.ImageUploaders.UploadOperation;
import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.ImagesAdapter;
import com.renbetro.renbetro.Inventory.OnDetailsParced;
import com.renbetro.renbetro.ItemFormKeyValue;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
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
 * One instance takes photo-list clicks, parsed details, condition changes, upload completion and
 * save results, so every callback writes to the same fields.
 */
public class AddWish extends AppCompatActivity implements OnItemClickListener, OnDetailsParced,
        RadioGroup.OnCheckedChangeListener, UploadDoneObserver, FetchUpdater {


    private RecyclerView mRecyclerView;
    private EditText notesTxt, partNumTxt, partTypeTxt;
    /**
     * These codes let onActivityResult tell the results apart, and UCrop.REQUEST_CROP is checked
     * there too, so none of the four may equal another or UCrop's code.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, DOODLE_FILE = 2, AUTOCOMPLETE = 3;
    /**
     * Stores the option picked in selectImage so onRequestPermissionsResult can start the same
     * camera or gallery Intent once permission is granted.
     */
    private String userChoosenTask;
    /**
     * Holds photos already stored (URL only) and newly drawn ones (bitmap only); the adapter
     * displays this list and UploadOperation reads it on save.
     */
    private ArrayList<FormPhoto> imagesArray = new ArrayList<>();
    private ImagesAdapter mAdapter;
    /**
     * Keeps id and name pairs for make, model, brand and category; saveWish reads the ids from
     * here rather than from the TextViews, and detailsParced replaces the whole object.
     */
    private ParseResult parseResult;


    private EditText valueYear, valueYearMax;
    private TextView makeTextView, modelTextView, partBrandTexView, partCategoryTextView;
    private KProgressHUD hud;
    /**
     * The single object that saveWish fills and onUploadFinished serializes to JSON; saving again
     * reuses and overwrites it.
     */
    private Wish item = new Wish();
    /**
     * Lowercase condition string written by onCheckedChanged and by preloadFields; saveWish stores
     * it as the part condition id, and it stays null for a new wish with no segment chosen.
     */
    private String partCondition;
    /**
     * Non-null only when editing; it decides update versus add, the objectId sent and the image
     * folder reused.
     */
    private Wish itemEdit;
    /**
     * Opened in onCreate and closed in onDestroy, because itemEdit is read from it while the form
     * is open.
     */
    private Realm realm;
    private SwitchButton switchButton;
    private SegmentedGroup segmentedGroup;


    @Override
    protected void onCreate(Bundle savedInstanceStats) {
        super.onCreate(savedInstanceStats);
        setContentView(R.layout.add_wish);

        // May be absent when a new wish is being added; it is only used for the Realm lookup
        // below.
        String wishEdit = getIntent().getStringExtra(Wish.WISH_EXTRA);
        hud = Alert.getHudInstance(this);

        partNumTxt = findViewById(R.id.partnum_id);
        partTypeTxt = findViewById(R.id.part_type_id);
        notesTxt = findViewById(R.id.notes_id);

        valueYear = findViewById(R.id.value_year_id);
        valueYearMax = findViewById(R.id.value_year_max_id);


        makeTextView = findViewById(R.id.vehicle_make_text_id);
        modelTextView = findViewById(R.id.vehicle_model_text_id);
        partBrandTexView = findViewById(R.id.part_brand_text_id);
        partCategoryTextView = findViewById(R.id.part_category_text_id);


        switchButton = findViewById(R.id.switch_button);
        segmentedGroup = findViewById(R.id.segmented_id);
        // Registered before preloadFields runs, so the segment that checkCondition selects during
        // loading also goes through onCheckedChanged.
        segmentedGroup.setOnCheckedChangeListener(this);


        // Makes the max-year field focusable again when touched; returning false lets the normal
        // touch handling still place the cursor.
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
                // Moves focus to the max-year field once the first field holds four characters,
                // e.g. after "1967" is typed.
                if (s.length() == 4) {
                    valueYearMax.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mRecyclerView = findViewById(R.id.photo_list);
        mAdapter = new ImagesAdapter(this, imagesArray);
        mAdapter.setImgsCount(7);
        mRecyclerView.setAdapter(mAdapter);

        // Clicks on photo cells and on their delete buttons both arrive in onItemClick.
        mAdapter.setOnItemClickListener(this);

        // Nothing happens on toggle; saveWish reads isChecked() when it builds the wish.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

            }
        });

        realm = Realm.getDefaultInstance();

        // findFirst returns null when no wish matches, which leaves the form empty for a new wish.
        itemEdit = realm.where(Wish.class).equalTo("objectId", wishEdit).findFirst();
        if (itemEdit != null) {
            preloadFields();
        }


    }


    /**
     * Needs itemEdit to be non-null; it copies the stored wish into the views and into parseResult
     * so that saving without changes keeps the same ids.
     */
    public void preloadFields() {

        RealmList<URLHolder> urlHolders = itemEdit.getRealmList();

        // Stored photos enter the list with a URL and no bitmap, next to any new bitmap-only
        // photos.
        for (URLHolder urlHolder : urlHolders) {
            imagesArray.add(new FormPhoto(urlHolder.getPublicIDurl(), null));
        }
        mAdapter.notifyDataSetChanged();


        System.out.println("IS FOR MATCHING "+itemEdit.getMatchingEnabled());
        switchButton.setChecked(itemEdit.getMatchingEnabled());

        partTypeTxt.setText(itemEdit.getPartType());

        // A year of 0 means unset and is shown as an empty field; saveWish turns an empty field
        // back into 0.
        valueYear.setText(itemEdit.getVehicleYear() == 0 ? "" : String.valueOf(itemEdit.getVehicleYear()));
        valueYearMax.setText(itemEdit.getVehicleYearMax() == 0 ? "" : String.valueOf(itemEdit.getVehicleYearMax()));

        makeTextView.setText(itemEdit.getVehicleMakeName());
        parseResult.setMake(new ItemFormKeyValue(itemEdit.getVehicleMakeID(), itemEdit.getVehicleMakeName()));

        // A missing model shows as "(any model)", and saveWish turns that exact text back into an
        // empty model name.
        modelTextView.setText(itemEdit.getVehicleModelName() == null || TextUtils.isEmpty(itemEdit.getVehicleModelName()) ? "(any model)" : itemEdit.getVehicleModelName());

        parseResult.setModel(new ItemFormKeyValue(itemEdit.getVehicleModelID(), itemEdit.getVehicleModelName()));


        partNumTxt.setText(itemEdit.getPartNumber());
        partBrandTexView.setText(itemEdit.getPartBrandName());
        parseResult.setPartBrand(new ItemFormKeyValue(itemEdit.getPartBrandID(), itemEdit.getPartBrandName()));

        partCategoryTextView.setText(itemEdit.getPartCategoryName());
        parseResult.setPartCategory(new ItemFormKeyValue(itemEdit.getPartCategoryID(), itemEdit.getPartCategoryName()));


        // checkCondition selects a segment, which fires onCheckedChanged and replaces this value
        // with the lowercased string resource of that segment.
        partCondition = itemEdit.getPartConditionID();
        checkCondition();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard on the way out so it does not stay over the previous screen.
        Constant.hideSoftKeyboard(this);
        finish();
    }

    /**
     * A form_photo cell tagged "loaded" (any case) opens the image slider at that position, and
     * any other cell opens the add-photo dialog; delete buttons ask before removing.
     */
    @Override
    public void onItemClick(View view, final int position) {
        if (view.getId() == R.id.form_photo) {
            if (String.valueOf(view.getTag()).equalsIgnoreCase("loaded")) {
                // The slider receives the list through a static field, not the Intent, so it
                // shares this very list object.
                ImageViewerSliderActivity.bitmapsStatic = imagesArray;
                Intent intent = new Intent(this, ImageViewerSliderActivity.class);
                intent.putExtra("position_to_show", position);
                startActivity(intent);
            } else {
                selectImage();
            }
        } else if (view.getId() == R.id.delete_button) {

            // The photo is removed only from the confirm callback, so cancelling leaves the list
            // as it was.
            new SweetAlertDialog(AddWish.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Remove image")
                    .setConfirmText("Yes,remove it!")
                    .setCancelText("Cancel")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            sweetAlertDialog
                                    .setTitleText("Deleted!")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                            // position is the index captured when the click happened, and it
                            // removes that entry.
                            imagesArray.remove(position);
                            mAdapter.notifyDataSetChanged();


                        }

                    }).show();
        }
    }

    /**
     * Shows three options; the permission check runs on any selection, Cancel included.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(AddWish.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When this returns false nothing starts here; the stored choice lets
                // onRequestPermissionsResult launch the matching Intent later.
                boolean result = Utilities.checkPermission(AddWish.this);

                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        Utilities.cameraIntent(AddWish.this, REQUEST_CAMERA);

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                        Utilities.galleryIntent(AddWish.this, SELECT_FILE);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked, and on success the choice from selectImage
            // is replayed.
            case Utilities.PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        Utilities.cameraIntent(AddWish.this, REQUEST_CAMERA);
                    else if (userChoosenTask.equals("Choose from Library"))
                        Utilities.galleryIntent(AddWish.this, SELECT_FILE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Camera and gallery both go to cropping, the crop goes to
        // drawing, and the drawn image is added to the list.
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
     * Expects a "requestField" extra naming the field and a "result" HashMap holding the chosen id
     * and name.
     */
    private void autocompleteResult(Intent data) {

        String requestFiledRef = data.getStringExtra("requestField");
        HashMap<String, String> result = (HashMap<String, String>) data.getSerializableExtra("result");

        switch (requestFiledRef) {
            case "brand":
                // The map should hold one entry, and a HashMap's keySet and values iterate in the
                // same order, so element 0 of each makes a pair, e.g. {"12":"Ford"} gives key "12"
                // and value "Ford".
                String key = (String) result.keySet().toArray()[0];
                String value = (String) result.values().toArray()[0];
                // This choice is not stored; it opens the free-text brand dialog instead.
                if (value.equalsIgnoreCase("Other (type in a brand)")) {
                    showBrandAlert();
                    return;
                }

                partBrandTexView.setText(value);


                parseResult.setPartBrand(new ItemFormKeyValue(key, value));


                break;
            case "make":

                key = (String) result.keySet().toArray()[0];
                value = (String) result.values().toArray()[0];

                makeTextView.setText(value);
                // Choosing a make resets the model label to the any-model string.
                modelTextView.setText(getString(R.string.any_model));

                parseResult.setMake(new ItemFormKeyValue(key, value));

                break;
            case "model":

                key = (String) result.keySet().toArray()[0];
                value = (String) result.values().toArray()[0];

                modelTextView.setText(value);

                parseResult.setModel(new ItemFormKeyValue(key, value));

                break;

            case "category":

                key = (String) result.keySet().toArray()[0];
                value = (String) result.values().toArray()[0];

                partCategoryTextView.setText(value);

                parseResult.setPartCategory(new ItemFormKeyValue(key, value));

                break;


        }
    }

    /**
     * Uses the wish's clean condition, not its condition id; a value other than the four listed
     * leaves every segment unchecked.
     */
    public void checkCondition() {

        String wishCondition = itemEdit.getPartCleanCondition();

        switch (wishCondition) {

            case "used":
                segmentedGroup.check(R.id.used_condition_id);
                break;
            case "restored":
                segmentedGroup.check(R.id.restored_condition_id);
                break;
            case "nos":
                segmentedGroup.check(R.id.nos_condition_id);
                break;
            case "repro":
                segmentedGroup.check(R.id.repro_condition_id);
                break;

        }


    }

    /**
     * Free-text brand entry; the typed text becomes both the id and the name of the brand.
     */
    public void showBrandAlert() {

        LayoutInflater li = LayoutInflater.from(AddWish.this);
        View promptsView = li.inflate(R.layout.user_input_dialog_box, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddWish.this);

        alertDialogBuilder.setView(promptsView);


        final EditText userInputDialogEditText = promptsView
                .findViewById(R.id.userInputDialog);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String brandName = userInputDialogEditText.getText().toString();
                                partBrandTexView.setText(brandName);

                                // Typing "Acme" stores the pair ("Acme", "Acme"), which saveWish
                                // later sends as both brand id and brand name.
                                parseResult.setPartBrand(new ItemFormKeyValue(brandName, brandName));

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();


    }

    /**
     * Decodes the "doodleResult" bytes from DrawOnImage into a bitmap-only photo; any exception is
     * printed and no photo is added.
     */
    private void doodledImg(Intent data) {

        try {
            byte[] byteArray = data.getByteArrayExtra("doodleResult");
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            imagesArray.add(new FormPhoto(null, bmp));

            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onCropResult(Intent data) {


        Intent intent = new Intent(this, DrawOnImage.class);
        // Hands the cropped file's URI to the drawing screen, whose result returns under
        // DOODLE_FILE.
        intent.putExtra("imageUri", UCrop.getOutput(data).toString());
        startActivityForResult(intent, DOODLE_FILE);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }

    /**
     * Preset crop ratios offered by UCrop; the first one, 1:1, is the default because
     * advancedConfig passes index 0.
     */
    AspectRatio[] aspectRationArrays = new AspectRatio[]{new AspectRatio("1:1",1,1),
            new AspectRatio("3:4",3,4),new AspectRatio("3:2",3,2),new AspectRatio("16:19",16,19)};

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.blueColor));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.blueColor));
        options.setAspectRatioOptions(0,aspectRationArrays);
        return uCrop.withOptions(options);
    }


    private void editImage(Intent data) {

        // A result with no Intent falls back to the "photo.jpg" URI from
        // Utilities.getPhotoFileUri; otherwise the URI from the result is used.
        Uri sourceUri = data != null ? data.getData() : Utilities.getPhotoFileUri("photo.jpg", this);
        // Every crop writes to the same cache file, which the next crop overwrites.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "sampleDestination"));

        UCrop uCrop = advancedConfig(UCrop.of(sourceUri, destinationUri));
        uCrop.start(AddWish.this);



    }

    public void dismissActivity(View view) {
        Constant.hideSoftKeyboard(this);
        finish();
    }

    /**
     * Checks run in order (years, then part type, then make), and the first failure stops the
     * save. The wish itself is sent only after the photo upload reports back in onUploadFinished.
     */
    public void saveWish(View view) {


        String noteString = notesTxt.getText().toString();
        String partTypeString = partTypeTxt.getText().toString();

        // An empty year field becomes 0, matching how preloadFields shows 0 as empty.
        int vehicleYear = valueYear.getText().toString().isEmpty() ? 0 : Integer.parseInt(valueYear.getText().toString());
        int vehicleYearMax = valueYearMax.getText().toString().isEmpty() ? 0 : Integer.parseInt(valueYearMax.getText().toString());


        String makeString = makeTextView.getText().toString();
        String makeId = parseResult.getMake() == null ? null : parseResult.getMake().getId();

        // The any-model placeholder is stored as an empty model name.
        String modelString = modelTextView.getText().toString().equalsIgnoreCase("(any model)") ? "" : modelTextView.getText().toString();
        String modelId = parseResult.getModel() == null ? null : parseResult.getModel().getId();

        String partNumberString = partNumTxt.getText().toString();

        String partBrandString = parseResult.getPartBrand() == null ? "" : parseResult.getPartBrand().getName();
        // No brand chosen gives ""; "Unknown Brand" (any case) is stored as null.
        partBrandString = partBrandString != null && partBrandString.equalsIgnoreCase("Unknown Brand") ? null : partBrandString;

        String partCategoryString = parseResult.getPartCategory() == null ? "" : parseResult.getPartCategory().getName();
        // A "----" category is stored as an empty name, while its id from parseResult is still
        // sent.
        partCategoryString = partCategoryString != null && partCategoryString.equalsIgnoreCase("----") ? "" : partCategoryString;
        String partCategoryId = parseResult.getPartCategory() == null ? null : parseResult.getPartCategory().getId();


        if (!Utilities.vaidateYear(vehicleYear, vehicleYearMax)) {
            Alert.showErrorPopUp(this, "Invalid year(s)");
            return;
        }


        if (partTypeString.isEmpty()) {
            partTypeTxt.setError("can't be blank");
            return;
        }

        // Clears an earlier error once a make is present, so the mark does not stay after it is
        // corrected.
        if (makeString.isEmpty()) {
            makeTextView.setError("can't be blank");
            return;
        } else {
            makeTextView.setError(null);
        }

        String name;
        // Years 1965 and 1967 give "1965 - 1967", only a max of 1967 gives "1967", and no years at
        // all gives "0".
        if (vehicleYear != 0 && vehicleYearMax != 0)
            name = String.valueOf(vehicleYear).concat(" - ").concat(String.valueOf(vehicleYearMax));
        else if (vehicleYearMax != 0)
            name = String.valueOf(vehicleYearMax);
        else
            name = String.valueOf(vehicleYear);


        // With make Ford, model Mustang and part type Bumper this yields "1965 - 1967 Ford Mustang
        // Bumper"; an empty model leaves two spaces between make and part type.
        name = name.concat(" ").concat(makeString).concat(" ").concat(modelString).concat(" ").concat(partTypeString);

        item.setMatchingEnabled(switchButton.isChecked());


        item.setName(name);
        item.setNote(noteString);
        item.setVehicleYear(vehicleYear);
        item.setVehicleYearMax(vehicleYearMax);
        item.setPartBrandID(parseResult.getPartBrand() == null ? null : parseResult.getPartBrand().getId());
        item.setPartBrandName(partBrandString);
        item.setVehicleMakeID(makeId);
        item.setVehicleMakeName(makeString);
        item.setVehicleModelID(modelId);
        item.setVehicleModelName(modelString);
        item.setPartCategoryID(partCategoryId);
        item.setPartCategoryName(partCategoryString);
        item.setPartNumber(partNumberString);
        item.setPartType(partTypeString);
        item.setPartConditionID(partCondition);

        // Only an edit sends the existing objectId; a new wish goes without one.
        if (itemEdit != null) {
            item.setObjectId(itemEdit.getObjectId());
            hud.setLabel("Updating wish");

        } else {
            hud.setLabel("Saving wish");
        }

        hud.show();

        // An edit uploads into the wish's existing image folder; a new wish passes "".
        String folderName = itemEdit != null ? itemEdit.getItemImgsFolder() : "";
        // This activity is the observer, so the upload's outcome arrives in onUploadFinished.
        UploadOperation uploadOperation = new UploadOperation(imagesArray, this, folderName);
        uploadOperation.startUploading();

    }


    /**
     * Make and category lists are read from SQLite and model lists are filtered by the current
     * make id ("" when no make is chosen). These go to Authocomplete as JSON. Brand passes a plain
     * array and returns early. preChosen carries the current text.
     */
    public void openAutocomplete(View v) {

        String[] brand;
        LinkedHashMap<String, String> map = null;
        String requestField = "";
        String preChosen = "";

        if (v.getId() == R.id.vehicle_make_text_id) {
            // Each query opens its own DBAdapter and closes it right after the lookup.
            DBAdapter db = openSQLite();
            map = db.findMakes("");
            db.close();
            preChosen = makeTextView.getText().toString();
            requestField = "make";
        } else if (v.getId() == R.id.vehicle_model_text_id) {
            String makeId = (parseResult.getMake() == null) ? "" : parseResult.getMake().getId();
            DBAdapter db = openSQLite();
            map = db.findModel(makeId);
            db.close();
            requestField = "model";
            String modelStr = modelTextView.getText().toString();
            // The any-model placeholder, or an empty label, counts as no model chosen.
            preChosen = (modelStr.equals(getString(R.string.any_model)) || modelStr.isEmpty()) ? "" : modelTextView.getText().toString();
        } else if (v.getId() == R.id.part_brand_text_id) {

            brand = BrandManufacturer.brand();
            preChosen = partBrandTexView.getText().toString();

            Intent intent = new Intent(this, Authocomplete.class);
            intent.putExtra("brand", brand);
            intent.putExtra("requestField", "brand");
            intent.putExtra("preChosen", preChosen);
            startActivityForResult(intent, AUTOCOMPLETE);

            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return;
        } else if (v.getId() == R.id.part_category_text_id) {

            DBAdapter db = openSQLite();
            map = db.findCategory("");
            db.close();
            preChosen = partCategoryTextView.getText().toString();
            requestField = "category";
        }

        Gson gson = new Gson();
        // Gson writes the LinkedHashMap entries in insertion order, so the list keeps the order
        // the query produced.
        String json = gson.toJson(map);

        Intent i = new Intent(this, Authocomplete.class);
        i.putExtra("map", json);
        i.putExtra("preChosen", preChosen);
        i.putExtra("requestField", requestField);

        startActivityForResult(i, AUTOCOMPLETE);

        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);


    }

    /**
     * Runs createDatabase before open; the caller has to close the returned adapter.
     */
    public DBAdapter openSQLite() {
        DBAdapter db = new DBAdapter(this);
        db.createDatabase();
        db.open();
        return db;
    }

    /**
     * Replaces parseResult entirely and refreshes make, model, years and category, blanking any
     * that are null; the brand label is left as it is. getYears() must have at least two elements.
     */
    @Override
    public void detailsParced(ParseResult parseResult) {
        this.parseResult = parseResult;

        if (parseResult.getMake() != null)
            makeTextView.setText(parseResult.getMake().getName());
        else
            makeTextView.setText("");


        if (parseResult.getModel() != null)
            modelTextView.setText(parseResult.getModel().getName());
        else
            modelTextView.setText("");

        if (parseResult.getYears()[0] != null)
            valueYear.setText(parseResult.getYears()[0]);
        else
            valueYear.setText("");

        if (parseResult.getYears()[1] != null)
            valueYearMax.setText(parseResult.getYears()[1]);
        else
            valueYearMax.setText("");


        if (parseResult.getPartCategory() != null)
            partCategoryTextView.setText(parseResult.getPartCategory().getName());
        else
            partCategoryTextView.setText("");


    }

    /**
     * Maps the checked segment to its lowercased string resource; an id other than the four leaves
     * partCondition unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

        switch (checkedId) {
            case R.id.used_condition_id:
                partCondition = getString(R.string.used_condition).toLowerCase();
                break;
            case R.id.restored_condition_id:
                partCondition = getString(R.string.restored).toLowerCase();
                break;
            case R.id.nos_condition_id:
                partCondition = getString(R.string.NOS).toLowerCase();
                break;
            case R.id.repro_condition_id:
                partCondition = getString(R.string.repro).toLowerCase();
                break;


        }
    }


    /**
     * An empty errorMessage means success. The URLs and folder are stored on item, it is
     * serialized, and it goes to the add or the edit interactor, both of which report to
     * onFethedItems.
     */
    @Override
    public void onUploadFinished(final String errorMessage, RealmList<URLHolder> urls, String imgFolderName) {


        if (errorMessage.isEmpty()) {
            item.setRealmList(urls);
            item.setItemImgsFolder(imgFolderName);
            Gson gson = new Gson();
            String jsonItem = gson.toJson(item);

            System.out.println("JSON OBJ " + jsonItem);

            if (itemEdit == null) {
                AddWishInteractor wishInteractor = new AddWishInteractor(this, this);
                wishInteractor.addWish(jsonItem);
            } else {
                EditWishInteractor editWishInteractor = new EditWishInteractor(this, this);
                editWishInteractor.updateWish(jsonItem, itemEdit.getObjectId());
            }
        } else {

            // The error path dismisses the HUD on the UI thread, so it works from whatever thread
            // the upload reports on.
            runOnUiThread(new Runnable() {
                public void run() {
                    hud.dismiss();
                    Alert.showErrorPopUp(AddWish.this, errorMessage);
                }
            });

        }

    }

    @Override
    public void onFethedItems(final String errorMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (errorMessage.isEmpty()) {
                    // Stops the HUD animation and shows "SAVED" before the delayed close.
                    hud.setAnimationSpeed(0);
                    hud.setLabel("SAVED");

                    // Created inside the UI-thread Runnable, so the delayed close runs on the main
                    // thread 1500 ms later, dismissing the HUD and finishing.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hud.dismiss();
                                                finish();
                                            }
                                        }
                            , 1500);
                } else {
                    hud.dismiss();
                    Alert.showErrorPopUp(AddWish.this, errorMessage);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();


        // Dismisses the HUD whenever the activity stops, including when another screen such as
        // Authocomplete comes in front.
        if (hud != null)
            hud.dismiss();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // itemEdit belongs to this Realm, so it cannot be read after this close.
        realm.close();
        // bitmapsStatic may be this activity's imagesArray, assigned in onItemClick, in which case
        // this clears that same list.
        if(ImageViewerSliderActivity.bitmapsStatic!=null)
            ImageViewerSliderActivity.bitmapsStatic.clear();
    }
}
