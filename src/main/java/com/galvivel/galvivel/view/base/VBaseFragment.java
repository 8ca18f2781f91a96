/*
 * Base fragment whose newInstance returns its argument unchanged and whose getFragmentActivity
 * casts the host activity to the caller's type without using the Class argument.
 */
package com.galvivel.galvivel.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class VBaseFragment extends Fragment {

    public static <T extends VBaseFragment> T newInstance(T fragment) {
        return fragment;
    }

    public <T extends FragmentActivity> T getFragmentActivity(Class<T> activity) {
        return (T) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
