/*
 * Thin helpers that show a ProgressDialog from resource IDs, and that tolerate a null dialog when
 * updating or closing it.
 */
package com.norrerio.rts2dex.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待进度对话框
 */
public class ProgressUtil {

    // 显示进度对话框
    public static ProgressDialog show(Context context, int titleId, int messageId) {
        // The IDs are resolved through the context, and an unknown ID throws
        // Resources.NotFoundException.
        return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId));
    }

    // 修改对话框的标题和内容
    public static void setText(ProgressDialog dialog, String title, String message) {
        if (dialog != null) {
            dialog.setTitle(title);
            dialog.setMessage(message);
        }
    }

    // 关闭对话框
    public static void dismiss(ProgressDialog dialog) {
        // Checking isShowing skips a dialog that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
