/*
 * A loading dialog whose image spins only while the dialog is shown: show starts the rotation
 * animation and dismiss cancels it.
 */
package com.example.ottweb.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.ottweb.R;

public class ComProgressDialog extends Dialog
{
	private ImageView mIvProgress;
	private Animation mRotate;

	public ComProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		init();
	}

	public ComProgressDialog(Context context, int theme)
	{
		super(context, theme);
		init();
	}

	public ComProgressDialog(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Shared by all constructors; the animation is loaded once here and reused on every show, so
	 * show and dismiss can alternate repeatedly.
	 */
	private void init()
	{
		View contentView = View.inflate(getContext(), R.layout.dialog_progress, null);
		mIvProgress = (ImageView) contentView.findViewById(R.id.iv_progress);
		mRotate = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loadingg);
		setContentView(contentView);
	}

	@Override
	public void show()
	{
		super.show();
		mIvProgress.startAnimation(mRotate);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		mRotate.cancel();
	}
}
