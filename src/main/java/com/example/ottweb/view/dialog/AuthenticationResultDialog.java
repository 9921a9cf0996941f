/*
 * Shows an authentication outcome as "RESULT: MESSAGE" taken from the response, or a fixed failure
 * message when the response is null. The OK button does nothing until setOnSubmitListener gives it
 * a click handler.
 */
package com.example.ottweb.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.ottweb.R;
import com.example.ottweb.entity.response.AuthenticationResponse;

public class AuthenticationResultDialog extends BaseDialog
{
	private View mTvSubmit;

	public AuthenticationResultDialog(Context context, AuthenticationResponse result)
	{
		super(context);
		setContentView(R.layout.dialog_authentication_result);
		TextView textView = (TextView) findViewById(R.id.textview_content);
		mTvSubmit = findViewById(R.id.button_ok);

		if(null != result)
		{
			textView.setText(result.getRESULT() + ": " + result.getMESSAGE());
		}
		else
		{
			textView.setText("鉴权失败");
		}
	}

	public void setOnSubmitListener(View.OnClickListener listener)
	{
		mTvSubmit.setOnClickListener(listener);
	}
}
