/*
 * Shows one image full-screen, loaded from a network URL through the Volley image loader or
 * decoded from a local file path, and lets the user save it as a PNG under the app's external
 * pictures directory. start puts the URL into the intent extra that onCreate reads back into
 * imageUrl. The decoded Bitmap is kept in the bitmap field. The save menu action hands that bitmap
 * to a SaveImageTask, which runs saveBitmap on a worker thread and names the file from imageUrl.
 * setLoadingState switches between the progress view and the photo view, both while the image
 * loads and while it is being saved.
 */
package com.sydarel.newsconference.info.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.newhttp.volley.VolleyManager;
import com.sydarel.newsconference.toolbox.widget.photoview.EasePhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageActivity extends AppCompatActivity {

    /**
     * Visible while the image loads or saves; setLoadingState always gives it the opposite
     * visibility to imageView.
     */
    private View progressView;

    private EasePhotoView imageView;

    /**
     * The last bitmap shown, possibly downscaled. It stays null until loading succeeds, and
     * saveImage refuses to save while it is null.
     */
    private Bitmap bitmap;

    /**
     * Image source: a string starting with http, a local file path, or empty. It is also the key
     * for the saved file name.
     */
    private String imageUrl;


    /**
     * Launches the viewer; the "imgUrl" extra key must match the one onCreate reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("imgUrl", url);
        context.startActivity(intent);
    }

    /**
     * From API 13 on, fades the photo and progress views against each other over the platform's
     * short animation time; on older releases it only toggles their visibility. With loading true,
     * the photo fades to alpha 0 and the progress view to alpha 1; false reverses both. Each end
     * listener applies the target visibility again once its fade finishes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setLoadingState(final boolean loading) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
            imageView.animate().setDuration(shortAnimTime).alpha(
                    loading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // A failed or unfinished load leaves the bitmap null, so a toast is shown instead of
        // starting a save.
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The PNG is encoded and written on AsyncTask's worker thread, which keeps the file I/O
        // off the UI thread.
        new SaveImageTask().execute(bitmap);
    }

    /**
     * Shows the loading state before saveBitmap runs in the background and clears it afterwards.
     * The result is a path, an empty string when the file could not be opened, or null.
     */
    class SaveImageTask extends AsyncTask<Bitmap, String, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return saveBitmap(bitmaps[0]);
        }

        @Override
        protected void onPreExecute() {
            setLoadingState(true);
        }

        @Override
        protected void onPostExecute(String s) {
            onSaveResult(s);
        }

        /**
         * An empty string gives a failure toast. A real path gives a long toast that includes the
         * path. Null, which saveBitmap returns when the file already exists or there is no
         * pictures directory, gives a short toast without a path.
         */
        protected void onSaveResult(String path) {
            setLoadingState(false);
            if ("".equals(path)) {
                Toast.makeText(ImageActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(ImageActivity.this, !TextUtils.isEmpty(path) ? ("图片保存成功，图片路径为：" + path) : "图片已保存",
                    !TextUtils.isEmpty(path)
                    ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file name is the URL's hashCode, so one URL always maps to one file (for example
     * "-1234567.png" when the hash is negative). A second save of that URL is therefore skipped,
     * and different URLs with equal hashes share a file. Returns null when the app's external
     * pictures directory is unavailable or the file already exists, and an empty string when the
     * file cannot be opened for writing.
     */
    public String saveBitmap(Bitmap bitmap) {
        String fileName = imageUrl.hashCode() + ".png";
        File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (file == null) {
            return null;
        }
        String filePath = file.getAbsolutePath() + "/" + fileName;
        file = new File(filePath);
        // Already saved earlier
        if (file.exists() && file.isFile()) {
            return null;
        }
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(filePath);
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The return value is computed before finally runs, so the stream is still flushed and
            // closed after compress.
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The empty string tells onSaveResult that the save failed, which is a different case
            // from null.
            return "";
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        imageUrl = getIntent().getStringExtra("imgUrl");

        progressView = findViewById(R.id.progress);
        imageView = (EasePhotoView) findViewById(R.id.image);

        // The progress view stays up until one of the branches below calls setLoadingState(false).
        setLoadingState(true);

        // An empty URL or one starting with http goes through Volley; any other string is treated
        // as a local file path.
        if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith("http")) {
            VolleyManager.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    App.log("onErrorResponse");
                    setLoadingState(false);
                    imageView.setImageResource(R.drawable.default_space);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    bitmap = response.getBitmap();
                    // Volley's loader first calls back at once with a null bitmap when the image
                    // is not cached. Returning here waits for the later callback that carries the
                    // downloaded image.
                    if (bitmap == null && isImmediate) {
                        return;
                    }
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.default_space);
                    } else {
                        int imageWidth = bitmap.getWidth();
                        int imageHeight = bitmap.getHeight();
                        int maxWidth = 4096;
                        // Images taller than 4096 pixels are scaled to a height of 4096, with the
                        // width reduced in proportion: 2000x8192 becomes 1000x4096. The scaled
                        // copy replaces the field, so a later save writes that copy.
                        if (maxWidth < imageHeight) {
                            imageWidth = imageWidth * maxWidth / imageHeight;
                            imageHeight = maxWidth;
                            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight,
                                    false);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                    setLoadingState(false);
                }
            });
        } else {
            // decodeFile returns null for a missing or undecodable file, which falls through to
            // the placeholder image.
            bitmap = BitmapFactory.decodeFile(imageUrl);
            if (bitmap == null) {
                imageView.setImageResource(R.drawable.default_space);
            } else {
                int imageWidth = bitmap.getWidth();
                int imageHeight = bitmap.getHeight();
                int maxWidth = 4096;
                if (maxWidth < imageHeight) {
                    imageWidth = imageWidth * maxWidth / imageHeight;
                    imageHeight = maxWidth;
                    bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, false);
                }
                imageView.setImageBitmap(bitmap);
            }
            App.log("#################");
            setLoadingState(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the viewer, and the save item from menu_save starts
        // saveImage.
        if (android.R.id.home == id) {
            finish();
            return true;
        } else if (R.id.action_save == id) {
            saveImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
