/*
 * Robolectric tests of WelComeActivity launched through ACTION_MAIN. With a network it must start
 * MainActivity with the forwarded extras and finish itself. Without one it must start nothing and
 * show a dialog built for the activity itself, whose left button closes the dialog, finishes the
 * activity and kills the app's own process. Network loss is set through the shadow
 * ConnectivityManager by clearing the active network.
 */
package com.example.ottweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import com.example.ottweb.activity.WelComeActivity;
import com.example.ottweb.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Job 1: the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensMainForwardingAlbumCodeOverColumnAndNoBackHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .putExtra("album_code", "A100").putExtra("column", "C7").putExtra("no_back_home", "no");
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class, launch).setup().get();

        // getNextStartedActivity returns the intent the activity started, so its extras can be
        // checked.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A100", next.getStringExtra("album_code"));
        // album_code and no_back_home are forwarded, but column is not.
        assertFalse(next.hasExtra("column"));
        assertEquals("no", next.getStringExtra("no_back_home"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void setNetworkDialogIsBuiltForTheActivityThatShowsIt() {
        // A null active network makes NetworkUtils see no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // a check from a context that can show no dialog comes first
        assertFalse(NetworkUtils.checkNetwork(app));
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's base context must be the activity, not the Application used in the earlier
        // check, which shows the shown dialog was built for the activity.
        assertSame(welcome, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.button_left).performClick();
    }

    @Test
    public void withoutNetworkShowsSetNetworkDialogWhoseButtonExits() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();

        // Without a network nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_left).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(welcome.isFinishing());
        // ShadowProcess records the kill of the test's own pid without ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
