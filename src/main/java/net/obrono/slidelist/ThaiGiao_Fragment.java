/*
 * Shows a list of tracks read from a local SQLite database, mixes ad placeholder rows into that
 * list, and opens PlayerActivity when a row or the now-playing bar is tapped. onCreateView
 * inflates the layout, starts a native ad request, shows the now-playing bar from
 * MediaPlayerAdapter's state and then fills the list through loadData. Each player launch uses
 * request code 100, and onActivityResult re-reads the views and restores the bar's state and click
 * handler when the player returns. MainActivity.openAct is shared across screens: it is set to
 * true before each launch and blocks a launch while it is true. Native ads fill a placeholder
 * frame, and a failed native load adds a banner instead.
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

import net.obrono.babau.AdapterPlaylist;
import net.obrono.babau.MainActivity;
import net.obrono.babau.MySQLiteHelper;
import net.obrono.babau.PlayerActivity;
import net.obrono.babau.R;
import net.obrono.babau.SqLiteQuerys;
import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.model.ViewAds;
import net.obrono.model.ViewBody;
import net.obrono.model.ViewHeader;

public class ThaiGiao_Fragment extends ListFragment{

    /**
     * Root view inflated in onCreateView; the ad callbacks and onDestroy look up child views
     * through it, so it must be set before loadAdNative runs.
     */
    View vHome;

    /**
     * These now-playing views are static, so they hold the views of the most recently created
     * instance; onCreateView and onActivityResult both reassign them.
     */
    public static LinearLayout linPlaying;
    public static TextView txtPlaying;
    public static ImageView btnPlaying;
    /**
     * Rows in display order: one ViewHeader first, then ViewBody rows with ViewAds entries mixed
     * in. The adapter is given this list, and onDestroy sets it to null.
     */
    private ArrayList<Object> mList = new ArrayList<>();

    public static Animation animation;

    private ListView mListView;
    /**
     * Created only in the native ad failure callback, so it stays null while native ads load.
     */
    private AdView mAdView;

    /**
     * Create the UI with the XML it with inflater.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        vHome = inflater.inflate(R.layout.home, container, false);
        // ListFragment expects the list to use android.R.id.list, so onListItemClick fires for it.
        mListView = (ListView) vHome.findViewById(android.R.id.list);

        linPlaying = (LinearLayout)vHome.findViewById(R.id.linPlaying);
        btnPlaying = (ImageView) vHome.findViewById(R.id.btnPlaying);
        txtPlaying = (TextView) vHome.findViewById(R.id.txtPlaying); 
        // Selected state is what lets a TextView with marquee ellipsizing scroll, so a long title
        // can move across the bar.
        txtPlaying.setSelected(true);

        // Called after vHome is assigned, because the ad callbacks look up their placeholders in
        // vHome when the ads arrive.
        loadAdNative(true, true);
        MediaPlayerAdapter.setClassName("ThaiGiao_Fragment");
        // The bar is shown only while a player exists and is playing; a paused player or no player
        // both hide it and stop the disc animation.
        if (MediaPlayerAdapter.mMediaPlayer != null) {
        	if (MediaPlayerAdapter.mMediaPlayer.isPlaying()) {
        		linPlaying.setVisibility(View.VISIBLE);
				txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
        		btnPlaying.setImageResource(R.drawable.discplay);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.disc2);
		    	btnPlaying.startAnimation(animation);
        	}else{
        		linPlaying.setVisibility(View.GONE);
        		btnPlaying.setImageResource(R.drawable.discplay);
        		btnPlaying.clearAnimation();
        	}
		} else {
			linPlaying.setVisibility(View.GONE);
			btnPlaying.setImageResource(R.drawable.discplay);
			btnPlaying.clearAnimation();
		}

        linPlaying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The file path is built from external storage, the NhacBaBau folder and the title
			// shown in the bar, so the check depends on that title matching a saved file name.
			String pathFileactive = Environment.getExternalStorageDirectory().toString()+"/NhacBaBau/"+txtPlaying.getText()+".mp3";
			File aFile = new File(pathFileactive);
			if(aFile.exists() && aFile.length()>100){
				// The flag is checked and set before starting the activity, so a second tap while
				// it is still true does nothing.
				if(!MainActivity.openAct){
				MainActivity.openAct= true;
				Intent i = new Intent(getActivity(), PlayerActivity.class);
        		i.putExtra("Id", String.valueOf(-2));
        		startActivityForResult(i, 100);
				}
			}else{
				if(!MainActivity.openAct){
				MainActivity.openAct= true;
			Intent i = new Intent(getActivity(), PlayerActivity.class);
    		i.putExtra("Id", String.valueOf(-1));
    		startActivityForResult(i, 100);
				}	
			}

			}
		});
        
        // A failed database creation is only logged; loadData still runs and handles its own
        // failure.
        try {
        	MySQLiteHelper mySQLiteAdapter = new MySQLiteHelper(getActivity());
        	mySQLiteAdapter.createDataBase();
        } catch (Exception e) {
            Log.i("Database Err", "Not Create Database SQL");
        }
        loadData();
        return vHome;
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is used by all three launches, so this block runs after any return from
		// the player.
		if (requestCode == 100) {
			 MediaPlayerAdapter.setClassName("ThaiGiao_Fragment");
			 try{
	        	 // Views are looked up again through getView(); if the view is gone, the exception
	        	 // is caught below and the bar is left as it was.
	        	 linPlaying = (LinearLayout)getView().findViewById(R.id.linPlaying);
				 btnPlaying = (ImageView) getView().findViewById(R.id.btnPlaying);
				 txtPlaying = (TextView) getView().findViewById(R.id.txtPlaying);
				 txtPlaying.setSelected(true);
				 // Same three-way state as in onCreateView: playing shows the bar with the
				 // animation, while paused or no player hides it.
				 if (MediaPlayerAdapter.mMediaPlayer != null) {
					  if (MediaPlayerAdapter.mMediaPlayer.isPlaying()) {
						  linPlaying.setVisibility(View.VISIBLE);
						  txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
					      btnPlaying.setImageResource(R.drawable.discplay);
					      animation = AnimationUtils.loadAnimation(getActivity(), R.anim.disc2);
					      btnPlaying.startAnimation(animation);
					  }else{
						  linPlaying.setVisibility(View.GONE);
			        	  btnPlaying.setImageResource(R.drawable.discplay);
			        	  btnPlaying.clearAnimation();
					  }
			     }else{
			    	 linPlaying.setVisibility(View.GONE);
		        	 btnPlaying.setImageResource(R.drawable.discplay);
		       		 btnPlaying.clearAnimation();
			     }
				 
		   	 	 // The listener is set again with the same behaviour as the one in onCreateView,
		   	 	 // bound to the freshly found views.
		   	 	 linPlaying.setOnClickListener(new View.OnClickListener() {
				    	
					    @Override
					    public void onClick(View v) {
					        String pathFileactive = Environment.getExternalStorageDirectory().toString()+"/NhacBaBau/"+txtPlaying.getText()+".mp3";
					        File aFile = new File(pathFileactive);
					        // As in the first listener, only a file larger than 100 bytes opens Id -2.
					        if(aFile.exists() && aFile.length()>100){
					            if(!MainActivity.openAct){
					            MainActivity.openAct= true;
					            Intent i = new Intent(getActivity(), PlayerActivity.class);
					            i.putExtra("Id", String.valueOf(-2));
					            startActivityForResult(i, 100);
					            }
					        }else{
					            if(!MainActivity.openAct){
					            MainActivity.openAct= true;
					            Intent i = new Intent(getActivity(), PlayerActivity.class);
					            i.putExtra("Id", String.valueOf(-1));
					            startActivityForResult(i, 100);
					            }
					        }

					    }
					});
			 }catch(Exception e){
			 System.out.println("Excpetion = "+e);
			 }
			
	   }
	}  
    
	/**
     * Opens the player for the clicked list item.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The flag is set before the row is read, and any exception from a missing view or tag is
        // only printed.
        try{if (!MainActivity.openAct) {
        	MainActivity.openAct= true;
        	TextView tvId = (TextView) v.findViewById(R.id.tvName);
    		// The id comes from the tag on the row's tvName view and is passed as the Id extra,
    		// with Type set to URL.
    		String strID = tvId.getTag().toString();
    		Intent i = new Intent(getActivity(), PlayerActivity.class);
    		i.putExtra("Id", strID);
    		i.putExtra("Type", "URL");
    		startActivityForResult(i, 100);
		}}catch(Exception e){
			e.printStackTrace();
		}
		
    }
    
    /**
     * Method For reading the data from database into the list
     */
    private void loadData() {
    	try{
    		SqLiteQuerys aSqlite = new   SqLiteQuerys(getActivity());
    		// Joins tracks to their category, keeps only category 2, orders by IdUpdate with the
    		// highest first, and returns at most 150 rows (LIMIT 0,150 means offset 0).
    		String lstrQuery = "SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm " +
                    "WHERE ds.CatId=dm.id AND dm.id=2 ORDER BY ds.IdUpdate DESC LIMIT 0,150";
    		Cursor iCur = aSqlite.SELECTSQL(lstrQuery);
    		int numRows = iCur.getCount();
    		// countAd counts cursor rows starting at 1, so row 1 becomes the header and every
    		// later row becomes a body row.
    		int adPlace = 1;
    		int countAd = 1;
    		// The parity of the current millisecond picks the first ad slot: even gives adPlace 1,
    		// so the first ad comes before row 4; odd gives adPlace 0, so it comes before row 3.
    		long currentSeconds = System.currentTimeMillis() % 2;
    		if(currentSeconds == 0){
    			adPlace = 1;
    		}else{
    			adPlace = 0;
    		}
    		while (iCur.moveToNext()) {
    			// Only the first row becomes a ViewHeader; no ad is ever placed before it.
    			if(countAd==1){ 
    				ViewHeader mb = new ViewHeader();
    				mb.tvModelTag = iCur.getString(iCur.getColumnIndex("_id"));
        			mb.tvModelTitle = iCur.getString(iCur.getColumnIndex("Title"));
        			mb.tvModelTime = iCur.getString(iCur.getColumnIndex("PlayTime"));
        			mb.tvModelCat = iCur.getString(iCur.getColumnIndex("NameSort"));
        			mb.imgModelIcon = iCur.getString(iCur.getColumnIndex("Icon"));
                    // isIntValue returns false for null as well, since the null check is done by
                    // its caught exception.
                    String strValues = iCur.getString(iCur.getColumnIndex("Visiter"));
                    // An empty, null or non-numeric count is replaced here.
                    if (!isIntValue(strValues)) strValues = "8210";
                    // Spaces are removed before parsing, then digits are grouped and commas turned
                    // into dots: where the grouping separator is a comma, "12 345" becomes 12345,
                    // then "12,345", then "12.345".
                    mb.tvModelVisit = new DecimalFormat("#,###,###").format(Integer.parseInt(strValues.replace(" ", ""))).replace(",", ".");
        			mList.add(mb);
    			}else{
    				ViewBody rs = new ViewBody();
    				// An ad row is added before the body row, so it appears above that track. Near
    				// the end of the list no ads are added: with 30 rows only rows below 28
    				// qualify.
    				if(countAd==(adPlace+3) && countAd<(numRows-2)){
    					ViewAds ad = new ViewAds();
    					mList.add(ad);
    				}else if(countAd>3  && countAd%14==0 && countAd<(numRows-2)){
   			    		ViewAds ad = new ViewAds();
   			    		mList.add(ad);
   			    	}
    				// The body row copies the same columns as the header row.
    				rs.tvModelTag = iCur.getString(iCur.getColumnIndex("_id"));
    				rs.tvModelTitle = iCur.getString(iCur.getColumnIndex("Title"));
    				rs.tvModelTime = iCur.getString(iCur.getColumnIndex("PlayTime"));
    				rs.tvModelCat = iCur.getString(iCur.getColumnIndex("NameSort"));
    				rs.imgModelIcon = iCur.getString(iCur.getColumnIndex("Icon"));
                    String strValues = iCur.getString(iCur.getColumnIndex("Visiter"));
                    // Body rows use their own fallbacks: 8610 when the count is empty or null, and
                    // 8280 when it is not numeric.
                    if (strValues == null || strValues.length() == 0) strValues = "8610";
                    if(!isIntValue(strValues)) strValues = "8280";
                    rs.tvModelVisit = new DecimalFormat("#,###,###").format(Integer.parseInt(strValues.replace(" ", ""))).replace(",", ".");
    				mList.add(rs);
    			}
    			countAd++;   	
            
         }
         
		// The adapter is built once after all rows are read, with 0 passed as its resource
		// argument.
		AdapterPlaylist customAdapter = new AdapterPlaylist(getActivity(), 0, mList);
        mListView.setAdapter(customAdapter);
    	// The cursor and database are closed only after a full pass; a failure anywhere in the
    	// method is only logged, and the list stays empty.
    	iCur.close();
    	aSqlite.CloseBD();
    	}catch(Exception e){
    	Log.i("SELECT", "Not SELECT SQL");
    	}
    }    
    
    /**
     * Clears the list data and releases the view drawables.
     */
	@Override
	public void onDestroy() {
		
		// The list is emptied and set to null, so any later use of mList in this instance would
		// throw.
		if (mList != null){
		Log.i("Tag", "mList: Clear");
		mList.clear();
		mList = null; 
		}
		
	    super.onDestroy();
		// Drawables are unbound after super.onDestroy, starting from mainLayout in the stored root
		// view.
		unbindDrawables(vHome.findViewById(R.id.mainLayout));
		System.gc();
	    Runtime.getRuntime().gc();

	}
	
    /**
     * Method For clear memories.
     */
	public void unbindDrawables(View view) {
	    // Walks the view tree depth first: it detaches background callbacks, clears ImageView
	    // bitmaps, and then empties each group once its children are done.
	    try{
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	 
			if(view instanceof ImageView){
				((ImageView) view).setImageBitmap(null);
			
		    }else if (view instanceof ViewGroup ) {
		    	ViewGroup vgroup = (ViewGroup) view;
		        for (int i = 0; i < vgroup.getChildCount(); i++) {
		            unbindDrawables(vgroup.getChildAt(i));
		    	}
		    // AdapterView does not support removeAllViews and throws, so the list and other
		    // adapter views keep their children.
		    if (!(view instanceof AdapterView)) {
		    	vgroup.removeAllViews();
		    }
	    }
	    }catch(Exception e){
	    e.printStackTrace();
	    }
	}
    
	/**
     * Method For check Parsing String to Int
     */
    boolean isIntValue( String str ) {
        // Spaces are removed before parsing. Null, empty text, letters and values outside int
        // range all throw, and each is turned into false.
        try {
        	Integer.parseInt( str.replace(" ", "") );
            return true;
        }
        catch( Exception e) {
            return false;
        }
    }	
    
    /**
     * Populates a appinstall ad with the content of given NativeAppInstallAd.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video controller is read first because hasVideoContent decides below whether the
        // media view or the still image is used.
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // Each asset view is registered with the ad view before its content is set, so the SDK
        // knows which views show which assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // With video, the image view is hidden. Without video, the media view is hidden and the
        // first image is shown; this assumes at least one image exists.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(((NativeAd.Image) nativeAppInstallAd.getImages().get(0)).getDrawable());
        }
        // Optional assets are made INVISIBLE instead of GONE when missing, so the layout keeps
        // their space.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // The ad object is attached last, after all asset views are filled in.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a contentad ad with the content of given NativeContentAd.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image is used, and an empty list leaves the image view unchanged.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        // A missing logo hides its view but keeps its space, as with the optional app-install
        // assets.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
    }
    
    public void loadAdNative(boolean Installad,boolean Contentad) {
        // With both formats turned off, no request is made; onCreateView passes true for both.
        if (!Installad && !Contentad) {
            Log.d("NhacBaBau", "At least one ad format must be checked to request an ad.");
            return;
        }
        // The ad unit id comes from the native_ads string resource, and one loader is built for
        // every format that is turned on.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getResources().getString(R.string.native_ads));
        if (Installad) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // Whichever format loads is placed into adv_adplaceholder, replacing any view
                    // already there, so only one native ad shows at a time.
                    FrameLayout adPlaceholder = (FrameLayout) vHome.findViewById(R.id.adv_adplaceholder);
                    if (adPlaceholder != null) {
                    	try{
                    		// Inflation or population errors are swallowed, which leaves the
                    		// placeholder unchanged.
                    		NativeAppInstallAdView adView = (NativeAppInstallAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_app_install, null);
                            populateAppInstallAdView(appInstallAd, adView);
                         
                            if (adPlaceholder != null) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.addView(adView);
                            }
                    	}catch(Exception e){}
                    }else{
                    	Log.d("NhacBaBau", "Faileds Install to load native ad: null ");
                    }
                    
                }
            });
        }
        if (Contentad) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    FrameLayout adPlaceholder = (FrameLayout) vHome.findViewById(R.id.adv_adplaceholder);
                    if (adPlaceholder != null) {
                    	try{
                    	NativeContentAdView adView = (NativeContentAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_content, null);
                        populateContentAdView(contentAd, adView);
                     
                        if (adPlaceholder != null) {
                        adPlaceholder.removeAllViews();
                        adPlaceholder.addView(adView);
                        }
                    	}catch(Exception e){}
                    }else{
                    	Log.d("NhacBaBau", "Faileds Content to load native ad: null ");
                    }                               
                }
                
            });
        }
        
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            	// Errors while building the banner fallback are swallowed, which leaves no ad
            	// shown.
            	try{
                // Log the failure and fall back to a banner ad.
                Log.d("NhacBaBau", "Failed to load native ad: " + errorCode);
                mAdView = new AdView(getActivity());
    		    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
    		    mAdView.setAdSize(AdSize.BANNER);
    	        // The banner goes into the homeAds layout instead of the native placeholder, full
    	        // width and wrapped in height.
    	        RelativeLayout adplaceholders = (RelativeLayout) vHome.findViewById(R.id.homeAds);
    	        RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	        adplaceholders.addView(mAdView, rel_btn);
    	        mAdView.loadAd(new AdRequest.Builder().build());
            	}catch(Exception e){}
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
    
}
