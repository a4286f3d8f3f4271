/*
 * Sets the toolbar title to "Favorites" before the base fragment builds its view, then returns
 * that view unchanged, and never shows an up button.
 */
package com.talrora.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrora.util.BaseFragment;

public class Favorites extends BaseFragment{


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setToolbarTitle("Favorites");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean showUpButton() {
        return false;
    }
}
