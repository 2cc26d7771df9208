/*
 * Callback for a click on a view at a list position.
 */
package com.renbetro.renbetro;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
