/*
 * Chat fragment base that sets the toolbar's title, subtitle and logo in one call by passing each
 * value to BaseFragment's setters.
 */
package com.talrora.chat;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.talrora.util.BaseFragment;

public class ChatBaseFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setChatToolbar(String title, String toolbarSubString, Drawable drawable) {
        setToolbarTitle(title);
        setToolbarSubTitle(toolbarSubString);
        setToolbarLogo(drawable);

    }

}
