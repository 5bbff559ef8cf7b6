/*
 * Shows a non-cancelable prompt asking the user to sync data, with cancel and sync buttons. Both
 * buttons dismiss it and set the global GCApplication.isShowSysnDataDialog flag back to false,
 * whichever choice was made. Sync also opens SynchronousDataActivity. Exceptions while building
 * the dialog are printed and swallowed.
 */
package com.garbenor.gocom.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.personal_center.SynchronousDataActivity;

public class SynchronousDataDialog {
    public static void showSynchronousDataDialog(final Activity context){
        try {
        final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        dialog.show();
        dialog.setCancelable(false);
        // The layout is set after show(), since AlertDialog installs its own content when first
        // shown and would replace one set earlier.
        dialog.setContentView(R.layout.sysn_data_dialog);

        TextView mDialogTitle = (TextView)  dialog.findViewById(R.id.update_content);
        mDialogTitle.setText(context.getString(R.string.dialog_sync_tip));

        dialog.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The shared flag is cleared on both buttons, so it reads false once the user has
                // answered either way.
                GCApplication.isShowSysnDataDialog =false;
            }
        });
            dialog.findViewById(R.id.update_sure).setOnClickListener(new View.OnClickListener() {//去同步
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    GCApplication.isShowSysnDataDialog =false;
                    // The launch uses the Activity captured when the dialog was shown, after the
                    // dialog window is gone.
                    SynchronousDataActivity.launch(context);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
