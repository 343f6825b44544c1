/*
 * Builds the home screen's song list from a local SQLite database and keeps a now-playing bar in
 * step with the shared media player. onCreateView inflates the layout, starts a native ad request
 * and shows or hides the now-playing bar from MediaPlayerAdapter's static player state. It then
 * makes sure the database exists and calls loadData, which adds at most the two newest rows (the
 * first as a header). loadDataBody then appends up to 150 rows from a random offset chosen by
 * getLimitPage, with ad rows placed between them. The cursor and dataHelper fields are shared by
 * those three methods, each opening and closing its own query in turn. Tapping a row or the
 * now-playing bar starts PlayerActivity with request code 100; onActivityResult refreshes the bar
 * on return, and onDestroy empties the list and detaches drawables.
 */
package net.obrono.slidelist;

import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.obrono.babau.AdapterHome;
import net.obrono.babau.MainActivity;
import net.obrono.babau.MySQLiteHelper;
import net.obrono.babau.PlayerActivity;
import net.obrono.babau.R;
import net.obrono.babau.SqLiteQuerys;
import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.model.ViewAds;
import net.obrono.model.ViewBody;
import net.obrono.model.ViewHeader;

public class Home_Fragment extends ListFragment {

	/**
	 * Shared by getLimitPage, loadData and loadDataBody; each assigns a new query result here and
	 * closes it before the next one assigns, so their calls must not overlap.
	 */
	private Cursor cursor;
	private SqLiteQuerys dataHelper = null;
	private ListView mListView;
	/**
	 * Created only when the native ad request fails, as a banner fallback.
	 */
	private AdView mAdView;// Ads
	/**
	 * Root of the inflated layout; the ad callbacks and onDestroy look views up through it, so it
	 * is set before loadAdNative is called.
	 */
	View vHome;
	/**
	 * Rows in display order: a ViewHeader, then ViewBody rows with ViewAds slots between them;
	 * AdapterHome renders this list.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	/**
	 * Public static now-playing views, reassigned each time onCreateView or onActivityResult runs,
	 * so they point at the latest views found.
	 */
	public static ImageView btnPlaying;
	public static TextView txtPlaying;
	public static Animation animation;
	public static LinearLayout linPlaying;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.home, container, false);
		vHome = v;
		mListView = (ListView) v.findViewById(android.R.id.list);
		linPlaying = (LinearLayout) v.findViewById(R.id.linPlaying);
		btnPlaying = (ImageView) v.findViewById(R.id.btnPlaying);
		txtPlaying = (TextView) v.findViewById(R.id.txtPlaying);
		// setSelected is what lets a TextView with marquee ellipsizing scroll; the layout decides
		// whether it does.
		txtPlaying.setSelected(true);
		// vHome is already assigned here, which the ad callbacks rely on when they fire later.
		loadAdNative(true, true);

		MediaPlayerAdapter.setClassName("Home_Fragment");

		// A null player counts as not playing, so the bar is hidden until a player exists and
		// reports it is playing.
		boolean isPlayering = false;
		if (MediaPlayerAdapter.mMediaPlayer != null) {
			isPlayering = MediaPlayerAdapter.mMediaPlayer.isPlaying();
		}
		if (isPlayering) {
			linPlaying.setVisibility(View.VISIBLE);
			txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
			btnPlaying.setImageResource(R.drawable.discplay);
			// The disc icon spins with the disc2 animation while audio plays and is stopped with
			// clearAnimation otherwise.
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.disc2);
			btnPlaying.startAnimation(animation);

		} else {
			linPlaying.setVisibility(View.GONE);
			btnPlaying.setImageResource(R.drawable.discplay);
			btnPlaying.clearAnimation();
		}

		// Picks the player Id by whether the current title exists as a local file: the external
		// storage root, a fixed folder, the title text and .mp3. An existing file over 100 bytes
		// sends Id -2; a missing file or one of 100 bytes or less sends -1.
		linPlaying.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String MyPath=Environment.getExternalStorageDirectory().toString() +  "/NhacBaBau/"  +  txtPlaying.getText() + ".mp3";
                File file = new File(MyPath);
                if (file.exists() && file.length() > 100) {
                    // openAct blocks another PlayerActivity launch while true; it is set before
                    // startActivityForResult, so a double tap opens one player.
                    if (!MainActivity.openAct) {
                        MainActivity.openAct = true;
                        Intent intent = new Intent(getActivity(),PlayerActivity.class);
                        intent.putExtra("Id",String.valueOf(-2));
                        // Request code 100 is what onActivityResult checks before refreshing the
                        // bar.
                        startActivityForResult(intent,100);
                    }
                }else{
                    if (!MainActivity.openAct) {
                        MainActivity.openAct = true;
                        Intent intent = new Intent(getActivity(),PlayerActivity.class);
                        intent.putExtra("Id",String.valueOf(-1));
                        startActivityForResult(intent,100);
                    }
                }
			}
		});

		try {
			// Ensures the database exists before loadData queries it; a failure is only logged,
			// and loadData then catches its own query error.
			new MySQLiteHelper(getActivity()).createDataBase();
		} catch (Exception ie) {
			Log.i("Database", "Not Create Database 001");
		}

		loadData();

		return v;
	}


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super .onActivityResult(requestCode, resultCode, data);
        // Only returns from PlayerActivity refresh the bar, since playback may have started,
        // changed track or stopped while it was open.
        if (requestCode == 100){
            try {
                MediaPlayerAdapter.setClassName("Home_Fragment");
                // Views are looked up again through getView and the static fields reassigned; any
                // exception, such as getView returning null, is caught and printed.
                linPlaying = (LinearLayout)getView().findViewById(R.id.linPlaying);
                btnPlaying = (ImageView)getView().findViewById(R.id.btnPlaying);
                txtPlaying = (TextView)getView().findViewById(R.id.txtPlaying);
                txtPlaying.setSelected(true);

                boolean isPlayering = false;
                if (MediaPlayerAdapter.mMediaPlayer != null) {
                    isPlayering = MediaPlayerAdapter.mMediaPlayer.isPlaying();
                }
                if (isPlayering) {
                    linPlaying.setVisibility(View.VISIBLE);
                    txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
                    btnPlaying.setImageResource(R.drawable.discplay);
                    animation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.disc2);
                    btnPlaying.startAnimation(animation);
                } else {
                    linPlaying.setVisibility(View.GONE);
                    btnPlaying.setImageResource(R.drawable.discplay);
                    btnPlaying.clearAnimation();
                }
                // Same rule as the listener in onCreateView: Id -2 for a local file over 100
                // bytes, otherwise -1.
                linPlaying.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String MyPath=Environment.getExternalStorageDirectory().toString() +  "/NhacBaBau/"  +  txtPlaying.getText() + ".mp3";
                        File file = new File(MyPath);
                        if (file.exists() && file.length() > 100) {
                            if (!MainActivity.openAct) {
                                MainActivity.openAct = true;
                                Intent intent = new Intent(getActivity(),PlayerActivity.class);
                                intent.putExtra("Id",String.valueOf(-2));
                                startActivityForResult(intent,100);
                            }
                        }else{
                            if (!MainActivity.openAct) {
                                MainActivity.openAct = true;
                                Intent intent = new Intent(getActivity(),PlayerActivity.class);
                                intent.putExtra("Id",String.valueOf(-1));
                                startActivityForResult(intent,100);
                            }
                        }
                    }
                });
            }catch(Exception xx){
                System.out.println("Home Excpetion = " + xx);
            }
        }
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
            try {
                if (!MainActivity.openAct){
                    MainActivity.openAct = true;
                    // The song id comes from the tag on the row's tvName view; if that view or its
                    // tag is missing, the exception is caught and printed and no player starts.
                    String songId = ((TextView) v.findViewById(R.id.tvName)).getTag().toString();
                    Intent intent = new Intent(getActivity(),PlayerActivity.class);
                    intent.putExtra("Id",songId);
                    // Type URL is sent together with the row's Id, while the now-playing bar sends
                    // only -1 or -2 and no Type.
                    intent.putExtra("Type", "URL");
                    startActivityForResult(intent,100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
	}

	private void loadData() {

		try {
			// The first query takes the two most recently updated songs (LIMIT 0,2) joined to
			// their category's NameSort.
			dataHelper = new SqLiteQuerys(getActivity());
			// Tao MucLuc
			cursor = dataHelper
					.SELECTSQL("SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm WHERE ds.CatId=dm.id ORDER BY ds.IdUpdate DESC LIMIT 0,2");
			// Row counter: row 1 becomes a ViewHeader, row 2 a ViewBody.
			int xxdemched = 1;
			while (cursor.moveToNext()) {
				String visits = "6699";
				if (xxdemched == 1) {
					ViewHeader item = new ViewHeader();
					item.tvModelTag = cursor
							.getString(cursor.getColumnIndex("_id"));
					item.tvModelTitle = cursor.getString(cursor
							.getColumnIndex("Title"));
					item.tvModelTime = cursor.getString(cursor
							.getColumnIndex("PlayTime"));
					item.tvModelCat = cursor.getString(cursor
							.getColumnIndex("NameSort"));
					item.imgModelIcon = cursor.getString(cursor
							.getColumnIndex("Icon"));
					// Luot xem
					visits = cursor.getString(cursor.getColumnIndex("Visiter"));
					// A null, empty or non-numeric Visiter gets a fixed fallback count, so the
					// parseInt below cannot throw.
					if (visits == null || visits.length() == 0) {
						visits = "5485";
					}
					if (!isIntValue(visits)) {
						visits = "6699";
					}
					// Groups digits by thousands and then turns commas into dots; where the locale
					// groups with commas, Visiter 1234567 becomes 1,234,567 and then 1.234.567.
					DecimalFormat formatter = new DecimalFormat("#,###,###");
					item.tvModelVisit = formatter.format(Integer.parseInt(visits.replace(" ", "")))
							.replace(",", ".");

					mList.add(item);
					item = null;

				} else {
					ViewBody item = new ViewBody();
					item.tvModelTag = cursor
							.getString(cursor.getColumnIndex("_id"));
					item.tvModelTitle = cursor.getString(cursor
							.getColumnIndex("Title"));
					item.tvModelTime = cursor.getString(cursor
							.getColumnIndex("PlayTime"));
					item.tvModelCat = cursor.getString(cursor
							.getColumnIndex("NameSort"));
					item.imgModelIcon = cursor.getString(cursor
							.getColumnIndex("Icon"));
					// Luot xem
					visits = cursor.getString(cursor.getColumnIndex("Visiter"));
					if (visits == null || visits.length() == 0) {
						visits = "8830";
					}
					if (!isIntValue(visits)) {
						visits = "6699";
					}
					DecimalFormat formatter = new DecimalFormat("#,###,###");
					item.tvModelVisit = formatter.format(Integer.parseInt(visits.replace(" ", "")))
							.replace(",", ".");
					mList.add(item);
					item = null;
				}
				xxdemched += 1;
			}

			// loadDataBody replaces the shared dataHelper and cursor fields, so the header's are
			// closed first.
			cursor.close();
			dataHelper.CloseBD();
			dataHelper = null;
			// Body rows are appended to the same mList, after the header rows.
			loadDataBody();

			// Setting the adapter here still shows the header rows if loadDataBody failed and
			// caught its own error.
			AdapterHome adapt = new AdapterHome(getActivity(), 0, mList);
			mListView.setAdapter(adapt);

		} catch (Exception i) {
			// Any failure, such as a missing column, is only logged; rows added before it stay in
			// mList, but this adapter call is skipped.
			Log.i("SELECT", "Not SELECT SQL");
		}
	}

	private void loadDataBody() {

		try {
			// getLimitPage runs before the new dataHelper is made because it also uses and closes
			// the shared fields; its result is the LIMIT start, with up to 150 rows read from
			// there.
			int xIdRam = getLimitPage(); // So thu tu bai hat tu vi tri rand
			dataHelper = new SqLiteQuerys(getActivity());
			String sql = "SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm WHERE ds.CatId=dm.id ORDER BY ds.IdUpdate DESC LIMIT "
					+ xIdRam + ",150";
			Log.i("SELECT", "Not SELECT SQL: " + xIdRam);
			cursor = dataHelper.SELECTSQL(sql);

			int curpos = 1;
			int dItemlist = cursor.getCount();
			// adShift is 0 or 1 depending on the parity of the current millisecond, so ad slots
			// shift by one between launches.
			int adShift = 0;
			long n = System.currentTimeMillis();
			if (n % 2 == 0) {
				adShift = 1;
			}
			while (cursor.moveToNext()) {
				ViewBody item = new ViewBody();

				// An ad row goes before the body row at position adShift+1 and at every multiple of
				// adShift+13. With adShift=0 that is 1, 13, 26, 39. With adShift=1 it is 2, 14, 28,
				// 42.
				if ((curpos == adShift + 1) || (curpos % (adShift + 13) == 0)) {// Vi tri
																// Native Ad
					if (curpos < dItemlist - 2) {
						// Added only while curpos is below the row count minus 2, so at least four
						// body rows follow the last ad, and lists of three rows or fewer get none.
						// No fields are set on it.
						ViewAds itemAds = new ViewAds();
						mList.add(itemAds);
						itemAds = null;
					}
				}
				item.tvModelTag = cursor.getString(cursor.getColumnIndex("_id"));
				item.tvModelTitle = cursor.getString(cursor
						.getColumnIndex("Title"));
				item.tvModelTime = cursor.getString(cursor
						.getColumnIndex("PlayTime"));
				item.tvModelCat = cursor.getString(cursor
						.getColumnIndex("NameSort"));
				item.imgModelIcon = cursor
						.getString(cursor.getColumnIndex("Icon"));
				String visits = cursor.getString(cursor
						.getColumnIndex("Visiter"));
				// Fallback counts for a null, empty or non-numeric Visiter, as in loadData, keep
				// parseInt below from throwing.
				if (visits == null || visits.length() == 0) {
					visits = "8330";
				}
				if (!isIntValue(visits)) {
					visits = "9888";
				}
				DecimalFormat formatter = new DecimalFormat("#,###,###");
				item.tvModelVisit = formatter.format(Integer.parseInt(visits.replace(" ", ""))).replace(",", ".");
				mList.add(item);
				item = null;
				curpos += 1;
			}
			// Every value has been read into ViewBody fields, so the cursor can be closed after
			// the adapter is set.
			AdapterHome adapt = new AdapterHome(getActivity(), 0, mList);
			mListView.setAdapter(adapt);
			cursor.close();
			dataHelper.CloseBD();
			dataHelper = null;
		} catch (Exception i) {
			// On failure the rows added so far remain in mList, and loadData still sets its
			// adapter.
			Log.i("SELECT", "Not SELECT SQL");
		}
	}

	/**
	 * Returns a random LIMIT offset for loadDataBody from a list that depends on the table size; a
	 * table of 40 songs or fewer gives 1.
	 */
	public int getLimitPage() {
		dataHelper = new SqLiteQuerys(getActivity());
		int limitPage = 1;
		cursor = dataHelper.SELECTSQL("SELECT * FROM DSNhac ds");
		int iDem = cursor.getCount();
		// For 60 rows, iDem starts at 40 and the loop subtracts 10 and records the value while the
		// counter stays below it: 30, 20, 10, 0, one picked at random. For 41 rows it gives 11 or
		// 1. The list is never empty, since iDem is at least 21 on entry.
		if (iDem > 40) {
			List<Integer> listNum = new ArrayList<Integer>();
			iDem = iDem - 20;
			for (int s = limitPage; s < iDem; s++) {
				iDem = iDem - 10;
				listNum.add(iDem);
			}
			Random random = new Random();
			int index = random.nextInt(listNum.size());
			int randonNum = listNum.get(index);
			listNum = null;
			random = null;
			limitPage = randonNum;
		}
		// Closes its own query so loadDataBody can reuse the shared fields.
		cursor.close();
		dataHelper.CloseBD();
		dataHelper = null;
		return limitPage;
	}

	// =========================================================================
	// = Clear Mem
	// =========================================================================
	@Override
	public void onDestroy() {
		// Empties and drops the row list before the view tree is unbound.
		if (mList != null){
			Log.i("Tag", "mList: Clear");
			mList.clear();
			mList = null;
		}
		super.onDestroy();
		// If mainLayout is not found, the null view throws inside unbindDrawables and is caught
		// there.
		unbindDrawables(vHome.findViewById(R.id.mainLayout));
		// Only requests a collection; the runtime may ignore it.
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Walks the tree depth first: detaches each background's callback, clears ImageView bitmaps,
	 * and empties each ViewGroup after its children. AdapterView is not emptied because its
	 * removeAllViews throws UnsupportedOperationException. Each recursive call has its own catch,
	 * so a failure in one child does not stop its siblings.
	 */
	public void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(null);
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView)){
					((ViewGroup) view).removeAllViews();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =========================================================================
	// =Check Int
	// =========================================================================
	boolean isIntValue(String value) {
		// Spaces are stripped exactly as the callers strip them before parseInt, so true here
		// means their parse succeeds. Null, non-digits and values beyond int range give false: "12
		// 345" is true, "3e4" false.
		try {
			Integer.parseInt(value.replace(" ", ""));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Registers each asset view with the ad view, fills in text and icon, then chooses video or
	 * image; setNativeAd comes last, after every asset view is registered.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
			NativeAppInstallAdView adView) {
		VideoController vc = nativeAppInstallAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
		adView.setStoreView(adView.findViewById(R.id.appinstall_store));

		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd
				.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd
				.getIcon().getDrawable());

		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.appinstall_media);
		ImageView mainImageView = (ImageView) adView
				.findViewById(R.id.appinstall_image);

		// Show the video asset if the ad has one, otherwise its first image.
		if (vc.hasVideoContent()) {
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);

			List<NativeAd.Image> images = nativeAppInstallAd.getImages();
			mainImageView.setImageDrawable(images.get(0).getDrawable());
		}

		// A missing price, store or rating hides its view with INVISIBLE, which keeps its space in
		// the layout.
		if (nativeAppInstallAd.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd
					.getPrice());
		}

		if (nativeAppInstallAd.getStore() == null) {
			adView.getStoreView().setVisibility(View.INVISIBLE);
		} else {
			adView.getStoreView().setVisibility(View.VISIBLE);
			((TextView) adView.getStoreView()).setText(nativeAppInstallAd
					.getStore());
		}

		if (nativeAppInstallAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView())
					.setRating(nativeAppInstallAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd,
			NativeContentAdView adView) {

		// Asset views are registered first so the getters below return them.
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setBodyView(adView.findViewById(R.id.contentad_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.contentad_call_to_action));
		adView.setLogoView(adView.findViewById(R.id.contentad_logo));
		adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

		((TextView) adView.getHeadlineView()).setText(nativeContentAd
				.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd
				.getCallToAction());
		((TextView) adView.getAdvertiserView()).setText(nativeContentAd
				.getAdvertiser());

		List<NativeAd.Image> images = nativeContentAd.getImages();

		// The image view is left unset when the ad has no images.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0)
					.getDrawable());
		}

		NativeAd.Image logoImage = nativeContentAd.getLogo();

		// A missing logo is hidden with INVISIBLE; otherwise it is set and shown.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage
					.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Creates a request for a new native ad based on the boolean parameters and
	 * calls the corresponding "populate" method when one is successfully
	 * returned.
	 */
	public void loadAdNative(boolean loadAppInstallAds, boolean loadContentAds) {
		// With both formats off there is nothing to request, so it only logs and returns.
		if (!loadAppInstallAds && !loadContentAds) {
			Log.d("NhacBaBau",
					"At least one ad format must be checked to request an ad.");
			return;
		}

		// The native ad unit id comes from the native_ads string resource; the banner fallback
		// uses ad_unit_id instead.
		AdLoader.Builder builder = new AdLoader.Builder(getActivity(),
				getResources().getString(R.string.native_ads));

		if (loadAppInstallAds) {
			builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
					// Runs after onCreateView and finds the placeholder through vHome; a missing
					// placeholder only logs, and the ad is dropped.
					FrameLayout frameLayout = (FrameLayout) vHome
							.findViewById(R.id.adv_adplaceholder);
					if (frameLayout == null) {
						Log.d("NhacBaBau",
								"Faileds Install to load native ad: null ");
						return;
					}
					// Exceptions, such as getActivity returning null once the fragment is
					// detached, are swallowed, and the ad is not shown.
					try {
						NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity()
								.getLayoutInflater().inflate(
										R.layout.ad_app_install, null);
						populateAppInstallAdView(ad, adView);
						if (frameLayout != null) {
							// Replaces whatever the placeholder held, so the latest ad of either
							// format shows alone.
							frameLayout.removeAllViews();
							frameLayout.addView(adView);
						}
					} catch (Exception ax) {
					}
				}
			});
		}

		if (loadContentAds) {
			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				@Override
				public void onContentAdLoaded(NativeContentAd ad) {
					FrameLayout frameLayout = (FrameLayout) vHome
							.findViewById(R.id.adv_adplaceholder);
					if (frameLayout == null) {
						Log.d("NhacBaBau", "Faileds Content to load native ad: null ");
						return;
					}

					try {
						NativeContentAdView adView = (NativeContentAdView) getActivity()
								.getLayoutInflater().inflate(
										R.layout.ad_content, null);
						populateContentAdView(ad, adView);
						if (frameLayout != null) {
							frameLayout.removeAllViews();
							frameLayout.addView(adView);
						}
					} catch (Exception ax) {
					}
				}
			});
		}

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(
				true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);

		// On a load failure a smart banner is built in code, added at full width to the homeAds
		// layout and requested; if that layout is missing, the exception is swallowed.
		AdLoader adLoader = builder.withAdListener(
				new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						try {
							Log.d("NhacBaBau", "Failed to load native ad33: "
									+ errorCode);
							mAdView = new AdView(getActivity());
							mAdView.setAdUnitId(getResources().getString(
									R.string.ad_unit_id));
							mAdView.setAdSize(AdSize.SMART_BANNER);
							RelativeLayout productLayout = (RelativeLayout) vHome
									.findViewById(R.id.homeAds);
							// Desired width and height of the ads widget.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							productLayout.addView(mAdView, params);
							AdRequest adRequest = new AdRequest.Builder()
									.build();
							mAdView.loadAd(adRequest);
						} catch (Exception aax) {
						}
					}
				}).build();
		// One request serves whichever formats were enabled; the listeners above decide where the
		// result goes.
		adLoader.loadAd(new AdRequest.Builder().build());

	}

}
