/*
 * Shows the user's wishes from Realm in a RecyclerView, with sorting, name search,
 * pull-to-refresh, and edit, delete, image and match actions on each row. The network never fills
 * the list directly: WishInteractor and WishDelete change Realm, and a Realm change listener
 * re-queries into itemList, which the adapter displays. Fetch and delete results arrive on worker
 * threads through the FetchUpdater and DeleteItemProtocol callbacks; they are posted to the UI
 * thread, which closes the progress HUD and shows any error. The current sort lives in leftSorter,
 * rightSorter and sortType, so refreshes and searches reuse it. A one-time tap-target prompt for
 * the add button is tracked by a flag saved in Realm.
 */
package com.renbetro.renbetro.Wish;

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
import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.ImageViewer.ImageViewerSliderActivity;
import com.renbetro.renbetro.Inventory.DeleteItemProtocol;
import com.renbetro.renbetro.Match.MatchView;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.OnSortListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.SharedPrefs;
import com.renbetro.renbetro.Utils.Sorter;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class WishListFragment extends Fragment
        implements OnSortListener, OnItemClickListener, FetchUpdater, DeleteItemProtocol {

    private View view;
    private KProgressHUD hud;

    /**
     * -1 means no sort has been picked yet; onSortItemPicked records any position it gets,
     * including ones outside 1 to 5.
     */
    private int lastSortPicked = -1;
    /**
     * The primary (left) and secondary (right) sort fields share the single direction in sortType;
     * the default is Sorter.MATCHES_COUNT, then Sorter.MATCHING_ON, descending.
     */
    private String leftSorter = Sorter.MATCHES_COUNT, rightSorter = Sorter.MATCHING_ON;
    private io.realm.Sort sortType = Sort.DESCENDING;

    public int getLastSortPicked() {
        return lastSortPicked;
    }

    private RecyclerView mRecyclerView;
    private WishAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;
    private WishInteractor interactor;
    private WishDelete wishDelete;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;

    private FloatingActionButton addButton;

    /**
     * Becomes true once the add-button prompt has been dismissed, in this session or an earlier
     * one through the saved pref.
     */
    private boolean showedAddReminder;

    public SearchView mSearchView;

    //This is the holder for all items from Realm
    private List<Wish> itemList;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    private RealmChangeListener realmListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // The inflated view is cached across onCreateView calls; detaching it from its old parent
        // lets it be attached again, so the setup below runs once per fragment instance.
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        view = inflater.inflate(R.layout.wishlist_fr_layout, container, false);

        hud = Alert.getHudInstance(getActivity());
        interactor = new WishInteractor(this, getActivity());
        wishDelete = new WishDelete(this, getActivity());

        addButton = (FloatingActionButton) view.findViewById(R.id.add_wish_id);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddWish.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        setSearchView();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.wish_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new WishAdapter(getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the add button and scrolling up shows it; with no items in
                // the list, the button is shown again.
                if (dy > 0 && addButton.isShown())
                    addButton.hide();
                else if (dy < 0 && !addButton.isShown())
                    addButton.show();
                else if (itemList.size() == 0 && !addButton.isShown()) {
                    addButton.show();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        Realm mRealm = Realm.getDefaultInstance();
        // Each change Realm reports re-runs refreshList with whatever sort is current at that
        // moment.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                refreshList(leftSorter, rightSorter, sortType);
            }
        };
        mRealm.addChangeListener(realmListener);
        mRealm.close();

        // The first load shows the HUD only if the fragment is already visible.
        fetchItems(true);

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipelayout);
        /*
         * Change the resistance/sensitivity
         */
        mSwipeRefreshLayout.setResistanceFactor(0.4f);
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused while the search view is open, and the spinner is stopped at
                // once so it does not keep spinning.
                if (mSearchView.isSearchOpen()) {
                    Toast.makeText(getActivity(), "Refresh not allowed in search", Toast.LENGTH_SHORT).show();
                    mSwipeRefreshLayout.refreshComplete();
                } else {
                    fetchItems(false);
                }
            }
        });

        SharedPrefs existingPref =
                mRealm.where(SharedPrefs.class)
                        .equalTo("id", Constant.PREF_Seen_WISH)
                        .findFirst();
        // A missing pref row counts as the prompt not yet shown.
        if (existingPref == null || !existingPref.isSaved())  {
            showedAddReminder = false;
        } else {
            showedAddReminder = true;
        }

        return view;
    }

    /**
     * Called by the Realm listener and by each sort pick; it always queries every wish, so a
     * search filter in effect is replaced by the full list.
     */
    public void refreshList(String leftSorter, String rightSorter, io.realm.Sort sortType) {
        Realm mRealm = Realm.getDefaultInstance();
        RealmResults results;

        results = mRealm.where(Wish.class).findAll()
                .sort("createdAt", Sort.DESCENDING)
                .sort(rightSorter, sortType)
                .sort(leftSorter, sortType);
        mRealm.close();
        itemList = results;
        mAdapter.setItemList(itemList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSortItemPicked(int position) {
        switch (position) {
            case 1:
                leftSorter = Sorter.MATCHING_ON;
                rightSorter = Sorter.MATCHES_COUNT;
                sortType = Sort.DESCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 2:
                leftSorter = Sorter.MIN_YEAR;
                rightSorter = Sorter.MAX_YEAR;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 3:
                leftSorter = Sorter.MAKE;
                rightSorter = Sorter.MAKE;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 4:
                leftSorter = Sorter.MODEL;
                rightSorter = Sorter.MODEL;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            case 5:
                leftSorter = Sorter.CATEGORY;
                rightSorter = Sorter.CATEGORY;
                sortType = Sort.ASCENDING;
                refreshList(leftSorter, rightSorter, sortType);
                break;
            default:
                break;
        }
        lastSortPicked = position;
    }

    public void fetchItems(boolean withHud) {
        // Pull-to-refresh passes false because it has its own spinner; the HUD is also skipped
        // while the fragment is not visible.
        if(withHud && this.isVisible()) {
            hud.setLabel("Fetching wishes....");
            hud.show();
        }
        interactor.fetchWishes();
    }

    protected void setSearchView(){
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        mSearchView.setShouldClearOnClose(true);
        // Starts closed with the search icon; onOpen switches it to a back arrow and onClose puts
        // the search icon back.
        mSearchView.close(true);
        mSearchView.setHint("search your wishlist...");
        mSearchView.setVoice(false);
        mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_black_24dp));
        mSearchView.setShadow(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change to the text filters wishes whose name contains it, ignoring case,
                // and keeps the current sort fields and direction.
                Realm mRealm = Realm.getDefaultInstance();
                RealmResults results = mRealm.where(Wish.class)
                        .contains("name", newText, Case.INSENSITIVE)
                        .findAll()
                        .sort("createdAt", Sort.DESCENDING)
                        .sort(rightSorter, sortType)
                        .sort(leftSorter, sortType);
                mRealm.close();
                itemList = results;
                mAdapter.setItemList(itemList);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });
        mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
            @Override
            public boolean onOpen() {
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
                // After the first close, neither closing nor opening clears the query text.
                mSearchView.setShouldClearOnClose(false);
                mSearchView.setShouldClearOnOpen(false);
                mSearchView.hideKeyboard();
                mSearchView.setNavigationIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_black_24dp));
                return true;
            }
        });
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (view.getId() == R.id.cell_edit_id) {
            // Edit opens AddWish with the wish's objectId as an extra, while the add button opens
            // it with no extra.
            Intent intent = new Intent(getActivity(), AddWish.class);
            intent.putExtra(Wish.WISH_EXTRA, itemList.get(position).getObjectId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else if (view.getId() == R.id.cell_delete_id) {
            // The item is looked up at the click, so a re-sort or refresh while the dialog is open
            // cannot move another wish under the captured position.
            final Wish theItem = itemList.get(position);
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog
                    .setTitleText("Remove this item?")
                    .setContentText("This can't be undone")
                    .setConfirmText("Delete")
                    .setCancelText("Cancel")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            hud.setLabel("Deleting...");
                            hud.show();

                            // The HUD stays up until onDeletedItem dismisses it, and the list
                            // changes only when the local delete reaches the Realm listener.
                            wishDelete.deleteItem(theItem.getObjectId(), theItem.getItemImgsFolder());
                            sDialog.dismiss();
                        }
                    }).show();
        } else if (view.getId() == R.id.inventory_id) {
            Wish wish = itemList.get(position);
            RealmList<URLHolder> itemImgs = wish.getRealmList();
            // Tapping a row that has no images does nothing.
            if (itemImgs == null || itemImgs.size() == 0) return;
            ArrayList<FormPhoto> urls = new ArrayList<>();
            for(URLHolder imgUrl : itemImgs) {
                // Only each image's public URL is passed on, and the viewer opens at the first
                // image.
                FormPhoto mFormPhoto = new FormPhoto(imgUrl.getPublicIDurl(), null);
                urls.add(mFormPhoto);
            }

            Intent intent = new Intent(getActivity(), ImageViewerSliderActivity.class);
            intent.putExtra("form_photo", urls);
            intent.putExtra("position_to_show", 0);

            startActivity(intent);
        } else if(view.getId() == R.id.item_holder_id) {
            Wish mWish = itemList.get(position);
            boolean matchingOn = mWish.getMatchingEnabled();

            // A tap on the row opens its matches only when matching is enabled for that wish;
            // otherwise nothing happens.
            if (matchingOn) {
                String item_name = mWish.getName();
                String item_objId = mWish.getObjectId();

                Intent intent = new Intent(getActivity(), MatchView.class);
                intent.putExtra("name", item_name);
                intent.putExtra("objId", item_objId);

                startActivity(intent);
            }
        }
    }

    @Override
    public void onFethedItems(final String error) {
        // Called from the OkHttp thread, so view work is posted to the UI thread. An empty error
        // means success. A fragment already detached from its activity has nothing to update.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the HUD and the refresh spinner are cleared, whichever of them started the
                // fetch.
                hud.dismiss();
                if(mSwipeRefreshLayout != null) {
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
        super.onStop();
        // hud is null if no view was ever created; a fetch that finishes later calls dismiss again
        // on the UI thread.
        if(hud != null) {
            hud.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Realm mRealm = Realm.getDefaultInstance();
        // Removes the listener added in onCreateView, so refreshList is not called after the
        // fragment is destroyed.
        mRealm.removeChangeListener(realmListener);
        mRealm.close();
    }

    @Override
    public void onDeletedItem(final String error) {
        // Called from the network thread; the empty string comes from a completed delete. A
        // fragment already detached from its activity has nothing to update.
        if (getActivity() == null)
            return;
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
        super.onResume();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.refreshComplete();
        }
        // The prompt is shown only while the fragment is visible and only until the user has
        // dismissed it once.
        if(this.isVisible() && !showedAddReminder) {
            showPopupAddReminder();
        }
    }

    private void showPopupAddReminder() {
        new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(view.findViewById(R.id.add_wish_id))
                .setPrimaryText("Add your first Item")
                .setSecondaryText("Tap the button to start adding awesome wishes.")
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        // The flag is set and the pref saved on any dismissal, whether or not the
                        // button itself was tapped, so the prompt does not appear again on later
                        // launches.
                        showedAddReminder = true;

                        Realm mRealm = Realm.getDefaultInstance();
                        mRealm.beginTransaction();
                        mRealm.copyToRealmOrUpdate(new SharedPrefs(Constant.PREF_Seen_WISH, true));
                        mRealm.commitTransaction();
                        mRealm.close();
                    }

                    @Override
                    public void onHidePromptComplete() {

                    }
                })
                .show();
    }
}
