/*
 * Shows the items of one seller whose username is read from the static userName. When a name is
 * set, it shows a progress HUD and the "@name" toolbar title, and asks ItemsForUserInteractor for
 * that seller's items. The interactor answers through onItemsFetched, which updates the adapter on
 * the UI thread. Typing in the search view filters the adapter's list locally. Tab 0 swaps in
 * SellerFragment, and tapping a row opens PreviewMatch with the tapped item.
 */
package com.renbetro.renbetro.Seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lapism.searchview.SearchView;
import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.Match.PreviewMatch;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Alert;

import java.util.ArrayList;
import java.util.List;

public class SellerItemFragment extends Fragment implements OnItemClickListener, ItemForUsernameUpdater {
    private KProgressHUD hud;
    private SellerItemAdapter mAdapter;
    private SearchView mSearchView;
    protected RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ItemsForUserInteractor itemsInteractor;
    private View view;
    private TabLayout tabsSearchSeller;
    private SellerFragment sellerFragment;
    private List<Item> itemList;
    private TextView sellerItemNotFoundTxt;
    /**
     * Static, so it is shared by all instances and must be set before the view is created. A null
     * name skips the fetch and the HUD.
     */
    public static String userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is returned as it is, so coming back to this fragment does not fetch
        // again.
        if(view != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }
        view = inflater.inflate(R.layout.seller_item_layout, container, false);
        sellerItemNotFoundTxt = (TextView) view.findViewById(R.id.seller_items_notfound_id);
        ((MainActivity)getActivity()).showTopAtributes();
        if(userName != null){
            ((MainActivity)getActivity()).toolbarText.setText("@".concat(userName));
            // The HUD exists only when a fetch starts, and onItemsFetched dismisses it.
            hud = Alert.getHudInstance(getActivity());
            hud.show();
            itemsInteractor = new ItemsForUserInteractor(this, getActivity());
            itemsInteractor.fetchItems(userName);
        }

        // Starts empty so onDestroy can clear it even when no fetch was made.
        itemList = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SellerItemAdapter(getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        setSearchView();
        tabsSearchSeller = (TabLayout) view.findViewById(R.id.search_seller_tabs);
        // Tab 1 is selected before the listener is added, so this first selection does not trigger
        // the swap to SellerFragment.
        tabsSearchSeller.getTabAt(1).select();

        tabsSearchSeller.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    ((MainActivity)getActivity()).hideTopAtributes();
                    // A transaction commits only once, so each selection of tab 0 builds its own.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    sellerFragment = new SellerFragment();
                    transaction.replace(R.id.contentContainer, sellerFragment);
                    // Being on the back stack lets Back return here, where the cached view is
                    // reused.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        if(view.getId() == R.id.item_holder_id){
            // The item is handed over through a static field and read by the PreviewMatch
            // activity; the position is the one the adapter currently shows.
            PreviewMatch.item = mAdapter.getShownItem(position);
            startActivity(new Intent(getActivity(), PreviewMatch.class));
            getActivity().overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate_right_to_left);
        }
    }

    protected void setSearchView() {
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        // The search view starts closed and clears its text on close, until onClose turns clearing
        // off.
        mSearchView.setShouldClearOnClose(true);
        mSearchView.close(true);
        mSearchView.setHint("search items...");
        mSearchView.setVoice(false);
        mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_black_24dp));
        mSearchView.setShadow(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so submitting needs no action of its own.
                mAdapter.filter(newText);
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
                mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp));
                return true;
            }

            @Override
            public boolean onClose() {
                // After the first close, text is no longer cleared on close or open, so the filter
                // text persists.
                mSearchView.setShouldClearOnClose(false);
                mSearchView.setShouldClearOnOpen(false);
                mSearchView.hideKeyboard();
                mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_black_24dp));
                return true;
            }
        });
    }

    @Override
    public void onItemsFetched(final String error, final List<Item> items) {
        // The interactor may call back off the main thread, so view updates are posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
                // An empty error string means success, so the error is expected to be non-null.
                if(error.isEmpty()) {
                    if(items == null || items.size() == 0){
                        sellerItemNotFoundTxt.setVisibility(View.VISIBLE);
                    }else{
                        sellerItemNotFoundTxt.setVisibility(View.GONE);
                    }
                    // The adapter is given the same list reference that this fragment keeps.
                    itemList = items;
                    mAdapter.setItemList(itemList);
                    mAdapter.notifyDataSetChanged();
                }else {
                    Alert.showErrorPopUp(getActivity(), error);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hud != null)
            hud.dismiss();
        // Clears the list currently held, which after a fetch is the one the adapter shows.
        itemList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
