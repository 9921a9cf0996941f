/*
 * A general prompt dialog built from one layout with an optional title, a text body or a
 * caller-supplied content view, and up to two buttons. Constructors only store the chosen pieces
 * in fields and then call init. Init inflates the layout and hides every piece left null. A button
 * appears only when its click listener is non-null; when neither has one, the whole button bar and
 * its divider line are hidden. Text content wins over a custom view when both are given.
 */
package com.example.ottweb.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ottweb.R;

/**
 * 专用弹出提示框视图
 *
 */
public class CustomDialog extends BaseDialog
{
	private TextView mTitleTextView           = null;  // 标题

	private TextView mContentTextView         = null; // 内容，文字

	private Button mLeftButton               = null; // 左侧按钮

	private Button mRightButton              = null; // 右侧按钮

	private LinearLayout mContentLayout = null;   // 自定义View

	private View mContentView                 = null; // 自定义View

	/**
	 * These fields are read only in init; setting them afterwards does not change the views.
	 */
	private String mTitle                     = null;

	private String mContent                   = null;

	private String mLeftButtonText           = null;

	private String mRightButtonText          = null;

	private View.OnClickListener mLeftButtonClickListener = null;

	private View.OnClickListener mRightButtonClickListener = null;

	public CustomDialog(Context context)
	{
		super(context);
		init(context);
	}

	public CustomDialog(Context context, int theme)
	{
		super(context);
		init(context);
	}

	public CustomDialog(Context context, View contentView, String leftButtonText,
						View.OnClickListener leftButtonClickListener)
	{
		super(context);
		this.mContentView = contentView;
		this.mLeftButtonText = leftButtonText;
		this.mLeftButtonClickListener = leftButtonClickListener;
		// Each constructor assigns its fields before calling init, because init decides visibility
		// from them.
		init(context);
	}

	public CustomDialog(Context context, String title, View contentView)
	{
		super(context);
		this.mTitle = title;
		this.mContentView = contentView;
		init(context);
	}

	public CustomDialog(Context context, String title, View contentView,
						String leftButtonText, View.OnClickListener leftButtonClickListener)
	{
		super(context);
		this.mTitle = title;
		this.mContentView = contentView;
		this.mLeftButtonText = leftButtonText;
		this.mLeftButtonClickListener = leftButtonClickListener;
		init(context);
	}

	public CustomDialog(Context context, String title, View contentView, String leftButtonText,
						View.OnClickListener leftButtonClickListener, String rightButtonText,
						View.OnClickListener rightButtonClickListener)
	{
		super(context);
		this.mTitle = title;
		this.mContentView = contentView;
		this.mLeftButtonText = leftButtonText;
		this.mRightButtonText = rightButtonText;
		this.mLeftButtonClickListener = leftButtonClickListener;
		this.mRightButtonClickListener = rightButtonClickListener;
		init(context);
	}

	public CustomDialog(Context context, String title, String content)
	{
		super(context);
		this.mTitle = title;
		this.mContent = content;
		init(context);
	}

	public CustomDialog(Context context, String content, String leftButtonText,
						View.OnClickListener leftButtonClickListener)
	{
		super(context);
		this.mContent = content;
		this.mLeftButtonText = leftButtonText;
		this.mLeftButtonClickListener = leftButtonClickListener;
		init(context);
	}

	public CustomDialog(Context context, String title, String content, String leftButtonText,
						View.OnClickListener leftButtonClickListener)
	{
		super(context);
		this.mTitle = title;
		this.mContent = content;
		this.mLeftButtonText = leftButtonText;
		this.mLeftButtonClickListener = leftButtonClickListener;
		init(context);
	}

	public CustomDialog(Context context, String title, String content, String leftButtonText,
						View.OnClickListener leftButtonClickListener, String rightButtonText, View.OnClickListener rightButtonClickListener)
	{
		super(context);
		this.mTitle = title;
		this.mContent = content;
		this.mLeftButtonText = leftButtonText;
		this.mRightButtonText = rightButtonText;
		this.mLeftButtonClickListener = leftButtonClickListener;
		this.mRightButtonClickListener = rightButtonClickListener;
		init(context);
	}

	/**
	 * Don't use
	 * @param context
	 * @param cancelable
	 * @param cancelListener
	 * @deprecated 不建议使用这个构造函数
	 */
	public CustomDialog(Context context, boolean cancelable,
						DialogInterface.OnCancelListener cancelListener)
	{
		// The super call must come first, so the dialog is created and then construction always
		// ends in a RuntimeException.
		super(context);
		throw new RuntimeException("Please use " + CustomDialog.class.getSimpleName()
				+ "(Context context) construtor");
	}



	private void init(Context context)
	{
		setContentView(R.layout.dialog_base_layout);
		mTitleTextView = (TextView) findViewById(R.id.textview_title);
		mContentTextView = (TextView) findViewById(R.id.textview_content);
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mLeftButton = (Button) findViewById(R.id.button_left);
		mRightButton = (Button) findViewById(R.id.button_right);

		// The title is tested only for null, so an empty title still shows the empty title view.
		// Content uses isEmpty, so empty content counts as absent and the custom view is used
		// instead.
		if (mTitle != null)
		{
			mTitleTextView.setVisibility(View.VISIBLE);
			mTitleTextView.setText(mTitle);
		}
		else
		{
			mTitleTextView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mContent))
		{
			mContentTextView.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.GONE);
			mContentTextView.setText(mContent);
		}
		else if (mContentView != null)
		{
			mContentLayout.setVisibility(View.VISIBLE);
			mContentTextView.setVisibility(View.GONE);
			// The custom view must not have a parent yet, otherwise addView throws
			// IllegalStateException.
			mContentLayout.addView(mContentView);
		}
		else
		{
			mContentLayout.setVisibility(View.GONE);
			mContentTextView.setVisibility(View.GONE);
		}
		// Visibility depends on the listener, not the text: a label given without a listener is
		// never shown, and a listener with null text shows a blank button.
		if (mLeftButtonClickListener != null)
		{
			mLeftButton.setVisibility(View.VISIBLE);
			mLeftButton.setText(mLeftButtonText);
			mLeftButton.setOnClickListener(mLeftButtonClickListener);
		}
		else
		{
			mLeftButton.setVisibility(View.GONE);
		}
		if (mRightButtonClickListener != null)
		{
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setText(mRightButtonText);
			mRightButton.setOnClickListener(mRightButtonClickListener);
		}
		else
		{
			mRightButton.setVisibility(View.GONE);
		}

		// The divider line and button bar disappear only when both listeners are null; a single
		// button keeps the bar.
		if (mLeftButtonClickListener == null && mRightButtonClickListener == null)
		{
			findViewById(R.id.view_divider_line).setVisibility(View.GONE);
			findViewById(R.id.button_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * Overloads rather than overrides Dialog.setTitle(CharSequence), so only String arguments land
	 * here. It only changes the text, so a title view hidden in init stays GONE and the new title
	 * is not seen.
	 */
	public void setTitle(String title)
	{
		mTitleTextView.setText(title);
	}

	/**
	 * 隐藏左侧的按钮
	 */
	public void hideLeftButton()
	{
		// view_divider is a different view from the view_divider_line hidden in init; the button
		// bar and right button stay as they are.
		findViewById(R.id.view_divider).setVisibility(View.GONE);
		mLeftButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}
}
