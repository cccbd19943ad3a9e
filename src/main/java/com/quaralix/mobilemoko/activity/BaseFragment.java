/*
 * Gives fragments shared helpers: one reused centred toast, cached display metrics, a single
 * progress dialog, and soft-keyboard show and hide. It also routes startActivity and
 * startActivityForResult through the host activity, so results arrive in the activity's
 * onActivityResult rather than the fragment's. Every helper calls getActivity, so the fragment
 * must be attached when they run.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.view.OFHud;

public class BaseFragment extends Fragment {
    public boolean isLoading = false;
    private Toast toast;
    protected OFHud oh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void toast(String text) {
        // Created once and reused, so repeated calls replace the text of one toast instead of
        // queueing several.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        }
        // Below Android 4, e.g. "2.3.7", the old toast is cancelled
        // before showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            toast.cancel();
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(text);
        toast.show();
    }

    private DisplayMetrics displayMetrics;

    public DisplayMetrics getDM() {
        if (displayMetrics == null)
            displayMetrics = (DisplayMetrics) getActivity().getResources().getDisplayMetrics();
        return displayMetrics;
    }

    public void showDialog(String msg, boolean cancel) {
        // Dismisses a dialog that is already showing before it is shown again.
        cancelDialog();
        // The dialog is set up only on the first call; later calls show it again with the first
        // message and cancel setting. For example, showDialog("A", true) followed by
        // showDialog("B", false) still shows "A" and can still be cancelled.
        if (oh == null) {
            oh = new OFHud(getActivity());
            oh.setMessage(msg);
            oh.setCancelable(cancel);
            oh.setCanceledOnTouchOutside(false);
            oh.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    oh.dismiss();
                }
            });
        }
        oh.show();
    }

    public void cancelDialog() {
        if (oh != null && oh.isShowing()) {
            oh.dismiss();
        }
    }

    public void closeBroads() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive()) {
                try {
                    // Any exception here, such as from having no focused view, is swallowed, so
                    // the call simply does nothing.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getApplicationWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
    }

    public void showKeyboard(TextView view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the user has not touched the view.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code goes to the host activity, whose onActivityResult receives the result.
        getActivity().startActivityForResult(intent, requestCode);
    }

}
