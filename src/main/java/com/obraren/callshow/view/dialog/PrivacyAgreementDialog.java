/*
 * Wraps a plain Dialog with the privacy layout, whose four texts the constructor picks by type.
 * The setters attach click listeners to the agree and disagree views and return this, so calls
 * chain before show.
 */
package com.obraren.callshow.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obraren.callshow.R;

/**
 * The privacy agreement: type 1 asks for the first time, type 2 asks again after a refusal.
 */
public class PrivacyAgreementDialog {
    private final Dialog dialog;

    public PrivacyAgreementDialog(Activity activity, int type) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_privacy_agreement);
        // Only 2 selects the asking-again texts; 1 or any other value gets the first-time ones.
        boolean again = type == 2;
        ((TextView) dialog.findViewById(R.id.tv_privacy_title)).setText(again ? R.string.privacy_title_again : R.string.privacy_title);
        ((TextView) dialog.findViewById(R.id.tv_privacy_content)).setText(again ? R.string.privacy_content_again : R.string.privacy_content);
        ((TextView) dialog.findViewById(R.id.tv_privacy_agree)).setText(again ? R.string.privacy_agree_again : R.string.privacy_agree);
        ((TextView) dialog.findViewById(R.id.tv_privacy_disagree)).setText(again ? R.string.privacy_disagree_again : R.string.privacy_disagree);
    }

    public PrivacyAgreementDialog setAgreeListener(View.OnClickListener listener) {
        // This listener takes over the click, and nothing here dismisses the dialog, so the
        // listener must call dismiss.
        dialog.findViewById(R.id.tv_privacy_agree).setOnClickListener(listener);
        return this;
    }

    public PrivacyAgreementDialog setDisagreeListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.tv_privacy_disagree).setOnClickListener(listener);
        return this;
    }

    public PrivacyAgreementDialog setCancelable(boolean cancelable) {
        // False keeps back presses and outside taps from closing the dialog, so the user must pick
        // a button.
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
