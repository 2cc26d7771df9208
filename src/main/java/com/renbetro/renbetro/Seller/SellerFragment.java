/*
 * Lets the user search sellers by username and lists the matches. Tapping one opens
 * SellerItemFragment for that seller. A submitted query made only of letters and digits shows a
 * progress HUD, is saved in the static userName, clears SellerInteractor's accumulated list and
 * starts searchSellerByUserName. Results come back through onSellersFetched, which dismisses the
 * HUD and updates the adapter and the "not found" text on the UI thread. The inflated view is kept
 * and reused on later onCreateView calls. The static userName lets a newly created instance ask
 * the search view to submit the last query again.
 */
package com.renbetro.renbetro.Seller;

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
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.OnItemClickListener;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;

import java.util.ArrayList;
import java.util.List;

public class SellerFragment extends Fragment implements OnItemClickListener, SellerFetchUpdater{

    private View view;
    private SellerUserAdapter mAdapter;
    private SellerInteractor sellerInteractor;
    protected RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Last submitted query. It is static, so it is shared by every instance and outlives any
     * single fragment.
     */
    public static String userName;
    private TabLayout tabsSearchSeller;
    private KProgressHUD hud;
    private TextView sellerNotFoundTxt;
    /**
     * Users currently shown. onItemClick indexes it by row position, so it must hold the same list
     * given to the adapter.
     */
    private List<User> userList;

    public SellerFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned. Setup below runs only on the first call.
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            return view;
        }
        view = inflater.inflate(R.layout.seller_layout, container, false);
        sellerInteractor = new SellerInteractor(this, getActivity());
        sellerNotFoundTxt = (TextView) view.findViewById(R.id.seller_not_found_id);
        userList = new ArrayList<>();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SellerUserAdapter(getActivity(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        hud = Alert.getHudInstance(getActivity());

        setSearchView();
        tabsSearchSeller = (TabLayout) view.findViewById(R.id.search_seller_tabs);

        tabsSearchSeller.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 jumps straight to SellerItemFragment, and the transaction goes on the
                // back stack. Other positions do nothing here.
                if (tab.getPosition() == 1){
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.contentContainer, new SellerItemFragment());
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

        if (userName != null) {
            mSearchView.setQuery(userName, true);
        }
        ((MainActivity)getActivity()).hideTopAtributes();

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.item_holder_id:

                // The seller's username is handed over through a static field on
                // SellerItemFragment, set before the new fragment is created and committed.
                SellerItemFragment.userName = userList.get(position).getUsername();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                SellerItemFragment sellerItemFragment = new SellerItemFragment();
                transaction.replace(R.id.contentContainer, sellerItemFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    /**
     * An empty error means success. The HUD is dismissed on both paths.
     */
    @Override
    public void onSellersFetched(final String error, final List<User> userList) {
        // Failures may come from the OkHttp worker thread, so all view work is posted to the main
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
                if (error.isEmpty()) {
                    // A null or empty list shows the "not found" text, and the adapter still
                    // receives the list.
                    if (userList == null || userList.size() == 0) {
                        sellerNotFoundTxt.setVisibility(View.VISIBLE);
                    } else {
                        sellerNotFoundTxt.setVisibility(View.GONE);
                    }
                    // Kept so that row clicks can look up the user by position.
                    SellerFragment.this.userList = userList;
                    mAdapter.setUserList(userList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Alert.showErrorPopUp(getActivity(), error);
                }
            }
        });
    }

    protected void setSearchView() {
        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        // Clear-on-close is on for the first programmatic close below. The close listener that
        // turns it off is registered later, so it does not react to that close.
        mSearchView.setShouldClearOnClose(true);
        mSearchView.close(true);
        mSearchView.setHint("search seller by username...");
        mSearchView.setVoice(false);

        mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_black_24dp));
        mSearchView.setShadow(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only ASCII letters and digits pass. Because of the * quantifier, an empty query
                // also matches and runs a search with an empty lookup.
                if (query.matches("^[a-zA-Z0-9]*$")) {
                    hud.show();
                    userName = query;
                    // SellerInteractor appends each result to its list, so clearing first keeps
                    // only this query's matches.
                    sellerInteractor.clearList();
                    sellerInteractor.searchSellerByUserName(query);
                } else{
                    Alert.showErrorPopUp(getActivity(), "Only numbers and letters allowed!");
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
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
                // From the first close by the user onward, the search view stops clearing its text
                // on close and open, so the last query stays visible.
                mSearchView.setShouldClearOnClose(false);
                mSearchView.setShouldClearOnOpen(false);
                mSearchView.hideKeyboard();
                mSearchView.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_black_24dp));
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The HUD is dismissed so it does not stay on screen after the fragment is destroyed.
        if (hud != null) {
            hud.dismiss();
        }
    }
}
