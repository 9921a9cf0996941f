/*
 * Base for the app's dialogs: every constructor calls init, which sets the window's dim amount to
 * zero, so the screen behind a dialog is not darkened.
 */
package com.example.ottweb.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.example.ottweb.R;

/**
 * 主要功能：弹出Dialog的基本类 <br>
 * <p/>
 * 备注：注意dialog尺寸问题
 */
public abstract class BaseDialog extends Dialog
{
	BaseDialog(Context context)
	{
		super(context, R.style.dialog_base_style);
		init(context);
	}

	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
		init(context);
	}

	public BaseDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context)
	{
		enabledDimBehind(false);
	}

	/**
	 * 设置弹出窗的透明度 <br/>
	 * <p/>
	 * enabledDim: 代表 背景是否变暗
	 */
	public void enabledDimBehind(boolean enabledDim)
	{
		// Passing true changes nothing; only false writes the dim amount.
		if (!enabledDim)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0.0f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Docks the window at the bottom centre and widens it to the full screen width in pixels taken
	 * from the given context, e.g. 1920 on a 1920x1080 display, then shows it.
	 */
	public void showDialogToBottom(Context context)
	{
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		lParams.width = dm.widthPixels;
		dialogWindow.setAttributes(lParams);
		show();
	}
}
