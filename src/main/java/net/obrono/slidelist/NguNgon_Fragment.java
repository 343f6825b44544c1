/*
 * Fixes the query to category 3 and keeps this screen's now-playing title view in its own static
 * field.
 */
package net.obrono.slidelist;

import android.widget.TextView;

/**
 * The songs of category 3 (Ngủ Ngon).
 */
public class NguNgon_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    public NguNgon_Fragment() {
        super("dm.id=?", "3");
    }

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }
}
