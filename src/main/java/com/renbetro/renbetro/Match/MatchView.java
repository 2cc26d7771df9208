/*
 * Shows the matches found for one wish and lets the user open or dismiss each one. onCreate works
 * out the wish name and id, starts a fetch through MatchInteractor, and sets up the list and
 * pull-to-refresh. Fetch results arrive in onFetchedMatched and dismiss results in onDeletedItem;
 * both move onto the UI thread and share itemList as the source of the rows. Opening a row stores
 * the wish in preferences and hands the item to PreviewMatch through its static field. Leaving
 * through back or dismissActivity clears those preferences and detaches the list, so answers that
 * arrive later are ignored.
 */
package com.renbetro.renbetro.Match;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.Inventory.DeleteItemProtocol;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Alert;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MatchView extends AppCompatActivity implements OnItemClickListener, FetchMatchUpdater, DeleteItemProtocol {

    private KProgressHUD kProgressHUD;
    protected RecyclerView.LayoutManager mLayoutManager;

    private List<Item> itemList = new ArrayList<>();

    private MatchAdapter mAdapter;
    private TextView noMatchesTxt;
    private String name, objId;
    private SharedPreferences preferences;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private MatchInteractor matchInteractor;
    /**
     * Index of the row waiting for a dismiss answer. There is a single slot, so confirming a
     * second dismiss before the first answer arrives overwrites it.
     */
    private int positionToDelete;
    private DismissMatch dismissMatch;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_layout);

        // The intent extras name the wish. Up from PreviewMatch starts this screen without extras;
        // the stored values, written just before PreviewMatch opens, are read then.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        name = getIntent().getStringExtra("name");
        objId = getIntent().getStringExtra("objId");
        if (name == null || objId == null) {
            name = preferences.getString("name", "");
            objId = preferences.getString("objId", "");
        }


        dismissMatch = new DismissMatch(this,this);

        kProgressHUD = Alert.getHudInstance(this);
        noMatchesTxt = (TextView) findViewById(R.id.no_matches_id);

        TextView wishNameTxt = (TextView) findViewById(R.id.wish_name_id);
        wishNameTxt.setText(name);

        matchInteractor = new MatchInteractor(this,this);
        startFetching(objId, true);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.item_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MatchAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setResistanceFactor(0.4f);
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refetches the same wish without the HUD, and onFetchedMatched calls
                // refreshComplete to end the pull gesture.
                startFetching(objId, false);
            }
        });


    }


    /**
     * Only the first load shows the HUD, but onFetchedMatched dismisses it either way, so a
     * refresh needs no separate cleanup.
     */
    private void startFetching(String objId, boolean displayLoader) {
        if (displayLoader) {
            kProgressHUD.setLabel("Fetching matches");
            kProgressHUD.show();
        }
        matchInteractor.fetchMatches(objId);
    }



    @Override
    public void onItemClick(final View view, final int position) {
        // The adapter reports clicks by view id: the dismiss button inside a cell, or the cell
        // body that opens the preview.
        if (view.getId() == R.id.cell_dismiss_id) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("Dismiss match?")
            .setContentText("This can't be undone")
            .setConfirmText("Dismiss")
            .setCancelText("Cancel")
            .showCancelButton(true);

            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    kProgressHUD.setLabel("Dismissing...");
                    kProgressHUD.show();
                    // The row index is kept for onDeletedItem, while the server call receives the
                    // item's match id. The row is removed only when the answer's error string is
                    // empty.
                    positionToDelete = position;
                    Item item = itemList.get(position);
                    dismissMatch.deleteMatch(item.getMatchId());
                    sweetAlertDialog.dismiss();
                }
            });
            dialog.show();
        } else
        if (view.getId() == R.id.item_holder_id) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("name", name);
            editor.putString("objId", objId);
            editor.apply();

            // The item is handed over through a static field rather than intent extras.
            // PreviewMatch sets it back to null in its onDestroy, unless it is being recreated.
            PreviewMatch.item = itemList.get(position);
            Intent intent = new Intent(this, PreviewMatch.class);
            startActivity(intent);
            overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate_right_to_left);
        }
    }


    /**
     * Used as a click handler from the layout. Like back, it clears the stored wish and empties
     * the list before finishing.
     */
    public void dismissActivity(View view) {
        clearSharedPrefs();
        finish();
    }

    @Override
    public void onFetchedMatched(final String error, final List<Item> matches) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back (clearSharedPrefs) and onDestroy null the adapter; a later answer is dropped.
                if (mAdapter == null)
                    return;

                if (kProgressHUD != null)
                    kProgressHUD.dismiss();
                // Called on every answer, including the first load when no pull is in progress.
                mSwipeRefreshLayout.refreshComplete();
                // An empty error string means success, so error must never be null. Each fetch
                // replaces the rows; the caller's matches list is emptied after its items are copied.
                if (error.isEmpty()) {
                    // For example, 0 matches shows the empty-state text and 3 matches hides it.
                    noMatchesTxt.setVisibility(matches.size() > 0 ? View.GONE : View.VISIBLE);
                    itemList.clear();
                    itemList.addAll(matches);
                    mAdapter.setItemList(itemList);
                    mAdapter.notifyDataSetChanged();
                    matches.clear();
                }
                else
                    Alert.showErrorPopUp(MatchView.this, error);

            }
        });
        // Runs on the calling thread for every answer and prints an empty line when the fetch
        // succeeded.
        System.out.println(error);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
            kProgressHUD = null;
        }
        dismissMatch = null;
        matchInteractor = null;
        mAdapter = null;
        Runtime.getRuntime().gc();
        System.gc();
    }



    /**
     * clear() removes every key in the default preferences file, not only name and objId. Setting
     * mAdapter to null makes any pending fetch or dismiss answer return early.
     */
    private void clearSharedPrefs() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }
        mAdapter = null;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the clearing then still runs on this instance
        // before onDestroy.
        super.onBackPressed();
        clearSharedPrefs();
    }

    @Override
    public void onDeletedItem(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back (clearSharedPrefs) and onDestroy null the adapter; a later answer is dropped.
                if (mAdapter == null)
                    return;
                // kProgressHUD is not null-checked here because onDestroy sets it to null together
                // with mAdapter, so the early return above already covers that case.
                kProgressHUD.dismiss();
                if (error.isEmpty()) {
                    // For example, with rows [A, B, C] and a dismiss confirmed on position 1, B is
                    // removed and the rows become [A, C].
                    itemList.remove(positionToDelete);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Alert.showErrorPopUp(MatchView.this, error);
                }
            }
        });


    }


}
