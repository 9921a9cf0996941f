/*
 * Lets the page drive a native EditText as its text input: open shows the field, fills it,
 * optionally changes its input type and raises the soft keyboard, and close hides the keyboard
 * again. Every edit is pushed back to the page by calling the page's resetTextValue function
 * through the WebView. setActivity, setWebView and setEditText must all be called before open or
 * any typing, since these methods use the fields without null checks.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

public class KeyBoardApi extends BaseApi {

    private Activity mActivity;
    private EditText mEditText;
    private WebView mWebView;

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * Each call adds another watcher, so setting the same EditText twice makes every edit run the
     * script twice.
     */
    public void setEditText(EditText editText) {
        this.mEditText = editText;
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.e("DD", "当前内容：" + mEditText.getText().toString());
                // escape so the text stays inside the JS string literal
                String text = mEditText.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
                mWebView.loadUrl("javascript:resetTextValue('" + text + "')");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected String getJsName() {
        return "keyboard";
    }

    public void open() {
        this.open("", 0);
    }

    public void open(int inputType) {
        this.open("", inputType);
    }

    public void open(String text) {
        this.open(text, 0);
    }

    /**
     * Setting the text here also fires onTextChanged, so the page receives the initial text at
     * once.
     */
    public void open(String text, int inputType) {
        try {
            mEditText.setVisibility(View.VISIBLE);
            mEditText.setText(text);
            // An inputType of 0 or less keeps whatever input type the field already has; any value
            // other than 1 is passed through as raw InputType flags.
            if (inputType > 0) {
                switch (inputType) {
                    case 1:
                        // 1 表示数字键盘输入
                        mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    default:
                        mEditText.setInputType(inputType);
                        break;
                }
            }
            // Places the cursor after the text; a null text throws here, the catch logs it, and
            // the keyboard is still requested below.
            mEditText.setSelection(text.length());
            mEditText.requestFocusFromTouch();
        } catch (Exception e) {
            Log.e("DD", "error", e);
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void close() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
