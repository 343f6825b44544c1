package net.obrono.slidelist;

import android.widget.TextView;

import net.obrono.babau.AdapterPlaylist;

/**
 * The songs of category 1 (Bà Bầu).
 */
public class BaBau_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }

    @Override
    protected void loadData() {
        mList.clear();
        mList.addAll(songRows(getActivity(), "dm.id=?", "1"));
        mListView.setAdapter(new AdapterPlaylist(getActivity(), 0, mList));
    }
}
