/*
 * Splash screen that shows the welcome layout and, if the network check passes, opens MainActivity
 * and closes itself. gotoHome builds the MainActivity intent from the launch intent's extras. On a
 * voice device it also copies the singer, song, start type, extend and "param" extras. On any
 * device it copies the album code or column, and the no-back-home flag.
 */
package com.example.ottweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.example.ottweb.AppConfig;
import com.example.ottweb.MainActivity;
import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelComeActivity extends BaseActivity {
	/**
	 * Log tag, derived from the class's simple name.
	 */
	private final String TAG = WelComeActivity.class.getSimpleName();
	/** intent extra start_type */
	public static final String INTENT_EXTRA_KEY_START_TYPE = "start_type";

	// 点播专辑CODE
	public static final String INTENT_EXTRA_KEY_ALBUM_CODE = "album_code";

	public static final String INTENT_EXTRA_KEY_COLUMN     = "column";
	public static final String INTENT_EXTRA_KEY_EXTEND     = "extend";
	public static final String INTENT_EXTRA_KEY_NO_BACK_HOME = "no_back_home";

	// 语音点播 歌手名称
	public static final String INTENT_EXTRA_KEY_SINGER_NAME = "singername";
	// 语音点播 歌曲名称
	public static final String INTENT_EXTRA_KEY_SONG_NAME = "songname";

	
	/**
	 * Set to the wall-clock time in onCreate.
	 */
	long startTime = 0;
	/**
	 * 启动页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		startTime = System.currentTimeMillis();
		// When the check fails, onCreate returns without navigating, so the activity stays on the
		// welcome layout.
		if (!NetworkUtils.checkNetwork(this)) {
			return;
		}
		gotoHome();
	}
	
	private void gotoHome() {
		Log.e(TAG, "goHome");
		Intent startIntent = getIntent();
		Intent intent = new Intent(WelComeActivity.this, MainActivity.class);
		// Voice extras are read only on voice devices; the null check guards the getStringExtra
		// calls below.
		if(AppConfig.isVoiceDevice()&&startIntent!=null){
			String singerName = startIntent.getStringExtra(INTENT_EXTRA_KEY_SINGER_NAME);
			String songname = startIntent.getStringExtra(INTENT_EXTRA_KEY_SONG_NAME);
			// The start type defaults to 0 and is always forwarded in this branch, even when the
			// launch intent did not carry it.
			Integer startType =  startIntent.getIntExtra(INTENT_EXTRA_KEY_START_TYPE,0);
			String extend = startIntent.getStringExtra(INTENT_EXTRA_KEY_EXTEND);


			// "param" is copied unchecked, so a missing value is forwarded as a null extra.
			intent.putExtra("param",startIntent.getStringExtra("param"));
			Logger.d(TAG,  "singerName = "+ singerName
					+", songname = "+songname
					+", extend = "+extend
					+", startType = "+startType);
			if (!TextUtils.isEmpty(singerName)) {
				intent.putExtra(INTENT_EXTRA_KEY_SINGER_NAME, singerName);
			}
			if (!TextUtils.isEmpty(songname)) {
				intent.putExtra(INTENT_EXTRA_KEY_SONG_NAME, songname);
			}
			intent.putExtra(INTENT_EXTRA_KEY_START_TYPE, startType);

			if (extend != null){
				intent.putExtra(INTENT_EXTRA_KEY_EXTEND, extend);
			}

		}
		if (startIntent != null){
			String column = startIntent.getStringExtra(INTENT_EXTRA_KEY_COLUMN);
			String album_code = startIntent.getStringExtra(INTENT_EXTRA_KEY_ALBUM_CODE);
			String noBackHome = startIntent.getStringExtra(INTENT_EXTRA_KEY_NO_BACK_HOME);
			// Album code wins over column. If both are non-empty, only album_code is forwarded;
			// column is used only when album_code is null or empty.
			if (!TextUtils.isEmpty(album_code)){
				intent.putExtra(INTENT_EXTRA_KEY_ALBUM_CODE, album_code);
			} else if (!TextUtils.isEmpty(column)){
				intent.putExtra(INTENT_EXTRA_KEY_COLUMN, column);
			}
			if (!TextUtils.isEmpty(noBackHome)){
				intent.putExtra(INTENT_EXTRA_KEY_NO_BACK_HOME, noBackHome);
			}

		}
		startActivity(intent);
		// Finishing here removes the splash screen from the back stack.
		this.finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "onNewIntent");
	}
	/**
	 * Receives EventBusBaseEntry events on the main thread; the body does nothing with them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBusBaseEntry entry) { 
	}

}
