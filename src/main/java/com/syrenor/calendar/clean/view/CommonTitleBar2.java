/*
 * Builds a fixed-height title bar entirely in code, with no inflated layout. A back image sits on
 * the left, and a single-line title is placed to the right of it. Two TitleIcon slots sit on the
 * right: icon2 against the right edge and icon1 just left of icon2. Starting icons and the title
 * come from the XML attributes, and by default the back button calls onBackPressed on the host
 * Activity. onMeasure always overrides the height with the common_v5_main_title_bar_height
 * dimension.
 */
package com.syrenor.calendar.clean.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.CommonUIUtils;
import com.syrenor.calendar.clean.utils.CommonUtils;

public class CommonTitleBar2 extends RelativeLayout implements View.OnClickListener {

    // 左侧部分
    private ImageView mBack;
    private TextView mTitle;
    // 右侧部分
    private TitleIcon mRightIcon1;
    private TitleIcon mRightIcon2;

    /**
     * A slot measured at exactly 48dp wide. It centers a 40dp square frame that holds the icon
     * image, and that frame shows a translucent black circle only while pressed.
     */
    static class TitleIcon extends FrameLayout {

        ImageView icon;

        public TitleIcon(Context context) {
            super(context);
            init();
        }

        public void setIconDescription(CharSequence des) {
            icon.setContentDescription(des);
        }

        public void setImageDrawable(Drawable drawable) {
            icon.setImageDrawable(drawable);
        }

        private void init() {
            FrameLayout iconBgLayout = new FrameLayout(getContext());
            LayoutParams iconBgLayoutParams;
            LayoutParams iconLayoutParams;
            // The 40dp frame inside the 48dp slot leaves 4dp on each side. At density 2, for
            // example, an 80px circle sits in a 96px slot.
            int heightAndWidth = CommonUtils.dip2px(getContext(), 40);
            iconBgLayoutParams = new LayoutParams(heightAndWidth, heightAndWidth);
            iconBgLayoutParams.gravity = Gravity.CENTER;
            icon = new ImageView(getContext());
            iconLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            iconLayoutParams.gravity = Gravity.CENTER;
            iconBgLayout.addView(icon, iconLayoutParams);

            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(0x33000000);
            StateListDrawable iconBgDrawable = new StateListDrawable();
            // Only the pressed state has an entry, so in every other state the StateListDrawable
            // matches nothing and no circle is drawn.
            iconBgDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable);
            iconBgLayout.setBackgroundDrawable(iconBgDrawable);
            addView(iconBgLayout, iconBgLayoutParams);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is forced to exactly 48dp whatever the parent asks for. The height keeps
            // the parent's spec, which is MATCH_PARENT of the bar through getIconLayoutParams.
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                            CommonUtils.dip2px(getContext(), 48),
                            MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    public CommonTitleBar2(Context context) {
        this(context, null);
    }

    public CommonTitleBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setTitle(CharSequence text) {
        // The content description is set to the same text, so accessibility services read the
        // title.
        mTitle.setText(text);
        mTitle.setContentDescription(text);
    }

    public void setTitleViewCompoundDrawables(Drawable left, Drawable top,
                                              Drawable right, Drawable bottom) {
        mTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        // This replaces the default listener set in init, so the back button no longer calls
        // onBackPressed unless the new listener does.
        mBack.setOnClickListener(listener);
    }


    public void setIcon1Drawable(Drawable drawable) {
        mRightIcon1.setImageDrawable(drawable);
    }

    public void setIcon1DesCription(CharSequence des) {
        mRightIcon1.setIconDescription(des);
    }

    public View getIcon1View() {
        return mRightIcon1;
    }

    public View getIcon2View() {
        return mRightIcon2;
    }

    public void setIcon2Drawable(Drawable drawable) {
        mRightIcon2.setImageDrawable(drawable);
    }

    public void setIcon2DesCription(CharSequence des) {
        mRightIcon2.setIconDescription(des);
    }

    public void setIcon1OnClickListener(OnClickListener listener) {
        mRightIcon1.setOnClickListener(listener);
    }

    public void setIcon2OnClickListener(OnClickListener listener) {
        mRightIcon2.setOnClickListener(listener);
    }

    public void setRightIcon1Visible(boolean visible) {
        // Hiding uses INVISIBLE rather than GONE, so the slot keeps its 48dp. Hiding icon2
        // therefore leaves icon1, which is laid out LEFT_OF icon2, in place.
        mRightIcon1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightIcon2Visible(boolean visible) {
        mRightIcon2.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackgroundTransparent() {
        if (Build.VERSION.SDK_INT < 17) {
            setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.common_transparent)));
        } else {
            setBackgroundColor(getResources().getColor(R.color.common_transparent));
        }
    }

    private void init(AttributeSet attrs) {

        setGravity(Gravity.CENTER_VERTICAL);
        // This is the default background; setBgColor and setBackgroundTransparent replace it
        // later.
        setBackgroundResource(R.color.common_bg_color_3);
        mBack = new ImageView(getContext());
        mBack.setPadding(
                CommonUtils.dip2px(getContext(), 15),
                0,
                CommonUtils.dip2px(getContext(), 2),
                0);
        Drawable icon_back = getResources().getDrawable(R.drawable.v5_common_title_icon_back);
        // The same resource is loaded twice. Drawables from one resource share state, so the
        // pressed copy is mutated before its alpha changes, which keeps the normal copy fully
        // opaque.
        Drawable icon_back_pre = getResources().getDrawable(R.drawable.v5_common_title_icon_back);
        if (icon_back != null && icon_back_pre != null) {
            StateListDrawable iconBgPre = new StateListDrawable();

            icon_back_pre = icon_back_pre.mutate();
            // An alpha of 0x7f draws the pressed back icon at about half opacity.
            icon_back_pre.setAlpha(0x7f);
            iconBgPre.addState(new int[]{android.R.attr.state_pressed}, icon_back_pre);
            // A state spec that starts with 0 matches every state, so this entry is the fallback.
            // It must come after the pressed entry because the first matching entry wins.
            iconBgPre.addState(new int[]{0}, icon_back);
            mBack.setImageDrawable(iconBgPre);
        }
        // Back clicks go to this view's onClick until setBackOnClickListener replaces the
        // listener.
        mBack.setOnClickListener(this);
        // The title needs this id for its RIGHT_OF rule.
        mBack.setId(R.id.common_ll_left);

        LayoutParams paramsIcon;
        paramsIcon = getIconLayoutParams();
        paramsIcon.addRule(ALIGN_PARENT_LEFT);
        paramsIcon.addRule(CENTER_VERTICAL);
        addView(mBack, paramsIcon);

        mTitle = new TextView(getContext());
        mTitle.setId(R.id.common_ll_middle);
        mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTitle.setTextColor(getResources().getColor(R.color.common_color_10));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                R.dimen.common_tx_d));
        mTitle.setSingleLine();
        mTitle.setIncludeFontPadding(false);
        // The left padding is 13 raw pixels. The right padding is 48dp, the width of one TitleIcon
        // slot.
        mTitle.setPadding(13, 0, CommonUtils.dip2px(getContext(), 48), 0);

        paramsIcon = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsIcon.addRule(RIGHT_OF, mBack.getId());
        paramsIcon.addRule(CENTER_VERTICAL);
        addView(mTitle, paramsIcon);

        mRightIcon1 = new TitleIcon(getContext());
        mRightIcon2 = new TitleIcon(getContext());
        // Only icon2 needs an id, because icon1 is positioned LEFT_OF it.
        mRightIcon2.setId(R.id.common_ll_right);

        paramsIcon = getIconLayoutParams();
        paramsIcon.addRule(ALIGN_PARENT_RIGHT);
        paramsIcon.addRule(CENTER_VERTICAL);
        addView(mRightIcon2, paramsIcon);

        paramsIcon = getIconLayoutParams();
        paramsIcon.addRule(LEFT_OF, mRightIcon2.getId());
        paramsIcon.addRule(CENTER_VERTICAL);
        addView(mRightIcon1, paramsIcon);

        TypedArray styledAttrs = getContext().obtainStyledAttributes(
                attrs, R.styleable.sysopti_pref);
        // The drawables at positions 8 and 9 of the sysopti_pref attributes become the right
        // icons. An attribute that is not set gives null, which leaves that icon with no image.
        Drawable rightIcon1 = styledAttrs.getDrawable(8);
        Drawable rightIcon2 = styledAttrs.getDrawable(9);
        String title = CommonUIUtils.getTextFromAttrs(getContext(), attrs);
        // A null or empty title from the attributes leaves the title view blank.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        setIcon1Drawable(rightIcon1);
        setIcon2Drawable(rightIcon2);

        // The TypedArray must be recycled once all reads are done, and must not be read
        // afterwards.
        styledAttrs.recycle();
    }

    public void setBgColor(int res) {
        setBackgroundResource(res);
    }


    private LayoutParams getIconLayoutParams() {
        // MATCH_PARENT height makes each slot span the bar, whose height onMeasure fixes.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, and the bar is always exactly this dimension.
        // getTitlebarHeight returns the same value, so callers can know the height before layout.
        int heightSize = getResources().getDimensionPixelSize(
                R.dimen.common_v5_main_title_bar_height);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        Context ctx = getContext();
        // This handler is registered only on the back image in this class. When the context is not
        // an Activity, for example a wrapper context, the click does nothing.
        if (ctx instanceof Activity) {
            ((Activity) ctx).onBackPressed();
        }
    }

    public int getTitlebarHeight() {
        return getResources().getDimensionPixelSize(
                R.dimen.common_v5_main_title_bar_height);
    }
}
