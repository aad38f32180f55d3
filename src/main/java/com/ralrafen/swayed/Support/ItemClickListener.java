/*
 * Callback taking the clicked view and its list position.
 */
package com.ralrafen.swayed.Support;

import android.view.View;

public interface ItemClickListener {

    void onClick(View view, int position);
}
