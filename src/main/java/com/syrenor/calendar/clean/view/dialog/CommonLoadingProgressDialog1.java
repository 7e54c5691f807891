/*
 * A loading dialog with no bottom buttons or close icon that shows an animated progress bar and a
 * message. initCenterView inflates the layout and posts message 1, whose handling sets the
 * progress drawable and starts a translate animation. Message 2 carries a delayed text update from
 * setContentText. The handler holds the dialog only weakly, and dismiss and hide remove a pending
 * message 1 so the animation does not start afterwards.
 */
package com.syrenor.calendar.clean.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;

import java.lang.ref.WeakReference;

/**
 * 带有进度的弹出框
 *
 */
public class CommonLoadingProgressDialog1 extends CommonDialog {
    /**
     * Built with the default Handler constructor, so it runs on the looper of the thread that
     * creates the dialog; as a field initializer it exists before initCenterView uses it.
     */
    private final Handler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * A weak reference, so pending or delayed messages do not keep a closed dialog alive.
         */
        private final WeakReference<CommonLoadingProgressDialog1> mOuter;

        MyHandler(CommonLoadingProgressDialog1 activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CommonLoadingProgressDialog1 outer = mOuter.get();
            if (outer == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    outer.mProgressBar.setBackgroundResource(R.drawable.common_loading_progress);
                    outer.mProgressBar.startAnimation(AnimationUtils.loadAnimation(outer.mContext, R.anim.translate_right));
                    break;
                case 2:
                    // A delay of 0 skips the handler in setContentText, so this path runs only for
                    // delayed updates.
                    outer.setContentText((String) msg.obj, 0);
                    break;
            }
        }
    }

    private View mProgressBar;
    private TextView mContentView;
    private Context mContext;

    public CommonLoadingProgressDialog1(Context context) {
        super(context);
        initCenterView();
        mContext = context;
    }

    public CommonLoadingProgressDialog1(Context context, int titleId, int msgId) {
        this(context, context.getString(titleId), context.getString(msgId));
        this.mContext = context;
    }

    public CommonLoadingProgressDialog1(Context context, String title, String msg) {
        super(context, title, "");
        initCenterView();
        this.mContentView.setText(msg);
        this.mContext = context;

        // Only this constructor, and the resource-id one that delegates to it, makes the window
        // background transparent.
        getWindow().setBackgroundDrawableResource(R.color.common_transparent);
    }

    /**
     * 初始化用户真实的View内容
     */
    protected void initCenterView() {
        hideBottom(); // 默认为隐藏掉两个按钮
        getTitleImgRight().setVisibility(View.GONE); // 默认为隐藏掉关闭按钮

        setCenterView(R.layout.common_loading_progress_dialog1);
        mProgressBar = findViewById(R.id.common_progressbar);
        mContentView = (TextView) findViewById(R.id.common_text_content);
        // Message 1 is handled on a later loop pass after the constructor returns, so mContext,
        // assigned after this call, is already set when the handler reads it.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 设置内容区域的文字
     */
    public void setContentText(String message, long delayTime) {
        // Dropping any pending update means the latest call wins: setContentText("a", 500)
        // followed by setContentText("b", 0) shows "b", and "a" never appears.
        mHandler.removeMessages(2);
        if (delayTime == 0) {
            mContentView.setText(message);
        } else {
            Message msg = mHandler.obtainMessage(2);
            msg.obj = message;
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    public void showBottom() {
        mLLBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing message 1 stops the animation from starting if the dialog closes before the
        // handler ran; a pending text update (message 2) is left queued.
        mHandler.removeMessages(1);
    }

    @Override
    public void hide() {
        super.hide();
        mHandler.removeMessages(1);
    }
}
