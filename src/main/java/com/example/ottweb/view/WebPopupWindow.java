/*
 * Shows a web page in a full-screen, focusable popup and lets a TV remote drive it. D-pad, select
 * and back key presses are not passed to the page as key events. Instead they become calls to the
 * page's JavaScript moveDir function with a direction word, made from two listeners: one on the
 * focus button, which takes focus on each show, and one on the WebView. MyWebViewClient catches
 * navigations to js/ URLs and forwards them to WebApiManager.optMethod, so setWebManager must run
 * before a page issues one. Dismissing reloads a bundled default page.
 */
package com.example.ottweb.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.example.ottweb.R;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.webapi.WebApiManager;

import java.net.URLDecoder;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebPopupWindow extends PopupWindow
{
	private final String TAG = WebPopupWindow.class.getSimpleName();
	private Activity mContext;
	private ProgressBar mPb;
	private WebView mWebView;
	private Button mBtnFocus;
	
	/**
	 * Stays null until setWebManager is called; every intercepted js/ URL that has at least a
	 * target and a method calls into it.
	 */
	private WebApiManager mWebManager;
	
	@SuppressLint("NewApi")
	public WebPopupWindow(Activity context)
	{
		super();
		mContext = context;
		View rootView = View.inflate(context, R.layout.popupwindow_web, null);   
		mPb = (ProgressBar)  rootView.findViewById(R.id.pb);
		mWebView = (WebView) rootView.findViewById(R.id.webview);   
		// Lets the page start audio or video playback on its own, without first waiting for a user
		// gesture.
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// 该型号设备使用软件绘制
		if("BesTV_R1229".equals(DeviceUtils.getModel()))
		{
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Must come after mContext is assigned, because initScale reads the display metrics
		// through the activity's WindowManager.
		initScale();	  			
	  	mBtnFocus = (Button) rootView.findViewById(R.id.btn_focus);
		// 设置弹出窗体的View   
		this.setContentView(rootView);   
		// 设置弹出窗体的宽   
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);   
		// 设置弹出窗体的高   
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);   
		// 设置弹出窗体可获取焦点   
		this.setFocusable(true);   
		this.setAnimationStyle(R.style.AnimBottom);   
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);   
		this.setBackgroundDrawable(dw);
		// Only key-down events are translated and consumed; key-up events and unlisted keys return
		// false so normal handling continues. ENTER, MOVE_END and DPAD_CENTER all send 'enter'.
		mBtnFocus.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                Logger.d(TAG, "OnKeyListener onKey keyCode = ", keyCode);
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // A javascript: URL runs the snippet in the page already loaded instead of
                        // navigating, so that page must define a global moveDir.
                        mWebView.loadUrl("javascript:moveDir('up')");
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mWebView.loadUrl("javascript:moveDir('down')");
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        mWebView.loadUrl("javascript:moveDir('left')");
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mWebView.loadUrl("javascript:moveDir('right')");
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MOVE_END:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        mWebView.loadUrl("javascript:moveDir('enter')");
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        mWebView.loadUrl("javascript:moveDir('back')");
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
		// Loading the bundled default page replaces whatever was showing, so its scripts and media
		// stop running while the popup is closed.
		this.setOnDismissListener(() -> {
            if (null != mWebView)
            {
                mWebView.loadUrl("file:///android_asset/default.html");
            }
        });
		configWeb();
	}
	
	/**
	 * Turns on JavaScript and installs MyWebViewClient for js/ routing and the progress bar, plus
	 * the key listener used while the WebView itself holds focus.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configWeb()
	{
		mWebView.getSettings().setJavaScriptEnabled(true);  

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setOnKeyListener(new WebViewOnKeyListener());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Also hands the WebView to the manager through setInWebView, so a null manager throws
	 * NullPointerException here.
	 */
	public void setWebManager(WebApiManager manager)
	{
		mWebManager = manager;
		mWebManager.setInWebView(mWebView);
	}
	
	public WebView getWebView()
	{
		return mWebView;
	}
	
	public void showUrl(String url, View parent)
	{
		mWebView.loadUrl(url);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y)
	{
		super.showAtLocation(parent, gravity, x, y);
		// Focus is requested once the window is up, so remote keys reach the focus button's
		// listener; showUrl also passes through here.
		mBtnFocus.requestFocus();
	}

	/**
	 * Fits pages to the screen with a wide viewport and overview mode, then picks the default zoom
	 * from screen density. Low density gets CLOSE; high, xhigh and TV get FAR; medium and every
	 * other density get MEDIUM. For example, 320 dpi (xhigh) gets FAR, while 480 dpi matches no
	 * case and gets MEDIUM.
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void initScale()
	{
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);  
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);  
		settings.setSupportZoom(true);    
		settings.setLoadWithOverviewMode(true);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = mContext.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		Logger.d(TAG, "densityDpi = "+densityDpi);
		if(densityDpi == DisplayMetrics.DENSITY_HIGH)  
		{
			settings.setDefaultZoom(ZoomDensity.FAR);
		}
		else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM)  
		{
			settings.setDefaultZoom(ZoomDensity.MEDIUM);
		}  
		else if(densityDpi == DisplayMetrics.DENSITY_LOW) 
		{
			settings.setDefaultZoom(ZoomDensity.CLOSE);
		}  
		else if(densityDpi == DisplayMetrics.DENSITY_XHIGH) 
		{
			settings.setDefaultZoom(ZoomDensity.FAR);
		}  
		else if (densityDpi == DisplayMetrics.DENSITY_TV) 
		{
			settings.setDefaultZoom(ZoomDensity.FAR);
		}  
		else 
		{
			settings.setDefaultZoom(ZoomDensity.MEDIUM);
		}
		// This overwrites the SINGLE_COLUMN set above, so NARROW_COLUMNS is the layout algorithm
		// in effect.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}
	
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Logger.d(TAG, "load url = ", url);
			if (!TextUtils.isEmpty(url))
			{
				if (url.indexOf("internal://") == 0)
				{
					url = url.substring("internal://".length());
				}
				if (url.startsWith("js"))
				{
					// Decoding happens before the split, so an encoded '/' also becomes a
					// separator and '+' becomes a space.
					url = URLDecoder.decode(url);
				}
				String[] params = url.split("/");
				if (params[0].equals("js"))
				{
					if (params.length > 4)
					{
						params[3] = url.substring(params[0].length() + params[1].length() + params[2].length() + 3);
					}
					if (params.length > 3)
					{
						mWebManager.optMethod(params[1], params[2], params[3]);
					}
					else if (params.length > 2)
					{
						mWebManager.optMethod(params[1], params[2], "");
					}
					return true;
				}
			}
			// Empty URLs and anything whose first segment is not js return false, so the WebView
			// loads them normally.
			return false;
		}

		long  time;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			time   =   System.currentTimeMillis();
			Logger.d(TAG, "start");
			mPb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			Logger.d(TAG, "finish,time=" + (System.currentTimeMillis() -  time) + ",load url=" + url);
			mPb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Applies while the WebView itself has focus. Unlike the focus button's listener, only
	 * MOVE_END sends 'enter'; ENTER and DPAD_CENTER reach default, return false and are handled by
	 * the WebView.
	 */
	private class WebViewOnKeyListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View view, int keycode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				Logger.d(TAG, "OnKeyListener onKey keycode = ", keycode);
				switch (keycode)
				{
					case KeyEvent.KEYCODE_DPAD_UP:
						WebPopupWindow.this.mWebView.loadUrl("javascript:moveDir('up')");
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						WebPopupWindow.this.mWebView.loadUrl("javascript:moveDir('down')");
						return true;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						WebPopupWindow.this.mWebView.loadUrl("javascript:moveDir('left')");
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						WebPopupWindow.this.mWebView.loadUrl("javascript:moveDir('right')");
						return true;
					case KeyEvent.KEYCODE_MOVE_END:
						WebPopupWindow.this.mWebView.loadUrl("javascript:moveDir('enter')");
						return true;
					case KeyEvent.KEYCODE_BACK:
						WebPopupWindow.this.mWebView.loadUrl("javascript:moveDir('back')");
						return true;
					default:
						break;
				}
			}
			return false;
		}
	}
}
