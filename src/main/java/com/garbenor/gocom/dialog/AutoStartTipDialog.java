/*
 * Shows a non-cancelable prompt about letting the app auto-start, with a help button, a settings
 * button and a close icon. Each of the three actions dismisses the dialog and writes the same
 * auto-start flag through SharedPreferencesUtils. Help then opens MessageNotifyTipsActivity, and
 * settings hands off to AppUtils.jumpStartInterface. Any exception while the dialog is being built
 * is printed and swallowed, so a missing view means no prompt is shown.
 */
package com.garbenor.gocom.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.personal_center.MessageNotifyTipsActivity;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;

public class AutoStartTipDialog {
    public static void showDialog(final Activity context){
        try {


            // The layout is set only after show(), because AlertDialog installs its own content
            // when first shown and would replace a layout set earlier.
            final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.auto_start_dialog);

            TextView mDialogTitle = (TextView)  dialog.findViewById(R.id.update_content);
            TextView mLeftBtnText = (TextView)dialog.findViewById(R.id.update_cancel);
            TextView mRightBtnText = (TextView)dialog.findViewById(R.id.update_sure);
            ImageView close_iv = (ImageView)dialog.findViewById(R.id.close_iv);

            mDialogTitle.setText(context.getResources().getString(R.string.auto_start_tip));
            mRightBtnText.setText("去设置");
            mLeftBtnText.setText("查看帮助");

            mLeftBtnText.setOnClickListener(new View.OnClickListener() {//查看帮助
                @Override
                public void onClick(View view) {
                    // All three handlers store the same true value, so the saved flag doesn't
                    // depend on which control closed the dialog.
                    SharedPreferencesUtils.getInstance().setAutoStart(true);
                    MessageNotifyTipsActivity.launch(context);
                    dialog.dismiss();
                }
            });

            mRightBtnText.setOnClickListener(new View.OnClickListener() {//去设置
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the jump, so it isn't left attached to the
                    // Activity while the settings screen opens.
                    dialog.dismiss();
                    SharedPreferencesUtils.getInstance().setAutoStart(true);
                    AppUtils.jumpStartInterface(context);
                }
            });
            close_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SharedPreferencesUtils.getInstance().setAutoStart(true);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
