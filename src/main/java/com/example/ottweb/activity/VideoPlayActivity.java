/*
 * Plays the queued karaoke song videos full-screen, with a transparent WebView on top that
 * receives remote-key navigation, order pages and bridge calls. Playback always starts from
 * VideoPlayManager's current song: playMusicVideo resets the player, querySongDetail fetches the
 * real play URL, openMusicVideo records history and installs the player listeners, and
 * onPreparedImpl starts a 500 ms refresh loop on mVideoHandler. That loop drives the progress bar,
 * probes the duration when the player reports none, and swaps in the order page once PLAY_TIME
 * passes if the order check found no subscription. Completion, errors, toolbar clicks, key
 * presses, JavaScript bridge calls and EventBus tags all route back into playNext, playMusicVideo,
 * pause or resume. State shared across these paths lives in mCurSong, mCurPosition, mCurrChannel
 * and mSeekPosition.
 */
package com.example.ottweb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ottweb.AppConfig;
import com.example.ottweb.MainActivity;
import com.example.ottweb.OttApplication;
import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.entity.EventBusStringTagEntry;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.HistorySongDBEntity;
import com.example.ottweb.entity.SongFavDBEntity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.net.ApiRequest;
import com.example.ottweb.net.response.BaseResponse;
import com.example.ottweb.net.response.OrderInfoResponse;
import com.example.ottweb.service.connection.JiangsuOrderServiceConnection;
import com.example.ottweb.service.connection.TclServiceConnection;
import com.example.ottweb.utils.AndroidUtils;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.GsonFactory;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.MarketConfigUtils;
import com.example.ottweb.utils.ToastUtils;
import com.example.ottweb.utils.VideoPlayManager;
import com.example.ottweb.view.WebPopupWindow;
import com.example.ottweb.webapi.HubeiPayApi;
import com.example.ottweb.webapi.VideoApi;
import com.example.ottweb.webapi.WebApiManager;
import com.example.ottweb.widget.media.IjkVideoView;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One instance owns the video view, the overlay WebView and the lazily built popup. It is the
 * click listener for every toolbar button wired in init.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Periodic progress tick; every send is preceded by removeMessages so only one tick chain
     * runs.
     */
    private static final int MSG_REFRESH_VIDEO = 11;
    /**
     * Reopens the current song's URL without querying its details again.
     */
    private static final int MSG_REPLAY_VIDEO = 15;
    /**
     * Delay in ms between progress ticks.
     */
    private static final int REFRESH_DURATION = 500;
    /**
     * Trial length in ms before the order page replaces the video. It is static and getOrderInfo
     * overwrites it, so a server value carries into later instances in the same process.
     */
    private static int PLAY_TIME = 30 * 1000;
    private static final String TAG = "VideoPlayActivity";
    /**
     * Created on first use in querySongDetail. onStop and onDestroy clear it, which cancels any
     * song detail request still in flight.
     */
    CompositeDisposable mCompositeDisposable;
    /**
     * Last observed playback position in ms. The refresh tick writes it and playMusicVideo resets
     * it to 0; onPreparedImpl seeks to it only when it is above 0.
     */
    private int mCurPosition;
    private SongInfo mCurSong;
    /**
     * 0 plays both stereo channels and shows "原唱"; 1 mutes the right channel and shows "伴唱".
     */
    private int mCurrChannel = 0;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog mErrorDialog = null;
    private ImageView mIvPlay;
    private IjkVideoView mVideoView;
    private WebView mWebView = null;
    private boolean mPlayerPause = false;
    private ProgressBar mProgressBar;
    private AlertDialog mDialog = null;
    /**
     * True while the playback error dialog is up, so later player errors don't stack more dialogs.
     */
    private boolean mIsShowError = false;
    /**
     * Starts true, so no order page appears until getOrderInfo reports isHasOrder other than "1".
     */
    private boolean mIsAuth = true;
    private LinearLayout mLlChannel;
    private TextView mTxtSongName;// 歌曲
    private TextView mTxtSingerName;// 歌手
    private TextView mTxtChannel;// 原唱/伴唱
    private TextView mTxtProgress;
    private ImageView mIvMusicJump;
    public JiangsuOrderServiceConnection mJiangsuOrderServiceConnection;
    /**
     * Page shown by refreshProgress when the trial ends; set only by getOrderInfo.
     */
    private String mOrderUrl = null;
    private RelativeLayout mRlProgressLoading;
    private LinearLayout mRlPanel;
    /**
     * Maps a file URL to the duration in ms probed by refreshDuration; the value -2 marks a probe
     * already started for that URL.
     */
    private Map<String, Integer> mUrlDuration = new HashMap<>();
    /**
     * Formats ms as minutes and seconds for the seek label, e.g. 65000 gives "01:05"; hours are
     * not shown.
     */
    private SimpleDateFormat mDurationFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
    private TextView mBtnFav;
    private TextView mTvSeekTime;
    public TclServiceConnection mTclServiceConnection;
    private WebPopupWindow mWebPopupWindow;
    private WebApiManager mWebApiManager;
    /**
     * -1 means no seek is pending, 0 or more is the target in ms, and -2 means fast-forward ran
     * past the end so the next song should start.
     */
    private int mSeekPosition = -1;
    /**
     * Posted 1 s after the last fast-forward or rewind press. Each press removes and re-posts it,
     * so quick repeated presses add up and cause a single seek.
     */
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSeekPosition >= 0) {
                mVideoView.seekTo(mSeekPosition);
            } else if (mSeekPosition == -2) {
                mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
                try {
                    playNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reset so the next press measures from the live position again.
            mSeekPosition = -1;
            mTvSeekTime.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before any content is set, so it runs ahead of super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Keeps the display awake for the whole time this window is shown.
        VideoPlayActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each branch compares one market name with the build's fixed market string. Only the
        // first match runs, and it reports its platform name to getOrderInfo.
        if (MarketConfigUtils.Markets.ALITV.toString().equalsIgnoreCase("shafa")) {
            getOrderInfo("alimohe", null);
        } else if (MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase("shafa")) {
            getOrderInfo("dangbei", null);
        } else if (MarketConfigUtils.Markets.JIANGSU.toString().equalsIgnoreCase("shafa") && AppConfig.isEnabledAuthentication()) {
            // The order service is bound before its authentication stream is subscribed. The
            // response it emits is passed into getOrderInfo on the main thread.
            if (mJiangsuOrderServiceConnection == null) {
                mJiangsuOrderServiceConnection = new JiangsuOrderServiceConnection();
                bindService(new Intent("com.ott.plugin.service.IMyService"), mJiangsuOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }

            mJiangsuOrderServiceConnection.getAuthenticationResponse()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext((response) -> {
                        getOrderInfo("jiangsu", response);
                    })
                    .doOnError(Throwable::printStackTrace)
                    .subscribe();
        } else if (MarketConfigUtils.Markets.FEILIPU.toString().equalsIgnoreCase("shafa")) {
            getOrderInfo("feilipu", null);
        } else if (MarketConfigUtils.Markets.KUKAITV.toString().equalsIgnoreCase("shafa")) {
            getOrderInfo("kukaitv", null);
        } else if (MarketConfigUtils.Markets.TCL.toString().equalsIgnoreCase("shafa")) {
            // This connection is unbound in onDestroy under the same market check.
            mTclServiceConnection = new TclServiceConnection(false);
            Intent intent = new Intent("com.tcl.usercenter.UserCenterService");
            intent.setPackage("com.tcl.usercenter");
            bindService(intent, mTclServiceConnection, Context.BIND_AUTO_CREATE);
            getOrderInfo("tcl", null);
        } else if (MarketConfigUtils.Markets.DAMAI.toString().equalsIgnoreCase("shafa")) {
            getOrderInfo("damai", null);
        } else if (TextUtils.equals("shafa", "guangdong")) {
            getOrderInfo("guangdong", null);
        } else if (TextUtils.equals("shafa", "hubei")) {
            getOrderInfo("hubei", null);
        } else if (TextUtils.equals("shafa", "shandong")) {
            getOrderInfo("shandong", null);
        } else if (TextUtils.equals("shafa", "shafa")) {
            getOrderInfo("shafa", null);
        }
        // A new activity always starts on the original-vocal channel.
        mCurrChannel = 0;
        // init creates mWebApiManager through initWebView, so it must run before getApiByName
        // below.
        init();
        VideoApi videoApi = (VideoApi) mWebApiManager.getApiByName("video");
        // Lets the page's video API call back into replay, next and close-popup.
        videoApi.setOnWebControllerListener(mOnVideoWebControllerListener);
        videoApi.setIsPlay(true);
        // First playback is posted 500 ms later rather than run inline, so it starts after
        // onPostCreate has sized the video view.
        mVideoHandler.postDelayed(this::playMusicVideo, 500);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Passes the view's current width and height to the player view as the video size.
        mVideoView.setVideoSize(mVideoView.getWidth(), mVideoView.getHeight());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to onPayResult with this page's web API manager, so a pay flow
        // started from the page gets its result.
        onPayResult(requestCode, resultCode, data, mWebApiManager);
    }

    /**
     * Binds the views, builds the overlay WebView and wires toolbar clicks and D-pad focus order.
     * It reads no playback state except the favorite flag.
     */
    private void init() {
        mRlProgressLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mTxtSongName = (TextView) findViewById(R.id.txt_song_name);
        mTxtSingerName = (TextView) findViewById(R.id.txt_singer_name);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_bar);
        mTxtProgress = (TextView) findViewById(R.id.txt_time);
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        mRlPanel = (LinearLayout) findViewById(R.id.rl_panel);
        mIvMusicJump = (ImageView) findViewById(R.id.iv_music_jump);
        mTxtChannel = (TextView) findViewById(R.id.btn_channel);
        mWebView = (WebView) findViewById(R.id.webview);
        mBtnFav = (TextView) findViewById(R.id.btn_favorite);
        mVideoView = findViewById(R.id.videoView);
        mTvSeekTime = findViewById(R.id.tv_seek_time);
        mLlChannel = findViewById(R.id.ll_channel);

        initWebView();
        mVideoView.setVisibility(View.VISIBLE);
        // The channel toggle is shown only when the market string is "tianwei".
        if (TextUtils.equals("shafa", "tianwei")) {
            mLlChannel.setVisibility(View.VISIBLE);
        } else {
            mLlChannel.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_re_play).setOnClickListener(this);
        findViewById(R.id.ll_next).setOnClickListener(this);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        findViewById(R.id.ll_get_song).setOnClickListener(this);
        findViewById(R.id.ll_song_list).setOnClickListener(this);
        findViewById(R.id.ll_play).setOnClickListener(this);
        mLlChannel.setOnClickListener(this);
        // The "guangdong" build adds rewind and forward buttons. Focus moves right through next,
        // rewind, forward, replay and back the same way to the left.
        if (TextUtils.equals("shafa", "guangdong")) {
            ImageView ivFastRewind = findViewById(R.id.iv_fast_rewind);
            ivFastRewind.setNextFocusUpId(R.id.iv_fast_rewind);
            ivFastRewind.setVisibility(View.VISIBLE);
            ivFastRewind.setOnClickListener(this);
            ImageView ivFastForward = findViewById(R.id.iv_fast_forward);
            ivFastForward.setNextFocusUpId(R.id.iv_fast_forward);
            ivFastForward.setVisibility(View.VISIBLE);
            ivFastForward.setOnClickListener(this);
            findViewById(R.id.ll_next).setNextFocusRightId(R.id.iv_fast_rewind);
            ivFastRewind.setNextFocusRightId(R.id.iv_fast_forward);
            ivFastForward.setNextFocusRightId(R.id.ll_re_play);
            findViewById(R.id.ll_re_play).setNextFocusLeftId(R.id.iv_fast_forward);
            ivFastForward.setNextFocusLeftId(R.id.iv_fast_rewind);
            ivFastRewind.setNextFocusLeftId(R.id.ll_next);
        }
        refreshFav();
        // Pointing next-focus-up (and left on play) at the view itself keeps D-pad focus from
        // leaving the toolbar row.
        findViewById(R.id.ll_play).setNextFocusLeftId(R.id.ll_play);
        findViewById(R.id.ll_play).setNextFocusUpId(R.id.ll_play);
        findViewById(R.id.ll_next).setNextFocusUpId(R.id.ll_next);
        findViewById(R.id.ll_re_play).setNextFocusUpId(R.id.ll_re_play);
        findViewById(R.id.ll_favorite).setNextFocusUpId(R.id.ll_favorite);
        findViewById(R.id.ll_get_song).setNextFocusUpId(R.id.ll_get_song);
        findViewById(R.id.ll_song_list).setNextFocusUpId(R.id.ll_song_list);
    }

    /**
     * 播放当前歌曲：先查询歌曲详情，再开始播放
     */
    public void playMusicVideo() {
        // The old player is torn down and its ticks stopped first, so no tick or listener acts on
        // the previous song while the new one loads.
        releasePlayer();
        this.mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);

        SongInfo info = VideoPlayManager.getInstance().getPlayingSong();
        // Empty queue: tell the user and close the page.
        if (info == null) {
            ToastUtils.showLong(VideoPlayActivity.this, "没有播放歌曲");
            finish();
            return;
        }

        mCurSong = info;
        refreshFav();

        // A song that supports channel switching keeps the current choice; any other song is
        // forced back to original vocals.
        if (getIsSupportChannel(mCurSong.code)) {
            if (mCurrChannel == 0) {
                mTxtChannel.setText("原唱");
            } else {
                mTxtChannel.setText("伴唱");
            }
        } else {
            mTxtChannel.setText("原唱");
            mCurrChannel = 0;
        }

        this.updateToolBarView(info);
        // Asynchronous; the panel is shown now and the video opens only when the detail response
        // arrives.
        querySongDetail(info);
        mRlPanel.setVisibility(View.VISIBLE);
        // Cleared so onPreparedImpl starts the new song from the beginning.
        mCurPosition = 0;
    }

    /**
     * Runs on the main thread after querySongDetail has filled mCurSong.fileUrl, and again on
     * MSG_REPLAY_VIDEO.
     */
    private void openMusicVideo() {

        // No playable URL: skip straight to the next song.
        if (TextUtils.isEmpty(mCurSong.fileUrl)) {
            ToastUtils.showLong(VideoPlayActivity.this, "获取歌曲视频失败，播放下一首");
            playNext();
            return;
        }

        Logger.d(TAG, "video play url = ", mCurSong.fileUrl);

        mVideoView.setVideoURI(Uri.parse(mCurSong.fileUrl));

        // Closes any open popup so it doesn't cover the new video.
        if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
            mWebPopupWindow.dismiss();
        }
        if (mCurSong != null && mCurSong.code != null) {
            // Removes earlier history rows with the same code before saving, so each song appears
            // once with its latest play time.
            DataSupport.deleteAll(HistorySongDBEntity.class, "code=?", mCurSong.code);

            //保存播放历史
            HistorySongDBEntity history = new HistorySongDBEntity();
            history.setCode(mCurSong.code);
            history.setPlayTime(System.currentTimeMillis());
            history.setSinger(mCurSong.singer_name);
            history.setSongID(mCurSong.songID);
            history.setSongName(mCurSong.song_name);
            history.save();
        }

        try {
            // Starts the jumping-note animation only if it is not already running.
            AnimationDrawable anim = (AnimationDrawable) mIvMusicJump.getDrawable();
            if (!anim.isRunning()) {
                anim.start();
                Log.e(TAG, "run");
            }
            this.updateToolBarView(this.mCurSong);
            mRlProgressLoading.setVisibility(View.VISIBLE);
            // At the end of a song, stop the ticks and move to the next queued song.
            mVideoView.setOnCompletionListener((player) -> {
                mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
                try {
                    playNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            mVideoView.setOnErrorListener((mediaPlayer, what, extra) ->{
                // Errors with what == -38 and any error while the dialog is already up are
                // consumed without further action.
                if (mIsShowError || what == -38) {
                    return true;
                }
                mIsShowError = true;

                Log.e(TAG, "error");
                Log.e(TAG, "play onError,what=" + what + ",extra=" + extra);

                // Pause then resume, in a try block so a player in a bad state cannot throw out of
                // the listener.
                try{
                    mVideoView.pause();
                    mVideoView.resume();
                }catch (Exception e){
                    e.printStackTrace();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                builder.setMessage("视频无法播放,请按“确定”退出播放器！");
                builder.setTitle("提示");
                // Reports state -1 to the page for the current song.
                sendSongState(-1);
                // Confirming clears the guard and moves on to the next song instead of closing the
                // player.
                builder.setPositiveButton("确定", (dialogInterface, which) -> {
                    mIsShowError = false;
                    playNext();
                });

                mErrorDialog = builder.show();
                mIsShowError = true;
                // Stops the ticks so the progress bar freezes while the dialog is up.
                mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
                return true;
            });

            // Preparation is asynchronous after setVideoURI; onPreparedImpl does the actual start.
            mVideoView.setOnPreparedListener((player) -> {
                System.out.println("i----------------> 播放视频准备");
                onPreparedImpl(player);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback, reports state 3 to the page (the value playOrPause sends on resume), hides
     * the loader and restarts the progress loop.
     */
    private void onPreparedImpl(IMediaPlayer iMediaPlayer) {
        iMediaPlayer.start();
        sendSongState(3);
        mRlProgressLoading.setVisibility(View.GONE);
        // Only a position above 0 is seeked; playMusicVideo sets it to 0, so a fresh song starts
        // at the beginning.
        if (mCurPosition > 0) {
            iMediaPlayer.seekTo(mCurPosition);
        }
        // Applies the stored channel choice to the newly prepared player.
        setPlayerChannel();

        // Remove then send, so exactly one tick chain is running.
        this.mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
        this.mVideoHandler.sendEmptyMessage(MSG_REFRESH_VIDEO);
    }


    /**
     * Pause, stop and release in that order. Any exception is swallowed so teardown cannot crash
     * playMusicVideo or onDestroy.
     */
    private void releasePlayer() {
        try {
            if (mVideoView != null) {
                this.mVideoView.pause();
                this.mVideoView.stopPlayback();
                this.mVideoView.release(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新工具栏
     */
    private void updateToolBarView(SongInfo info) {

        // Focus goes to the song name first and then to the play button, so the play button ends
        // up focused.
        mTxtSongName.setText(info.song_name);

        mTxtSongName.requestFocus();

        findViewById(R.id.ll_play).requestFocus();

        mTxtSingerName.setText(info.singer_name);
        // Resets the bar until the first tick arrives.
        mProgressBar.setProgress(0);

        if (mCurrChannel == 0) {
            mTxtChannel.setText("原唱");
        } else {
            mTxtChannel.setText("伴唱");
        }

    }

    /**
     * Fetches song details on the io scheduler and handles them on the main thread. Every failure
     * path advances the queue with playNext.
     */
    private void querySongDetail(SongInfo song) {

        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }

        Disposable disposable = ApiRequest.getSongInfo(song.code, song.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((jsonString) -> {
                    Logger.d(TAG, "getSongInfo doOnNext = ", jsonString);

                    // The response's message field is itself a JSON string, so it is parsed a
                    // second time into data.
                    BaseResponse baseResponse = new Gson().fromJson(jsonString, BaseResponse.class);
                    if (baseResponse != null && baseResponse.success) {
                        JSONObject data = new JSONObject(baseResponse.message);

                        String playUrl = data.optString("playUrl");
                        if (TextUtils.isEmpty(playUrl)) {
                            ToastUtils.show(this, "获取歌曲信息失败");
                            playNext();
                            return;
                        }

                        if (playUrl.indexOf("rtsp:") != 0 && playUrl.indexOf("http://") != 0 && playUrl.indexOf("https://") != 0) {
                            playUrl = "http://mv.media.example/mv/" + playUrl;
                        }
                        // Server values replace the queued song's fields, so history and favorites
                        // use the server's id, code and names.
                        mCurSong.fileUrl = playUrl;
                        mCurSong.songID = data.optString("id");
                        mCurSong.code = data.optString("code");
                        mCurSong.song_name = data.optString("name");
                        mCurSong.singer_name = data.optString("player");

                        // Only this path opens the video; every other outcome skips to the next
                        // song.
                        openMusicVideo();

                    } else {
                        playNext();
                    }
                })
                .doOnError( e -> {
                    e.printStackTrace();
                    playNext();
                })
                .doOnComplete(this::closeProgress)
                .subscribe();
        // Tracked so onStop and onDestroy can cancel it.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Sets mPlayerPause so the refresh tick keeps reading the position while paused; the icon
     * change is posted to the UI thread.
     */
    private void pauseVideo() {
        runOnUiThread(() -> mIvPlay.setImageResource(R.drawable.icon_big_play));
        try {
            if (this.mVideoView != null) {
                this.mVideoView.pause();
                mPlayerPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view and shows the pause icon. It clears mPlayerPause only when a video
     * view exists.
     */
    private void resumeVideo() {
        runOnUiThread(() -> {
            mRlProgressLoading.setVisibility(View.GONE);
            mIvPlay.setImageResource(R.drawable.icon_big_pause);
        });
        if (this.mVideoView != null) {
            try {
                this.mVideoView.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayerPause = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Replay restarts the current song from the beginning, including a fresh detail query.
            case R.id.ll_re_play:
                playMusicVideo();
                break;

            case R.id.ll_play:
                playOrPause();
                break;

            case R.id.ll_next:
                playNext();
                break;

            // Favorite toggles: it deletes the first stored row with this song's code, or inserts
            // a new one, then refreshFav updates the button's selected state.
            case R.id.ll_favorite:

                if (mCurSong == null) {
                    ToastUtils.showLong(VideoPlayActivity.this, "当前无播放歌曲收藏");
                    return;
                }

                // The stored song type comes from mv_version through tranMvVersion2SongType.
                int songType = tranMvVersion2SongType(mCurSong.mv_version);

                List<SongFavDBEntity> favList = DataSupport.where("code=?", mCurSong.code).find(SongFavDBEntity.class);
                if (favList != null && !favList.isEmpty()) {
                    favList.get(0).delete();
                } else {
                    SongFavDBEntity fav = new SongFavDBEntity();
                    fav.setSongID(mCurSong.songID);
                    fav.setSongName(mCurSong.song_name);
                    fav.setCode(mCurSong.code);
                    fav.setSinger(mCurSong.singer_name);
                    fav.setSongType(songType);
                    fav.save();
                }

                refreshFav();

                break;
            // Songs that can't switch are forced back to original vocals with a toast.
            case R.id.ll_channel:
                if (mCurSong != null) {
                    if (getIsSupportChannel(mCurSong.code)) {
                        changeChannel();
                    } else {
                        mTxtChannel.setText("原唱");
                        mCurrChannel = 0;

                        ToastUtils.show(this, "此歌曲不支持伴唱");
                    }
                }
                break;

            case R.id.ll_get_song:
                // Builds the page URL from the current song's code and shows it in the popup.
                String urlGetSong = "http://203.0.113.10:52303/gd-hd/column/mp/index2.jsp?method=searchPlayerAndSong&mp=default&code=" + mCurSong.code + "#";
                showUrlDialog(urlGetSong);
                break;

            case R.id.ll_song_list:
                // The queue size is sent as count; a null list counts as 0.
                int count = 0;
                List<SongInfo> songInfoList = VideoPlayManager.getInstance().getSongList();
                if (songInfoList != null) {
                    count = songInfoList.size();
                }
                String urlGetSongList = "http://203.0.113.10:52303/gd-hd/column/mp/index2.jsp?method=getSongList&mp=default&code=" + mCurSong.code + "&count=" + count;
                showUrlDialog(urlGetSongList);
                break;
            // Rewind steps 5 s from the pending target, or from the live position if none is
            // pending, or from 5 s before the end after a forward overshoot. Example: at 62000 ms
            // two quick presses give 57000 then 52000, and one seek to 52000 happens 1 s after the
            // second press.
            case R.id.iv_fast_rewind: {
                if (mSeekPosition == -2) {
                    mSeekPosition = mVideoView.getDuration() - 5000;
                } else {
                    if (mSeekPosition < 0) {
                        mSeekPosition = mVideoView.getCurrentPosition() - 5000;
                    } else {
                        mSeekPosition -= 5000;
                    }
                }
                // Clamped so the target never goes below the start.
                mSeekPosition = Math.max(mSeekPosition, 0);
                mVideoHandler.removeCallbacks(mSeekRunnable);
                mVideoHandler.postDelayed(mSeekRunnable, 1000);
                mTvSeekTime.setVisibility(View.VISIBLE);
                mTvSeekTime.setText(mDurationFormat.format(mSeekPosition));
                break;
            }
            // Forward steps 5 s the same way. Reaching or passing the duration sets -2 and shows
            // the duration. Example: duration 180000 and position 178000 gives 183000, so the
            // runnable plays the next song instead of seeking.
            case R.id.iv_fast_forward: {
                // Already past the end: further presses only push back the timer.
                if (mSeekPosition == -2) {
                    mVideoHandler.removeCallbacks(mSeekRunnable);
                    mVideoHandler.postDelayed(mSeekRunnable, 1000);
                    break;
                } else if (mSeekPosition < 0) {
                    mSeekPosition = mVideoView.getCurrentPosition() + 5000;
                } else {
                    mSeekPosition += 5000;
                }
                if (mSeekPosition >= mVideoView.getDuration()) {
                    mSeekPosition = -2;
                    mTvSeekTime.setVisibility(View.VISIBLE);
                    mTvSeekTime.setText(mDurationFormat.format(mVideoView.getDuration()));
                    mVideoHandler.removeCallbacks(mSeekRunnable);
                    mVideoHandler.postDelayed(mSeekRunnable, 1000);
                    break;
                }
                mVideoHandler.removeCallbacks(mSeekRunnable);
                mVideoHandler.postDelayed(mSeekRunnable, 1000);
                mTvSeekTime.setVisibility(View.VISIBLE);
                mTvSeekTime.setText(mDurationFormat.format(mSeekPosition));
                break;
            }
        }
    }


    /**
     * 切换声道
     */
    private void changeChannel() {
        if (mVideoView != null) {
            if (mCurrChannel == 0) {
                mCurrChannel = 1;
            } else {
                mCurrChannel = 0;
            }

            if (mCurrChannel == 0) {
                mTxtChannel.setText("原唱");
            } else {
                mTxtChannel.setText("伴唱");
            }

            setPlayerChannel();
        }
    }

    /**
     * Channel 0 sets both volumes to 1. Channel 1 sets the right volume to 0, so only the left
     * channel is heard.
     */
    private void setPlayerChannel() {
        if (mVideoView != null) {
            Logger.d(TAG, "切换声道");

            if (mCurrChannel == 0) {
                mVideoView.setVolume(1f, 1f);
            } else {
                mVideoView.setVolume(1f, 0f);
            }
        } else {
            Log.d(TAG, "切换声道失败");
        }
    }

    /**
     * Toggles on the live player state and reports 0 (paused) or 3 (playing) to the page.
     */
    private void playOrPause() {
        try {
            if (mVideoView.isPlaying()) {
                this.pauseVideo();
                sendSongState(0);
            } else {
                this.resumeVideo();
                sendSongState(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's getSongState with the song code and state joined into one quoted string
     * argument.
     */
    private void sendSongState(int state) {
        mWebView.loadUrl("javascript:getSongState('" + mCurSong.code + ", " + state + "')");
    }

    /**
     * 获取是否支持伴唱切换
     */
    private boolean getIsSupportChannel(String code) {
        if (TextUtils.equals("shafa", "tianwei")) {
            return true;
        }

        if (code != null && code.length() >= 6) {
            String id = code.substring(4, 6);
            if (id.equals("04") || code.startsWith("8888")) {
                return false;
            } else if (id.equals("01") || id.equals("02") || id.equals("03")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The manager advances first, and the current song is played only when the queue still has
     * entries. With an empty queue the page stays as it is.
     */
    private void playNext() {
        VideoPlayManager.getInstance().playNext();

        List<SongInfo> songList = VideoPlayManager.getInstance().getSongList();
        if (songList.size() > 0) {
            this.playMusicVideo();
        }

    }

    /**
     * Passes the last song in the list to firstSong, then plays whatever the manager reports as
     * playing.
     */
    private void playPrev() {
        List<SongInfo> songList = VideoPlayManager.getInstance().getSongList();
        if (songList.size() > 0) {
            VideoPlayManager.getInstance().firstSong(songList.get(songList.size() - 1));
            this.playMusicVideo();
        }
    }

    /**
     * Replays when the queue has songs, otherwise closes the page.
     */
    private void rePlay() {
        List<SongInfo> songList = VideoPlayManager.getInstance().getSongList();
        if (songList.size() > 0) {
            playMusicVideo();
        } else {
            finish();
        }
    }

    /**
     * Reads the manager's playing song rather than mCurSong and marks the favorite button selected
     * when a row with its code exists.
     */
    private void refreshFav() {
        SongInfo info = VideoPlayManager.getInstance().getPlayingSong();
        if (info != null) {
            List<SongFavDBEntity> favList = DataSupport.where("code=?", info.code).find(SongFavDBEntity.class);
            if (favList != null && !favList.isEmpty()) {
                mBtnFav.setSelected(true);
            } else {
                mBtnFav.setSelected(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses whenever the activity leaves the foreground.
        this.pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also cancels pending detail requests; a song still loading when the page is stopped does
        // not open by itself.
        this.pauseVideo();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and cleared before destroy, and the field is
        // nulled so later null checks skip it.
        if (mWebView != null) {
            ViewGroup parent = ((ViewGroup) mWebView.getParent());
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
        // Releasing the player and removing the ticks stops the handler from re-posting after the
        // activity is gone.
        releasePlayer();
        mVideoHandler.removeMessages(MSG_REFRESH_VIDEO);
        // Unbinds whichever order-service connection this market's branch in onCreate bound.
        if (MarketConfigUtils.Markets.TCL.toString().equalsIgnoreCase("shafa")) {
            unbindService(mTclServiceConnection);
        } else if (mJiangsuOrderServiceConnection != null) {
            unbindService(mJiangsuOrderServiceConnection);
            mJiangsuOrderServiceConnection = null;
        }
    }

    /**
     * D-pad, enter and digit keys go to the page's moveDir and are consumed, so the native toolbar
     * focus doesn't move for them. MOVE_END is sent as 'enter' too.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyUp keyCode = ", keyCode);

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_UP");
            mWebView.loadUrl("javascript:moveDir('up')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_DOWN");
            mWebView.loadUrl("javascript:moveDir('down')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_LEFT");
            mWebView.loadUrl("javascript:moveDir('left')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_RIGHT");
            mWebView.loadUrl("javascript:moveDir('right')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_DPAD_CENTER");
            mWebView.loadUrl("javascript:moveDir('enter')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MOVE_END) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_MOVE_END");
            mWebView.loadUrl("javascript:moveDir('enter')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_0) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_0");
            mWebView.loadUrl("javascript:moveDir('0')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_1) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_1");
            mWebView.loadUrl("javascript:moveDir('1')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_2) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_2");
            mWebView.loadUrl("javascript:moveDir('2')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_3) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_3");
            mWebView.loadUrl("javascript:moveDir('3')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_4) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_4");
            mWebView.loadUrl("javascript:moveDir('4')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_5) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_5");
            mWebView.loadUrl("javascript:moveDir('5')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_6) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_6");
            mWebView.loadUrl("javascript:moveDir('6')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_7) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_7");
            mWebView.loadUrl("javascript:moveDir('7')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_8) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_8");
            mWebView.loadUrl("javascript:moveDir('8')");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_9) {
            Log.v(TAG, "setOnKeyListener is : KEYCODE_9");
            mWebView.loadUrl("javascript:moveDir('9')");
            return true;
        }

        // Media play/pause toggles playback without reporting state to the page and isn't consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE & mVideoView != null) {
            if (mVideoView.isPlaying()) {
                pauseVideo();
            } else {
                resumeVideo();
            }

        }

        // Back closes the page on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        finish();
    }

    /**
     * Created during field initialization on the main thread, so its messages and posted runnables
     * run there.
     */
    Handler mVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_VIDEO:
                    try {

                        long duration = 0;
                        long current = 0;
                        // Position and duration are read only while playing or paused; otherwise
                        // the bar is zeroed.
                        if (mVideoView != null && (mVideoView.isPlaying() || mPlayerPause)) {
                            duration = mVideoView.getDuration();
                            current = mVideoView.getCurrentPosition();
                            mCurPosition = mVideoView.getCurrentPosition();
                        } else {
                            refreshProgress(0, 0);
                        }
                        // If the player shows progress but no duration, a probed value is used.
                        // Example: the first tick with 1200 ms and duration 0 stores -2 and starts
                        // one probe; later ticks neither use nor repeat it until the probe stores,
                        // say, 215000, which the next tick shows.
                        if (current > 0 && duration <= 0) {
                            //getDuration无效时，另行获取时长
                            if (mUrlDuration.containsKey(mCurSong.fileUrl)) {
                                int dura = mUrlDuration.get(mCurSong.fileUrl);
                                if (dura > 0) {
                                    duration = dura;
                                } else if (dura != -2) {
                                    mUrlDuration.put(mCurSong.fileUrl, -2);
                                    refreshDuration();
                                }
                            } else {
                                mUrlDuration.put(mCurSong.fileUrl, -2);
                                refreshDuration();
                            }
                        }
                        refreshProgress((int) current, (int) duration);
                    } catch (Exception e) {
                        Log.e(TAG, "e", e);
                        e.printStackTrace();
                    }
                    // Re-posts itself even after an exception; the chain stops only through
                    // removeMessages.
                    this.sendEmptyMessageDelayed(MSG_REFRESH_VIDEO, REFRESH_DURATION);
                    break;
                case MSG_REPLAY_VIDEO:
                    openMusicVideo();
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Set once the order page is shown, so it isn't reloaded on every tick; cleared whenever the
     * position is below PLAY_TIME.
     */
    private boolean mIsIntoShowOrder = false;

    /**
     * The web layer's VideoApi may call these off the UI thread, so each action is posted with
     * runOnUiThread; onPlay is ignored.
     */
    private VideoApi.OnWebControllerListener mOnVideoWebControllerListener = new VideoApi.OnWebControllerListener() {
        @Override
        public void onPlay(String filePath) {
        }

        @Override
        public void onReplay() {
            runOnUiThread(() -> rePlay());
        }

        @Override
        public void onPlayNext() {
            runOnUiThread(() -> playNext());
        }

        @Override
        public void onCloseWebController() {
            runOnUiThread(() -> {
                if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
                    mWebPopupWindow.dismiss();
                }
            });
        }
    };

    /**
     * Sets up the transparent overlay page, registers its JavaScript bridge objects and creates
     * mWebApiManager. That manager is used later by URL dispatch, pay results and the VideoApi
     * listener.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);


        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }


        // Transparent, so the video underneath shows through wherever the page draws nothing.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.addJavascriptInterface(new VideoOrderWebView(), "VideoOrderWebView");
        mWebView.addJavascriptInterface(new VolumeUtils(), "VolumeUtils");
        mWebView.addJavascriptInterface(new AppJsInterface(), "AppController");
        mWebView.addJavascriptInterface(new WebViewParameterToJs(), "WebViewParams");
        mWebView.addJavascriptInterface(new ApplicationJsApi(), "ApplicationApi");

        mWebView.setWebViewClient(new CustomWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // When the page finishes loading, the progress overlay closes and focus moves to
                // R.id.btn.
                if (newProgress == 100) {
                    closeProgress();
                    findViewById(R.id.btn).requestFocusFromTouch();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks page console messages as handled, so they are not logged.
                return true;
            }
        });

        // initScale also replaces the SINGLE_COLUMN layout set above with NARROW_COLUMNS.
        initScale();

        mWebApiManager = new WebApiManager(this, mWebView);
        mWebApiManager.setInWebView(mWebView);

        // The overlay starts on a blank page; order pages and other content are loaded into it
        // later.
        mWebView.loadUrl("http://203.0.113.10:52303/gd-hd/touping/blank.jsp");
    }

    /**
     * High, extra-high and TV densities get FAR zoom, low gets CLOSE, and medium and any other
     * density get MEDIUM.
     */
    private void initScale() {
        WebSettings webSettings = mWebView.getSettings();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        Log.d(TAG, "densityDpi = " + densityDpi);

        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e(TAG, "load url=" + url);
            try {
                if (!TextUtils.isEmpty(url)) {
                    if (url.indexOf("internal://") == 0) {
                        url = url.substring("internal://".length());
                    }

                    if (url.startsWith("js")) {
                        // Only URLs starting with "js" are percent-decoded before splitting.
                        url = URLDecoder.decode(url);
                    }
                    Log.e(TAG, "decoder url=" + url);
                    String[] paths = url.split("/");

                    if (paths[0].equals("js")) {
                        if (paths.length > 4) {
                            // The parameter is rebuilt from everything after the third slash so
                            // slashes inside it survive. Example: "js/video/play/a/b" splits into
                            // 5 parts, and substring(2+5+4+3=14) gives "a/b".
                            paths[3] = url.substring(paths[0].length() + paths[1].length() + paths[2].length() + 3);
                        }

                        if (paths.length > 3) {
                            mWebApiManager.optMethod(paths[1], paths[2], paths[3]);
                        } else if (paths.length > 2) {
                            // "js/api/method" with no parameter calls with an empty string;
                            // "js/api" alone is consumed without any call.
                            mWebApiManager.optMethod(paths[1], paths[2], "");
                        }

                        return true;
                    }
                }

                // Non-bridge URLs get cookies updated before they load in this same WebView.
                updateCookies(webView, url);
                webView.loadUrl(url);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The progress overlay is shown only while the page is visible.
            if (mWebView.getVisibility() == View.VISIBLE) {
                showProgress();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "error failingUrl = " + failingUrl);
            closeProgress();
            // Any load error replaces the page with the bundled error page.
            view.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Exposed to the page as ApplicationApi. exitApp posts the app-exit event, and pay forwards
     * the JSON unchanged to the HubeiPay web API.
     */
    private class ApplicationJsApi {

        @JavascriptInterface
        public void exitApp() {
            Logger.d(TAG, "ApplicationApi exitApp ");
            EventBusUtil.postExitApp();
        }

        @JavascriptInterface
        public void pay(String json) {
            Logger.d(TAG, "ApplicationApi pay jsonData = ", json);
            HubeiPayApi hubeiPayApi = (HubeiPayApi) mWebApiManager.getApiByName("HubeiPay");
            hubeiPayApi.pay(json);
        }
    }

    /**
     * Exposed as WebViewParams. getParameter returns getMainParams' JSON, and setIsHasOrder writes
     * the static MainActivity.mIsHasAuth that getMainParams reads back.
     */
    public class WebViewParameterToJs {
        @JavascriptInterface
        public String getParameter() {
            String jsonStr = getMainParams();
            Logger.d(TAG, " webview params to js : " + jsonStr);

            return jsonStr;
        }

        @JavascriptInterface
        public void setIsHasOrder(String isHasAuth) {
            // A non-numeric string throws NumberFormatException here.
            MainActivity.mIsHasAuth = Integer.parseInt(isHasAuth);
        }
    }

    /**
     * Exposed as AppController so the page can close this player.
     */
    public class AppJsInterface {
        @JavascriptInterface
        public void finishActivity() {
            VideoPlayActivity.this.finish();
        }
    }

    public class VideoOrderWebView {
        @JavascriptInterface
        public void back(int isKalaok) {
            Log.e(TAG, " VideoOrderWebView back : isKalaok = " + isKalaok);
            if(isKalaok == 1){
                finish();
            }else{
                runOnUiThread(() -> mWebView.loadUrl("javascript:moveDir('back')"));
            }
        }
    }

    /**
     * Device and app details for the page as one JSON string. A JSONException stops filling, and
     * the fields added before it are still returned.
     */
    private String getMainParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", DeviceUtils.getUserId());
            jsonObject.put("stbType", DeviceUtils.getModel());
            jsonObject.put("city", String.valueOf(AppConfig.getProvinceCode()));
            jsonObject.put("apk_version", DeviceUtils.getVersion(OttApplication.getContext()));
            jsonObject.put("appName", "kalaok");
            jsonObject.put("market", "shafa");
            jsonObject.put("ip", DeviceUtils.getIPAddress());
            jsonObject.put("mac", DeviceUtils.getMacAddress());
            jsonObject.put("deviceSerialNo", DeviceUtils.getSerialNo());
            jsonObject.put("isHasOrder", MainActivity.mIsHasAuth);
            jsonObject.put("sdk_version", Build.VERSION.SDK_INT);

            // isAliPay is added only when the market string is "alitv".
            if (TextUtils.equals("shafa", "alitv")) {
                jsonObject.put("isAliPay", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Updates the bar and the "current/total" text; makeTimeString receives whole seconds. It is
     * also where an unpaid user's trial is cut off.
     */
    private void refreshProgress(int current, int max) {
        if (mProgressBar != null) {
            mProgressBar.setMax(max);
            mProgressBar.setProgress(current);
        }
        mTxtProgress.setText(String.format("%s/%s", AndroidUtils.makeTimeString(current / 1000), AndroidUtils.makeTimeString(max / 1000)));


        boolean showOrderView = false;
        // Example: with PLAY_TIME 30000, a tick at 30500 with mIsAuth false pauses and hides the
        // video and loads mOrderUrl once. Seeking back below 30000 clears the flag, so the next
        // crossing shows the page again.
        if (current >= PLAY_TIME) {
            showOrderView = true;
        } else {
            mIsIntoShowOrder = false;
        }

        if (!mIsAuth) {
            if (showOrderView && !mIsIntoShowOrder) {
                mWebView.setVisibility(View.VISIBLE);
                mRlPanel.setVisibility(View.GONE);
                if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
                    mWebPopupWindow.dismiss();
                }
                this.setWebUrl(mOrderUrl);
                mWebView.loadUrl(mOrderUrl);
                if (mVideoView != null) {
                    mVideoView.pause();
                    mVideoView.setVisibility(View.GONE);
                }
                mIsIntoShowOrder = true;
            }
        }
    }


    /**
     * The popup and its own WebApiManager are built once and reused. Its VideoApi shares
     * mOnVideoWebControllerListener, so the popup page can also replay, skip or close.
     */
    private void showUrlDialog(String url) {
        if (mWebPopupWindow != null && mWebPopupWindow.isShowing()) {
            mWebPopupWindow.dismiss();
        }

        if (mWebPopupWindow == null) {
            mWebPopupWindow = new WebPopupWindow(VideoPlayActivity.this);
            WebApiManager popupWebApiManager = new WebApiManager(VideoPlayActivity.this, mWebPopupWindow.getWebView());
            VideoApi videoApi = (VideoApi) popupWebApiManager.getApiByName("video");
            videoApi.setOnWebControllerListener(mOnVideoWebControllerListener);
            videoApi.setIsPlay(true);

            mWebPopupWindow.setWebManager(popupWebApiManager);
        }
        Log.e(TAG, "------------url=" + url);
        mWebPopupWindow.showUrl(url, findViewById(R.id.root));
    }

    /**
     * Probes the duration with a separate MediaPlayer prepared asynchronously and stores it under
     * the current fileUrl for the refresh tick. The probe player is released on error and after
     * preparing.
     */
    private void refreshDuration() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mCurSong.fileUrl);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.release();
                return true;
            });
            mediaPlayer.setOnPreparedListener((mp) -> {
                Logger.d(TAG, "onPrepared : " + mp.getDuration());
                mUrlDuration.put(mCurSong.fileUrl, mp.getDuration());

                setPlayerChannel();
                try {
                    mp.stop();
                    mp.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (SecurityException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }

    }

    /**
     * Runs on the io scheduler and handles the reply on the main thread. mIsAuth becomes true only
     * for isHasOrder "1", and a non-empty playTime replaces PLAY_TIME.
     */
    private void getOrderInfo(String platForm, AuthenticationResponse authResponse) {
        ApiRequest.getOrderInfo(platForm, authResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((jsonString) -> {
                    Logger.d(TAG, "getOrderInfo response = ", jsonString);

                    OrderInfoResponse response = GsonFactory.fromJson(jsonString, OrderInfoResponse.class);
                    if (response != null) {
                        mIsAuth = TextUtils.equals(response.isHasOrder, "1");
                        mOrderUrl = response.orderUrl;
                        if (!TextUtils.isEmpty(response.playTime)) {
                            // A non-numeric playTime throws inside doOnNext and ends in doOnError,
                            // leaving PLAY_TIME unchanged.
                            PLAY_TIME = Integer.parseInt(response.playTime);
                        }
                    }
                })
                .doOnError(Throwable::printStackTrace)
                .subscribe();
    }

    /**
     * Delivered on the main thread. Each known string tag maps to one player action;
     * "voice_command" calls the page function named by the event content, with no arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBaseEntry baseEntry) {
        if (baseEntry instanceof EventBusStringTagEntry) {
            EventBusStringTagEntry event = (EventBusStringTagEntry) baseEntry;
            if ("webview_load_url".equals(event.getTag())) {
                finish();
            } else if ("xunfei_voice_prev".equals(event.getTag())) {
                playPrev();
            } else if ("xunfei_voice_next".equals(event.getTag())) {
                playNext();
            } else if ("xunfei_voice_replay".equals(event.getTag())) {
                playMusicVideo();
            } else if ("xunfei_voice_pause".equals(event.getTag())) {
                pauseVideo();
            } else if ("xunfei_voice_play".equals(event.getTag())) {
                resumeVideo();
            } else if ("xunfei_voice_resume".equals(event.getTag())) {
                resumeVideo();
            } else if ("finish_video_page".equals(event.getTag())) {
                finish();
                // Sets MainActivity.isBack after closing the page.
                MainActivity.isBack = true;
            } else if ("exit_application".equals(event.getTag())) {
                finish();
            } else if (TextUtils.equals("voice_command", event.getTag())) {
                String methodName = event.getContent();
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:" + methodName + "()");
                }
            }
        }
    }

    /**
     * mv_version 4 gives type 2, versions 1 to 3 give 1, and any other value, e.g. 0, gives 3.
     */
    public static int tranMvVersion2SongType(int mvVersion) {
        int type = 1;
        if (mvVersion == 4) {
            type = 2;
        } else if (mvVersion == 1 || mvVersion == 2 || mvVersion == 3) {
            type = 1;
        } else {
            type = 3;
        }
        return type;
    }
}
