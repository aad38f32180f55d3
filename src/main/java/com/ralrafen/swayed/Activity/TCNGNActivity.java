package com.ralrafen.swayed.Activity;

import com.ralrafen.swayed.R;

/**
 * Terms for captains in Nigeria; the rest is TCKSAActivity.
 */
public class TCNGNActivity extends TCKSAActivity {

    @Override
    protected int termsText() {
        return R.string.terms_ngn;
    }
}
