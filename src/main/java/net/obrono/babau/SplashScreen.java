/*
 * Shows the intro layout for two seconds, then opens MainActivity and finishes. Meanwhile it
 * prepares the bundled database and, if a network is available, fetches the server's newest song
 * id in the background. When that id is higher than the IdUpdate stored locally, a second task
 * downloads the newer items and inserts them through SqLiteQuerys. The dataHelper field is shared
 * by checkMax and updateData, and each opens and closes it around its own use. onDestroy cancels
 * any pending navigation and detaches drawables from the view tree.
 */
package net.obrono.babau;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    /**
     * Holds the delayed navigation. It is set to null once the runnable runs, so onDestroy can
     * tell whether navigation is still pending.
     */
    private Handler mHandler;
    private static final String TAG = "MainActivity";

    /**
     * Each user creates a fresh SqLiteQuerys here, then closes it and resets it to null when done,
     * also on failure.
     */
    private SqLiteQuerys dataHelper = null;

    /**
     * Hidden by default and made visible only when a download actually starts.
     */
    private LinearLayout linLoading;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        linLoading = (LinearLayout) findViewById(R.id.linLoading);

        // Set Color Top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // If a colour lookup or window call throws, the error is ignored and the default bar
            // colours remain.
            try {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
            }
            catch (Exception ignored)
            {
            }
        }


        // Database preparation failures are only logged, and the splash continues either way.
        try {
            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
            db.createDataBase();
        } catch (Exception e) {
            Log.i("Database Err", "Not Create Database SQL");
        }

        // Sync starts only when a network is active or connecting. isOnline also returns true when
        // the check itself fails.
        if(isOnline()){
            new checkJson().execute();
        }

        try {
            mHandler = new Handler();
            // After 2000 ms the main screen opens whether or not the sync tasks have finished.
            // finish() drops the splash from the back stack.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler = null;
                    Intent intent =new Intent(SplashScreen.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
        catch (Exception ignored){
        }
	}

    /**
     * Fetches the server id off the UI thread, then compares it on the UI thread with the local
     * maximum. Example: server 120 against local 115 starts updateNewData, while a server value of
     * 115 or less does nothing.
     */
    class checkJson extends AsyncTask<Integer, Integer, Integer>{

        @Override
        protected void onPostExecute(Integer newCur) {
            super.onPostExecute(newCur);
            try {
                // This database query runs on the main thread, inside onPostExecute.
                int curentId = checkMax();
                if(newCur > curentId){
                    new updateNewData().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return getCurentId();
        }
    }

    /**
     * Makes the loading view visible, then runs updateData in the background. Any exception is
     * printed and swallowed, and nothing happens on completion.
     */
    class updateNewData extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                linLoading.setVisibility(View.VISIBLE);
            }
            catch (Exception ignored){
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                updateData();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Requests items above the local maximum by passing it as the min parameter, then inserts each
     * entry of the response's items array. Example: local maximum 115 sends min=115. A malformed
     * item, such as a non-numeric id or visiter, throws out of the loop, so later items are
     * skipped while earlier ones stay inserted.
     */
    public void updateData()
    {
        int StartId=checkMax();

        BasicHttpParams httpParams = new BasicHttpParams();
        // The connect timeout is 120000 ms, that is, two minutes.
        int timeoutConnection = 120000;
        HttpConnectionParams.setConnectionTimeout(httpParams,
                timeoutConnection);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpGet httpget=new HttpGet("http://songs.example/jsondata/update/?key=android&ac=update&min="+StartId);
        try {
            HttpResponse httpResponse=httpClient.execute(httpget);
            String SR= EntityUtils.toString(httpResponse.getEntity());

            JSONObject jsonObj = new JSONObject(SR);
            JSONArray jsonArray = jsonObj.getJSONArray("items");
            Log.i(TAG, "JSONArray: "+jsonArray.length());

            dataHelper = new SqLiteQuerys(getApplicationContext());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject e = jsonArray.getJSONObject(i);

                Integer idnhac = Integer.parseInt(e.getString("id"));
                String title = e.getString("title");
                String link = e.getString("link");
                String catId = e.getString("catid");
                String visiter = e.getString("visiter");
                String icon = e.getString("icon");
                String playtime = e.getString("playtime");

                NhacBaBau listSong =new NhacBaBau();
                UnicodeString unicodeString=new UnicodeString();

                listSong.setTitle(title);

                // Stores an ASCII form of the title produced by UnicodeString alongside the
                // original.
                listSong.setTitleAscii(unicodeString.ConvertString(title));
                listSong.setLink(link);
                listSong.setCatId(catId);
                listSong.setIdUpdate(idnhac);
                listSong.setIcon(icon);
                listSong.setPlayTime(playtime);
                listSong.setVisiter(Integer.parseInt(visiter));

                dataHelper.INSERT_NHACSONG(listSong);
            }
            dataHelper.CloseBD();
            dataHelper=null;


        }catch(Exception e){
            e.printStackTrace();
            if (dataHelper != null) {
                dataHelper.CloseBD();
                dataHelper = null;
            }
        }
        // Reached after both success and failure, because the catch does not rethrow.
        httpClient.getConnectionManager().shutdown();
    }


    /**
     * Returns the server's mid field parsed as an int. Any network, JSON or number failure yields
     * 0, which checkJson treats as no newer data whenever the local maximum is 0 or more.
     */
    public int getCurentId(){
        int getIDp;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            int timeoutConnection = 120000;
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    timeoutConnection);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            String curentUrl="http://songs.example/jsondata/curent/?key=android&ac=curent";
            HttpGet httpget=new HttpGet(curentUrl);
            HttpResponse httpResponse=httpClient.execute(httpget);
            String SR= EntityUtils.toString(httpResponse.getEntity());
            httpClient.getConnectionManager().shutdown();

            JSONObject jsonObj = new JSONObject(SR);

            getIDp=Integer.parseInt(jsonObj.getString("mid"));
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
            getIDp=0;
        }
        return getIDp;
    }

	/**
	 * Reads IdUpdate from the row with the largest _id in DSNhac. An empty table or any failure
	 * returns 0, so an empty database requests min=0.
	 */
	public int checkMax()
    {
        int maxId;
        try {
            dataHelper = new SqLiteQuerys(getApplicationContext());
            Cursor cursor = dataHelper.SELECTSQL("SELECT * FROM DSNhac ORDER BY _id DESC LIMIT 0,1");
            maxId=0;

            // LIMIT 0,1 returns at most one row, so this loop runs zero or one time.
            while (cursor.moveToNext()) {
                maxId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(SqLiteQuerys.CL_IdUpdate)));
            }
            cursor.close();
            dataHelper.CloseBD();
            dataHelper=null;
            return maxId;
        }
        catch (Exception e){
            if (dataHelper != null) {
                dataHelper.CloseBD();
                dataHelper = null;
            }
            return 0;
        }
    }


    /**
     * Returns true when the active network is connected or connecting. If the lookup throws, it
     * also returns true, so sync is still attempted.
     */
    public boolean isOnline() {
        boolean network;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            network = !(netInfo == null || !netInfo.isConnectedOrConnecting());
        }
        catch (Exception e){
            network = true;
        }
        return network;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // left before the 2 s: the main screen is not opened
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the delayed navigation.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Detaching drawables from the root view lets their bitmaps be released. The gc calls that
        // follow only request a collection.
        View view = findViewById(R.id.ReIntro);
        unbindDrawables(view);

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Walks the view tree depth-first: it clears background callbacks, drops ImageView bitmaps,
     * and empties each ViewGroup after its children are handled. AdapterView is left unemptied
     * because its removeAllViews throws UnsupportedOperationException. A null view throws inside
     * the try and is only printed.
     */
    public void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            }
            else if (view instanceof ViewGroup) {

                ViewGroup vg = (ViewGroup)view;
                for (int i = 0; i <vg.getChildCount(); i++) {

                    unbindDrawables(vg.getChildAt(i));
                }
                if (!(view instanceof AdapterView))
                {
                    vg.removeAllViews();
                }

            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
