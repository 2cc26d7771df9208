package com.renbetro.renbetro.Utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renbetro.renbetro.OnSortListener;

/**
 * Not an Activity: the sort spinner in MainActivity's toolbar. Picks go unchanged to the current
 * OnSortListener; entry 0 is the "Sort by" prompt.
 */
public class SpinnerActivity implements AdapterView.OnItemSelectedListener {

    private static final String[] SORT_ENTRIES = {"Sort by", "Popularity / Matches", "Year", "Make", "Model", "Category"};

    public Spinner spinner;
    /**
     * -1 swallows the next pick of entry 0 (the one the spinner fires by itself after
     * setSelection(0) or its first layout) and then goes back to 0. 0 passes every pick on.
     */
    public int pickIndxZero;

    private Toolbar toolbar;
    private AppCompatActivity activity;
    private OnSortListener onSortListener;

    public SpinnerActivity(Toolbar toolbar, AppCompatActivity activity) {
        this.toolbar = toolbar;
        this.activity = activity;
    }

    public void setUpActionBarSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, SORT_ENTRIES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = new Spinner(activity);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        toolbar.addView(spinner);
    }

    public void setOnSortListener(OnSortListener onSortListener) {
        this.onSortListener = onSortListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0 && pickIndxZero == -1) {
            pickIndxZero = 0;
            return;
        }
        onSortListener.onSortItemPicked(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
