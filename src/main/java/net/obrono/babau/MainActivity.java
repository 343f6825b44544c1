package net.obrono.babau;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.obrono.slidelist.BaBau_Fragment;
import net.obrono.slidelist.Home_Fragment;
import net.obrono.slidelist.NguNgon_Fragment;
import net.obrono.slidelist.NhacYeuThich_Fragment;
import net.obrono.slidelist.Off_Fragment;
import net.obrono.slidelist.Search_Fragment;
import net.obrono.slidelist.ThaiGiao_Fragment;

/**
 * The main screen: a menu of the list screens (names in R.array.screens) over one container,
 * Home first. Holds the flags the lists and the player share.
 */
public class MainActivity extends Activity {
    /** Set while a list is opening the player, so a second tap opens no second player. */
    public static boolean openAct = false;
    /** Counts the player's visits; the interstitial is loaded and shown on every other one. */
    public static int countAd = 0;
    /** Set while a delayed interstitial reload is waiting. */
    public static boolean adRequest = false;
    public static InterstitialAd mInterstitial;

    private static final Class<?>[] SCREENS = {Home_Fragment.class, ThaiGiao_Fragment.class,
            BaBau_Fragment.class, NguNgon_Fragment.class, NhacYeuThich_Fragment.class,
            Off_Fragment.class, Search_Fragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        mInterstitial.loadAd(new AdRequest.Builder().build());

        LinearLayout menu = findViewById(R.id.menu);
        String[] names = getResources().getStringArray(R.array.screens);
        for (int i = 0; i < SCREENS.length; i++) {
            final int screen = i;
            Button button = new Button(this);
            button.setText(names[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(screen);
                }
            });
            menu.addView(button);
        }
        if (savedInstanceState == null) {
            showScreen(0);
        }
    }

    /**
     * Puts the list screen at this menu position into the container.
     */
    public void showScreen(int position) {
        Fragment screen = Fragment.instantiate(this, SCREENS[position].getName());
        getFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }
}
