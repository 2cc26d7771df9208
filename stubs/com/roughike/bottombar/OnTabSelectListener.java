// Stand-in for the BottomBar library (com.roughike.bottombar.OnTabSelectListener).
package com.roughike.bottombar;

public interface OnTabSelectListener {

    /**
     * Called with the view id of the tab that became selected.
     */
    void onTabSelected(int tabId);
}
