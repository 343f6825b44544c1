package net.obrono.slidelist;

import android.widget.TextView;

/**
 * The favourite songs: those whose Like the player's heart set to 1.
 */
public class NhacYeuThich_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    public NhacYeuThich_Fragment() {
        super("ds.Like=?", "1");
    }

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }
}
