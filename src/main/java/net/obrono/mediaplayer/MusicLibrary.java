/*
 * Keeps a static map of media metadata keyed by string, plus the item now playing, for a media
 * browser to list and describe. getMediaItems wraps each stored metadata description as a playable
 * item. getMetadata builds metadata from the item set by createMediaMetadataCompat, or from fixed
 * default values when none has been set.
 */
package net.obrono.mediaplayer;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicLibrary {
    /**
     * Null until createMediaMetadataCompat runs; getMetadata picks its branch on this.
     */
    private static MusicRetrieverBox.Item playingItem;
    public static final HashMap<String, MediaMetadataCompat> music = new HashMap<>();

    /**
     * Items come in HashMap iteration order, not insertion order; an empty map gives an empty
     * list.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metadata : music.values()) {
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    /**
     * Fixed root id; it does not depend on the map contents.
     */
    public static String getRoot() {
        return "root";
    }

    /**
     * Each call builds a new metadata object, and nothing is cached between calls.
     */
    public static MediaMetadataCompat getMetadata() {
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        if (playingItem != null) {
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playingItem.getId());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, playingItem.getAlbum());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playingItem.getArtist());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, playingItem.getDuration());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, playingItem.getArtist());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, playingItem.getArtist());
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playingItem.getTitle());
        } else {
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "123456");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Nhạc Bà Bầu");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Nhạc Thai Giáo");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, "45:00");
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Liên Khúc Nhạc Thai Giáo Chọn Lọc Hay Nhất");
        }
        return metadataBuilder.build();
    }

    public static void createMediaMetadataCompat(String mediaId, String album, String artist, String duration, String title) {
        // Item's constructor takes id, title, album, artist, duration, which differs from this
        // method's parameter order, so title moves to second place.
        playingItem = new MusicRetrieverBox.Item(mediaId, title, album, artist, duration);
    }
}
