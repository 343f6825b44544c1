/*
 * Builds a title label and a horizontal progress bar in code, then starts the Download task with
 * the URL and the title. The task streams the response into the mp3 file on a background thread
 * and reports percentages to the bar. After the file is written, it saves the cover. It then shows
 * a toast and closes the activity. The title is stored in a field of the task so that saveCover
 * and onPostExecute can use it later.
 */
package net.obrono.babau;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obrono.mediaplayer.MediaPlayerAdapter;

/**
 * Downloads the song at the "Url" extra to external storage NhacBaBau/"Title".mp3, showing its
 * progress, and saves the playing song's cover in the cache folder under the name the player
 * looks for. A failed download leaves no partial file behind.
 */
public class TaiNhac extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Title");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView label = new TextView(this);
        label.setText("Đang tải: " + title);
        // The horizontal style gives a determinate bar, and its max of 100 matches the percentages
        // that the task publishes.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(label);
        layout.addView(progressBar);
        setContentView(layout);
        // The URL goes in as params[0] and the title as params[1], the order doInBackground reads
        // them in.
        new Download().execute(getIntent().getStringExtra("Url"), title);
    }

    class Download extends AsyncTask<String, Integer, Boolean> {
        private String title;

        @Override
        protected Boolean doInBackground(String... params) {
            title = params[1];
            File file = new File(Environment.getExternalStorageDirectory() + "/NhacBaBau/" + title + ".mp3");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // Any response other than 200 is thrown, so the catch below deletes the file and
                // the task returns false.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // getContentLength returns -1 when the server sends no length; the total > 0 test
                // then publishes no progress and the bar stays at 0.
                long total = connection.getContentLength();
                // mkdirs creates the NhacBaBau folder on the first download; its return value is
                // ignored, so an existing folder is fine.
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // The multiplication comes first, in long: 4096 of 8192 bytes gives
                            // 4096*100/8192 = 50, where dividing first would give 0.
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                }
                // The cover is saved only after the mp3 is fully written; an IOException here also
                // reaches the catch, which deletes the finished mp3.
                saveCover();
                return true;
            } catch (Exception e) {
                Log.i("TaiNhac", "Download failed: " + e);
                file.delete();
                return false;
            }
        }

        private void saveCover() throws IOException {
            Bitmap cover = MediaPlayerAdapter.getBitmap();
            if (cover != null) {
                // UniReplace strips marks and unsafe characters: a title of "Ru con/ngủ?" is saved
                // as "Ru conngu.jpg".
                String name = new UnicodeString().UniReplace(title + ".jpg");
                try (OutputStream out = new FileOutputStream(new File(getCacheDir(), name))) {
                    cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean done) {
            Toast.makeText(getApplicationContext(), done ? "Đã tải xong bài nhạc '" + title + "'."
                    : "Không tải được bài nhạc, xin vui lòng thử lại!", Toast.LENGTH_SHORT).show();
            // RESULT_OK is returned after a failure too, so only the toast tells the user which
            // way it went.
            setResult(RESULT_OK);
            finish();
        }
    }
}
