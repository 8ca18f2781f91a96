/*
 * Shows a small untitled confirmation dialog with the name passed to newInstance. Its confirm
 * button finishes the host activity, and its cancel button only dismisses the dialog. The name
 * travels through the fragment arguments, so the fragment must be created with newInstance.
 * onResume sizes the window from the screen dimensions reported by the host, which must be an
 * EditorMemberActivity.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvivel.galvivel.R;

public class DialogFragmentDelect extends DialogFragment {

    private int DIALOG_HEIGHT;
    private int DIALOG_WIDTH;
    private TextView mNameTextView;
    private Button mOKButton;
    private Button mNoButton;
    /**
     * Bundle key shared by newInstance and onCreateView; if the two ever used different strings,
     * getString would return null and the name view would show nothing.
     */
    private static final String DELECT_DIALOG_NAME = "DialogFragmentDelect name";
    private String mName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() is null unless arguments were set, so building the fragment without
        // newInstance fails here.
        mName = getArguments().getString(DELECT_DIALOG_NAME);
        View rootView = inflater.inflate(R.layout.dialog_fragment_delect, null);
        mNameTextView = (TextView) rootView
                .findViewById(R.id.tv_delect_dialog_name);
        mOKButton = (Button) rootView.findViewById(R.id.bt_delect_dialog_ok);
        mNoButton = (Button) rootView.findViewById(R.id.bt_delect_dialog_no);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color value 0 is fully transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mNameTextView.setText(mName);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            // The cast throws ClassCastException if this dialog is shown from any other activity.
            EditorMemberActivity activity = (EditorMemberActivity) getActivity();
            activity.InitPixels();
            int width = activity.getScreenWidth();
            int height = activity.getScreenHeight();
            // Example: a 1080 x 1920 screen gives a 702 x 384 window, and the int casts drop any
            // fraction.
            DIALOG_WIDTH = (int) (width * 0.65);
            DIALOG_HEIGHT = (int) (height * 0.2);
            getDialog().getWindow().setLayout(DIALOG_WIDTH, DIALOG_HEIGHT);
        }
    }

    public static DialogFragmentDelect newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString(DELECT_DIALOG_NAME, name);
        DialogFragmentDelect dialogFragmentDelect = new DialogFragmentDelect();
        dialogFragmentDelect.setArguments(bundle);
        return dialogFragmentDelect;
    }
}
