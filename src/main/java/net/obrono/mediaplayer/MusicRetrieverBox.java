/*
 * Item is an immutable holder of five strings, all set once by its constructor and read through
 * getters.
 */
package net.obrono.mediaplayer;

/**
 * Holds what MusicLibrary knows of the playing song.
 */
public class MusicRetrieverBox {

    public static class Item {
        private final String id;
        private final String title;
        private final String album;
        private final String artist;
        /**
         * The duration is kept as text; nothing here parses it into a number.
         */
        private final String duration;

        public Item(String id, String title, String album, String artist, String duration) {
            this.id = id;
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public String getArtist() {
            return artist;
        }

        public String getDuration() {
            return duration;
        }
    }
}
