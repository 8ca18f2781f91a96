/*
 * Lets a fragment inflate its layout early and look up views before onCreateView, which then
 * returns that same view.
 */
package com.galvivel.galvivel.user_interface.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 旧版 Fragment 的基类：在 onCreate 中 setContentView，随后即可 findViewById
 */
public class VBaseFragment extends com.galvivel.galvivel.view.base.VBaseFragment {

    private View contentView;

    public void setContentView(int layoutRes) {
        contentView = LayoutInflater.from(getContext()).inflate(layoutRes, null, false);
    }

    public View findViewById(int id) {
        // Fails with a NullPointerException if setContentView has not run yet.
        return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, and so no view, when setContentView was never called.
        return contentView;
    }
}
