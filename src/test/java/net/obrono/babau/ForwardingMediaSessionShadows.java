/*
 * Keeps a map from each session token's binder object to its session. The map is filled when a
 * session is constructed under the Session shadow and cleared by its resetter. The Controller and
 * Controls shadows look up their own token's binder in it. They then call the session's callback
 * stub by reflection, passing this process's package name, pid and uid ahead of any extra
 * arguments. A missed lookup drops a transport call and makes a media-button dispatch return
 * false, so only sessions built while these shadows are active can be reached.
 */
package net.obrono.babau;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Process;
import android.view.KeyEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part (test code): Robolectric's ISessionManager is a deep proxy, so framework MediaController.TransportControls
 * calls go nowhere. These test shadows route them to the in-process MediaSession's
 * ISessionCallback stub (signatures of API 35: onPlay(String pkg, int pid, int uid), ...).
 * Use with @Config(shadows = {ForwardingMediaSessionShadows.Session.class,
 * ForwardingMediaSessionShadows.Controls.class, ForwardingMediaSessionShadows.Controller.class}).
 */
public final class ForwardingMediaSessionShadows {
  private ForwardingMediaSessionShadows() {}

  /**
   * Keyed by the binder object inside a token, not by the token itself, so any token that carries
   * the same binder finds the same session.
   */
  static final Map<Object, MediaSession> SESSIONS = new ConcurrentHashMap<>();

  static Object binderOf(MediaSession.Token token) {
    // Reads the token's private mBinder field by reflection; the key is only as stable as that
    // field name in the framework.
    return ReflectionHelpers.getField(token, "mBinder");
  }

  @Implements(MediaSession.class)
  public static class Session extends ShadowMediaSession {
    @RealObject private MediaSession real;

    @Implementation
    @Override
    protected void __constructor__(Context context, String tag) {
      // The base construction runs first, so the session token read for the key comes from a built
      // session.
      super.__constructor__(context, tag);
      SESSIONS.put(binderOf(real.getSessionToken()), real);
    }

    @Resetter
    public static void reset() {
      // Clears the map together with the base shadow's state, so a session from one test is never
      // found in the next.
      ShadowMediaSession.reset();
      SESSIONS.clear();
    }
  }

  /** Media-button events (the notification's buttons) go to the session as from a controller. */
  @Implements(MediaController.class)
  public static class Controller extends ShadowMediaController {
    @RealObject private MediaController realController;

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
      MediaSession session = SESSIONS.get(binderOf(realController.getSessionToken()));
      // The token's binder was never registered: the event is reported as not handled.
      if (session == null) return false;
      // mCbStub is the session's callback stub. onMediaButtonFromController takes the caller's
      // package, pid and uid, then the key event wrapped in an ACTION_MEDIA_BUTTON intent under
      // EXTRA_KEY_EVENT.
      Object stub = ReflectionHelpers.getField(session, "mCbStub");
      ReflectionHelpers.callInstanceMethod(stub.getClass(), stub, "onMediaButtonFromController",
          ClassParameter.from(String.class, realController.getPackageName()),
          ClassParameter.from(int.class, Process.myPid()),
          ClassParameter.from(int.class, Process.myUid()),
          ClassParameter.from(Intent.class,
              new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
      return true;
    }
  }

  @Implements(MediaController.TransportControls.class)
  public static class Controls extends ShadowTransportControls {
    private void forward(String method, ClassParameter<?>... extra) {
      // this$0 is the MediaController these controls belong to, read by reflection to reach its
      // session token and package name.
      MediaController controller = ReflectionHelpers.getField(realTransportControls, "this$0");
      MediaSession session = SESSIONS.get(binderOf(controller.getSessionToken()));
      // Unregistered session: the call is dropped without error, and only the base shadow has
      // recorded it.
      if (session == null) return;
      Object stub = ReflectionHelpers.getField(session, "mCbStub");
      // Three fixed caller arguments come first, then the extras. For example, seekTo(5000) calls
      // onSeekTo with the package, pid, uid and 5000.
      ClassParameter<?>[] args = new ClassParameter<?>[3 + extra.length];
      args[0] = ClassParameter.from(String.class, controller.getPackageName());
      args[1] = ClassParameter.from(int.class, Process.myPid());
      args[2] = ClassParameter.from(int.class, Process.myUid());
      System.arraycopy(extra, 0, args, 3, extra.length);
      ReflectionHelpers.callInstanceMethod(stub.getClass(), stub, method, args);
    }

    @Implementation
    @Override
    protected void play() {
      // The base shadow keeps its own bookkeeping of the call, and forwarding adds the real
      // session callback on top.
      super.play();
      forward("onPlay");
    }

    @Implementation
    @Override
    protected void pause() {
      super.pause();
      forward("onPause");
    }

    @Implementation
    @Override
    protected void stop() {
      super.stop();
      forward("onStop");
    }

    @Implementation
    @Override
    protected void skipToNext() {
      super.skipToNext();
      forward("onNext");
    }

    @Implementation
    @Override
    protected void skipToPrevious() {
      super.skipToPrevious();
      forward("onPrevious");
    }

    @Implementation
    protected void prepare() {
      // Unlike the other controls, this one calls no base method; it only forwards.
      forward("onPrepare");
    }

    @Implementation
    @Override
    protected void seekTo(long pos) {
      super.seekTo(pos);
      forward("onSeekTo", ClassParameter.from(long.class, pos));
    }
  }
}
