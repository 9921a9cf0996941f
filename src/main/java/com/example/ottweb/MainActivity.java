/*
 * Hosts a full-screen WebView that runs the web front end on a TV box and bridges it to native
 * music, a small preview video, remote keys, voice commands and per-market startup work. onCreate
 * builds the views, then onChannelCreate picks a market path that may bind services or fetch an id
 * before init() builds the start URL, loads it and creates the WebApiManager. Remote keys and
 * voice commands become page calls such as moveDir(...), and the page calls back through the
 * @JavascriptInterface objects and js/ URLs. Shared flags such as mIsOtherEnter, isMainPage,
 * mIsMainPlay and mSeekPosition tie the welcome screen, the preview and seeking together across
 * lifecycle callbacks.
 */
package com.example.ottweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;
import com.dangbei.update.Update;
import com.example.ottweb.activity.BaseActivity;
import com.example.ottweb.entity.EventBusBaseEntry;
import com.example.ottweb.entity.EventBusCallBackEntry;
import com.example.ottweb.entity.EventBusCallJSEntry;
import com.example.ottweb.entity.EventBusStringTagEntry;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.net.ApiRequest;
import com.example.ottweb.net.response.BaseResponse;
import com.example.ottweb.net.response.VoiceCommandResponse;
import com.example.ottweb.service.connection.AppOperateServiceConnection;
import com.example.ottweb.service.connection.JiangsuOrderServiceConnection;
import com.example.ottweb.service.connection.TclServiceConnection;
import com.example.ottweb.service.connection.XunfeiVoiceServiceConnection;
import com.example.ottweb.utils.ApplicationManager;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.GsonFactory;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.MarketConfigUtils;
import com.example.ottweb.utils.MusicManager;
import com.example.ottweb.utils.NetworkUtils;
import com.example.ottweb.utils.TclSkipUtils;
import com.example.ottweb.utils.ToastUtils;
import com.example.ottweb.view.dialog.AuthenticationResultDialog;
import com.example.ottweb.view.dialog.VersionUpdateConfirmDialog;
import com.example.ottweb.webapi.DamaiPayApi;
import com.example.ottweb.webapi.ErrorApi;
import com.example.ottweb.webapi.GuangdongPayApi;
import com.example.ottweb.webapi.HubeiPayApi;
import com.example.ottweb.webapi.VideoApi;
import com.example.ottweb.webapi.WebApiManager;
import com.example.ottweb.widget.media.IjkVideoView;
import com.telecom.speaker.feedback.Feedback;
import com.telecom.speaker.scene.ISceneListener;
import com.telecom.speaker.scene.Scene;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Welcome-screen length in ms that onLoadFinish waits for, measured from mShowTime; every
     * market path in onChannelCreate overwrites this default, for example with 3000 or 0, and 0
     * lets startMain run at the first delayed check.
     */
    private int mShowDuration = 4000;
    private ImageView mIvWelcome;
    private RelativeLayout mRlWebViewParent;
    private RelativeLayout mRlWelcome;
    /**
     * Loading overlay shown by showLoadingProgress while a voice-launched page opens and hidden by
     * closeLoadingProgress, which the BACK key also triggers.
     */
    private View mLoadingView = null;
    /**
     * Static full-screen background put over the page while a voice-launched song opens;
     * closeLoadingProgress, deep-link launches and onStop hide it.
     */
    private View mStaticWelcomePageLayout = null;
    private WebView mWebView;
    private WebApiManager mWebManager;
    private ImageView mIvFactoryLogo = null;
    private ImageView mIvFactoryMainLogo = null;
    private Feedback mXunfeiFeedback = null;
    private String mSmallVideoTitle = null;
    /**
     * The what of the one-shot message posted 30 s after onCreate; TimeoutHandler shows a retry
     * toast for it unless onLoadFinish or startMain removes it first.
     */
    private static final int MSG_TIMEOUT = 22;

    /**
     * 是否是讯飞语音启动
     */
    private boolean mIsXunfeiVoice = false;
    /**
     * Directory holding cached preview files named by MV code plus an extension;
     * deleteDoNotUseVideoCacheFile prunes it against mCodeList.
     */
    private String mVideoCacheFilePath = null;
    /**
     * URL the WebView is on, set by onPageStarted, shouldOverrideUrlLoading and loadMainPage;
     * isMainPage(), onStop, voice exit handling and the play/pause key read it.
     */
    private String mCurrentUrl = null;
    /**
     * True while the welcome screen is up; onPageStarted shows no progress indicator until
     * startMain clears it.
     */
    private boolean mIsShowWelcome = true;/*正在欢迎界面*/
    /**
     * 默认视频列表MV
     */
    private IjkVideoView mVideoSmall;
    /**
     * 默认视频列表MV对应CODE集合
     */
    private List<String> mCodeList;

    /**
     * True when the app was entered from outside (voice intent or deep-link extras); onLoadFinish
     * then leaves the welcome screen after the first load instead of waiting for a second portal
     * load.
     */
    private boolean mIsOtherEnter;
    /**
     * Start URL of the web app: base page plus device query parameters, later extended with
     * sourcethird, authentication and voice parameters, or replaced outright by a deep-link URL.
     */
    private String mMusicUrl = null;
    private MusicManager mMusicManager;
    /**
     * Index into mCodeList of the MV the preview plays; onPlay resets it to 0 and playSmallNext
     * advances it with wrap-around.
     */
    private int mPlaySmallIndex = 0;
    /**
     * Headers (apk_version, market, city) sent with the start URL and with every navigation that
     * shouldOverrideUrlLoading reloads itself.
     */
    private Map<String, String> mHeaderMap = null;
    /**
     * Time in ms when startWelcomeAnimation began; onLoadFinish subtracts it to find how much of
     * mShowDuration is left. If the animation never ran it stays 0, the elapsed time is huge and
     * the welcome ends at the first check.
     */
    private long mShowTime;

    /*实现快速到达的计数器*/
    private int mFirstCount = 0;
    /**
     * Created only by market paths that bind the app-operate service; onPostCreate runs the update
     * check through it and onDestroy unbinds it when non-null.
     */
    private AppOperateServiceConnection mAppOperateServiceConnection;

    /**
     * Overlay over the preview, shown by playVideo and hidden when the player reports prepared or
     * on navigation.
     */
    private RelativeLayout mSmallVideoLoadingLayout = null;
    /**
     * Marks that the home page wants the preview (set by onPlay and by a main/click bridge call);
     * onResume restarts the preview when it is set and the WebView is still on home, then clears
     * it.
     */
    private boolean mIsMainPlay = false;
    /**
     * Whether the WebView shows the home page; recomputed from mCurrentUrl by isMainPage() and,
     * with a looser test, by onStop, and forced by loadMainPage and deep-link launches.
     */
    private boolean isMainPage = true;

    /*是否等待播放小视频*/
    private boolean mIsWaitPlaySmallVideo = false;
    /**
     * Read by onStop: while true, leaving a non-home page does not clear mIsMainPlay; onResume
     * resets it to false.
     */
    private boolean isMainVideoClick = false;

    public TclServiceConnection mTclServiceConnection;
    private XunfeiVoiceServiceConnection mXunfeiVoiceServiceConnection;
    private AuthenticationResponse mAuthenticationResponse = null;
    public JiangsuOrderServiceConnection mJiangsuOrderServiceConnection;
    /**
     * Order flag reported to the page as isHasOrder by getMainParams and set from JavaScript
     * through setIsHasOrder; being static, it keeps its value for the whole process, across
     * activity instances.
     */
    public static int mIsHasAuth;
    public static boolean isBack;
    /**
     * Set from the no_back_home launch extra; while true, a navigation to the home page exits the
     * application instead of loading it.
     */
    private boolean isNoBackHome = false;

    /**
     * 讯飞语音指令
     */
    private VoiceCommandResponse mVoiceCommand;
    /**
     * 讯飞语音查询指令
     */
    private String mVoiceQuery;
    /**
     * 音乐播放器当前是否正在播放
     */
    private boolean mMusicManagerIsPlaying = false;

    /**
     * Voice scene registered with XunFeiVoiceListener on voice devices and released in onDestroy.
     */
    private Scene scene = null;

    private EditText mEt;
    private TextView mTvSeekTime;
    /**
     * Count of consecutive global layout passes during which mEt was visible; the listener in
     * initView hides mEt once it exceeds 2.
     */
    private int mEtVisibleCount = 0;

    /**
     * Order matters: requestWindowFeature must come before setContentView, initView must create
     * mWebView and the welcome views before onChannelCreate can reach init(), and the 30 s timeout
     * is armed before any load begins. Voice devices start fetching the command list before the
     * scene is registered so onQuery and onExecute can use it once it arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger.d(TAG, "onCreate");
        NetworkUtils.checkNetwork(this);
        Logger.d(TAG, "apk version = ", DeviceUtils.getVersion(this));
        Logger.d(TAG, "model = ", DeviceUtils.getModel());
        Logger.d(TAG, "mac = ", DeviceUtils.getMacAddress());
        Logger.d(TAG, "sdk api = ", Build.VERSION.SDK_INT);
        initView();
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30 * 1000);
        mMusicManager = new MusicManager(this);
        // Keeps mMusicManagerIsPlaying in step with the player so the play/pause key can choose
        // between pause() and rePlayMusic(); a null state counts as not playing.
        mMusicManager.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                mMusicManagerIsPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
                Logger.d(TAG, "MediaController isPlaying = " + mMusicManagerIsPlaying);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                if (metadata != null && metadata.getDescription() != null) {
                    Logger.d(TAG, "MediaController onMetadataChanged url = " + metadata.getDescription().getMediaUri());
                }
            }
        });
        if (AppConfig.isVoiceDevice()) {
            getXunFeiVoiceCommand();
            initXunFeiSDK(this);
            bindXunfeiVoiceService();
        }
        onChannelCreate();

    }

    /**
     * Picks the startup path for the build's market: each test compares a Markets constant or a
     * market literal with "shafa", and the first match wins. Every path ends in init(), either at
     * once or after an asynchronous step (user id, authentication, card id), and sets the
     * mShowDuration used by the welcome animation and onLoadFinish.
     */
    private void onChannelCreate() {

        if (MarketConfigUtils.Markets.TCL.toString().equalsIgnoreCase("shafa")) {
            mShowDuration = 3000;
            bindTclOrderService();
            // Work is posted with runOnUiThread so the listener's thread never touches views. The
            // first call runs init(); later calls, recognised because mWebManager already exists,
            // only reload a rebuilt start URL, without headers or launch extras, so the page sees
            // the new user id.
            mTclServiceConnection.setOnUserIdListener(userId -> {
                Logger.d(TAG, "userId = ", userId);
                // An empty user id does not overwrite the stored one.
                if(!TextUtils.isEmpty(userId)) {
                    DeviceUtils.setUserId(userId);
                }
                if (mWebManager == null) {
                    runOnUiThread(this::init);
                } else {
                    mMusicUrl = "http://203.0.113.10:52303/gd-hd/index.jsp?userid=" + DeviceUtils.getUserId();
                    mMusicUrl += ("&stbType=" + DeviceUtils.getModel() +
                            "&city=" + AppConfig.getProvinceCode() +
                            "&apk_version=" + DeviceUtils.getVersion(this) + "&appName=kalaok" +
                            "&market=" + "shafa" + "&ip=" + DeviceUtils.getIPAddress() + "&mac=" + DeviceUtils.getMacAddress() +
                            "&deviceSerialNo=" + DeviceUtils.getSerialNo() + "&sdk_version=" + Build.VERSION.SDK_INT);
                    runOnUiThread(() -> mWebView.loadUrl(mMusicUrl));
                }
            });
        } else if (MarketConfigUtils.Markets.JIANGSU.toString().equalsIgnoreCase("shafa")) {
            mShowDuration = 3000;
            // Both services are bound before authentication is requested; the answer arrives
            // asynchronously and decides whether init() runs.
            bindAppOperateService();
            bindJiangsuOrderService();
            if (AppConfig.isEnabledAuthentication() && mJiangsuOrderServiceConnection != null) {
                mJiangsuOrderServiceConnection.getAuthenticationResponse()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(mAuthenticationResponse -> {
                            // The lambda parameter has the field's name, so the field is written
                            // through MainActivity.this; it must be set before init() because
                            // getAuthenticationParams and getMainParams read it.
                            MainActivity.this.mAuthenticationResponse = mAuthenticationResponse;
                            // RESULT "0" loads the page with the authentication fields appended;
                            // any other answer, or null, shows the dialog that exits the app.
                            if (mAuthenticationResponse != null && TextUtils.equals(mAuthenticationResponse.getRESULT(), "0")) {
                                init();
                            } else {
                                showAuthResultDialog();
                            }
                        })
                        .doOnError(Throwable::printStackTrace)
                        .subscribe();
            }
        } else if (MarketConfigUtils.Markets.JUJINGCAI.toString().equalsIgnoreCase("shafa")) {
            mShowDuration = 3000;
            bindAppOperateService();
            init();
        } else if (MarketConfigUtils.Markets.JIANGSU_VOICE.toString().equalsIgnoreCase("shafa")) {
            // mShowDuration 0 removes any wait for the welcome screen on this path.
            mShowDuration = 0;
            bindAppOperateService();
            init();
        } else if (MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase("shafa")) {
            // init() starts the load before the ad: the welcome layout is hidden, startAdvertising
            // either shows the ad or restores the welcome animation, and dangBeiCheckUpdate runs
            // the SDK update check alongside.
            init();
            mRlWelcome.setVisibility(View.GONE);
            mShowDuration = 4000;
            startAdvertising();
            dangBeiCheckUpdate();
        } else if (TextUtils.equals("shafa", "guangdong")) {
            mShowDuration = 3000;
            // The user id must exist before init() builds the URL, so init() runs only after the
            // card id is emitted; on error only a toast appears, the page is not loaded and the 30
            // s timeout toast follows.
            GuangdongPayApi.getCardId().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(cardId -> {
                        Logger.d(TAG, "cardId = ", cardId);
                        DeviceUtils.setUserId(cardId);
                        init();
                    }).doOnError(e -> {
                e.printStackTrace();
                ToastUtils.showLong(this, "识别卡号出错");
            }).subscribe();
        } else if (TextUtils.equals("shafa", "hubei")){
            mShowDuration = 3000;
            // Synchronous card id lookup; an empty result shows a toast and skips init(), leaving
            // the welcome screen up.
            String cardId = HubeiPayApi.getCardId();
            if(TextUtils.isEmpty(cardId)){
                ToastUtils.showLong(this, "识别卡号出错");
            }else{
                DeviceUtils.setUserId(cardId);
                init();
            }
        }else if (TextUtils.equals("shafa", "tianwei")){
            mShowDuration = 0;
            init();
        }else if (TextUtils.equals("shafa", "damai")){
            mShowDuration = 3000;
            // The user id is stored before init() so the start URL and getMainParams carry it.
            DeviceUtils.setUserId(DamaiPayApi.getUserId(this));
            init();
        }else if (TextUtils.equals("shafa", "shafa")){
            mShowDuration = 3000;
            init();
        }else {
            mShowDuration = 3000;
            init();
        }
    }

    /**
     * Runs after onCreate, so a service connection created by onChannelCreate already exists when
     * the update check is chained on it. The welcome animation starts here; voice devices skip it
     * and hide the welcome layout, which leaves mShowTime at 0.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.d(TAG, "onPostCreate");
        //运营推广升级
        if (AppConfig.isEnabledUpdate() && (MarketConfigUtils.Markets.JIANGSU.toString().equalsIgnoreCase("shafa") ||
                MarketConfigUtils.Markets.JUJINGCAI.toString().equalsIgnoreCase("shafa") ||
                MarketConfigUtils.Markets.JIANGSU_VOICE.toString().equalsIgnoreCase("shafa")) &&
                mAppOperateServiceConnection != null) {
            // The update dialog appears only when the service reports an update; errors are only
            // printed.
            mAppOperateServiceConnection.appUpdateCheck()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(hasUpdate -> {
                        Logger.d(TAG, "AppOperateService appUpdateCheck result = ", hasUpdate);
                        if (hasUpdate) {
                            showVersionUpdateDialog();
                        }
                    })
                    .doOnError(Throwable::printStackTrace)
                    .subscribe();
        }
        if (TextUtils.equals("shafa", "tcl")) {
            mIvWelcome.setVisibility(View.GONE);
        } else if (!TextUtils.equals("shafa", "dangbei")
                && mRlWelcome != null) {
            if (!AppConfig.isVoiceDevice()) {
                startWelcomeAnimation();
            } else {
                mRlWelcome.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Binds by action but pins the package that resolveService finds, because newer Android
     * versions reject implicit intents for bindService; an existing connection object is reused.
     */
    private void bindAppOperateService() {
        if (mAppOperateServiceConnection == null) {
            mAppOperateServiceConnection = new AppOperateServiceConnection();
        }
        Intent intent = new Intent("com.ihome.android.market2.aidl.AppOperateAidl");
        intent.setPackage(getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
        bindService(intent, mAppOperateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same explicit-intent binding as bindAppOperateService, for the voice service used by
     * XunfeiVoiceJsInterface.
     */
    private void bindXunfeiVoiceService() {
        if (mXunfeiVoiceServiceConnection == null) {
            mXunfeiVoiceServiceConnection = new XunfeiVoiceServiceConnection();
        }
        Intent intent = new Intent("com.iflytek.xiri.aidl.CommonFunction");
        intent.setPackage(getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
        bindService(intent, mXunfeiVoiceServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * 讯飞语音指令列表
     */
    private void getXunFeiVoiceCommand() {
        // Fetches the voice configuration on an io thread and parses it on the main thread. Until
        // it arrives mVoiceCommand is null, so onExecute uses the default reply and runs no
        // function, and onQuery answers with the built-in list; errors are only printed.
        ApiRequest.getVoiceCommand().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    Logger.d(TAG, "getVoiceCommand = ", response);
                    mVoiceCommand = GsonFactory.fromJson(response, VoiceCommandResponse.class);
                })
                .doOnError(Throwable::printStackTrace)
                .subscribe();
    }

    /**
     * 绑定TCL SERVER
     */
    private void bindTclOrderService() {
        if (mTclServiceConnection == null) {
            // The constructor argument's meaning lies in TclServiceConnection; onChannelCreate
            // sets its user id listener right after this method.
            mTclServiceConnection = new TclServiceConnection(true);
        }
        Intent intent = new Intent("com.tcl.usercenter.UserCenterService");
        // Unlike the other bind helpers, the package is fixed instead of resolved, so binding
        // succeeds only when that package is installed.
        intent.setPackage("com.tcl.usercenter");
        bindService(intent, mTclServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 绑定江苏订购服务
     */
    private void bindJiangsuOrderService() {
        if (mJiangsuOrderServiceConnection == null) {
            mJiangsuOrderServiceConnection = new JiangsuOrderServiceConnection();
        }
        Intent intent = new Intent("com.ott.plugin.service.IMyService");
        intent.setPackage(getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
        bindService(intent, mJiangsuOrderServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void dangBeiCheckUpdate() {
        // Starts the SDK update check for this channel; the listeners only log whether an update
        // is offered and whether the installer could be launched.
        Update update = new Update(this, "YOUR_DANGBEI_APP_KEY");
        update.setChannel("shafa");
        update.startUpdate(false);
        update.setUpdateLisener(isNeedUpdate -> {
            if (isNeedUpdate) {
                Log.e(TAG, "当贝SDK ----->" + " 提示更新");
            } else {
                Log.e(TAG, "当贝SDK ----->" + " 不提示更新");
            }
        });

        update.setInstallLinsener(new Update.InstallCallback() {
            @Override
            public void installSucess() {
                Log.e(TAG, "当贝SDK ----->" + " 调起安装");
            }

            @Override
            public void installFail() {
                Log.e(TAG, "当贝SDK ----->" + " 安装器不存在");
            }
        });
    }

    /**
     * 显示鉴权结果
     */
    private void showAuthResultDialog() {
        // The submit button and the BACK key both end the whole application, so a failed
        // authentication leaves no way into the page; other keys get the dialog's default
        // handling.
        AuthenticationResultDialog authenticationResultDialog = new AuthenticationResultDialog(this, mAuthenticationResponse);
        authenticationResultDialog.setOnSubmitListener(view -> {
            authenticationResultDialog.cancel();
            ApplicationManager.getInstance().exitApplication();
        });
        authenticationResultDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ApplicationManager.getInstance().exitApplication();
                return true;
            }
            return false;
        });
        authenticationResultDialog.show();
    }

    /**
     * 获取页面参数
     *
     * @return params json
     */
    private String getMainParams() {
        // Builds the JSON the page reads through WebViewParameterToJs.getParameter: the start
        // URL's device parameters plus the order flag and, once authentication has answered, its
        // fields. org.json drops a key whose value is null, and a JSONException stops filling but
        // still returns what was put so far.
        JSONObject params = new JSONObject();
        try {
            params.put("userid", DeviceUtils.getUserId());
            params.put("stbType", DeviceUtils.getModel());
            params.put("city", String.valueOf(AppConfig.getProvinceCode()));
            params.put("apk_version", DeviceUtils.getVersion(OttApplication.getContext()));
            params.put("appName", "kalaok");
            params.put("market", "shafa");
            params.put("ip", DeviceUtils.getIPAddress());
            params.put("mac", DeviceUtils.getMacAddress());
            params.put("deviceSerialNo", DeviceUtils.getSerialNo());
            params.put("isHasOrder", mIsHasAuth);
            params.put("sdk_version", Build.VERSION.SDK_INT);
            if (TextUtils.equals("shafa", "alitv")) {
                params.put("isAliPay", "1");
            }
            if (mAuthenticationResponse != null) {
                params.put("result", mAuthenticationResponse.getRESULT());
                params.put("clientid", mAuthenticationResponse.getCLIENTID());
                params.put("account", mAuthenticationResponse.getACCOUNT());
                params.put("usertoken", mAuthenticationResponse.getUSERTOKEN());
                params.put("productlist", mAuthenticationResponse.getPRODUCTLIST().toString());
                params.put("area", mAuthenticationResponse.getAREA());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * 初始化讯飞语音语音服务
     */
    private void initXunFeiSDK(Context context) {
        // Registers XunFeiVoiceListener with a new Scene; the listener answers onQuery with the
        // command list and handles onExecute.
        ISceneListener listener = new XunFeiVoiceListener();
        scene = new Scene(context);
        scene.init(listener);
    }

    /**
     * 显示运营版本更新对话框
     */
    private void showVersionUpdateDialog() {
        // Confirming installs the update through the app-operate service, toasts its result and
        // then sends an UPDATE operation log; cancelling does nothing.
        // mAppOperateServiceConnection is set here because onPostCreate shows the dialog only from
        // that connection's own check.
        new VersionUpdateConfirmDialog(this, new VersionUpdateConfirmDialog.ConfirmListener() {
            @Override
            public void versionUpdate() {
                mAppOperateServiceConnection.appOperate()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(result -> {
                            ToastUtils.showLong(MainActivity.this, "版本更新结果:" + result);
                            ApiRequest.operationLog("UPDATE")
                                    .subscribeOn(Schedulers.io())    // 请求在子线程中执行
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(response -> Logger.d(TAG, "operationLog response = ", response))
                                    .doOnError(e -> e.printStackTrace())
                                    .subscribe();
                        }).doOnError(Throwable::printStackTrace)
                        .subscribe();
            }

            @Override
            public void cancelUpdate() {
            }
        }).show();

    }

    /**
     * Finds the layout views, creates the WebView in code without attaching it (initScale adds it
     * to rl_webview_content during init()), and registers the key listener, the page clients and
     * the JavaScript bridges. Called once from onCreate before any market path, so every field
     * init() uses exists.
     */
    @SuppressLint({"JavascriptInterface", "NewApi", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initView() {
        mIvFactoryLogo = (ImageView) findViewById(R.id.imageview_dangbei_factory_logo);
        mIvFactoryMainLogo = (ImageView) findViewById(R.id.imageview_dangbei_factory_main_logo);
        mIvWelcome = (ImageView) findViewById(R.id.iv_welcome);
        mIvWelcome.setImageResource(R.drawable.welcome_txt);
        ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setImageResource(R.drawable.welcome_logo);
        mRlWelcome = (RelativeLayout) findViewById(R.id.rl_welcome);
        mRlWelcome.setBackgroundResource(R.drawable.welcome_bg);
        TextView tvVersion = (TextView) findViewById(R.id.txt_version);
        mEt = (EditText) findViewById(R.id.et);
        mVideoSmall = (IjkVideoView) findViewById(R.id.videoView);
        mLoadingView = findViewById(R.id.loading_layout);
        mTvSeekTime = (TextView) findViewById(R.id.tv_seek_time);
        mVideoSmall.setBackgroundColor(Color.BLACK);
        if (TextUtils.equals("shafa", "tianwei")) {
            mVideoSmall.setFastStart(true);
        }
        mStaticWelcomePageLayout = findViewById(R.id.static_welcome_page_ly);
        mRlWebViewParent = (RelativeLayout) findViewById(R.id.rl_webview_content);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Only a mouse press whose button state is exactly the primary button reaches the page, as
        // an enter; right and middle presses are only logged. Returning true consumes every
        // generic motion event, scroll-wheel motion included.
        mWebView.setOnGenericMotionListener((v, event) -> {
            int eventBtnState = event.getButtonState();
            switch (eventBtnState) {
                case MotionEvent.BUTTON_PRIMARY://左键单击事件
                    Logger.d(TAG, "鼠标左键单击事件");
                    mWebView.loadUrl("javascript:moveDir('enter')");
                    break;

                case MotionEvent.BUTTON_SECONDARY://右键单击事件
                    Logger.d(TAG, "鼠标右键单击事件");
                    break;

                case MotionEvent.BUTTON_TERTIARY://中键单击事件
                    Logger.d(TAG, "鼠标中键单击事件");
                    break;
            }
            return true;
        });
        mSmallVideoLoadingLayout = (RelativeLayout) findViewById(R.id.small_video_loading_layout);
        /*天威视讯、TCL的播放等待效果*/
        if (TextUtils.equals("shafa", "tianwei")
                ||
                TextUtils.equals("shafa", "tcl")) {
            (findViewById(R.id.pb_video_loading)).setVisibility(View.GONE);
            mSmallVideoLoadingLayout.setBackgroundResource(R.drawable.img_video_loading);
        }
        mXunfeiFeedback = new Feedback(this);
        // The path is built as text and ends with the separator, so a file name can be appended to
        // it directly.
        mVideoCacheFilePath = getExternalCacheDir() + File.separator + "VideoCache" + File.separator;
        updateFactoryLogoByConfig();
        mVideoSmall.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebSettings webviewSettings = mWebView.getSettings();
            webviewSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        /* BesTV_R1229 盒子改用软件层绘制 */
        String model = DeviceUtils.getModel();
        String bes = "BesTV_R1229";
        // Software rendering is forced for this one model string; other models keep the default
        // layer type until the page calls setWebLayerType.
        if (bes.equals(model)) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setOnKeyListener(new WebViewOnKeyListener());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Each bridge is reachable from the page under the global name in the second argument;
        // renaming one breaks the page's calls to it.
        mWebView.addJavascriptInterface(new MediaPlayerToJs(), "MediaPlayer");
        mWebView.addJavascriptInterface(new WebViewParameterToJs(), "WebViewParams");
        mWebView.addJavascriptInterface(new AppParameterToJs(), "AppParameter");
        mWebView.addJavascriptInterface(new XunfeiVoiceJsInterface(), "XunfeiVoice");
        mWebView.addJavascriptInterface(new VolumeUtils(), "VolumeUtils");
        mWebView.addJavascriptInterface(new VideoOrderWebView(), "VideoOrderWebView");
        mWebView.addJavascriptInterface(new ApplicationJsApi(), "ApplicationApi");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching progress 100 is what drives the welcome-screen logic in onLoadFinish;
                // onPageFinished does nothing extra.
                if (newProgress == 100) {
                    onLoadFinish(view.getUrl());
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.i(TAG, "onJsAlert url = " + url + "\tmessage = " + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
        mWebView.requestFocus();
        final View root = findViewById(R.id.root);
        // Hides mEt after it has stayed visible through three layout passes in a row and returns
        // focus to R.id.btn; any pass with mEt not visible resets the count. Example: visible on
        // passes 1, 2 and 3 gives counts 1, 2, 3, and 3 > 2 hides it.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int visibility = mEt.getVisibility();
            if (visibility == View.VISIBLE) {
                mEtVisibleCount++;
            } else {
                mEtVisibleCount = 0;
            }
            if (mEtVisibleCount > 2) {
                mEt.setVisibility(View.GONE);
                findViewById(R.id.btn).requestFocusFromTouch();
            }
        });
        String versionLabel = "版本号：";
        String version = DeviceUtils.getVersion(this);
        String display = String.format("%s%s", versionLabel, version);
        tvVersion.setText(display);
    }

    /**
     * Builds and loads the start URL, then creates the WebApiManager. The steps run in this order
     * because each may rewrite mMusicUrl: device query, sourcethird extra, authentication fields,
     * voice parameters, and finally a deep link that can replace it. Must run only once, since
     * onChannelCreate's user id listener treats a non-null mWebManager as proof that init()
     * already ran.
     */
    private void init() {
        mMusicUrl = "http://203.0.113.10:52303/gd-hd/index.jsp?userid=" + DeviceUtils.getUserId();
        mMusicUrl += ("&stbType=" + DeviceUtils.getModel() +
                "&city=" + AppConfig.getProvinceCode() +
                "&apk_version=" + DeviceUtils.getVersion(this) + "&appName=kalaok" +
                "&market=" + "shafa" + "&ip=" + DeviceUtils.getIPAddress() + "&mac=" + DeviceUtils.getMacAddress() +
                "&deviceSerialNo=" + DeviceUtils.getSerialNo() + "&sdk_version=" + Build.VERSION.SDK_INT);
        Intent intent = getIntent();
        if (intent != null) {
            String other = intent.getStringExtra("param");
            if (!TextUtils.isEmpty(other)) {
                // A non-empty param extra reaches the page as sourcethird; the mIsOtherEnter set
                // here is overwritten by appendXunfeiParams below.
                mMusicUrl += ("&sourcethird=" + other);
                mIsOtherEnter = true;
            }
        }
        mHeaderMap = getHeaderMap();
        if (AppConfig.isEnabledAuthentication()) {
            String params = getAuthenticationParams();
            mMusicUrl += params;
        }
        // appendXunfeiParams both updates mMusicUrl and returns it, so this assignment keeps the
        // same value.
        mMusicUrl = appendXunfeiParams(intent, true);
        setUrlByTclDesktopSkipParams(intent);
        Log.e(TAG, "load url =" + mMusicUrl);
        // loadUrl does not pass through shouldOverrideUrlLoading, so mCurrentUrl stays unset until
        // onPageStarted.
        mWebView.loadUrl(mMusicUrl, mHeaderMap);
        initScale();
        // init() runs on the main thread, so no page callback that needs mWebManager can run
        // before this line.
        mWebManager = new WebApiManager(this, mWebView);
        mWebManager.setInWebView(mWebView);
        mWebManager.setEditText(mEt);
        VideoApi videoApi = (VideoApi) mWebManager.getApiByName("video");
        // The video API forwards the page's preview request to mOnVideoWebControllerListener.
        videoApi.setOnWebControllerListener(mOnVideoWebControllerListener);
        findViewById(R.id.btn).requestFocusFromTouch();
    }

    /**
     * TCL桌面跳转操作
     *
     * @param intent 参数
     */
    public void setUrlByTclDesktopSkipParams(Intent intent) {
        // album_code wins over column; either one marks an external entry, hides the loading views
        // and the preview, and replaces the whole start URL, discarding the query built earlier in
        // init(), while mHeaderMap is still sent with the load.
        if (MarketConfigUtils.Markets.TCL.toString().equalsIgnoreCase("shafa")) {
            if (intent != null) {
                String column = intent.getStringExtra("column");
                String albumCode = intent.getStringExtra("album_code");
                String noBackHome = intent.getStringExtra("no_back_home");
                if (!TextUtils.isEmpty(albumCode)) {
                    isMainPage = false;
                    mIsOtherEnter = true;
                    closeLoadingProgress();
                    mStaticWelcomePageLayout.setVisibility(View.GONE);
                    if (isMainPage == false) {
                        hideSmallVideo();
                    }
                    mMusicUrl = TclSkipUtils.getSkipUrlByAlbum(albumCode);
                } else if (!TextUtils.isEmpty(column)) {
                    isMainPage = false;
                    mIsOtherEnter = true;
                    closeLoadingProgress();
                    mStaticWelcomePageLayout.setVisibility(View.GONE);
                    if (isMainPage == false) {
                        hideSmallVideo();
                    }
                    mMusicUrl = TclSkipUtils.getSkipUrlByColumn(column);
                }
                if (!TextUtils.isEmpty(noBackHome)) {
                    // Only the exact value "no" sets isNoBackHome; any other non-empty value
                    // clears it, and an absent extra leaves it unchanged.
                    isNoBackHome = "no".equals(noBackHome);
                }
            }
        }
    }

    /**
     * 拼接讯飞语音参数
     */
    private String appendXunfeiParams(Intent intent, boolean isInitialLoad) {
        // Only the JIANGSU_VOICE market reads the launch intent here: a previous voice tail is
        // cut, then startType, singerName, songName and extend are appended, URL-encoded in UTF-8.
        // Example: singer "A B", empty song, null extend and startType 1 give
        // "&startType=1&singerName=A+B&songName=&extend=". isInitialLoad separates the first load
        // from onNewIntent, which instead hides the preview and loading views.
        try {
            if (MarketConfigUtils.Markets.JIANGSU_VOICE.toString().equalsIgnoreCase("shafa")) {
                if (intent != null) {
                    String singerName = intent.getStringExtra("singername");
                    String songName = intent.getStringExtra("songname");
                    Integer startType = intent.getIntExtra("start_type", 0);
                    String extend = intent.getStringExtra("extend");
                    Logger.d(TAG, "getIntent startType = ", startType);
                    Logger.d(TAG, "getIntent singerName = ", singerName);
                    Logger.d(TAG, "getIntent songName = ", songName);
                    Logger.d(TAG, "getIntent extend = ", extend);
                    // Cutting at the first "&startType=" drops the previous voice tail and
                    // everything after it, so repeated onNewIntent calls do not pile up
                    // parameters. Example: "...&sdk_version=19&startType=1&songName=X" becomes
                    // "...&sdk_version=19".
                    if (mMusicUrl.contains("&startType=")) {
                        mMusicUrl = mMusicUrl.substring(0, mMusicUrl.indexOf("&startType="));
                    }
                    // extend is tested for null rather than emptiness, so an empty extend still
                    // counts as voice data; that is the only way to reach the all-empty branch
                    // further down.
                    if (TextUtils.isEmpty(singerName) && TextUtils.isEmpty(songName) && extend == null) {
                        Logger.d(TAG, "voice params not data");
                        mIsXunfeiVoice = false;
                        return mMusicUrl;
                    }
                    mIsXunfeiVoice = true;
                    StringBuilder voiceParams = new StringBuilder();
                    voiceParams.append("&startType=" + startType);
                    voiceParams.append("&singerName=");
                    if (!TextUtils.isEmpty(singerName)) {
                        voiceParams.append(URLEncoder.encode(singerName, "UTF-8"));
                    }
                    voiceParams.append("&songName=");
                    if (!TextUtils.isEmpty(songName)) {
                        voiceParams.append(URLEncoder.encode(songName, "UTF-8"));
                    }
                    voiceParams.append("&extend=");
                    if (!TextUtils.isEmpty(extend)) {
                        voiceParams.append(URLEncoder.encode(extend, "UTF-8"));
                    }
                    mMusicUrl += voiceParams.toString();
                    /* 是否为初始化语音播放歌曲，初始化与非初始化应对操作不同 */
                    if (isInitialLoad) {
                        // The static page and the loading overlay cover the page when the app is
                        // in the background or a song was named; only a foreground launch with
                        // nothing but an empty extend hides them.
                        boolean isBackground = applicationIsBackground(this);
                        /* 判断应用是否存在后台，是否播放欢迎页再跳转 */
                        if (isBackground) {
                            showLoadingProgress();
                            mStaticWelcomePageLayout.setBackgroundResource(R.drawable.icon_background);
                            mStaticWelcomePageLayout.setVisibility(View.VISIBLE);
                        } else if (TextUtils.isEmpty(singerName) &&
                                TextUtils.isEmpty(songName) && TextUtils.isEmpty(extend)) {
                            closeLoadingProgress();
                            mStaticWelcomePageLayout.setVisibility(View.GONE);
                        } else {
                            showLoadingProgress();
                            mStaticWelcomePageLayout.setBackgroundResource(R.drawable.icon_background);
                            mStaticWelcomePageLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hideSmallVideo();
                        closeLoadingProgress();
                    }
                    if (isMainPage == false) {
                        hideSmallVideo();
                    }
                }
            }
            Logger.d(TAG, "mMusicUrl = ", mMusicUrl);
            // Runs for every market, so after any call mIsOtherEnter equals mIsXunfeiVoice,
            // whatever init() set before.
            mIsOtherEnter = mIsXunfeiVoice;
        } catch (Throwable throwable) {
            // Any failure, an encoding error included, is printed and the URL as built so far is
            // returned.
            throwable.printStackTrace();
        }
        return mMusicUrl;
    }

    /**
     * 刷新伨能相关LOGO
     */
    private void updateFactoryLogoByConfig() {
        // The start-up logo is shown only for the two markets tested here, each with its own
        // image; every other market hides it.
        if (MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase("shafa") ||
                MarketConfigUtils.Markets.XIAOMITV.toString().equalsIgnoreCase("shafa")) {
            mIvFactoryLogo.setVisibility(View.VISIBLE);
            /*依据Market类型展示相应伨能LOGO*/
            if (MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase("shafa")) {
                mIvFactoryLogo.setImageResource(R.drawable.dangbei_factory_logo);
            } else if (MarketConfigUtils.Markets.XIAOMITV.toString().equalsIgnoreCase("shafa")) {
                mIvFactoryLogo.setImageResource(R.drawable.xiaomi_factory_logo);
            }
        } else {
            mIvFactoryLogo.setVisibility(View.GONE);
        }
    }

    /**
     * 加载页面完毕后，用于关闭页面加载进度
     */
    public void closeLoadingProgress() {
        // Posted to the UI thread because JavaScript bridge threads also call it, through
        // closeWelcomePage.
        runOnUiThread(() -> {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mStaticWelcomePageLayout != null) {
                mStaticWelcomePageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示页面加载进度
     */
    private void showLoadingProgress() {
        // Unlike closeLoadingProgress this touches the view directly, so callers must already be
        // on the main thread.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置加载头
     *
     * @return header map
     */
    private Map<String, String> getHeaderMap() {
        // A new map per call; init() keeps it in mHeaderMap and that one instance goes with every
        // later load that passes headers.
        Map<String, String> header = new HashMap<>();
        header.put("apk_version", DeviceUtils.getVersion(this));
        header.put("market", "shafa");
        header.put("city", String.valueOf(AppConfig.getProvinceCode()));
        Logger.d(TAG, "load url header =" + header);
        return header;
    }

    /**
     * 江苏：获取认证参数
     */
    private String getAuthenticationParams() {
        // Appends the authentication fields as raw, unencoded query parameters, or nothing when no
        // answer exists yet; StringBuilder writes a null field as the text null.
        StringBuilder params = new StringBuilder();
        if (mAuthenticationResponse != null) {
            params.append("&result=").append(mAuthenticationResponse.getRESULT());
            params.append("&clientid=").append(mAuthenticationResponse.getCLIENTID());
            params.append("&account=").append(mAuthenticationResponse.getACCOUNT());
            params.append("&usertoken=").append(mAuthenticationResponse.getUSERTOKEN());
            params.append("&productlist=").append(mAuthenticationResponse.getPRODUCTLIST());
            params.append("&area=").append(mAuthenticationResponse.getAREA());
        }
        return params.toString();
    }

    /**
     * Configures zoom and layout for the page and attaches the WebView the first time.
     * setLayoutAlgorithm is called twice, and the later NARROW_COLUMNS call is the one in effect.
     */
    @SuppressLint("NewApi")
    private void initScale() {

        //WebView加载web资源
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setSupportZoom(true); // 支持缩放
        settings.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        Log.d("maomao", "densityDpi = " + densityDpi);
        // Default zoom by density bucket: HIGH, XHIGH and TV get FAR, LOW gets CLOSE, MEDIUM and
        // any other density get MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /* 将webview添加到布局中*/
        if (mWebView.getParent() == null) {
            // The parent check stops a second call from adding the same view twice, which would
            // throw IllegalStateException.
            mRlWebViewParent.addView(mWebView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * For the market tested here every key-up is translated before the focused view sees it and is
     * consumed; key-downs and all other markets go through normally. onKeyUp returns early for the
     * same market so no key is handled twice.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int eventAction = event.getAction();
        int keyCode = event.getKeyCode();
        if (TextUtils.equals("shafa", "lenovo")) {
            Logger.d(TAG, "dispatchKeyEvent eventAction = ", eventAction);
            Logger.d(TAG, "dispatchKeyEvent keyCode = ", keyCode);
            if (eventAction == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    /*数字键 0-9 映射为与web约定的值*/
                    case KeyEvent.KEYCODE_0: {
                        Logger.d(TAG, "onKeyUp KEYCODE_0");
                        mWebView.loadUrl("javascript:moveDir('0')");

                        return true;
                    }
                    case KeyEvent.KEYCODE_1: {
                        Logger.d(TAG, "onKeyUp KEYCODE_1");
                        mWebView.loadUrl("javascript:moveDir('1')");

                        return true;
                    }
                    case KeyEvent.KEYCODE_2: {
                        Logger.d(TAG, "onKeyUp KEYCODE_2");
                        mWebView.loadUrl("javascript:moveDir('2')");

                        return true;
                    }
                    case KeyEvent.KEYCODE_3: {
                        Logger.d(TAG, "onKeyUp KEYCODE_3");
                        mWebView.loadUrl("javascript:moveDir('3')");

                        return true;
                    }
                    case KeyEvent.KEYCODE_4: {
                        Logger.d(TAG, "onKeyUp KEYCODE_4");
                        mWebView.loadUrl("javascript:moveDir('4')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_5: {
                        Logger.d(TAG, "onKeyUp KEYCODE_5");
                        mWebView.loadUrl("javascript:moveDir('5')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_6: {
                        Logger.d(TAG, "onKeyUp KEYCODE_6");
                        mWebView.loadUrl("javascript:moveDir('6')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_7: {
                        Logger.d(TAG, "onKeyUp KEYCODE_7");
                        mWebView.loadUrl("javascript:moveDir('7')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_8: {
                        Logger.d(TAG, "onKeyUp KEYCODE_8");
                        mWebView.loadUrl("javascript:moveDir('8')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_9: {
                        Logger.d(TAG, "onKeyUp KEYCODE_9");
                        mWebView.loadUrl("javascript:moveDir('9')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MOVE_END:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        Logger.d(TAG, "onKeyUp KEYCODE_DPAD_CENTER ");
                        mWebView.loadUrl("javascript:moveDir('enter')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        Logger.d(TAG, "onKeyUp KEYCODE_DPAD_UP");
                        mWebView.loadUrl("javascript:moveDir('up')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        Logger.d(TAG, "onKeyUp KEYCODE_DPAD_DOWN");
                        mWebView.loadUrl("javascript:moveDir('down')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        Logger.d(TAG, "onKeyUp KEYCODE_DPAD_LEFT");
                        mWebView.loadUrl("javascript:moveDir('left')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        Logger.d(TAG, "onKeyUp KEYCODE_DPAD_RIGHT");
                        mWebView.loadUrl("javascript:moveDir('right')");
                        return true;
                    }
                    /*功能映射按键*/
                    case KeyEvent.KEYCODE_BACK: {
                        Logger.d(TAG, "onKeyUp KEYCODE_MOVE_BACK");
                        closeLoadingProgress();
                        mWebView.loadUrl("javascript:moveDir('back')");
                        return true;
                    }

                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                        // Toggles native music only while mCurrentUrl points at the radio page,
                        // using the state the MediaController callback tracks; on any other page
                        // the key is consumed with no effect.
                        if (mCurrentUrl.contains("52303/radio-hw")) {
                            if (mMusicManagerIsPlaying) {
                                pause();
                            } else {
                                rePlayMusic();
                            }
                        }
                        return true;
                    }
                    default:
                        // Unmapped keys reach the page as 'KEY' plus the key code, e.g.
                        // KEYCODE_MENU (82) becomes moveDir('KEY82'), and still get the default
                        // handling.
                        mWebView.loadUrl("javascript:moveDir('KEY" + keyCode + "')");
                        return super.dispatchKeyEvent(event);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Translates remote key-ups into moveDir calls on the page for every other market. Digits,
     * D-pad, enter and BACK are consumed, so BACK never reaches the Activity's default back
     * handling and the page decides what back means.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (TextUtils.equals("shafa", "lenovo")) {
            return super.onKeyUp(keyCode, event);
        }
        Logger.d(TAG, "onKeyUp keyCode = ", keyCode);
        // Cleared for 500 ms by onActivityResult.
        if (!isEnabledKeyUp) {
            Logger.d(TAG, "onKeyUp isEnabledKeyUp false");
            return true;
        }
        switch (keyCode) {
            /*数字键 0-9 映射为与web约定的值*/
            case KeyEvent.KEYCODE_0: {
                Logger.d(TAG, "onKeyUp KEYCODE_0");
                mWebView.loadUrl("javascript:moveDir('0')");
                return true;
            }
            case KeyEvent.KEYCODE_1: {
                Logger.d(TAG, "onKeyUp KEYCODE_1");
                mWebView.loadUrl("javascript:moveDir('1')");
                return true;
            }
            case KeyEvent.KEYCODE_2: {
                Logger.d(TAG, "onKeyUp KEYCODE_2");
                mWebView.loadUrl("javascript:moveDir('2')");
                return true;
            }
            case KeyEvent.KEYCODE_3: {
                Logger.d(TAG, "onKeyUp KEYCODE_3");
                mWebView.loadUrl("javascript:moveDir('3')");
                return true;
            }
            case KeyEvent.KEYCODE_4: {
                Logger.d(TAG, "onKeyUp KEYCODE_4");
                mWebView.loadUrl("javascript:moveDir('4')");
                return true;
            }
            case KeyEvent.KEYCODE_5: {
                Logger.d(TAG, "onKeyUp KEYCODE_5");
                mWebView.loadUrl("javascript:moveDir('5')");
                return true;
            }
            case KeyEvent.KEYCODE_6: {
                Logger.d(TAG, "onKeyUp KEYCODE_6");
                mWebView.loadUrl("javascript:moveDir('6')");
                return true;
            }
            case KeyEvent.KEYCODE_7: {
                Logger.d(TAG, "onKeyUp KEYCODE_7");
                mWebView.loadUrl("javascript:moveDir('7')");
                return true;
            }
            case KeyEvent.KEYCODE_8: {
                Logger.d(TAG, "onKeyUp KEYCODE_8");
                mWebView.loadUrl("javascript:moveDir('8')");
                return true;
            }
            case KeyEvent.KEYCODE_9: {
                Logger.d(TAG, "onKeyUp KEYCODE_9");
                mWebView.loadUrl("javascript:moveDir('9')");
                return true;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MOVE_END:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                Logger.d(TAG, "onKeyUp KEYCODE_DPAD_CENTER ");
                mWebView.loadUrl("javascript:moveDir('enter')");
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                Logger.d(TAG, "onKeyUp KEYCODE_DPAD_UP");
                mWebView.loadUrl("javascript:moveDir('up')");
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                Logger.d(TAG, "onKeyUp KEYCODE_DPAD_DOWN");
                mWebView.loadUrl("javascript:moveDir('down')");
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                Logger.d(TAG, "onKeyUp KEYCODE_DPAD_LEFT");
                mWebView.loadUrl("javascript:moveDir('left')");
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                Logger.d(TAG, "onKeyUp KEYCODE_DPAD_RIGHT");
                mWebView.loadUrl("javascript:moveDir('right')");
                return true;
            }
            /*功能映射按键*/
            case KeyEvent.KEYCODE_BACK: {
                Logger.d(TAG, "onKeyUp KEYCODE_MOVE_BACK");
                // The loading overlay and static page are hidden first so the page under them is
                // visible when it handles back.
                closeLoadingProgress();
                mWebView.loadUrl("javascript:moveDir('back')");
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                if (mCurrentUrl.contains("52303/radio-hw")) {
                    if (mMusicManagerIsPlaying) {
                        pause();
                    } else {
                        rePlayMusic();
                    }
                }
                return true;
            }
            default:
                mWebView.loadUrl("javascript:moveDir('KEY" + keyCode + "')");
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Called at progress 100 of every load: cancels the timeout, then decides when the welcome
     * screen ends. An external entry ends it after the first load, a normal start only from the
     * second load whose URL contains portal. Either way the welcome lasts at least mShowDuration
     * from mShowTime, checked one second after the load.
     */
    private void onLoadFinish(String url) {
        Logger.d(TAG, "onPageFinished SHOW_TIME = " + mShowDuration);
        /* 移除超时消息推送*/
        mHandler.removeMessages(MSG_TIMEOUT);

        closeProgress();
        if (mIsOtherEnter) {
            mHandler.postDelayed(() -> {
                // Example: mShowDuration 3000 and this check running 2200 ms after mShowTime post
                // startMain 800 ms later; at 3500 ms it runs at once.
                long elapsedTime = (System.currentTimeMillis() - mShowTime);
                if (elapsedTime > mShowDuration) {
                    startMain();
                    mIsOtherEnter = false;
                    // A count of 10 sends every later portal load down the counted branch below.
                    mFirstCount = 10;
                } else {
                    mHandler.postDelayed(() -> {
                        startMain();
                        mIsOtherEnter = false;
                        mFirstCount = 10;
                    }, mShowDuration - elapsedTime);
                }
            }, 1000);
        } else {
            // The first portal load only raises mFirstCount from 0 to 1; the next one schedules
            // startMain, and so does every portal load after that.
            if (!TextUtils.isEmpty(url) && url.contains("portal")) {
                if (mFirstCount > 0) {
                    Log.e(TAG, "count=" + mFirstCount);
                    mHandler.postDelayed(() -> {
                        long elapsedTime = (System.currentTimeMillis() - mShowTime);
                        if (elapsedTime >= mShowDuration) {
                            Log.e(TAG, "count enter");
                            startMain();
                        } else {
                            mHandler.postDelayed(() -> {
                                Log.e(TAG, "delayed");
                                startMain();
                            }, mShowDuration - elapsedTime);
                        }
                    }, 1000);
                } else {
                    mFirstCount++;
                    Logger.d(TAG, "count++,count=" + mFirstCount);
                }
            }
        }

        // Focus moves to R.id.btn after each load, so the WebView's own key listener stops
        // receiving keys.
        findViewById(R.id.btn).requestFocusFromTouch();
    }

    /**
     * Ends the welcome screen: hides it, drops the timeout and lets onPageStarted show progress
     * again. A preview requested while the welcome or the ad was showing (mIsWaitPlaySmallVideo)
     * starts now.
     */
    private void startMain() {
        mRlWelcome.setVisibility(View.GONE);
        mHandler.removeMessages(MSG_TIMEOUT);
        mIsShowWelcome = false;
        Logger.d(TAG, "startMain mIsWaitPlaySmallVideo = ", mIsWaitPlaySmallVideo);
        if (mIsWaitPlaySmallVideo) {
            playVideo();
            mIsWaitPlaySmallVideo = false;
        }
        updateFactoryMainLogoByConfig();
    }

    /**
     * Only the market tested here shows a logo on the main screen; others hide it.
     */
    private void updateFactoryMainLogoByConfig() {
        if (MarketConfigUtils.Markets.XIAOMITV.toString().equalsIgnoreCase("shafa")) {
            mIvFactoryMainLogo.setVisibility(View.VISIBLE);
            mIvFactoryMainLogo.setImageResource(R.drawable.xiaomi_factory_logo);
        } else {
            mIvFactoryMainLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the splash ad when the SDK supplies a container. With no container, or when the ad
     * fails, the welcome animation takes over with 3000 ms and the start URL is loaded again; when
     * the ad finishes, the URL is reloaded and the preview is queued for startMain.
     */
    private void startAdvertising() {
        if (!MarketConfigUtils.Markets.DANGBEI.toString().equalsIgnoreCase("shafa")) {
            return;
        }
        IAdContainer adContainer = DangbeiAdManager.getInstance().createSplashAdContainer(this);
        if (adContainer == null) {
            mRlWelcome.setVisibility(View.VISIBLE);
            mShowDuration = 3000;
            startWelcomeAnimation();
            mWebView.loadUrl(mMusicUrl, mHeaderMap);
        } else {
            Logger.d(TAG, "DangbeiAdManager open");
            adContainer.open();

            /*广告添加回调*/
            adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
                @MainThread/*广告开始回调*/
                @Override
                public void onTriggered() {
                    Logger.d(TAG, "DangbeiAdManager ----------onTriggered--------------->");
                }

                @MainThread/*广告终止回调*/
                @Override
                public void onTerminated() {
                    Logger.d(TAG, "DangbeiAdManager ----------onTerminated--------------->");
                }

                @MainThread/*广告跳过回调*/
                @Override
                public void onSkipped() {
                    Logger.d(TAG, "DangbeiAdManager ----------onSkipped--------------->");
                }

                @MainThread/*广告完成回调*/
                @Override
                public void onFinished() {
                    Logger.d(TAG, "DangbeiAdManager ----------onFinished--------------->");
                    // The flag defers the preview until startMain, which the reload's onLoadFinish
                    // triggers.
                    mIsWaitPlaySmallVideo = true;
                    mWebView.loadUrl(mMusicUrl, mHeaderMap);
                }

                @MainThread/*广告失败回调*/
                @Override
                public void onFailed(Throwable throwable) {
                    Logger.d(TAG, "DangbeiAdManager ----------onFailed--------------->");
                    throwable.printStackTrace();
                    mRlWelcome.setVisibility(View.VISIBLE);
                    mShowDuration = 3000;
                    startWelcomeAnimation();
                    mWebView.loadUrl(mMusicUrl, mHeaderMap);
                }

                @MainThread/*广告播放回调*/
                @Override
                public void onDisplaying() {
                    Logger.d(TAG, "DangbeiAdManager ----------onDisplaying--------------->");
                }

                @MainThread/*广告关闭回调*/
                @Override
                public void onClosed() {
                    Logger.d(TAG, "DangbeiAdManager ----------onClosed--------------->");
                }
            });
        }
    }

    /**
     * Records mShowTime, which onLoadFinish measures against, then slides the welcome text from
     * half to twice its own width to the right while it fades in, both over mShowDuration;
     * fillAfter keeps the end state, and a duration of 0 jumps straight there.
     */
    private void startWelcomeAnimation() {
        Logger.d(TAG, "startWelcomeAnimation time = ", mShowDuration);
        mIsShowWelcome = true;
        mShowTime = System.currentTimeMillis();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(mShowDuration);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(mShowDuration);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        mIvWelcome.startAnimation(animationSet);
    }

    /**
     * 返回事件  优先加载返回
     */
    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first; only with no history left does the
        // activity finish.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                Logger.d(TAG, "goBack");
                mWebView.goBack();
            } else {
                finish();/*无法后退时退出应用*/
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfiguration");
    }

    /**
     * 删除缓存在SD卡目录的不再使用小视频缓存文件数据
     */
    private void deleteDoNotUseVideoCacheFile() {
        // Deletes every cached file whose name, minus its last extension, is not among the current
        // MV codes. Example: with codes [A1, B2], A1.mp4 stays and C3.mp4 is deleted; an empty
        // list deletes them all. A missing directory lists as null and nothing happens.
        File[] videoDirFiles = new File(mVideoCacheFilePath).listFiles();
        if (videoDirFiles != null && videoDirFiles.length > 0) {
            for (File videoFile : videoDirFiles) {
                String fileName = videoFile.getName();
                if (!mCodeList.contains(fileName.substring(0, fileName.lastIndexOf(".")))) {
                    boolean result = videoFile.delete();
                    Logger.d(TAG, "file delete result", result);
                }
            }
        }
    }

    /**
     * 讯飞语音 服务监听器
     */
    class XunFeiVoiceListener implements ISceneListener {
        /**
         * Looks up a function name and a spoken reply in mVoiceCommand, both keyed by the _command
         * extra; unknown commands keep the default reply and no function. Known names call the
         * native helpers below; any other non-empty name is posted on the event bus and run as a
         * global page function, e.g. fooFunction becomes javascript:fooFunction(). Only intents
         * with _scene get a reply.
         */
        @Override
        public void onExecute(Intent intent) {
            Logger.i(TAG, "XunFeiVoiceListener onExecute");
            String feedbackText = "暂不支持该功能";
            mXunfeiFeedback.begin(intent);
            if (intent.hasExtra("_scene")) {
                String functionName = null;
                String command = intent.getStringExtra("_command");
                Logger.i(TAG, "XunFeiVoiceListener onExecute command = " + command);
                if (mVoiceCommand != null) {
                    if (mVoiceCommand.function != null && mVoiceCommand.function.has(command)) {
                        functionName = mVoiceCommand.function.get(command).getAsString();
                        Logger.i(TAG, "XunFeiVoiceListener onExecute function = " + functionName);
                    }
                    if (mVoiceCommand.voice_feedback != null && mVoiceCommand.voice_feedback.has(command)) {
                        feedbackText = mVoiceCommand.voice_feedback.get(command).getAsString();
                        Logger.i(TAG, "XunFeiVoiceListener onExecute feedbackText = " + feedbackText);
                    }
                }
                if ("pauseFunction".equalsIgnoreCase(functionName)) {
                    pause();
                } else if ("prevFunction".equalsIgnoreCase(functionName)) {
                    prev();
                } else if ("nextFunction".equalsIgnoreCase(functionName)) {
                    next();
                } else if ("exitFunction".equalsIgnoreCase(functionName)) {
                    // exit: on the video page close it and show home; on home exit the app; on the
                    // mp3 column page go home; anywhere else exit.
                    if (OttApplication.mIsPlayVideoPage) {
                        EventBusUtil.postFinishVideoPage();
                        loadMainPage();
                        closeLoadingProgress();
                        mStaticWelcomePageLayout.setVisibility(View.GONE);
                    } else {
                        if (isMainPage()) {
                            ApplicationManager.getInstance().exitApplication();
                        } else {
                            if (mCurrentUrl.contains("radio-hw/column/mp3")) {
                                loadMainPage();
                            } else {
                                ApplicationManager.getInstance().exitApplication();
                            }
                        }
                    }
                } else if ("exitAppFunction".equalsIgnoreCase(functionName)) {
                    EventBusUtil.postFinishVideoPage();
                    finish();
                } else if ("volumeUpFunction".equalsIgnoreCase(functionName)) {
                    volumeUp();
                } else if ("volumeDownFunction".equalsIgnoreCase(functionName)) {
                    volumeDown();
                } else if ("hotPushFunction".equalsIgnoreCase(functionName)) {
                    hotPush();
                } else if ("danceFunction".equalsIgnoreCase(functionName)) {
                    dance();
                } else if ("listenFunction".equalsIgnoreCase(functionName)) {
                    listen();
                } else if ("loveToSongFunction".equalsIgnoreCase(functionName)) {
                    loveToSong();
                } else if ("lookAtChildrenSongsFunction".equalsIgnoreCase(functionName)) {
                    lookAtChildrenSongs();
                } else if ("rankingFunction".equalsIgnoreCase(functionName)) {
                    ranking();
                } else if ("searchFunction".equalsIgnoreCase(functionName)) {
                    search();
                } else if ("collectFunction".equalsIgnoreCase(functionName)) {
                    collect();
                } else if ("rePlayMusicFunction".equalsIgnoreCase(functionName)) {
                    rePlayMusic();
                } else if ("centerFunction".equalsIgnoreCase(functionName)) {
                    center();
                } else if ("historyFunction".equalsIgnoreCase(functionName)) {
                    history();
                } else if ("loadMainPageFunction".equalsIgnoreCase(functionName)) {
                    loadMainPage();
                } else if ("closeVideoFunction".equalsIgnoreCase(functionName)) {
                    EventBusUtil.postFinishVideoPage();
                } else if ("backFunction".equalsIgnoreCase(functionName)) {
                    // back: close the video page if it is shown, exit from home, otherwise let the
                    // page go back, or load home when the WebView has no history.
                    if (OttApplication.mIsPlayVideoPage) {
                        EventBusUtil.postFinishVideoPage();
                    } else {
                        Log.d(TAG, "XunFeiVoiceListener onExecute mCurrentUrl = " + mCurrentUrl );
                        if (isMainPage()) {
                            ApplicationManager.getInstance().exitApplication();
                        } else {
                            if (mWebView.canGoBack()) {
                                mWebView.loadUrl("javascript:moveDir('back')");
                            } else {
                                loadMainPage();
                            }
                        }
                    }
                }
                else if ("playModeSingleFunction".equalsIgnoreCase(functionName)) {
                    //单曲播放
                    EventBusUtil.postVoiceCommand(functionName);
                    // Play-mode commands go both to a video page through the event bus and to the
                    // page itself.
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:playModeSingle()");
                    }
                } else if ("playModeListFunction".equalsIgnoreCase(functionName)) {
                    //列表播放
                    EventBusUtil.postVoiceCommand(functionName);
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:playModeList()");
                    }
                } else {
                    if(!TextUtils.isEmpty(functionName)) {
                        EventBusUtil.postVoiceCommand(functionName);
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:" + functionName + "()");
                        }
                    }
                }
                // The reply is spoken for every _scene command, including ones with no matching
                // function.
                mXunfeiFeedback.feedback(feedbackText, 2);
            }
        }

        /**
         * 语音查询指令
         * @return 语音查询指令
         */
        @Override
        public String onQuery() {
            // The first answer is cached in mVoiceQuery: the server's command list if it has
            // arrived, otherwise the built-in list. A query made before getXunFeiVoiceCommand
            // completes therefore keeps the built-in list for the life of the activity.
            if (TextUtils.isEmpty(mVoiceQuery)) {
                if (mVoiceCommand != null && mVoiceCommand.voice_commands != null) {
                    mVoiceQuery = mVoiceCommand.voice_commands.toString();
                } else {
                    mVoiceQuery = "{\"_scene\":\"com.example.ottweb\",\"_commands\":{\"prev\":[\"上一曲\", \"上一首\", \"前面一首歌\", \"上一首歌\"],\"exitMusic\":[\"退出\", \"退出应用\"],\"volumeUp\":[\"大声点\", \"加大音量\", \"增大音量\"],\"volumeDown\":[\"小声点\", \"减小音量\", \"降低音量\"],\"hotPush\":[\"热推\"],\"dance\":[\"广场舞\"],\"pause\":[\"暂停\", \"我不想听了先暂停一下\"],\"listen\":[\"随心听\"],\"back\":[\"返回\"],\"loveToSong\":[\"爱唱K\"],\"ranking\":[\"排行榜\"],\"lookAtChildrenSongs\":[\"看儿歌\"],\"search\":[\"搜索歌曲\"],\"collect\":[\"我的收藏\"],\"center\":[\"个人中心\"],\"rePlayMusic\":[\"播放\"],\"history\":[\"最近播放\"],\"next\":[\"下一曲\", \"下一首\", \"后面一首歌\", \"下一首歌\"]}}";
                }
            }
            Logger.d(TAG, "onQuery = ", mVoiceQuery);
            return mVoiceQuery;
        }
    }

    /**
     * 展示加载主页
     */
    private void loadMainPage() {
        // mCurrentUrl is set here because loadUrl bypasses shouldOverrideUrlLoading; isMainPage
        // and the video-page flag change at once so a voice command right after sees the home
        // state. This load carries no headers.
        mCurrentUrl = "http://203.0.113.10:52303/gd-hd/home.jsp?source=portal";
        mWebView.loadUrl(mCurrentUrl);
        isMainPage = true;
        OttApplication.mIsPlayVideoPage = false;
    }

    /**
     * 暂停语音播放
     */
    private void pause() {
        // Pauses both sides: the event bus reaches a video page and the page call pauses its own
        // song.
        EventBusUtil.postXunfeiVoicePause();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:song.pause()");
        }
    }

    /**
     * 最近播放
     */
    private void history() {
        // Each navigation helper from here to hotPush closes any video page through the event bus,
        // calls one page navigation function and hides the preview, which belongs only to the home
        // page.
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoLatestvod()");
        }
        hideSmallVideo();
    }

    /**
     * 个人中心
     */
    private void center() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoCenter()");
        }
        hideSmallVideo();
    }

    /**
     * 播放
     */
    private void rePlayMusic() {
        // On the video page only the resume event is posted; otherwise the page song and the
        // native music player both resume. MediaPlayerToJs holds no state, so a fresh instance
        // acts like the bridged one.
        EventBusUtil.postXunfeiVoiceResume();
        if (mWebView != null) {
            if (!OttApplication.mIsPlayVideoPage) {
                mWebView.loadUrl("javascript:song.resume()");
                MediaPlayerToJs mediaPlayerToJs = new MediaPlayerToJs();
                mediaPlayerToJs.resume();
            }
        }
    }

    /**
     * 我的收藏
     */
    private void collect() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoFavorites()");
        }
        hideSmallVideo();
    }

    /**
     * 搜索功能
     */
    private void search() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoSearchSong()");
        }
        hideSmallVideo();
    }

    /**
     * 排行榜
     */
    private void ranking() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoRank()");
        }
        hideSmallVideo();
    }

    /**
     * 看儿歌
     */
    private void lookAtChildrenSongs() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoWatchChildren()");
        }
        hideSmallVideo();
    }

    /**
     * 找K歌
     */
    private void loveToSong() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoSearchAll()");
        }
        hideSmallVideo();
    }

    /**
     * 听FM
     */
    private void listen() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoRadio()");
        }
        hideSmallVideo();
    }

    /**
     * 跳广场舞
     */
    private void dance() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoSquareHot()");
        }
        hideSmallVideo();
    }

    /**
     * 点热推
     */
    private void hotPush() {
        EventBusUtil.postFinishVideoPage();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:gotoPopular()");
        }
        hideSmallVideo();
    }

    /**
     * 调低音量
     */
    private void volumeDown() {
        // Changes the music stream by one step, showing the system volume UI and playing the
        // feedback sound; the page is not involved.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 调大音量
     */
    private void volumeUp() {
        // Same as volumeDown in the other direction.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 下一首
     */
    private void next() {
        // Skips to the next song on a video page through the event bus and on the page;
        // mSeekRunnable also calls this after a forward seek runs past the end.
        EventBusUtil.postXunfeiVoiceNext();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:song.play(true)");
        }
    }

    /**
     * 上一首
     */
    private void prev() {
        EventBusUtil.postXunfeiVoicePrev();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:song.playPre()");
        }
    }

    /**
     * Receives the page's preview request: a JSON object with width, height, top and left in page
     * pixels and list, the MV codes to cycle.
     */
    private VideoApi.OnWebControllerListener mOnVideoWebControllerListener = new VideoApi.OnWebControllerListener() {

        @Override
        public void onPlay(String videoInfo) {
            // Widths under 30 are ignored. The code list and index are replaced, stale cache files
            // pruned, and an empty list stops here. Example on a 1920-pixel-wide screen: width
            // 640, height 360, left 100, top 50 give a box of about 969 x 555 with margins 150 and
            // 75, since px2dip scales by 1.5 and 6 and 10 are added first.
            try {
                Logger.d(TAG, "VideoApi onPlay = ", videoInfo);
                JSONObject videoObject = new JSONObject(videoInfo);
                final int width = videoObject.optInt("width");
                final int height = videoObject.optInt("height");
                int offsetTop = videoObject.optInt("top");
                int offsetLeft = videoObject.optInt("left");
                if (width < 30) {
                    return;
                }
                JSONArray codeArray = videoObject.optJSONArray("list");
                mCodeList = new ArrayList<>();
                mPlaySmallIndex = 0;
                if (codeArray != null) {
                    for (int i = 0; i < codeArray.length(); ++i) {
                        String code = codeArray.optString(i);
                        mCodeList.add(code);
                    }
                }
                deleteDoNotUseVideoCacheFile();
                if (mCodeList.isEmpty()) {
                    return;
                }
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(px2dip(width + 6), px2dip(height + 10));
                layoutParams.leftMargin = px2dip(offsetLeft);
                layoutParams.topMargin = px2dip(offsetTop);
                mIsMainPlay = true;
                // Layout and playback are posted with runOnUiThread.
                runOnUiThread(() -> {
                    mVideoSmall.setLayoutParams(layoutParams);
                    mVideoSmall.setVideoSize(width, height);
                    playVideo();
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReplay() {

        }

        @Override
        public void onPlayNext() {

        }

        @Override
        public void onCloseWebController() {
        }
    };

    /**
     * The density terms cancel, because density is densityDpi / 160: the result is pxValue scaled
     * by widthPixels / 1280 and truncated. Example: widthPixels 1920 maps 640 to about 960, and
     * widthPixels 1280 leaves values unchanged.
     */
    public int px2dip(float pxValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float density = getResources().getDisplayMetrics().density;
        return (int) (((pxValue / density) * metrics.widthPixels / 1280) * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Starts the preview at mPlaySmallIndex, which needs a non-empty mCodeList: hides the
        // welcome, shows the loading overlay, stops native music and requests that code's name and
        // playUrl. A good answer plays through playVideo(title, url); an unsuccessful or failed
        // one moves to the next code. The request is kept in mGetSongInfoDisposable so navigation
        // can cancel it.
        Logger.d(TAG, "playSmallVideo");
        mRlWelcome.setVisibility(View.GONE);
        mSmallVideoLoadingLayout.setVisibility(View.VISIBLE);
        mVideoSmall.setVisibility(View.VISIBLE);
        Logger.d(TAG, "Client stop music : playVideo");
        mMusicManager.onMusicStop();
        // Completion also advances, so the preview loops through the list without end.
        mVideoSmall.setOnCompletionListener(player -> playSmallNext());
        mGetSongInfoDisposable = ApiRequest.getSongInfo(mCodeList.get(mPlaySmallIndex), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(info -> {
                    Logger.d(TAG, "getSongInfo doOnNext = ", info);
                    return GsonFactory.fromJson(info, BaseResponse.class);
                }).doOnNext(baseResponse -> {
                    if (baseResponse != null && baseResponse.success) {
                        // A message that is not valid JSON throws inside doOnNext, which RxJava
                        // routes to the doOnError below, so it too skips to the next code.
                        JSONObject song = new JSONObject(baseResponse.message);
                        playVideo(song.optString("name"), song.optString("playUrl"));
                    } else {
                        playSmallNext();
                    }
                }).doOnError(e -> {
                    Logger.i(TAG, "getSongInfo doOnError");
                    e.printStackTrace();
                    playSmallNext();
                }).subscribe();
    }

    /**
     * An empty playUrl skips to the next code. rtsp, http and https URLs play as given; anything
     * else is treated as a path under the fixed MV base URL.
     */
    private void playVideo(String videoTitle, String playUrl) {
        Logger.d(TAG, "playVideo title = %s,playUrl = %s", videoTitle, playUrl);
        if (TextUtils.isEmpty(playUrl)) {
            playSmallNext();
            return;
        }
        mSmallVideoTitle = videoTitle;
        String videoUrl;
        if (playUrl.indexOf("rtsp:") == 0 || playUrl.indexOf("http://") == 0 || playUrl.indexOf("https://") == 0) {
            videoUrl = playUrl;
        } else {
            videoUrl = "http://mv.example/mv/" + playUrl;
        }

        mVideoSmall.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "video error what = " + what + ",extra = " + extra + ",title = " + videoTitle);
            playSmallNext();
            return true;
        });
        mVideoSmall.setVideoURI(Uri.parse(videoUrl));
        // Playback starts only if the preview is still visible, since hideSmallVideo may hide it
        // while the player prepares.
        mVideoSmall.setOnPreparedListener(player -> {
            mSmallVideoLoadingLayout.setVisibility(View.GONE);
            if (mVideoSmall.getVisibility() == View.VISIBLE) {
                mVideoSmall.start();
            } else {
                mVideoSmall.pause();
            }
        });
        findViewById(R.id.btn).requestFocusFromTouch();
    }

    /**
     * 播放下一个视频
     */
    private void playSmallNext() {
        // Advances with wrap-around: with 3 codes, index 2 becomes 3 % 3 = 0. mCodeList must not
        // be empty.
        mPlaySmallIndex = ++mPlaySmallIndex % mCodeList.size();
        playVideo();
    }

    /**
     * 隐藏视频播放
     */
    private void hideSmallVideo() {
        // Hides and stops the preview; it comes back only through playVideo, from onPlay,
        // startMain or onResume.
        Logger.d(TAG, "hideSmallVideo");
        mVideoSmall.setVisibility(View.GONE);
        mVideoSmall.pause();
        mVideoSmall.stopPlayback();
    }

    /**
     * A relaunch reloads the start URL only on voice devices, with the new voice parameters;
     * isInitialLoad false hides the preview and loading views. getIntent() is not replaced, so
     * extras read in init() stay those of the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        if (AppConfig.isVoiceDevice()) {
            mMusicUrl = appendXunfeiParams(intent, false);
            Logger.d(TAG, "load url =" + mMusicUrl);
            mWebView.loadUrl(mMusicUrl, mHeaderMap);
        }
    }

    /**
     * Bridge exposed as AppParameter; its methods run on the WebView's JavaScript thread, so view
     * work is posted to the UI thread.
     */
    public class AppParameterToJs {
        @JavascriptInterface
        public boolean getIsFirstIntoApp() {
            Logger.d(TAG, "AppParameterToJs --> getIsFirstIntoApp");
            return OttApplication.isFirstIntoApp;
        }

        /**
         * Boolean.parseBoolean accepts only "true", ignoring case; any other text, null included,
         * stores false. The stored value is returned.
         */
        @JavascriptInterface
        public boolean setIsFirstIntoApp(String isFirstIntoApp) {
            Logger.d(TAG, "AppParameterToJs --> setIsFirstIntoApp : isFirstIntoApp = " + isFirstIntoApp);
            OttApplication.isFirstIntoApp = Boolean.parseBoolean(isFirstIntoApp);
            return OttApplication.isFirstIntoApp;
        }

        @JavascriptInterface
        public void closeWelcomePage() {
            Logger.d(TAG, "AppParameterToJs --> closeWelcomePage");
            closeLoadingProgress();
        }

        /**
         * 退出app
         */
        @JavascriptInterface
        public void exitApp() {
            // exitApp also closes a video page through the event bus; exitMain only finishes this
            // activity.
            Logger.d(TAG, "AppParameterToJs --> exitApp");
            EventBusUtil.postFinishVideoPage();
            finish();
        }

        /**
         * 关闭主页面
         */
        @JavascriptInterface
        public void exitMain() {
            Logger.d(TAG, "AppParameterToJs --> exitApp");
            finish();
        }

        @JavascriptInterface
        public void hideVideo() {
            Logger.d(TAG, "AppParameterToJs --> hideVideo");
            runOnUiThread(MainActivity.this::hideSmallVideo);
        }

        @JavascriptInterface
        public void setWebLayerType(int layerType) {
            Logger.d(TAG, "AppParameterToJs setWebLayerType = ", layerType);
            runOnUiThread(() -> {
                if (mWebView.getLayerType() != layerType) {
                    mWebView.setLayerType(layerType, null);
                    mWebView.reload();
                }
            });
        }
    }

    /**
     * webview 按键监听
     */
    private class WebViewOnKeyListener implements View.OnKeyListener {

        /**
         * Handles key-downs only, and only while the WebView has focus: D-pad, enter and BACK go
         * to moveDir and are consumed, so the WebView's own handling of them is skipped. Key-ups
         * and other keys return false.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Logger.d(TAG, "WebView OnKeyListener ACTION_DOWN keycode = ", keyCode);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        Logger.d(TAG, "onKey KEYCODE_DPAD_UP");
                        mWebView.loadUrl("javascript:moveDir('up')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        Logger.d(TAG, "onKey KEYCODE_DPAD_DOWN");
                        mWebView.loadUrl("javascript:moveDir('down')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        Logger.d(TAG, "onKey KEYCODE_DPAD_LEFT");
                        mWebView.loadUrl("javascript:moveDir('left')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        Logger.d(TAG, "onKey KEYCODE_DPAD_RIGHT");
                        mWebView.loadUrl("javascript:moveDir('right')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_ENTER: {
                        Logger.d(TAG, "onKey KEYCODE_ENTER");
                        mWebView.loadUrl("javascript:moveDir('enter')");
                        return true;
                    }
                    case KeyEvent.KEYCODE_BACK: {
                        Logger.d(TAG, "onKey KEYCODE_BACK");
                        mWebView.loadUrl("javascript:moveDir('back')");
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 页面返回接口
     */
    public class VideoOrderWebView {

        /**
         * isKalaok 1 loads the home page directly; any other value asks the page to go back.
         * Posted to the UI thread because WebView methods must be called there.
         */
        @JavascriptInterface
        public void back(int isKalaok){
            Log.e(TAG, " VideoOrderWebView back : isKalaok = " + isKalaok);
            runOnUiThread(() -> {
                if (isKalaok == 1) {
                    loadMainPage();
                } else {
                    mWebView.loadUrl("javascript:moveDir('back')");
                }
            });
        }
    }

    /**
     * 讯飞语音播报 接口
     */
    public class XunfeiVoiceJsInterface {

        /**
         * Speaks the text through the voice service, then runs callbackMethod as JavaScript
         * whether speaking succeeds or fails, so the page continues either way. callbackMethod is
         * used verbatim and must be a whole call such as done(), unlike voice commands where () is
         * appended. With no service connection nothing is spoken and the callback never runs.
         */
        @JavascriptInterface
        public void voiceBroadcast(String contentTxt, String callbackMethod) {
            if (mXunfeiVoiceServiceConnection != null) {
                mXunfeiVoiceServiceConnection.speak(contentTxt)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(s -> {
                            Logger.d(TAG, "XunfeiVoiceJsInterface voiceBroadcast doOnNext callbackMethod = ", callbackMethod);
                            if(!TextUtils.isEmpty(callbackMethod)) {
                                mWebView.loadUrl("javascript:" + callbackMethod);
                            }
                        }).doOnError(e -> {
                    Logger.d(TAG, "XunfeiVoiceJsInterface voiceBroadcast doOnError callbackMethod = ", callbackMethod);
                    if(!TextUtils.isEmpty(callbackMethod)) {
                        mWebView.loadUrl("javascript:" + callbackMethod);
                    }
                }).subscribe();
            }
        }
    }

    public class WebViewParameterToJs {

        /**
         * 获取WebView 页面参数接口
         *
         * @return webview 参数
         */
        @JavascriptInterface
        public String getParameter() {
            // Gives the page the same device parameters the start URL carries, plus the current
            // order flag and authentication answer.
            String params = getMainParams();
            Logger.d(TAG, " webview params to js : " + params);
            return params;
        }

        @JavascriptInterface
        public void setIsHasOrder(String arg) {
            Logger.d(TAG, "setIsHasOrder isHasOrder = ", arg);
            // A non-numeric arg throws NumberFormatException and leaves mIsHasAuth unchanged.
            mIsHasAuth = Integer.parseInt(arg);
        }
    }

    public class MediaPlayerToJs {

        @JavascriptInterface
        public void play(String url) {
            Logger.d(TAG, "Client play url : " + url);
            mMusicManager.onPlay(url);
        }

        /**
         * Positions are returned in whole seconds as text, e.g. 125400 ms gives "125".
         */
        @JavascriptInterface
        public String getDuration() {
            return String.valueOf(mMusicManager.getDuration() / 1000);
        }

        @JavascriptInterface
        public String getCurrentPosition() {
            return String.valueOf(mMusicManager.getCurrentPosition() / 1000);
        }

        @JavascriptInterface
        public void pause() {
            Logger.d(TAG, "Client pause music : ");
            mMusicManager.onPause();
        }

        @JavascriptInterface
        public void resume() {
            Logger.d(TAG, "Client resume music : ");
            mMusicManager.onPlay();
        }

        @JavascriptInterface
        public void stop() {
            Logger.d(TAG, "Client stop music : ");
            mMusicManager.onMusicStop();
        }

        /**
         * Each call moves the pending seek 5 s back and restarts a one-second countdown;
         * mSeekRunnable applies it only once the presses stop. From no pending seek (-1) it starts
         * at the current position, from the end marker (-2) at duration minus 5 s, and it never
         * goes below 0. The label is updated through post because this runs off the UI thread.
         */
        @JavascriptInterface
        public void fastRewind() {
            Logger.d(TAG, "MediaPlayerToJs fastRewind");
            if (mSeekPosition == -2){
                mSeekPosition = (int) (mMusicManager.getDuration() - 5 * 1000);
            }else if (mSeekPosition < 0){
                mSeekPosition = (int) (mMusicManager.getCurrentPosition() - 5 * 1000);
            } else {
                mSeekPosition = mSeekPosition - 5 * 1000;
            }
            mSeekPosition = Math.max(mSeekPosition, 0);
            mHandler.removeCallbacks(mSeekRunnable);
            mHandler.postDelayed(mSeekRunnable, 1000);
            mTvSeekTime.post(() -> {
                mTvSeekTime.setVisibility(View.VISIBLE);
                mTvSeekTime.setText(mDurationFormat.format(mSeekPosition));
            });
        }

        /**
         * Adds 5 s per call, starting from the current position when nothing is pending. Reaching
         * the duration sets the end marker -2 and shows the duration, and mSeekRunnable then skips
         * to the next song instead of seeking; further presses only restart the countdown.
         * Example: position 62 s, duration 65 s: the first press targets 67 s, past the end, so -2
         * is set.
         */
        @JavascriptInterface
        public void fastForward() {
            Logger.d(TAG, "MediaPlayerToJs fastForward");
            if (mSeekPosition == -2){
                mHandler.removeCallbacks(mSeekRunnable);
                mHandler.postDelayed(mSeekRunnable, 1000);
                return;
            }
            if (mSeekPosition < 0){
                mSeekPosition = (int) (mMusicManager.getCurrentPosition() + 5 * 1000);
            } else {
                mSeekPosition = mSeekPosition + 5 * 1000;
            }
            if (mSeekPosition >= mMusicManager.getDuration()){
                mSeekPosition = -2;
                mTvSeekTime.post(() -> {
                    mTvSeekTime.setVisibility(View.VISIBLE);
                    mTvSeekTime.setText(mDurationFormat.format(mMusicManager.getDuration()));
                });
                mHandler.removeCallbacks(mSeekRunnable);
                mHandler.postDelayed(mSeekRunnable, 1000);
            } else {
                mHandler.removeCallbacks(mSeekRunnable);
                mHandler.postDelayed(mSeekRunnable, 1000);
                mTvSeekTime.post(() -> {
                    mTvSeekTime.setVisibility(View.VISIBLE);
                    mTvSeekTime.setText(mDurationFormat.format(mSeekPosition));
                });
            }
        }
    }

    /**
     * Intercepts every link the page follows: js/ URLs become WebApiManager calls, same-host pages
     * are reloaded with mHeaderMap, other hosts are refused, and load errors switch to the bundled
     * error page.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * Any navigation first stops the preview and cancels a pending song-info request, so a
         * late answer cannot restart it on another page. True is returned everywhere except for
         * media_player.jsp, so the WebView never navigates on its own and this method loads the
         * URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NetworkUtils.checkNetwork(MainActivity.this);
            Log.e(TAG, "shouldOverrideUrlLoading load url=" + url);
            // Launches that set no_back_home exit instead of reaching the home page.
            if (MarketConfigUtils.Markets.TCL.toString().equalsIgnoreCase("shafa") && url.contains("52303/gd-hd/home.jsp")) {
                if (isNoBackHome) {
                    ApplicationManager.getInstance().exitApplication();
                    return true;
                }
            }
            mIsMainPlay = false;
            mIsXunfeiVoice = false;
            try {
                mVideoSmall.pause();
                mVideoSmall.stopPlayback();
                if (TextUtils.equals("shafa", "tianwei")) {
                    mVideoSmall.clearSurface();
                }
                mVideoSmall.setVisibility(View.GONE);
                mSmallVideoLoadingLayout.setVisibility(View.GONE);
                if (mGetSongInfoDisposable != null && !mGetSongInfoDisposable.isDisposed()) {
                    mGetSongInfoDisposable.dispose();
                }
                if (url.contains("media_player.jsp")) {
                    // Returning false lets the WebView load the player page itself, without
                    // mHeaderMap; onResume later steps back from it.
                    return false;
                }
                if (!TextUtils.isEmpty(url)) {
                    if (url.indexOf("internal://") == 0) {
                        url = url.substring("internal://".length());
                    }
                    // Bridge URLs arrive encoded and are decoded before splitting; their form is
                    // js/<api>/<method>/<argument>.
                    if (url.startsWith("js")) {
                        url = URLDecoder.decode(url);
                    }
                    Log.e(TAG, "decoder url=" + url);
                    String[] segments = url.split("/");
                    if (segments[0].equals("js")) {
                        if (segments.length > 4) {
                            // More than four segments mean the argument held slashes, so
                            // segments[3] is rebuilt as everything after the third slash. Example:
                            // js/video/addSong/a/b gives 2 + 5 + 7 + 3 = 17, and substring(17) is
                            // a/b.
                            segments[3] = url.substring(segments[0].length() + segments[1].length() + segments[2].length() + 3);
                        }
                        /*匹配click字符串方法执行小窗播放视频*/
                        if ("main".equals(segments[1]) && "click".equals(segments[2])) {
                            // main/click adds the song the preview shows to the playlist through
                            // the video API and sets mIsMainPlay so onResume restarts the preview;
                            // with no preview playing the click is consumed with no effect.
                            if (mCodeList != null && mCodeList.size() > mPlaySmallIndex) {
                                String songCode = mCodeList.get(mPlaySmallIndex);

                                /*拼接 {'isPlay':'true', 'code':" + songCode + ", 'name':" + title + "}*/
                                VideoApi videoApi = (VideoApi) mWebManager.getApiByName("video");
                                String title = mSmallVideoTitle;
                                Logger.d(TAG, "mSmallVideoTitle = " + mSmallVideoTitle);
                                String addSongFormat = String.format("{'isPlay':'true', 'code':%1$s, 'name':%2$s}", songCode, title);
                                videoApi.addSong(addSongFormat);
                                mIsMainPlay = true;
                            }
                            return true;
                        } else if (segments.length > 3) {
                            // With four or more parts the argument is passed, with exactly three
                            // an empty argument; js/<api> alone is consumed without a call.
                            mWebManager.optMethod(segments[1], segments[2], segments[3]);
                        } else if (segments.length > 2) {
                            mWebManager.optMethod(segments[1], segments[2], "");
                        }
                        return true;
                    }
                }
                /* Pages of other hosts are not opened in this WebView, which carries the app's bridges */
                if (!TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(mMusicUrl).getAuthority())) {
                    return true;
                }
                updateCookies(view, url);
                // mCurrentUrl is set before the load starts, so isMainPage() sees the target at
                // once.
                mCurrentUrl = url;
                setWebUrl(url);
                // Reloading here, rather than returning false, is what sends mHeaderMap with every
                // in-app navigation.
                view.loadUrl(url, mHeaderMap);
                String urlWithoutQuery = mCurrentUrl;
                // Only the part before ? is tested, so home.jsp inside a query does not keep the
                // preview; every other page hides it.
                if (urlWithoutQuery.contains("?")) {
                    urlWithoutQuery = mCurrentUrl.substring(0, mCurrentUrl.indexOf("?"));
                }
                if (!urlWithoutQuery.contains("home.jsp")) {
                    hideSmallVideo();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * A progress indicator appears for page starts only after the welcome screen has ended and
         * while the WebView is visible.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "onPageStarted load url=" + url);
            mCurrentUrl = url;
            if (!mIsShowWelcome && !isFinishing() && mWebView.getVisibility() == View.VISIBLE) {
                showProgress();
            }
        }

        /**
         * Registers an ErrorApi for the failing URL with the manager, then loads the bundled error
         * page in place of the failed one.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
            closeProgress();
            ErrorApi errorApi = new ErrorApi(view, failingUrl);
            mWebManager.addApi(errorApi);
            view.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * 请求超时提示
     */
    private static class TimeoutHandler extends Handler {

        /**
         * Static and using the application context, so a queued timeout message holds no reference
         * to the activity; only MSG_TIMEOUT shows a toast.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                Toast.makeText(LitePalApplication.getContext(), "请求超时，请重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper and everything posted to it (onLoadFinish delays, mSeekRunnable, the
     * preview restart) runs on the UI thread.
     */
    private Handler mHandler = new TimeoutHandler();

    /**
     * MV,最新MV接口调用返回成功后，播放列表查询详细信息
     */
    private Disposable mGetSongInfoDisposable = null;
    /**
     * Shows a millisecond value as minutes and seconds for the seek label, e.g. 67000 shows 01:07.
     */
    private SimpleDateFormat mDurationFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    /**
     * Pending seek target in ms shared by the fast-forward and rewind bridges and mSeekRunnable:
     * -1 means none pending, -2 means past the end, 0 or more is the position to seek to.
     */
    private int mSeekPosition = -1;
    /**
     * Applies the pending seek one second after the last press, seeking or, for -2, moving to the
     * next song; then resets to -1 and hides the label.
     */
    private Runnable mSeekRunnable= new Runnable() {
        @Override
        public void run() {
            if (mSeekPosition >= 0) {
                mMusicManager.seekTo(mSeekPosition);
            } else if (mSeekPosition == -2){
                next();
            }
            mSeekPosition = -1;
            mTvSeekTime.setVisibility(View.GONE);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart");
        mMusicManager.onStart();
    }

    /**
     * Back on this screen no video page is showing. The preview restarts if the home page asked
     * for one, the WebView is still on home and the launch was not by voice; a preview deferred
     * during the welcome or ad starts after one second. A WebView left on media_player.jsp steps
     * back to the page behind it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        OttApplication.mIsPlayVideoPage = false;
        MiStatInterface.recordPageStart(this, MainActivity.class.getSimpleName());
        isMainPage = isMainPage();
        if (mIsMainPlay && isMainPage && !mIsXunfeiVoice) {
            playVideo();
        }
        mIsMainPlay = false;
        /*从大屏回到首屏，再播放小屏视频*/
        if (mIsWaitPlaySmallVideo) {
            mHandler.postDelayed(this::playVideo, 1000);
        }
        mIsWaitPlaySmallVideo = false;
        isMainVideoClick = false;

        if (mWebView != null){
            String webUrl = mWebView.getUrl();
            if(webUrl != null && webUrl.contains("media_player.jsp")){
                mWebView.goBack();
            }
        }
    }

    /**
     * 是否在主页面逻辑判断
     */
    private boolean isMainPage() {
        // Recomputes and stores isMainPage from the part of mCurrentUrl before ?: true for a gd-hd
        // home.jsp page or any media_player.jsp page. With mCurrentUrl null the stored value is
        // returned unchanged. Example: .../gd-hd/home.jsp?source=portal gives true.
        System.out.println("mCurrentUrl = " + mCurrentUrl);
        if (mCurrentUrl != null) {
            String[] split = mCurrentUrl.split("\\?");
            if (split != null && split.length > 0) {
                isMainPage = split[0].contains("gd-hd") && split[0].contains("home.jsp") || split[0].contains("media_player.jsp");
            }
        }
        return isMainPage;
    }

    /**
     * Uses a looser test than isMainPage(), any home.jsp, and leaving from another page clears
     * mIsMainPlay so onResume will not restart the preview. Music and the page song are paused and
     * the preview stopped. When the whole app has gone to the background the WebView is torn down
     * and the activity finishes, so the next launch starts fresh.
     */
    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop");
        if (mCurrentUrl != null) {
            String[] split = mCurrentUrl.split("\\?");
            if (split != null && split.length > 0) {
                isMainPage = split[0].contains("home.jsp");
            }
        }
        if (!isMainVideoClick) {
            if (!isMainPage) {
                mIsMainPlay = false;
            }
        }
        mStaticWelcomePageLayout.setVisibility(View.GONE);
        clearResource();
        super.onStop();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:song.pause()");
        }
        mMusicManager.onPause();
        mMusicManager.onStop();
        boolean isBackground = applicationIsBackground(this);
        Logger.d(TAG, "onStop isBackground = " + isBackground);
        /* 应用退到后台时释放 WebView */
        if (isBackground) {
            if (mWebView != null) {
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.clearView();
                mWebView.removeAllViews();
                mWebView.destroy();
                Logger.d(TAG, "webview onDestroy");
            }
            finish();
        }
    }

    private void clearResource() {
        // An IllegalStateException from the player ends the process with System.exit(0); other
        // failures are only printed.
        try {
            if (mVideoSmall != null) {
                mVideoSmall.pause();
                mVideoSmall.stopPlayback();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();

        MiStatInterface.recordPageEnd();
        mMusicManager.onPause();
    }

    /**
     * Detaches and destroys the WebView before super.onDestroy, then releases the voice scene and
     * unbinds the services bound at start-up.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        if (AppConfig.isVoiceDevice()) {
            if (scene != null) {
                scene.release();
            }
        }
        Logger.d(TAG, "onDestroy");
        /* 断开江苏订购服务 通话*/
        if (mJiangsuOrderServiceConnection != null) {
            Logger.d("JiangsuOrderServiceConnection", "unbindService");
            unbindService(mJiangsuOrderServiceConnection);
        }
        if (mAppOperateServiceConnection != null) {
            unbindService(mAppOperateServiceConnection);
        }
        if (mXunfeiVoiceServiceConnection != null) {
            unbindService(mXunfeiVoiceServiceConnection);
        }
        if (MarketConfigUtils.Markets.TCL.toString().equalsIgnoreCase("shafa")) {
            unbindService(mTclServiceConnection);
        }
    }

    /**
     * Event bus entries arrive on the main thread: tagged strings load a URL or exit, call-JS
     * entries run a page function with optional raw JSON arguments, and callback entries call the
     * named function with the current music duration in ms. Example: method setTime with params
     * {"a":1} runs javascript:setTime({"a":1}).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusBaseEntry baseEntry) {
        if (baseEntry instanceof EventBusStringTagEntry) {
            EventBusStringTagEntry tagEntry = (EventBusStringTagEntry) baseEntry;
            if ("webview_load_url".equals(tagEntry.getTag())) {
                mWebView.loadUrl(tagEntry.getContent());
            } else if ("exit_application".equals(tagEntry.getTag())) {
                mMusicManager.onStop();
                finish();
            }
        } else if (baseEntry instanceof EventBusCallJSEntry) {
            EventBusCallJSEntry callJsEntry  = (EventBusCallJSEntry) baseEntry;
            if(TextUtils.isEmpty(callJsEntry.getParamsJson())) {
                mWebView.loadUrl("javascript:" + callJsEntry.getJsMethodName() + "()");
            }else {
                mWebView.loadUrl("javascript:" + callJsEntry.getJsMethodName() + "(" + callJsEntry.getParamsJson() + ")");
            }
        } else if (baseEntry instanceof EventBusCallBackEntry) {
            EventBusCallBackEntry callBackEntry  = (EventBusCallBackEntry) baseEntry;
            String callBack = callBackEntry.getCallBack();
            if (!TextUtils.isEmpty(callBack)) {
                Log.e(TAG, "load js=javascript:" + callBack + "(" + callBackEntry.getParams() + ")");
                mWebView.loadUrl("javascript:" + callBack + "(" + mMusicManager.getDuration() + ")");
            }
        }
    }

    /**
     * Hands payment results to onPayResult with the web manager, then ignores key-ups for 500 ms
     * so the key that ended the other activity is not replayed into the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onPayResult(requestCode, resultCode, data, mWebManager);
        isEnabledKeyUp = false;
        mWebView.postDelayed(() -> isEnabledKeyUp = true, 500);
    }

    private boolean isEnabledKeyUp = true;
    /**
     * Bridge exposed as ApplicationApi: exitApp goes through the event bus instead of finishing
     * directly, and pay hands the JSON to the API registered in the WebApiManager under
     * "HubeiPay".
     */
    private class ApplicationJsApi {
        public ApplicationJsApi() {
        }

        @JavascriptInterface
        public void exitApp() {
            Logger.d(TAG, "ApplicationApi exitApp ");
            EventBusUtil.postExitApp();
        }

        @JavascriptInterface
        public void pay(String jsonData) {
            Logger.d(TAG, "ApplicationApi pay jsonData = ", jsonData);

            HubeiPayApi hubeiPayApi = (HubeiPayApi) mWebManager.getApiByName("HubeiPay");
            hubeiPayApi.pay(jsonData);
        }
    }
}
