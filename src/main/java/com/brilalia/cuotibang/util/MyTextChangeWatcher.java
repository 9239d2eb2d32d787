/*
 * afterTextChanged stays abstract, because it is not implemented here; the other two callbacks do
 * nothing.
 */
package com.brilalia.cuotibang.util;

import android.text.TextWatcher;

/**
 * A TextWatcher whose callers override only afterTextChanged.
 */
public abstract class MyTextChangeWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
