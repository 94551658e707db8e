package com.pritatix.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritatix.R;

/**
 * The one dialog the screens share: an alert whose OK button (btnOkPopup) reaches the host's
 * onClickEvent, the update alert whose button opens the store page, or a spinner. Showing one
 * closes the one before.
 */
public class CustomDialog {
    private static CustomDialog instance;
    private Dialog dialog;

    public static CustomDialog getInstance() {
        if (instance == null)
            instance = new CustomDialog();
        return instance;
    }

    public void showAlert(Activity activity, String message) {
        show(activity, activity.getLayoutInflater().inflate(R.layout.dialog_alert, null));
        ((TextView) dialog.findViewById(R.id.txtAlertMessage)).setText(message);
    }

    /**
     * A spinner that stays up until hide().
     */
    public void showProgressBar(Activity activity) {
        show(activity, new ProgressBar(activity));
    }

    private void show(Activity activity, View content) {
        hide();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showMsgAlert(final Activity activity, String message, final String storeUrl) {
        showAlert(activity, message);
        Button btnUpdate = dialog.findViewById(R.id.btnOkPopup);
        btnUpdate.setText(R.string.lblUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
            }
        });
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = null;
    }
}
