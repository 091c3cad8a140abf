/*
 * Dialog themed with theme_dialog_alert whose setTitle(int) ignores resource id 0, so callers can
 * pass 0 to get no title.
 */
package com.telvilor.telescope.view;

import android.app.Dialog;
import android.content.Context;

import com.telvilor.telescope.R;

/**
 * 无系统标题的通用对话框
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
    }

    /**
     * 0 表示不要标题
     */
    @Override
    public void setTitle(int titleId) {
        if (titleId != 0) {
            super.setTitle(titleId);
        }
    }
}
