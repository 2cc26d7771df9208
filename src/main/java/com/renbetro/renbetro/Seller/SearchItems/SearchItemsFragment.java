/*
 * Runs a vehicle-part search form and hands the filled criteria to SearchItemsOutputActivity. The
 * make and model fields open an Authocomplete activity whose options are read from a local SQLite
 * database. The chosen id and name come back through onActivityResult and are stored in one
 * ParseResult that lives as long as the view. Searching adds the years, part type and part number
 * to that same ParseResult and sends it as an extra. The model list is filtered by the make
 * already stored, so a make picked first narrows the models offered.
 */
package com.renbetro.renbetro.Seller.SearchItems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renbetro.renbetro.Authocomplete.Authocomplete;
import com.renbetro.renbetro.Authocomplete.DBAdapter;
import com.renbetro.renbetro.ItemFormKeyValue;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Utilities;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchItemsFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView makeTextView;
    private TextView modelTextView;
    private EditText valueYear;
    private EditText valueYearMax;
    private EditText partNum;
    private EditText partType;
    private Button searchBtn;
    private Button clearBtn;
    private ParseResult parseResult;
    /**
     * Request code for the autocomplete activity; onActivityResult acts only on results that carry
     * this code.
     */
    private int AUTOCOMPLETE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so returning to the fragment keeps typed text and the
        // ParseResult. The view is detached from its old parent first because a View can have only
        // one parent.
        if(view != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }
        ((MainActivity)getActivity()).hideTopAtributes();
        view = inflater.inflate(R.layout.search_item_layout, container, false);
        partNum = (EditText) view.findViewById(R.id.partnum_id);
        partType = (EditText) view.findViewById(R.id.part_type_id);
        valueYear = (EditText) view.findViewById(R.id.value_year_id);
        valueYearMax = (EditText) view.findViewById(R.id.value_year_max_id);
        makeTextView = (TextView) view.findViewById(R.id.vehicle_make_text_id);
        modelTextView = (TextView) view.findViewById(R.id.vehicle_model_text_id);
        searchBtn = (Button) view.findViewById(R.id.searchBtn_id);
        clearBtn = (Button) view.findViewById(R.id.clearSearch_id);

        makeTextView.setOnClickListener(this);
        modelTextView.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // Created once per inflated view, so a make or model picked earlier is still held when the
        // search button is pressed.
        parseResult = new ParseResult();
        yearListeners();


        return view;
    }

    private void yearListeners() {

        valueYearMax.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Returning false leaves the touch unconsumed, so the field still handles it
                // normally after focus is enabled.
                return false;
            }
        });

        // Jump to the max year field once a full four-digit year is typed
        valueYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start,
                                      int lengthBefore, int lengthAfter) {
                // The length is checked after every edit, so deleting back down to four characters
                // also moves focus.
                if (text.length() == 4) {
                    valueYearMax.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void searchAction() {
        String valueYearText = valueYear.getText().toString();
        String valueYearMaxText = valueYearMax.getText().toString();

        // An empty field becomes 0, and 0 skips the range check below. For example, 2005 and 2010
        // are checked by Utilities.vaidateYear, while 2005 with a blank maximum is sent unchecked.
        int maxYear = valueYearMaxText.isEmpty()?0:Integer.parseInt(valueYearMaxText);
        int minYear = valueYearText.isEmpty()?0:Integer.parseInt(valueYearText);
        if (minYear > 0 && maxYear > 0) {
            if (!Utilities.vaidateYear(minYear, maxYear)) {
                Alert.showErrorPopUp(getActivity(), "Invalid year(s)");
                return;
            }
        }
        // The raw text is sent rather than the parsed numbers, so a blank year stays an empty
        // string.
        String[] arr = {valueYearText, valueYearMaxText};
        parseResult.setYears(arr);
        parseResult.setPartType(partType.getText().toString());
        parseResult.setPartNumber(partNum.getText().toString());

        Intent intent = new Intent(getActivity(), SearchItemsOutputActivity.class);
        // Passing ParseResult as an extra requires it to be Serializable or Parcelable; the
        // receiving activity reads it under the key search_values.
        intent.putExtra("search_values", parseResult);
        getActivity().startActivity(intent);
    }

    private void clearSearchFields() {
        // Make and model are cleared in ParseResult as well as on screen, so the next search or
        // model lookup does not reuse the old ids.
        parseResult.setMake(null);
        parseResult.setModel(null);
        valueYear.setText("");
        valueYearMax.setText("");
        makeTextView.setText("");
        modelTextView.setText("");
        partType.setText("");
        partNum.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result that is not OK, leaves the fields unchanged.
        if(requestCode == AUTOCOMPLETE && resultCode == Activity.RESULT_OK){
            autocompleteResult(data);
        }
    }

    private void autocompleteResult(Intent data) {
        String requestField = data.getStringExtra("requestField");
        String name;
        String id;
        HashMap<String, String> result = (HashMap<String, String>)data.getSerializableExtra("result");
        // Without a requestField nothing is updated.
        if(requestField == null){
            return;
        }
        // The result map holds a single id -> name entry
        switch (requestField){
            case "make":
                id = (String) result.keySet().toArray()[0];
                name = (String) result.values().toArray()[0];

                makeTextView.setText(name);
                // Choosing a new make resets the model label to the any-model text.
                modelTextView.setText(getString(R.string.any_model));
                parseResult.setMake(new ItemFormKeyValue(id, name));
                break;
            case "model":
                id = (String) result.keySet().toArray()[0];
                name = (String) result.values().toArray()[0];
                modelTextView.setText(name);
                parseResult.setModel(new ItemFormKeyValue(id, name));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // These defaults are used only by the make and model branches, which fall through to
        // launch the autocomplete activity.
        LinkedHashMap<String, String> makeMap = null;
        String makeId = "";
        String requestField = "";
        String preChosen = "";
        if (v.getId() == R.id.vehicle_make_text_id) {
            DBAdapter db = openSQLite();
            makeMap = db.findMakes("");
            db.close();
            preChosen = makeTextView.getText().toString();
            requestField = "make";
        } else if(v.getId() == R.id.vehicle_model_text_id){
            // With no make picked, the model lookup is given an empty make id.
            makeId = parseResult.getMake() !=  null ? parseResult.getMake().getId():"";

            DBAdapter db = openSQLite();
            makeMap = db.findModel(makeId);
            db.close();
            requestField = "model";
            String modelText = modelTextView.getText().toString();
            // The any-model placeholder counts as no selection, so the picker opens with nothing
            // pre-chosen.
            if(modelText.equals(getString(R.string.any_model)) || modelText.isEmpty() ){
                preChosen = "";
            }else {
                preChosen = modelTextView.getText().toString();
            }

        } else if(v.getId() == R.id.clearSearch_id){
            clearSearchFields();
            return;
        } else if(v.getId() == R.id.searchBtn_id){
            searchAction();
            return;
        }
        Gson gson = new Gson();
        // The options are sent as a JSON string; a LinkedHashMap keeps the database order in that
        // JSON.
        String mapJsonString = gson.toJson(makeMap);
        Intent intent = new Intent(getContext(), Authocomplete.class);
        intent.putExtra("map", mapJsonString);
        intent.putExtra("preChosen", preChosen);
        intent.putExtra("requestField", requestField);
        startActivityForResult(intent, AUTOCOMPLETE);
        // The slide animation is set straight after the launch so it applies to this transition.
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * Creates the database if needed and opens it; the caller closes it, which both callers in
     * onClick do right after one query.
     */
    public DBAdapter openSQLite(){
        DBAdapter db = new DBAdapter(getActivity());
        db.createDatabase();
        db.open();
        return db;
    }
}
