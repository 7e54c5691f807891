/*
 * Modal dialog that shows a permission message with an OK button and a cancel button. The
 * constructor inflates the layout and binds both buttons to onClick, callers then set the texts
 * and an optional listener, and show sizes the window before display. Cancelling and outside
 * touches are disabled, and Back is ignored.
 */
package com.syrenor.calendar.clean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;

public class PermissionDenyDlg extends Dialog implements View.OnClickListener {
	
	private TextView okBtnTv = null;
	private TextView dialogContentTV = null;

	private ClickListener mClickListener;

	public interface ClickListener {
		void onClick();
	}

	public PermissionDenyDlg(Context context) {
		super(context);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.permission_deny_dlg);
		renderViews();
	}

	public void setContent(int resId) {
		dialogContentTV.setText(resId);
	}

	public void setButton(int resId) {
		okBtnTv.setText(resId);
	}

	/**
	 * Left empty so Back does nothing, which together with setCancelable(false) keeps the dialog
	 * open.
	 */
	@Override
	public void onBackPressed() {

	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	private void renderViews() {
		okBtnTv = (TextView) findViewById(R.id.dialog_btn_ok);
		dialogContentTV = (TextView) findViewById(R.id.dialog_content);
		okBtnTv.setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// OK calls the listener, if one is set, before dismissing; cancel dismisses without
		// calling it.
		if (v.getId() == R.id.dialog_btn_ok) {
			if (mClickListener != null) {
				mClickListener.onClick();
			}
			dismiss();
		} else if (v.getId() == R.id.dialog_btn_cancel) {
			dismiss();
		}
	}

	@Override
	public void show() {
		try {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(getWindow().getAttributes());
			// The width is 77% of the screen width, truncated, so 1080 pixels gives 831. The
			// attributes are applied after super.show, and anything thrown dismisses the dialog
			// instead.
			params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.77f);
			super.show();
			getWindow().setAttributes(params);
		} catch (Throwable e) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Any Throwable from dismissing is swallowed, so show's failure path can call this without
		// throwing again.
		try {
			super.dismiss();
		} catch (Throwable e) {
		}
	}
}
