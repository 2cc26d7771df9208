/*
 * Shows a searchable list of choices and returns the one the user picks to the calling activity.
 * The caller picks the mode with the "requestField" extra: "brand" passes a plain string array,
 * and any other value passes a JSON string map whose keys become the list rows. Typing in the
 * search view filters the adapter, and an optional "preChosen" extra filters it once at start.
 * Tapping a row finishes with RESULT_OK and a one-entry map; cancelAction finishes with
 * RESULT_CANCELED.
 */
package com.renbetro.renbetro.Authocomplete;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lapism.searchview.SearchView;
import com.renbetro.renbetro.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Authocomplete extends AppCompatActivity {
    private SearchView mSearchView;
    /**
     * Stays empty in "brand" mode, so lookups in the click handler return null there.
     */
    private LinkedHashMap<String, String> mData = new LinkedHashMap<>();
    private String[] mEntry;
    private String[] mKeys ;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private String requestField;
    /**
     * Extra first row offered only in "model" mode; it is not a key of mData.
     */
    private final String ANY_MODEL = "(any model)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autocomplete_layout);
        // requestField is also echoed back in the result so the caller can tell which field was
        // answered.
        requestField = getIntent().getStringExtra("requestField");
        if(requestField.equals("brand")){
            mKeys = getIntent().getStringArrayExtra("brand");
            Log.d("brand",""+mKeys[0]);
        }else{
            String jsonMap = getIntent().getStringExtra("map");
            // LinkedHashMap keeps the JSON key order, so rows appear in the order the caller sent
            // them.
            mData = new Gson().fromJson(
                    jsonMap, new TypeToken<LinkedHashMap<String, String>>() {
                    }.getType());
            mKeys = mData.keySet().toArray(new String[mData.size()]);
            if(requestField.equalsIgnoreCase("model")){
                // Copies the keys one slot to the right to make room for ANY_MODEL at index 0,
                // e.g. keys [Civic, Accord] become [(any model), Civic, Accord].
                String[] newKeys = new String[mKeys.length+1];
                for(int a=0; a<newKeys.length;a++){
                    if(a==0)
                        newKeys[0] = ANY_MODEL;
                    else
                        newKeys[a] = mKeys[a-1];
                }
                mKeys = null;
                mKeys = newKeys;
            }
        }

        String preChosen = getIntent().getStringExtra("preChosen");
        listView = (ListView)findViewById(R.id.autocomplete_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mKeys);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the adapter, not mKeys, because after filtering the position i refers
                // to the filtered list.
                String value = (String)listView.getItemAtPosition(i);
                // The shown text is a map key and its mapped value becomes the result key, e.g.
                // {"Civic":"12"} yields {"12":"Civic"}; ANY_MODEL and every brand row give a null
                // key.
                String key = mData.get(value);
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put(key, value);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result",hm);
                resultIntent.putExtra("requestField",requestField);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
        // Must run before the pre-filter below, because that step uses mSearchView, which is only
        // assigned here.
        setSearchView();
        //pre-filter the list with the value passed in by the caller
        if(preChosen != null && !preChosen.isEmpty()) {
            adapter.getFilter().filter(preChosen);
            mSearchView.setTextOnly(preChosen);
        }
    }

    protected void setSearchView(){
        mSearchView = (SearchView) findViewById(R.id.searchView);
        if (mSearchView != null) {
            mSearchView.setHint("Search ");
            mSearchView.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_search_black_24dp));
            mSearchView.setShadow(false);
            mSearchView.setVoice(false);

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mSearchView.close(false);
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.d("Query",""+newText);
                    // Each keystroke refilters the same adapter, so the list always reflects the
                    // current query.
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });
        }
    }

    /**
     * Public with a View argument so a layout can bind it as a click handler.
     */
    public void cancelAction(View v) {
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }
}
