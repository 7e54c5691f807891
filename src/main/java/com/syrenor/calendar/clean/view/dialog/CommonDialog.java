/*
 * Builds a dialog from the common_dialog layout with three replaceable areas: a title bar, a
 * content area holding a message TextView, and a bottom bar with OK and cancel buttons. The base
 * constructor sets the layout and then looks up every child view, and every other method relies on
 * those lookups. Both buttons dismiss the dialog until a caller installs its own listener, which
 * replaces that default. Most setters return the dialog so calls can be chained. Text setters also
 * copy the text into the content description for accessibility.
 */
package com.syrenor.calendar.clean.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;

/**
 * 通用的Dialog
 * 通过提供构造方法和getter方法,setter方法来设置通用Dialog的样式。
 * 本通用Dialog提供三个部分：Title、content、Bottom，
 * 可根据setTitleView、setCenterView、setBottomView替换对应部分的布局。
 */
public class CommonDialog extends CommonBaseDialog {

    /**
     * Selector values for setButtonText, setButtonVisibility and setButtonOnClickListener, which
     * compare their argument against them. initView finds the buttons themselves by other ids.
     */
    public static final int ID_BTN_CANCEL = R.id.common_btn_left;
    public static final int ID_BTN_OK = R.id.common_btn_middle;
    private Button mBtnOK;
    private Button mBtnCancel;
    private TextView mTitleTxt;
    private TextView mContentTxt;
    private ImageView mTitleBtnLeft;
    private ImageView mTitleBtnRight;
    private ImageView mBottomLine;

    protected LinearLayout mLLBottom;
    private LinearLayout mLLContent;
    private LinearLayout mLLTitle;
    private View mRootView;

    /**
     * Id kept on the dialog for callers through getId and setId; nothing else in this class reads
     * it.
     */
    private int mId;

    // 按钮的默认点击行为：关闭对话框
    private final View.OnClickListener mDefaultDismiss = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public CommonDialog(Context context) {
        // The layout must be set before initView, because initView looks up views inside it.
        // Touches outside the dialog cancel it.
        super(context, R.style.common_dialog);
        setContentView(R.layout.common_dialog);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * 构造方法，初始化标题和信息内容
     * @param context      上下文，一般传递Activity的context-->this
     * @param strTitle     Title内容
     * @param strMessage   内容
     */
    public CommonDialog(Context context, CharSequence strTitle, CharSequence strMessage) {
        // Calls the base constructor first, so the title and message views exist before they are
        // filled.
        this(context);
        mTitleTxt.setText(strTitle);
        mContentTxt.setText(strMessage);
        mTitleTxt.setContentDescription(strTitle);
        mContentTxt.setContentDescription(strMessage);

    }

    /**
     * 构造方法，初始化标题和信息内容
     * @param context      上下文
     * @param strTitle     Title ID
     * @param strMessage   内容 ID
     */

    public CommonDialog(Context context, int strTitle, int strMessage) {
        // Resolves both string resource ids, then hands off to the text constructor.
        this(context, context.getString(strTitle), context.getString(strMessage));
    }

    /**
     * 设置确定按钮的字符串
     * @param btnStr 字符串ID
     * @return  返回对象本身
     */
    public CommonDialog setBtnOkText(int btnStr) {
        return setBtnOkText(getContext().getString(btnStr));
    }

    /**
     * 设置确定按钮的字符串
     * @param btnStr 要设置的字符串
     * @return  返回对象本身，这样就可以一次性点起来设置了
     */
    public CommonDialog setBtnOkText(CharSequence btnStr) {
        mBtnOK.setText(btnStr);
        mBtnOK.setContentDescription(btnStr);
        return this;
    }

    /**
     * 设置确定按钮的点击监听器
     * @param listener  对应的OnClickListener
     * @return 返回对象本身
     */
    public CommonDialog setBtnOkListener(View.OnClickListener listener) {
        // Replaces the default dismiss listener, so the dialog stays open after a click unless the
        // new listener dismisses it.
        mBtnOK.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置取消按钮的字符串
     * @param btnStr 字符串ID
     * @return  返回对象本身
     */
    public CommonDialog setBtnCancelText(int btnStr) {
        return setBtnCancelText(getContext().getString(btnStr));
    }

    /**
     * 设置取消按钮的字符串
     * @param btnStr 要设置的字符串
     * @return  返回对象本身，这样就可以一次性点起来设置了
     */
    public CommonDialog setBtnCancelText(CharSequence btnStr) {
        mBtnCancel.setText(btnStr);
        mBtnCancel.setContentDescription(btnStr);
        return this;
    }

    /**
     * 设置取消按钮的点击监听器
     * @param listener 对应的OnCLickListener
     * @return 返回对象本身
     */
    public CommonDialog setBtnCancelListener(View.OnClickListener listener) {
        // As with the OK button, this replaces the default dismiss listener.
        mBtnCancel.setOnClickListener(listener);
        return this;
    }

    /**
     * Sets the text, the content description and the listener in one call; the listener replaces
     * the default dismiss.
     */
    public CommonDialog setBtnOk(String btnStr, View.OnClickListener listener) {
        mBtnOK.setText(btnStr);
        mBtnOK.setContentDescription(btnStr);
        mBtnOK.setOnClickListener(listener);

        return this;
    }

    public CommonDialog setBtnCancel(String btnStr, View.OnClickListener l) {
        mBtnCancel.setText(btnStr);
        mBtnCancel.setContentDescription(btnStr);
        mBtnCancel.setOnClickListener(l);

        return this;
    }

    public ImageView getTitleImgLeft() {
        return mTitleBtnLeft;
    }

    public ImageView getTitleImgRight() {
        return mTitleBtnRight;
    }

    @Override
    public void setTitle(CharSequence text) {
        // super.setTitle sets the window title, and the custom title TextView in the layout is
        // updated to the same text.
        super.setTitle(text);
        mTitleTxt.setText(text);
        mTitleTxt.setContentDescription(text);
    }

    @Override
    public void setTitle(int textId) {
        // Uses getText rather than getString, so styled text in the resource keeps its spans.
        this.setTitle(getContext().getText(textId));
    }

    public void setTilteColor(int color) {
        mTitleTxt.setTextColor(color);
    }

    public CommonDialog setContentTxt(int resId) {
        return setContentTxt(getContext().getString(resId));
    }

    public CommonDialog setContentTxt(CharSequence txt) {
        mContentTxt.setText(txt);
        mContentTxt.setContentDescription(txt);
        return this;
    }

    public void setDeepColorBg(boolean isDeepColor) {
        if (isDeepColor) {
            // Chooses one of two background drawables for the root view.
            mRootView.setBackgroundResource(R.drawable.common_dialog_bg_blue);
        } else {
            mRootView.setBackgroundResource(R.drawable.common_dialog_bg);
        }
    }

    public void setButtonText(int buttonId, int stringId) {
        // Ids other than ID_BTN_OK and ID_BTN_CANCEL are ignored, here and in the two methods
        // below.
        if (buttonId == ID_BTN_OK) {
            mBtnOK.setText(stringId);
            mBtnOK.setContentDescription(getContext().getResources().getString(stringId));
        } else if (buttonId == ID_BTN_CANCEL) {
            mBtnCancel.setText(stringId);
            mBtnCancel.setContentDescription(getContext().getResources().getString(stringId));
        }
    }

    public void setButtonVisibility(int buttonId, boolean visible) {
        if (buttonId == ID_BTN_OK) {
            mBtnOK.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (buttonId == ID_BTN_CANCEL) {
            mBtnCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setButtonOnClickListener(int buttonId, View.OnClickListener listener) {
        if (buttonId == ID_BTN_OK) {
            mBtnOK.setOnClickListener(listener);
        } else if (buttonId == ID_BTN_CANCEL) {
            mBtnCancel.setOnClickListener(listener);
        }
    }

    public void setBottomLineVisible(boolean isVisible) {
        if (isVisible == true) {
            mBottomLine.setVisibility(View.VISIBLE);
        } else {
            mBottomLine.setVisibility(View.GONE);
        }
    }

    public void hideMsgView() {
        mContentTxt.setVisibility(View.GONE);
    }

    /**
     * 获得文本信息
     * @return 内容
     */
    public TextView getMsgView() {
        return mContentTxt;
    }

    /**
     * 恢复内容为默认样式
     */
    public void showMsgView() {
        // Clears the content area, which removes any views added with addView or setCenterView,
        // and then puts the message TextView back and makes it visible.
        setCenterView(mContentTxt);
        mContentTxt.setVisibility(View.VISIBLE);
    }

    /**
     * 向中间内容框添加自定义View
     * @param layout 对应的布局
     * @return 设置后的view
     */
    public View addView(int layout) {
        // The layout is inflated with no parent, so its root's layout_ attributes are not applied.
        // The view is added after the existing content.
        View view = getLayoutInflater().inflate(layout, null);
        mLLContent.addView(view);
        return view;
    }

    /**
     * 向中间内容框添加view
     * @param view 添加的view
     */
    public void addView(View view) {
        mLLContent.addView(view);
    }

    private void initView() {
        mRootView = findViewById(R.id.common_dialog_root);
        mTitleTxt = (TextView) findViewById(R.id.common_txt_title);
        mContentTxt = (TextView) findViewById(R.id.common_txt_content);

        mTitleBtnLeft = (ImageView) findViewById(R.id.common_img_title_left);
        mTitleBtnRight = (ImageView) findViewById(R.id.common_img_title_right);
        mLLTitle = (LinearLayout) findViewById(R.id.common_ll_title_bar);
        mLLContent = (LinearLayout) findViewById(R.id.common_ll_content);
        mLLBottom = (LinearLayout) findViewById(R.id.common_ll_bottom);
        mBottomLine = (ImageView) findViewById(R.id.common_ll_bottom_line);
        mBtnOK = (Button) findViewById(R.id.common_ll_btn_ok);
        mBtnCancel = (Button) findViewById(R.id.common_ll_btn_cancel);

        // Both buttons dismiss the dialog by default; the listener setters replace this behavior.
        mBtnOK.setOnClickListener(mDefaultDismiss);
        mBtnCancel.setOnClickListener(mDefaultDismiss);
    }

    /**
     * 设置View，先把容器中原有的view全部移除，然后添加新的外部View.
     */
    private void setView(ViewGroup view, View layout) {
        // Replaces rather than appends: every existing child of the container is removed first.
        view.removeAllViews();
        view.addView(layout);
    }

    private void setView(ViewGroup view, int layout) {
        view.removeAllViews();
        // Inflating with the container as root attaches the layout to it and applies the layout's
        // own layout parameters.
        getLayoutInflater().inflate(layout, view);
    }

    /**
     * 隐藏标题栏，并将内容父布局的顶部padding改为0
     */
    public void hideTitle() {
        // Sets only the top padding of the content parent to zero and keeps the other sides, so
        // the content moves up into the space the title bar used.
        LinearLayout llTitle = (LinearLayout) findViewById(R.id.common_ll_content_parent);
        llTitle.setPadding(llTitle.getPaddingLeft(), 0, llTitle.getPaddingRight(),
                llTitle.getPaddingBottom());
        mLLTitle.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部视图
     */
    public void hideBottom() {
        mLLBottom.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(
                R.id.common_ll_content).getLayoutParams();
        // The bottom margin of the content area is set to 20, which is in pixels because
        // LayoutParams margins use pixels.
        params.bottomMargin = 20;
    }

    /**
     * This setter and the five below it hand off to setView, so the existing content of the chosen
     * area is replaced.
     */
    public void setTitleView(int layout) {
        setView(mLLTitle, layout);
    }

    public void setCenterView(int layout) {
        setView(mLLContent, layout);
    }

    public void setBottomView(int layout) {
        setView(mLLBottom, layout);
    }

    public void setTitleView(View view) {
        setView(mLLTitle, view);
    }

    public void setCenterView(View view) {
        setView(mLLContent, view);
    }

    public void setBottomView(View view) {
        setView(mLLBottom, view);
    }

    /**
     * 获取取消按钮
     * @return  button对象
     */
    public Button getButtonCancel() {
        return mBtnCancel;
    }

    /**
     * 获取OK按钮
     * @return API Button
     */
    public Button getButtonOK() {
        return mBtnOK;
    }
}
