package com.example.ottweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.ottweb.activity.WelComeActivity;
import com.example.ottweb.service.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

/**
 * Starts the app in its host (Robolectric), the way a TV box would: the launcher activity, then the
 * home screen it opens. Prints what the WebView was asked to load and writes a PNG of the screen.
 * Not a test (surefire's default includes do not match it); run it by name, see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class StartApp {

    /** The framework's service binder holds its service weakly; the host keeps it alive. */
    private static MusicService service;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The host starts the music service when MusicManager binds it.
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));

        // The launcher starts WelComeActivity, which opens MainActivity and finishes.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(WelComeActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("WelComeActivity opened nothing (no network?)");
        }
        System.out.println("WelComeActivity started: " + next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Let the welcome animation run its course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);
        System.out.println("WebView asked to load: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("with headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());

        View decor = main.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = app.getResources().getDisplayMetrics().widthPixels;
            height = app.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // <buildDirectory>/start-screen.png, next to test-classes
        URL self = ClassLoader.getSystemResource("com/example/ottweb/StartApp.class");
        File buildDir = self != null && "file".equals(self.getProtocol())
                ? new File(self.toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile()
                : new File("target");
        buildDir.mkdirs();
        File png = new File(buildDir, "start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (" + width + "x" + height + "): " + png.getAbsolutePath());
    }
}
