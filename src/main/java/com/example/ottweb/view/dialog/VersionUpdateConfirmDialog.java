/*
 * Asks whether to update the app. Both buttons first cancel the dialog and then, if a listener was
 * given, report the choice as versionUpdate or cancelUpdate; with a null listener the dialog just
 * closes.
 */
package com.example.ottweb.view.dialog;

import android.content.Context;
import android.view.View;

import com.example.ottweb.R;

public class VersionUpdateConfirmDialog extends BaseDialog
{
	private ConfirmListener mListener;

	public VersionUpdateConfirmDialog(Context context, ConfirmListener listener)
	{
		super(context);
		mListener = listener;
		init();
	}

	private void init()
	{
		setContentView(R.layout.dialog_version_update);
		findViewById(R.id.button_ok).setOnClickListener(view -> {
			cancel();
			if (null != mListener)
			{
				mListener.versionUpdate();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(view -> {
			cancel();
			if (null != mListener)
			{
				mListener.cancelUpdate();
			}
		});
	}

	public interface ConfirmListener
	{
		void versionUpdate();

		void cancelUpdate();
	}
}
