/*
 * Shows the stored inventory from the local Realm and keeps the list in step with it. The view
 * creates an InventoryInteractor that downloads items into Realm, and a Realm change listener
 * re-queries, sorts and hands the results to the adapter whenever Realm changes. itemList holds
 * exactly what the adapter shows, either every item or a search match, and the edit, delete and
 * preview clicks all index into it. A sort choice sets leftSorter, rightSorter and sortType, which
 * both refreshList and the search query read. Fetch and delete results come back through
 * onFethedItems and onDeletedItem, which run on the main thread to close the HUD and show errors.
 */
package com.renbetro.renbetro.Inventory;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lapism.searchview.SearchView;
import com.renbetro.renbetro.FetchUpdater;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.OnSortListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.SharedPrefs;
import com.renbetro.renbetro.Utils.Sorter;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * The fragment is the sort, item-click, fetch-result and delete-result listener for the objects it
 * creates, so all their callbacks arrive here.
 */
public class InventoryListFragment extends Fragment implements OnSortListener, OnItemClickListener, FetchUpdater, DeleteItemProtocol {

    /**
     * Inflated once and then reused, so later onCreateView calls hand back this same view.
     */
    private View view;
    public SearchView mSearchView;
    private FloatingActionButton addButton;

    //Enables to know what has been selected
    private int lastSortPicked = -1;
    /**
     * Field names passed to Realm's sort. refreshList and the search query both read them, so a
     * sort choice also orders search results. The defaults sort by FOR_SALE, then IS_POPULAR,
     * descending.
     */
    private String leftSorter = Sorter.FOR_SALE;
    private String rightSorter = Sorter.IS_POPULAR;
    private Sort sortType = Sort.DESCENDING;

    private RecyclerView mRecyclerView;
    private InventoryAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private KProgressHUD hud;
    private InventoryInteractor interactor;
    private InventoryDelete inventoryDelete;
    /**
     * The exact results the adapter shows, so click positions index into it. It is null until the
     * first refresh or search.
     */
    private List<Item> itemList;


    //Realm Watcher
    private RealmChangeListener realmListener;
    // Opened with the view and closed in onDestroy, so the results handed to the adapter stay valid.
    private Realm uiThreadRealm;



    //Getting the last Sort tapped
    public int getLastSortPicked() {
        return lastSortPicked;
    }

    public InventoryListFragment() {
        System.out.println("InventoryListFragment generated");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //View only needs to be generated once
        if (view != null) {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.inventory_fr_layout, container, false);


        //Loading bar
        hud = Alert.getHudInstance(getActivity());
        // Both helpers report back to this fragment, through onFethedItems and onDeletedItem.
        interactor = new InventoryInteractor(this, getActivity());
        inventoryDelete = new InventoryDelete(this, getActivity());

        //FAB
        addButton = (FloatingActionButton) view.findViewById(R.id.add_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddItem without Item.ITEM_EXTRA, unlike the edit action in onItemClick,
                // which passes the item's objectId.
                Intent move = new Intent(getActivity(), AddItem.class);
                startActivity(move);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        //SearchView
        setSearchView();

        //Generating RecyclerView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.item_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new InventoryAdapter(getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);


        //Generating Items
        uiThreadRealm = Realm.getDefaultInstance();

        // Fires on commits to the default Realm, including the interactor's per-item writes and
        // the reminder's preference write. Each time it rebuilds the full sorted list with the
        // current sort fields.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                refreshList(leftSorter,rightSorter,sortType);
            }
        };
        uiThreadRealm.addChangeListener(realmListener);

        // The HUD shows for this first fetch. The list itself fills once fetched items are written
        // to Realm and the change listener runs.
        fetchItems(true);

        //Swipe To Refresh
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setResistanceFactor(0.4f);
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a search is open, refresh is refused. A fetch would write to Realm, and
                // the change listener would then replace the filtered list with the full one.
                if (mSearchView.isSearchOpen()) {
                    Toast.makeText(getActivity(), "Refresh not allowed in search", Toast.LENGTH_SHORT).show();
                    mSwipeRefreshLayout.refreshComplete();
                } else {
                    fetchItems(false);
                }

            }
        });


        //Adding Scroll Listener to recyclerView
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the add button and scrolling up shows it again. With a dy
                // of 0, as after a layout pass, the button comes back only when nothing is listed.
                if (dy > 0 && addButton.isShown()) {
                    addButton.hide();
                } else if (dy < 0 && !addButton.isShown()) {
                    addButton.show();
                } else if ((itemList == null || itemList.size() == 0) && !addButton.isShown()) {
                    addButton.show();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //Check seen item reminder
        SharedPrefs pref = uiThreadRealm.where(SharedPrefs.class).equalTo("id", Constant.PREF_Seen_ITEM).findFirst();
        // A missing record, or one not marked saved, means the add-item prompt has not been hidden
        // yet, so it is shown.
        if (pref == null || !pref.isSaved()) {
            showPopupAddReminder();
        }

        return view;
    }


    /**
     * Queries every stored Item and sorts it in three passes: by createdAt, then rightItem, and
     * last by leftItem. After "By Year", for example, the last pass orders by MIN_YEAR ascending.
     * The result replaces itemList and the adapter's data.
     */
    public void refreshList(String leftItem, String rightItem, Sort sortType) {
        RealmResults<Item> items = uiThreadRealm.where(Item.class).findAll();
        items = items.sort("createdAt", Sort.DESCENDING);
        items = items.sort(rightItem, sortType);
        items = items.sort(leftItem, sortType);

        this.itemList = items;
        mAdapter.setItemList(itemList);
        mAdapter.notifyDataSetChanged();

    }


    /**
     * withHud true shows the HUD. Swipe-to-refresh passes false because the swipe layout shows
     * its own indicator.
     */
    public void fetchItems(boolean withHud) {

        if (withHud) {
            hud.setLabel("Fetching inventory....");
            hud.show();
        }
        // Returns at once. The outcome arrives later through onFethedItems, which dismisses the
        // HUD.
        interactor.fetchItems();

    }


    @Override
    public void onSortItemPicked(int whichSort) {
        // Each case sets both sort fields and the direction, then reorders the list. For make,
        // model and category both fields are the same.
        switch (whichSort) {
            case 1://By Popularity:
                //Resort items
                leftSorter = Sorter.IS_POPULAR;
                rightSorter = Sorter.FOR_SALE;
                sortType = Sort.DESCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 2://By Year:
                //Resort items
                leftSorter = Sorter.MIN_YEAR;
                rightSorter = Sorter.MAX_YEAR;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 3://By Make:
                //Resort items
                leftSorter = Sorter.MAKE;
                rightSorter = Sorter.MAKE;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 4://By Model:
                //Resort items
                leftSorter = Sorter.MODEL;
                rightSorter = Sorter.MODEL;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 5://By Category
                //Resort items
                leftSorter = Sorter.CATEGORY;
                rightSorter = Sorter.CATEGORY;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            // An unknown value changes no sort, yet it is still stored in lastSortPicked below.
            default:
                break;
        }
        lastSortPicked = whichSort;
    }

    /*Search View*/
    protected void setSearchView() {
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        mSearchView.setShouldClearOnClose(true);
        mSearchView.close(true);
        mSearchView.setHint("search your inventory...");
        mSearchView.setVoice(false);

        mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_black_24dp));
        mSearchView.setShadow(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters by name with case ignored, then applies the same three sort passes as
                // refreshList.
                RealmResults<Item> items = uiThreadRealm.where(Item.class)
                        .contains("name", newText, Case.INSENSITIVE)
                        .findAll();
                items = items.sort("createdAt", Sort.DESCENDING);
                items = items.sort(rightSorter, sortType);
                items = items.sort(leftSorter, sortType);

                // Replacing itemList keeps the click positions matched to the filtered rows.
                itemList = items;
                mAdapter.setItemList(itemList);
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public boolean onOpen() {
                // While the search is open the add button is hidden and the navigation icon
                // becomes a back arrow. onClose reverses both changes.
                mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp));
                if (addButton != null) {
                    addButton.hide();
                }
                return true;
            }

            @Override
            public boolean onClose() {
                if (addButton != null) {
                    addButton.show();
                }
                mSearchView.setShouldClearOnClose(false);
                mSearchView.setShouldClearOnOpen(false);
                mSearchView.hideKeyboard();
                mSearchView.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_black_24dp));
                return true;
            }
        });
    }


    //Inventory callbacks
    @Override
    public void onItemClick(View view, final int position) {
        // position indexes itemList, which is the filtered list while a search is showing.
        if (view.getId() == R.id.cell_edit_id) {
            Intent move = new Intent(getActivity(), AddItem.class);
            move.putExtra(Item.ITEM_EXTRA, itemList.get(position).getObjectId());
            startActivity(move);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        } else if (view.getId() == R.id.cell_delete_id) {

            // The item is looked up at click time, so a re-sort or refetch while the dialog is
            // open cannot point the delete at another row.
            final Item item = itemList.get(position);
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Remove this item?")
                    .setContentText("This can't be undone")
                    .setConfirmText("Delete")
                    .setCancelText("Cancel")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            hud.setLabel("Deleting...");
                            hud.show();
                            // The HUD stays up until InventoryDelete reports back through
                            // onDeletedItem.
                            inventoryDelete.deleteItem(item.getObjectId(), item.getItemImgsFolder());
                            sweetAlertDialog.dismiss();
                        }
                    });

            sweetAlertDialog.show();

        } else if (view.getId() == R.id.item_holder_id) {

            // The preview screen gets the id from a static field on PreviewItem, not from an
            // Intent extra.
            PreviewItem.itemToPreviewObjId = itemList.get(position).getObjectId();
            startActivity(new Intent(getActivity(), PreviewItem.class));
        }
    }


    //Watcher for items
    @Override
    public void onFethedItems(final String error) {

        // Called from the OkHttp callback thread, and also directly when there is no connection,
        // so UI work is posted to the main thread. An answer that comes after the fragment has
        // left its activity has nothing to show.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed for both success and error. An empty error string is the interactor's
                // success signal, so it shows no popup.
                hud.dismiss();
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.refreshComplete();
                }
                if (!error.isEmpty()) {
                    Alert.showErrorPopUp(getActivity(), error);
                }
            }
        });
    }


    @Override
    public void onStop() {
        // Hides the HUD when the fragment stops. A fetch or delete that answers later still runs
        // its own dismiss.
        super.onStop();
        if (hud != null) {
            hud.dismiss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is cached across onCreateView calls, so the listener added there is removed, and
        // the Realm opened there closed, only when the fragment itself is destroyed.
        if (uiThreadRealm != null) {
            uiThreadRealm.removeChangeListener(realmListener);
            uiThreadRealm.close();
        }
    }


    @Override
    public void onDeletedItem(final String error) {
        // Same guard and main-thread posting as onFethedItems. An empty string means the delete
        // succeeded.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
                if (!error.isEmpty()) {
                    Alert.showErrorPopUp(getActivity(), error);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Ends any swipe-refresh animation left running when the fragment resumes.
        super.onResume();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.refreshComplete();
        }
    }

    /*First time add item reminder*/
    private void showPopupAddReminder() {
        // Points at the add button. Hiding the prompt stores the reminder as seen, so onCreateView
        // does not show it again.
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(view.findViewById(R.id.add_item))
                .setPrimaryText("Add your first Item")
                .setSecondaryText("Tap the button to start adding awesome items.")
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        // A separate Realm instance is opened and closed here. Its commit also
                        // fires realmListener, which refreshes the list.
                        Realm uiThreadRealm = Realm.getDefaultInstance();
                        uiThreadRealm.beginTransaction();
                        uiThreadRealm.copyToRealmOrUpdate(new SharedPrefs(Constant.PREF_Seen_ITEM, true));
                        uiThreadRealm.commitTransaction();
                        uiThreadRealm.close();
                    }

                    @Override
                    public void onHidePromptComplete() {

                    }
                }).show();
    }


}
