/*
 * Shows a centred loading dialog with no dimming behind it, with or without a message, and hides
 * it directly or after a delay. Both loadingShow variants inflate the layout only when the dialog
 * is not already showing, so a second call while visible keeps the first message.
 * StartDismissTimer calls loadingHide on a Timer thread 5000 ms later. loadingHide does nothing
 * when the dialog is not showing and ignores dismiss failures.
 */
package com.Dalrevex.Driver.Utils.LoadingProgress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.Dalrevex.Driver.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载提示框
 */
public class LoadingProgressBar extends Dialog {

    /**
     * Set by each StartDismissTimer call to the newest timer.
     */
    public Timer timer;

    public LoadingProgressBar(Context context) {
        super(context, R.style.Loading_Style);
    }

    protected void initDialog() {
        setContentView(View.inflate(getContext(), R.layout.dialog_loading, null));
        setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0f);
    }

    protected void initDialog(String Tip) {
        setContentView(View.inflate(getContext(), R.layout.dialog_loading, null));
        TextView Msg = (TextView) findViewById(R.id.loading_msg);
        Msg.setText(Tip);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0f);
    }

    /**
     * 显示等待框
     *
     * @param Tip 提示
     */
    public void loadingShow(String Tip) {
        // Any exception from inflating, finding the message view or showing is caught and dropped,
        // so the dialog simply stays hidden.
        try {
            if (!isShowing()) {
                initDialog(Tip);
                show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 显示等待框
     */
    public void loadingShow() {
        if (isShowing()) {
            return;
        }
        initDialog();
        show();
    }

    /**
     * 开始5秒后自动关闭等待框
     */
    public void StartDismissTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    loadingHide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5 * 1000);
    }

    /**
     * 关闭等待框
     */
    public void loadingHide() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
