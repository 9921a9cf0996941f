package com.example.ottweb;

import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media session service, which Robolectric lacks: on a device the system joins a
 * MediaSession to its MediaControllers (commands one way, state and events the other). Use with
 * {@code @Config(shadows = {MediaSessionHost.Manager.class, MediaSessionHost.Controller.class})}.
 */
public final class MediaSessionHost {

    private MediaSessionHost() {
    }

    @Implements(MediaSessionManager.class)
    public static class Manager extends ShadowMediaSessionManager {
        @Implementation
        protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
            return new Record(callback, tag).session;
        }
    }

    /** No fake controller: MediaController talks to its session's binder as on a device. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    private static final class Record implements InvocationHandler {
        private final MediaSession.CallbackStub callback;
        private final String tag;
        private final List<ISessionControllerCallback> controllers = new ArrayList<>();
        private final Binder binder = new Binder();
        private long flags;
        private PlaybackState state;
        private MediaMetadata metadata;
        final ISession session = (ISession) proxy(ISession.class);
        private final ISessionController controller = (ISessionController) proxy(ISessionController.class);

        Record(MediaSession.CallbackStub callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }

        private Object proxy(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
            String pkg = "com.example.ottweb";
            int pid = Process.myPid();
            int uid = Process.myUid();
            switch (method.getName()) {
                case "asBinder": return binder;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == a[0];
                case "toString": return "session " + tag;
                // the session's side
                case "getController": return controller;
                case "setFlags": flags = (Integer) a[0]; return null;
                case "setPlaybackState":
                    state = (PlaybackState) a[0];
                    for (ISessionControllerCallback c : new ArrayList<>(controllers)) c.onPlaybackStateChanged(state);
                    return null;
                case "setMetadata":
                    metadata = (MediaMetadata) a[0];
                    for (ISessionControllerCallback c : new ArrayList<>(controllers)) c.onMetadataChanged(metadata);
                    return null;
                case "sendEvent":
                    for (ISessionControllerCallback c : new ArrayList<>(controllers)) c.onEvent((String) a[0], (Bundle) a[1]);
                    return null;
                // a controller's side
                case "registerCallback": controllers.add((ISessionControllerCallback) a[1]); return null;
                case "unregisterCallback": controllers.remove(a[0]); return null;
                case "getFlags": return flags;
                case "getPlaybackState": return state;
                case "getMetadata": return metadata;
                case "getPackageName": return pkg;
                case "getTag": return tag;
                case "sendCommand": callback.onCommand(pkg, pid, uid, (String) a[1], (Bundle) a[2], (ResultReceiver) a[3]); return null;
                case "play": callback.onPlay(pkg, pid, uid); return null;
                case "pause": callback.onPause(pkg, pid, uid); return null;
                case "stop": callback.onStop(pkg, pid, uid); return null;
                case "seekTo": callback.onSeekTo(pkg, pid, uid, (Long) a[1]); return null;
                default:
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? (Object) 0L
                            : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
            }
        }
    }
}
