/*
 * Asks the user whether to install a new version and reports the answer through a callback. show
 * and dismiss may be called from any thread, because each only posts a message to a handler bound
 * to the main looper, which builds, shows or closes the AlertDialog there. Each button first
 * closes the dialog and then passes true or false to the registered UpdateOnclick. Touching
 * outside the dialog does not close it.
 */
package com.jalvoto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ShowUpdateDialog {
    Context mContext;
    final int SHOW = 0;
    final int DISMISS = 1;

    boolean mDialogShow = false;

    // 点击回调
    public interface UpdateOnclick {
        /**
         * Receives true from the yes button and false from the no button.
         */
        void onclick(boolean isUpdate);
    }

    UpdateOnclick mUpdate;
    AlertDialog updateDialog;

    public ShowUpdateDialog(Context context, UpdateOnclick u) {
        mContext = context;
        mUpdate = u;
    }

    // 启动dialog
    public void show() {
        mHandler.sendEmptyMessage(SHOW);
    }

    // 消失dialog
    public void dismiss() {
        mHandler.sendEmptyMessage(DISMISS);
    }

    // 结果回调
    void getResult(boolean isUpdate) {
        // A null callback is allowed, and the answer is then dropped.
        if (mUpdate != null) {
            mUpdate.onclick(isUpdate);
        }
    }

    // 更新ui的handler
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW:
                    // Every SHOW message builds a new dialog and updateDialog keeps only the
                    // latest one, so DISMISS closes only that one.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("有新版本要更新，是否更新？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getResult(true);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getResult(false);
                        }
                    });
                    updateDialog = builder.create();
                    updateDialog.setCanceledOnTouchOutside(false);
                    updateDialog.show();

                    break;
                case DISMISS:
                    // A DISMISS that arrives before any SHOW finds no dialog and does nothing.
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
