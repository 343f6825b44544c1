package net.obrono.slidelist;

import android.widget.TextView;

import net.obrono.babau.AdapterPlaylist;

/**
 * The favourite songs: those whose Like the player's heart set to 1.
 */
public class NhacYeuThich_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }

    @Override
    protected void loadData() {
        mList.clear();
        mList.addAll(songRows(getActivity(), "ds.Like=?", "1"));
        mListView.setAdapter(new AdapterPlaylist(getActivity(), 0, mList));
    }
}
