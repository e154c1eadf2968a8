package com.jallalor.brilliant.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Spinner dialog with a message. One instance is shown and dismissed again and again.
 */
public class MyProgressDialog extends DialogFragment {

    private String msg;

    /**
     * Also updates the message of a dialog already showing.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(msg);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(msg);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while showing (a rescan) would add the fragment twice and throw.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        // Never shown means no fragment manager, and the framework's dismiss would throw.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
