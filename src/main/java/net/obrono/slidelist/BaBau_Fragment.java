/*
 * Fixes the query to category 1 and keeps this screen's now-playing title view in its own static
 * field.
 */
package net.obrono.slidelist;

import android.widget.TextView;

/**
 * The songs of category 1 (Bà Bầu).
 */
public class BaBau_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    public BaBau_Fragment() {
        super("dm.id=?", "1");
    }

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }
}
