/*
 * Each screen owns one helper and calls onStart and onStop from its own lifecycle. It must not
 * call getMediaController or getTransportControls between those calls before the connection
 * callback runs. mCallbackList persists across stop and start: callbacks given before the
 * connection are attached when onConnected builds the controller, and they are attached again on
 * each reconnection. Subclasses receive the service's root items by overriding onChildrenLoaded.
 */
package net.obrono.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a screen to the music service: onStart connects a MediaBrowserCompat, builds the
 * MediaControllerCompat on the service's session, registers the callbacks given so far and
 * subscribes to the service's root, whose items reach onChildrenLoaded.
 */
public class MediaBrowserHelper {

    private static final String TAG = MediaBrowserHelper.class.getSimpleName();

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * This list is never cleared, so every reconnection re-registers all callbacks added so far.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        // The null check makes a second onStart without an onStop do nothing, so only one
        // connection exists at a time.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    new MediaBrowserConnectionCallback(), null);
            mMediaBrowser.connect();
        }
    }

    /**
     * Undoes onStart: the callbacks leave the controller and the service is let go.
     */
    public void onStop() {
        if (mMediaController != null) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.unregisterCallback(callback);
            }
            // Clearing the controller makes getMediaController throw again until the next
            // connection.
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            // Clearing the browser lets the next onStart build and connect a fresh one.
            mMediaBrowser = null;
        }
    }

    /**
     * Called with the root's items once the subscription delivers them.
     */
    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    /**
     * The controller of the service's session; throws until the service is connected.
     */
    public final MediaControllerCompat getMediaController() {
        if (mMediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        return mMediaController;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController().getTransportControls();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            mCallbackList.add(callback);
            // When already connected, the callback is registered at once; otherwise onConnected
            // registers it. Adding the same callback twice puts it in the list twice.
            if (mMediaController != null) {
                mMediaController.registerCallback(callback);
            }
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        @Override
        public void onConnected() {
            try {
                // The session token is valid only once connected; on RemoteException the
                // controller stays null, and no callbacks are registered and nothing is
                // subscribed.
                mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                Log.d(TAG, "onConnected: " + e);
                return;
            }
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.registerCallback(callback);
            }
            // The anonymous subscription callback forwards its items to the helper's overridable
            // onChildrenLoaded.
            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
                }
            });
        }
    }
}
