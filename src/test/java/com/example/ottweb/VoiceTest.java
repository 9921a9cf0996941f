/*
 * Robolectric tests of voice control in WelComeActivity and MainActivity. A speech service is
 * registered in the shadow package manager and bound to the CommonFunction binder defined here.
 * Commands and queries are sent as Scene broadcasts, and answers are read back from Feedback
 * broadcasts or from an ordered broadcast's result. setUp starts the shared content server, runs
 * RxJava io work on the calling thread and registers MusicService's binder so MainActivity can
 * connect. A test that needs the voice path must call voiceDevice before starting an activity.
 * Tests may change the server setting freely because tearDown restores it.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.ottweb.activity.WelComeActivity;
import com.example.ottweb.service.XunFeiSearchMusicService;
import com.example.ottweb.service.music.MusicService;
import com.example.ottweb.utils.MD5Util;
import com.iflytek.service.IMusicService;
import com.iflytek.service.IMusicServiceListener;
import com.iflytek.xiri.aidl.CommonFunction;
import com.iflytek.xiri.aidl.NotifyCallback;
import com.sun.net.httpserver.HttpServer;
import com.telecom.speaker.feedback.Feedback;
import com.telecom.speaker.scene.Scene;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Voice control (issue 5) on a voice device: the assistant's speech service resolves for
 * "com.iflytek.xiri.aidl.CommonFunction" and is bound to a CommonFunction written here; the
 * assistant's commands and queries reach the app as the Scene stand-in's broadcasts. The command
 * config comes from the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * The app uses this action to find and bind the speech service. The same string serves as the
     * service's intent filter and as the action of the bound intent.
     */
    private static final String VOICE_ACTION = "com.iflytek.xiri.aidl.CommonFunction";
    private static final ComponentName SPEECH =
            new ComponentName("com.example.assistant", "com.example.assistant.SpeechService");

    private Application app;
    /** What the speech service was asked to speak; it answers by calling the callback's onSpeakEnd. */
    private final List<String> spoken = new ArrayList<>();
    /**
     * When true, the binder reports onSpeakError instead of onSpeakEnd, so a test can reach the
     * page's failure callback.
     */
    private boolean speechFails;

    /**
     * The binder answers inside speak, so the callback runs before speak returns to the app.
     */
    private final IBinder speech = new CommonFunction.Stub() {
        @Override
        public void speak(NotifyCallback callback, String content, String taskId) throws android.os.RemoteException {
            spoken.add(content);
            if (speechFails) {
                callback.onSpeakError(taskId);
            } else {
                callback.onSpeakEnd(taskId);
            }
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
        // Trampoline runs io-scheduled work at once on the subscribing thread. The config request
        // therefore finishes while the activity is being set up, and the assertions need no
        // waiting.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        // Robolectric binds only to services whose binder is registered. The real MusicService is
        // created here and its binder is registered for its own component.
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                music.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Puts ottweb.server back on the shared server, undoing tests that pointed it at port 1 or
        // at a local HttpServer.
        TestServer.start();
    }

    private void voiceDevice() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The device looks voice-capable only after three steps: the service exists, it matches
        // VOICE_ACTION, and binding an intent with that action and package returns the speech
        // binder. Tests that skip this see no voice setup at all.
        pm.addServiceIfNotPresent(SPEECH);
        pm.addIntentFilterForService(SPEECH, new IntentFilter(VOICE_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(VOICE_ACTION).setPackage(SPEECH.getPackageName()), SPEECH, speech);
    }

    private static void idle() {
        // Runs work posted to the main looper, such as broadcast delivery and WebView loads,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static WebView webView(Activity main) {
        // The page's WebView is the first child of this container.
        return (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);
    }

    private String command(String command) {
        // The scene name goes in _scene and the command name in _command.
        app.sendBroadcast(new Intent(Scene.ACTION_EXECUTE).putExtra("_scene", "com.example.ottweb")
                .putExtra("_command", command));
        idle();
        Intent feedback = null;
        // Keeps the last matching broadcast, because earlier commands in the same test left their
        // own feedback in the list.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Feedback.ACTION_FEEDBACK.equals(sent.getAction())) {
                feedback = sent;
            }
        }
        assertNotNull("no feedback for " + command, feedback);
        // Makes sure the feedback belongs to this command and is not left over from an earlier
        // one.
        assertEquals(command, feedback.getStringExtra("_command"));
        return feedback.getStringExtra("text");
    }

    private String query() {
        String[] answer = new String[1];
        // An ordered broadcast with a final receiver. The app's receiver sets the result data, and
        // the final receiver runs last and captures it. If no receiver answers, the result stays
        // null.
        app.sendOrderedBroadcast(new Intent(Scene.ACTION_QUERY), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, null, null);
        idle();
        return answer[0];
    }

    @Test
    public void startForwardsVoiceExtrasBindsSpeechAndInitsScene() {
        voiceDevice();
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("singername", "周杰伦")
                .putExtra("songname", "晴天").putExtra("start_type", 2).putExtra("extend", "x=1");
        Robolectric.buildActivity(WelComeActivity.class, launch).setup();
        // WelComeActivity forwards to MainActivity, and the forwarding intent is the next started
        // activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("周杰伦", next.getStringExtra("singername"));
        assertEquals("晴天", next.getStringExtra("songname"));
        assertEquals(2, next.getIntExtra("start_type", 0));
        assertEquals("x=1", next.getStringExtra("extend"));

        ActivityController<MainActivity> main = startMain(next);
        // Exactly one receiver for ACTION_EXECUTE shows the scene was registered once. After
        // destroy the count drops to zero, so the registration follows the activity's lifecycle.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Scene.ACTION_EXECUTE)).size());
        assertTrue(boundVoice());

        main.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Scene.ACTION_EXECUTE)).size());
    }

    private boolean boundVoice() {
        // Any recorded service intent with VOICE_ACTION counts as the bind to the speech service.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (VOICE_ACTION.equals(started.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void spokenCommandRunsTheConfiguredFunctionAndSpeaksTheAnswer() {
        voiceDevice();
        WebView webView = webView(startMain(new Intent(app, MainActivity.class)).get());
        // Each command's spoken answer and the JavaScript call it runs come from the config served
        // by the content server.
        assertEquals("为您播放下一首", command("next"));
        assertEquals("javascript:song.play(true)", shadowOf(webView).getLastLoadedUrl());
        assertEquals("为您打开我的收藏", command("collect"));
        assertEquals("javascript:gotoFavorites()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void commandOutsideTheConfigIsAnsweredUnsupported() {
        voiceDevice();
        WebView webView = webView(startMain(new Intent(app, MainActivity.class)).get());
        String before = shadowOf(webView).getLastLoadedUrl();
        // hotPush is not in the served config. The app answers that it is unsupported, and the
        // page's last URL stays unchanged.
        assertEquals("暂不支持该功能", command("hotPush"));
        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void queryAnswersTheConfiguredCommands() {
        voiceDevice();
        startMain(new Intent(app, MainActivity.class));
        String commands = query();
        assertTrue(commands, commands.contains("\"_commands\"") && commands.contains("继续播放"));
    }

    @Test
    public void queryWithoutConfigAnswersTheBuiltInVocabulary() {
        voiceDevice();
        // Nothing listens on loopback port 1, so the config request fails.
        System.setProperty("ottweb.server", "http://127.0.0.1:1/gd-hd/");
        // On a device an error RxJava hands on to the thread would end the app.
        List<Throwable> uncaught = new ArrayList<>();
        // Collects errors that reach this thread's uncaught handler while MainActivity starts. The
        // handler is cleared right afterwards so later code is unaffected.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        startMain(new Intent(app, MainActivity.class));
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals("[]", uncaught.toString());
        String commands = query();
        // The built-in vocabulary includes hotPush, which the served config leaves out.
        assertTrue(commands, commands.contains("\"hotPush\":[\"热推\"]"));
    }

    @Test
    public void configRequestCarriesTheTimeAndItsSignature() throws Exception {
        voiceDevice();
        String[] query = new String[1];
        // Port 0 picks a free port. The handler records the query string and answers 404, so only
        // the request itself is examined.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("ottweb.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/gd-hd/");
        startMain(new Intent(app, MainActivity.class));
        server.stop(0);
        // Keeps only the value of the timestamp parameter. It is fourteen digits in the
        // yyyyMMddHHmmss form parsed below.
        String time = query[0].replaceAll(".*\\btimestamp=(\\w+).*", "$1");
        long sent = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time).getTime();
        // The timestamp must lie within a minute of the current time.
        assertTrue(time, Math.abs(System.currentTimeMillis() - sent) < 60_000);
        // The signature must be the MD5 of the fixed salt followed by that same timestamp string.
        assertTrue(query[0], query[0].contains("signature=" + MD5Util.getMD5Str("YOUR_SIGN_SALT" + time)));
    }

    @Test
    public void voiceBroadcastSpeaksAndThenRunsThePageCallback() {
        voiceDevice();
        WebView webView = webView(startMain(new Intent(app, MainActivity.class)).get());
        // The page's voice bridge, as registered on the WebView.
        MainActivity.XunfeiVoiceJsInterface voice =
                (MainActivity.XunfeiVoiceJsInterface) shadowOf(webView).getJavascriptInterface("XunfeiVoice");
        voice.voiceBroadcast("欢迎回来", "onSpoken()");
        idle();
        // The binder answered inside speak, so after idle both the spoken text and the page
        // callback are present.
        assertEquals("[欢迎回来]", spoken.toString());
        assertEquals("javascript:onSpoken()", shadowOf(webView).getLastLoadedUrl());

        // With speech failing, the page loads the second argument, the error callback, instead.
        speechFails = true;
        voice.voiceBroadcast("再见", "onFailed()");
        idle();
        assertEquals("javascript:onFailed()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void searchMusicServiceAnswersTheAssistant() throws Exception {
        // The service must be exported so the assistant can bind it from its own process.
        assertTrue(app.getPackageManager()
                .getServiceInfo(new ComponentName(app, XunFeiSearchMusicService.class), 0).exported);
        IMusicService service = IMusicService.Stub.asInterface(
                Robolectric.buildService(XunFeiSearchMusicService.class).create().get().onBind(new Intent()));
        String[] result = new String[1];
        service.setServiceListener(new IMusicServiceListener.Stub() {
            @Override
            public void onCheckResult(boolean found, String msgid) {
                result[0] = found + " " + msgid;
            }
        });
        service.checkResource("song", "晴天", "x=1");
        // The listener gets found=true and a msgid made of type, name and extend joined with no
        // separator.
        assertEquals("true song晴天x=1", result[0]);
    }

    @Test
    public void withoutTheVoiceServiceNothingStarts() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("singername", "周杰伦");
        Robolectric.buildActivity(WelComeActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Without the speech service, the forwarding intent carries no voice extras.
        assertNull(next.getStringExtra("singername"));
        startMain(next);
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Scene.ACTION_EXECUTE)).size());
        assertTrue(!boundVoice());
    }
}
