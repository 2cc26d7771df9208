/*
 * Hosts the app's main screens. Each bottom-bar tap goes through changeFragmentOnTap, which swaps
 * a lazily created fragment into contentContainer, sets up the toolbar sort spinner, the title and
 * the colors, and records the tab in FRAGMENT_DISPLAYED. The search tab instead hands off to
 * openSearchSeller or opneSearchItems, chosen by the search toggle. findAdmin queries Backendless
 * in the background, and when a matching active Admins row comes back it switches to the hidden
 * admin bottom bar. The saved tab is replayed after recreation, and a first launch also sets up
 * the image loader and re-sends a pending push token stored in Realm.
 */
package com.renbetro.renbetro;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.crashlytics.android.Crashlytics;
import com.renbetro.renbetro.Inventory.InventoryListFragment;
import com.renbetro.renbetro.MassNotifications.Admins;
import com.renbetro.renbetro.MassNotifications.MassNotifications;
import com.renbetro.renbetro.Seller.SearchItems.SearchItemsFragment;
import com.renbetro.renbetro.Seller.SellerFragment;
import com.renbetro.renbetro.Settings.SettingsFragment;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.SpinnerActivity;
import com.renbetro.renbetro.Wish.WishListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public class MainActivity extends AppCompatActivity {

    /**
     * Stays null below API 21, and toolbarAppearance uses that to skip the status-bar color.
     */
    private Window window;
    /**
     * Bound by ButterKnife.bind in onCreate, which must run before SpinnerActivity wraps this
     * toolbar.
     */
    public @BindView(R.id.my_toolbar)
    Toolbar toolbar;
    /**
     * Starts as the regular bar; findAdmin points it at the admin bar once an active admin is
     * found.
     */
    private BottomBar mBottomBar;
    /**
     * The tab fragments are created on first use and then reused, so state such as
     * getLastSortPicked survives tab switches.
     */
    private WishListFragment wishListFragment;
    private SettingsFragment settingsFragment;
    private InventoryListFragment inventoryListFragment;
    private TabLayout searchToggle;
    private SellerFragment searchSellerFragment;
    private SearchItemsFragment searchItemsFragment;
    /**
     * Bundle key under which onSaveInstanceState stores FRAGMENT_DISPLAYED.
     */
    private final String FRAGMENT_INSTANCE = "fragment";
    private SpinnerActivity spinnerActivity;
    private MassNotifications massNotificationsFragment;
    public TextView toolbarText;
    /**
     * Tab the bottom bars open on, from the "load_wish" extra; 0 also loads the wishlist fragment
     * directly.
     */
    private int positionToStart;

    /**
     * Last tab id committed by changeFragmentOnTap; -1 until one is, and left unchanged by the
     * search tab.
     */
    private int FRAGMENT_DISPLAYED = -1;
    /**
     * 0 for seller search, 1 for item search, so the search tab reopens whichever sub-view was
     * last chosen.
     */
    private int searchTogglePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Starts Crashlytics reporting through Fabric.
        Fabric.with(this, new Crashlytics());
        // The status bar can be recolored from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
        }

        searchToggle = (TabLayout) findViewById(R.id.search_seller_toggle_tabs);
        toolbarText = (TextView) findViewById(R.id.toolbar_text_id);

        // The spinner lives in the toolbar, and changeFragmentOnTap later sets its visibility,
        // selection and sort listener.
        spinnerActivity = new SpinnerActivity(toolbar, this);
        spinnerActivity.setUpActionBarSpinner();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            Log.d("Extras", bundle.toString());
        }
        try {
             getIntent().getStringExtra("MainActivity");
         }catch (NullPointerException e){}
        // Falls back to 1 when the extra is missing; the push-notification intent passes 0.
        this.positionToStart = getIntent().getIntExtra("load_wish", 1);

        // Must come after positionToStart is read, because bottomBar uses it as the default tab
        // position.
        bottomBar();

        // On recreation, replay the saved tab and look the admin up again, since the admin bar is
        // inflated hidden; skip the one-time setup: image loader init and token re-send. The search
        // toggle listener below is attached on every create.
        if (savedInstanceState != null) {

            // -1 means no main tab had been committed, so there is nothing to replay.
            if (savedInstanceState.getInt(FRAGMENT_INSTANCE) != -1) {
                changeFragmentOnTap(savedInstanceState.getInt(FRAGMENT_INSTANCE));
            }
            findAdmin();

        }else{

            findAdmin();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
            ImageLoader.getInstance().init(config);

            // Opened here and closed at the end of this branch, after the optional update.
            Realm realm = Realm.getDefaultInstance();

            NotificationClass notificationClass = realm.where(NotificationClass.class)
                    .findFirst();

            // shouldUpdate marks a token that still has to be sent to the backend.
            if (notificationClass != null && notificationClass.isShouldUpdate()){

                RegisterForNotifications.sendRegistrationToServer(notificationClass.getToken());
                realm.beginTransaction();
                // Rewrites the record under id "1" with the same token and shouldUpdate false, so
                // the next fresh start does not send it again. The flag is cleared as soon as the
                // request has been queued.
                realm.copyToRealmOrUpdate(new NotificationClass("1", notificationClass.getToken(), false));
                realm.commitTransaction();
            }
            realm.close();
        }

        searchToggle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recorded before switching so a later tap on tab_search_seller opens the same
                // sub-view.
                searchTogglePosition = tab.getPosition();
                if (tab.getPosition() == 1){
                    opneSearchItems();
                }else{
                    openSearchSeller();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Reuses one SellerFragment, and every open pushes a back-stack entry. It commits its
     * own transaction, separate from the one in changeFragmentOnTap.
     */
    private void openSearchSeller() {

        toolbar.setTitle("");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (searchSellerFragment == null)
            searchSellerFragment = new SellerFragment();

        fragmentTransaction.replace(R.id.contentContainer, searchSellerFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Works like openSearchSeller, but with one reused SearchItemsFragment and its own committed
     * transaction with a back-stack entry.
     */
    private void opneSearchItems() {

        toolbar.setTitle("");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (searchItemsFragment == null)
            searchItemsFragment = new SearchItemsFragment();

        fragmentTransaction.replace(R.id.contentContainer, searchItemsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Wires the regular bottom bar to changeFragmentOnTap and selects positionToStart; onCreate
     * must set positionToStart first.
     */
    public void bottomBar(){

        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                changeFragmentOnTap(tabId);
            }
        });
        // When positionToStart is 0, the wishlist fragment is also loaded explicitly just below.
        mBottomBar.setDefaultTabPosition(positionToStart);
        if (positionToStart == 0)
            changeFragmentOnTap(R.id.tab_wishlist);
    }

    /*
    * Add Mass notification menu
    * */
    public void findAdmin(){

        // With no signed-in user no query is made, and the admin bar stays hidden.
        User current = Constant.currentUser();
        if (current == null){
            return;
        }
        String email = current.getEmail();
        if (email != null) {
            // Escape quotes so the e-mail cannot break out of the where clause
            email = email.replace("'", "''");
        }
        String whereClause = "email = '" + email + "'" + " AND isActiveForNotification = true";

        BackendlessDataQuery adminQuery = new BackendlessDataQuery();
        adminQuery.setWhereClause(whereClause);

        // Asynchronous; onCreate carries on, and the bar switch happens later in handleResponse.
        Backendless.Persistence.of(Admins.class).find(adminQuery, new AsyncCallback<BackendlessCollection<Admins>>() {

            @Override
            public void handleResponse(BackendlessCollection<Admins> foundAdmins) {
                // Only the first page of results is scanned; inactive rows are skipped, and the
                // first active one does the setup and returns, so it runs at most once.
                for (Admins admins : foundAdmins.getCurrentPage()) {
                    Log.d("ADMINS" , "" + admins.isActiveForNotification());
                    if (!admins.isActiveForNotification()) {

                        continue;
                    }
                    // Repoints mBottomBar at the admin bar and gives it the same listener and
                    // start tab as bottomBar().
                    mBottomBar = (BottomBar) findViewById(R.id.bottomBarHidden);
                    mBottomBar.setVisibility(View.VISIBLE);

                    mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                        @Override
                        public void onTabSelected(@IdRes int tabId) {
                            changeFragmentOnTap(tabId);
                        }
                    });
                    mBottomBar.setDefaultTabPosition(positionToStart);
                    if (positionToStart == 0)
                        changeFragmentOnTap(R.id.tab_wishlist);
                    return;
                }

            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // A failed lookup is only logged, so the user keeps the regular bar.
                Log.d("ADMIN ERROR", fault.toString());
            }
        });
    }

    /**
     * Builds one transaction per call. Inventory, settings, wishlist and mass notification each
     * replace contentContainer, push a back-stack entry, set the spinner, title and color, then
     * fall through to the commit. The search tab commits through its own helper and returns early,
     * leaving this transaction uncommitted. Any other id returns with nothing changed.
     */
    public void changeFragmentOnTap(int tabId){

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        int color = 0;
        if (tabId == R.id.tab_inventory){
            hideTopAtributes();
            if (inventoryListFragment == null) {
                inventoryListFragment = new InventoryListFragment();
            }
            // Sort picks from the toolbar spinner now go to the inventory fragment.
            spinnerActivity.setOnSortListener(inventoryListFragment);

            spinnerActivity.spinner.setVisibility(View.VISIBLE);
            // -1 means no sort was picked yet. Example: lastPicked 2 gives pickIndxZero 0 and
            // selection 2; lastPicked -1 gives pickIndxZero -1 and selection 0.
            int lastPicked = inventoryListFragment.getLastSortPicked();
            if (lastPicked == -1) {
                spinnerActivity.pickIndxZero = -1;
                spinnerActivity.spinner.setSelection(0);
            }else {
                spinnerActivity.pickIndxZero = 0;
                spinnerActivity.spinner.setSelection(lastPicked);
            }
            toolbar.setTitle("");
            fragmentTransaction.replace(R.id.contentContainer, inventoryListFragment);
            fragmentTransaction.addToBackStack(null);
            color = ContextCompat.getColor(this, R.color.greenColor);
            toolbarAppearance(color);
            searchToggle.setVisibility(View.GONE);
        }
        else if (tabId == R.id.tab_settings){
            hideTopAtributes();

            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }

            spinnerActivity.spinner.setVisibility(View.INVISIBLE);
            fragmentTransaction.replace(R.id.contentContainer, settingsFragment);
            fragmentTransaction.addToBackStack(null);
            toolbar.setTitle("Settings");
            searchToggle.setVisibility(View.GONE);
            color = ContextCompat.getColor(this, R.color.purpleColor);
            toolbarAppearance(color);
        }
        else if (tabId == R.id.tab_wishlist){
            hideTopAtributes();

            if (wishListFragment == null){
                wishListFragment = new WishListFragment();
            }
            toolbar.setTitle("");
            spinnerActivity.setOnSortListener(wishListFragment);
            spinnerActivity.spinner.setVisibility(View.VISIBLE);

            int lastPicked = wishListFragment.getLastSortPicked();
            Log.d("WISH LASTPICKED", "" + lastPicked);
            if (lastPicked == -1) {
                spinnerActivity.pickIndxZero = -1;
                spinnerActivity.spinner.setSelection(0);
            }else {
                spinnerActivity.pickIndxZero = 0;
                spinnerActivity.spinner.setSelection(lastPicked);
            }

            // The "WISH_FRAGMENT" tag lets the FragmentManager look this fragment up by tag.
            fragmentTransaction.replace(R.id.contentContainer, wishListFragment, "WISH_FRAGMENT");
            fragmentTransaction.addToBackStack(null);
            searchToggle.setVisibility(View.GONE);
            color = ContextCompat.getColor(this, R.color.blueColor);
            toolbarAppearance(color);
        }
        else if (tabId == R.id.tab_massNotification){

            if (massNotificationsFragment == null){
                massNotificationsFragment = new MassNotifications();
            }
            spinnerActivity.spinner.setVisibility(View.INVISIBLE);
            toolbar.setTitle("Mass Notifications");
            fragmentTransaction.replace(R.id.contentContainer, massNotificationsFragment);
            fragmentTransaction.addToBackStack(null);
            searchToggle.setVisibility(View.GONE);
            color = ContextCompat.getColor(this, R.color.dark_orange);
            toolbarAppearance(color);
        }
        else if (tabId == R.id.tab_search_seller){

            // Opens the sub-view last chosen on the toggle, 0 being seller search.
            if (searchTogglePosition == 0){
                openSearchSeller();
            }else{
                opneSearchItems();
            }
            spinnerActivity.spinner.setVisibility(View.INVISIBLE);
            searchToggle.setVisibility(View.VISIBLE);
            color = ContextCompat.getColor(this, R.color.royalBlue);
            toolbarAppearance(color);
            // Returns before FRAGMENT_DISPLAYED is set, so a restore replays the previous main tab
            // rather than search.
            return;
        }
        else {
            return;
        }
        // Stored for onSaveInstanceState to hand back to onCreate on recreation.
        FRAGMENT_DISPLAYED = tabId;
        fragmentTransaction.commit();
    }

    /**
     * setStatusBarColor needs API 21. The status bar is recolored only when window is non-null,
     * which onCreate sets from API 21 on.
     */
    @TargetApi(21)
    public void toolbarAppearance (int color){

        // The toolbar is recolored at every API level; only the status bar depends on window.
        toolbar.setBackgroundColor(color);

        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves -1 when no main tab has been committed yet.
        outState.putInt(FRAGMENT_INSTANCE, FRAGMENT_DISPLAYED);
    }

    /**
     * Hidden by the inventory, settings and wishlist tabs.
     */
    public void hideTopAtributes(){
        toolbarText.setVisibility(View.GONE);
    }
    public void showTopAtributes(){
        toolbarText.setVisibility(View.VISIBLE);
    }

    /**
     * Back always asks for confirmation, and Yes finishes the activity; super.onBackPressed is
     * never called, so the back-stack entries pushed by the tab transactions are not popped by the
     * Back key.
     */
    @Override
    public void onBackPressed() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Exit from RenbeTro?")
                .setConfirmText("Yes")
                .setCancelText("Cancel")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .show();
    }
}
