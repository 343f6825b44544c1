package net.obrono.slidelist;

import android.widget.TextView;

import net.obrono.babau.AdapterPlaylist;

/**
 * The songs of category 3 (Ngủ Ngon).
 */
public class NguNgon_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }

    @Override
    protected void loadData() {
        mList.clear();
        mList.addAll(songRows(getActivity(), "dm.id=?", "3"));
        mListView.setAdapter(new AdapterPlaylist(getActivity(), 0, mList));
    }
}
