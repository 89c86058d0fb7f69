/*
 * Full-screen viewer that pages through an array of image URLs passed in the launching intent and
 * lets the user save the image on the current page. showImage packs the URLs and a start index
 * into the intent; onCreate reads them back, builds one zoomable view per URL up front and starts
 * a download of every image to a file, recording each finished file in mBitmapFiles under its URL.
 * The save menu action runs SaveTask, which looks up the current page's URL in that map off the
 * main thread and copies the file into the app's external Pictures directory. Lifecycle, menu and
 * key callbacks are wrapped by performance-tracing hooks.
 */
package com.sydarel.newsconference.views.info;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sydarel.newsconference.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import io.rong.common.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class ImagesActivity extends AppCompatActivity {
    private String[] mImageUrls;
    private ViewPager mViewPager;
    private View mProgressBar;
    private TextView mCurrentPosView;
    /**
     * Maps each image URL to its downloaded file; only successful downloads are added. It is
     * written from the download callbacks and read from SaveTask's background thread, hence the
     * synchronized wrapper.
     */
    private Map<String, File> mBitmapFiles = Collections.synchronizedMap(new HashMap<>());

    /**
     * The keys "url" and ARGS_POSITION must match the ones onCreate reads; position is a
     * zero-based index into url.
     */
    public static void showImage(Context context, String[] url, int position) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("url", url);
        bundle.putInt(ARGS_POSITION, position);
        Intent intent = new Intent(context, ImagesActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // A missing position extra falls back to 0, the first image.
        mImageUrls = getIntent().getStringArrayExtra("url");
        int position = getIntent().getIntExtra(ARGS_POSITION, 0);
        mProgressBar = findViewById(R.id.progress);
        mViewPager = findViewById(R.id.view_pager);
        mCurrentPosView = findViewById(R.id.current_pos);
        TextView totalCertView = findViewById(R.id.total_count);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // The pager index is zero-based, but the counter shows it one-based, so page 0
                // reads "1".
                mCurrentPosView.setText((position + 1) + "");
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // onPageSelected does not fire for the initial item, so the counter is set here for the
        // start page.
        mCurrentPosView.setText((position + 1) + "");
        totalCertView.setText(mImageUrls.length + "");

        // Shown once for all downloads; the first load to succeed or fail hides it, not the last.
        showProgress(true);
        SubsamplingScaleImageView[] imageViews = initData();
        mViewPager.setAdapter(new ImagesPagerAdapter(imageViews, mImageUrls));
        // Must follow setAdapter, since the pager has no items to select before the adapter is
        // attached.
        mViewPager.setCurrentItem(position);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();
        // Every return path calls the exit hook first, so each enter hook stays paired with
        // exactly one exit.
        if (android.R.id.home == id) {
            finish();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        if (R.id.action_save == id) {
            saveImage();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    /**
     * Returns one view per URL in the same order, so a pager position, a view index and a
     * mImageUrls index all name the same image. An empty URL still gets a view, left blank, which
     * keeps those indexes aligned.
     */
    private SubsamplingScaleImageView[] initData() {
        SubsamplingScaleImageView[] images = new SubsamplingScaleImageView[mImageUrls.length];
        for (int index = 0; index < mImageUrls.length; index ++) {
            SubsamplingScaleImageView photoView = new SubsamplingScaleImageView(this);
            // Rotates the decoded image according to its EXIF orientation tag.
            photoView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            String imageUrl = mImageUrls[index];
            images[index] = photoView;
            if (!TextUtils.isEmpty(imageUrl)) {
                final String finalImageUrl = imageUrl;
                GlideUrl glideUrl = null;
                CustomViewTarget customViewTarget = new CustomViewTarget<SubsamplingScaleImageView, File>(photoView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        showProgress(false);
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {}

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        showProgress(false);
                        // Recorded before display so the image can be saved as soon as it is
                        // visible.
                        mBitmapFiles.put(finalImageUrl, resource);
                        this.view.setImage(ImageSource.uri(Uri.fromFile(resource)));
                    }
                };
                // The header supplier builds a new map each time the request is made, sending
                // image-only accept and no-cache headers with the download.
                glideUrl = new GlideUrl(imageUrl, () -> {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "image/*");
                    headers.put("Cache-Control", "no-cache");
                    headers.put("Content-Type", "image/*");
                    return headers;
                });
                // Starts every download immediately, including those for pages not yet shown.
                Glide.with(this).load(glideUrl).downloadOnly(customViewTarget);
            }
        }
        return images;
    }

    private void saveImage() {
        if (mViewPager == null) {
            return ;
        }
        // The pager's current index is also the index into mImageUrls, because initData built the
        // views in URL order.
        int position = mViewPager.getCurrentItem();
        new SaveTask(this).execute(position);
    }

    /**
     * Holds the activity weakly so a pending save does not keep a finished activity alive;
     * onPostExecute checks for a cleared or finishing activity before touching the UI.
     */
    static class SaveTask extends AsyncTask<Integer, Void, String> {
        private WeakReference<ImagesActivity> reference;
        private SaveTask(ImagesActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            reference.get().showProgress(true);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // The single argument is the pager position passed by saveImage.
            int position = integers[0];
            String url = reference.get().mImageUrls[position];
            File file = reference.get().mBitmapFiles.get(url);
            // No file means the image has not finished downloading (or failed), and null here
            // produces the failure toast.
            if (file != null && file.exists()) {
                return reference.get().saveTempFileToFile(url, file);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            ImagesActivity activity = reference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.showProgress(false);
            // A non-empty path means success and the toast includes that path; null or empty shows
            // a short failure toast.
            if (!TextUtils.isEmpty(path)) {
                Toast.makeText(activity, "图片保存成功，图片路径为：" + path, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets visibility at once, then fades alpha over the platform's short animation time; the end
     * listener applies the final visibility again after the fade.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Returns the absolute path of the saved copy, or null when the external files directory is
     * unavailable or the copy did not produce a file.
     */
    private String saveTempFileToFile(String sourceUrl, File sourceFile) {
        File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (file == null) {
            return null;
        }
        String directory = file.getAbsolutePath();

        String fileName = getName(sourceUrl);
        File targetFile = new File(directory, fileName);
        // A file already present under the same name is returned as is without copying, so saving
        // the same image twice gives the same path.
        if (targetFile.exists() && targetFile.isFile()) {
            return targetFile.getAbsolutePath();
        }
        // The result is checked for existence again rather than relying on a non-null return
        // alone.
        targetFile = FileUtils.copyFile(sourceFile, directory, fileName);
        if (targetFile != null && targetFile.exists() && targetFile.isFile()) {
            return targetFile.getAbsolutePath();
        }
        return null;
    }

    private String getName(String url) {
        int length = url.length();
        int index = url.lastIndexOf("/");
        if (index < length - 1) {
            return url.substring(index);
        }
        return System.currentTimeMillis() + ".jpg";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves the prebuilt views from initData rather than creating views per page, so each page
     * keeps its loaded image while off screen.
     */
    private class ImagesPagerAdapter extends PagerAdapter {
        private SubsamplingScaleImageView[] mImageViews;
        private String[] mList;

        private ImagesPagerAdapter(@NonNull SubsamplingScaleImageView[] imageViews, @NonNull String[] urlList) {
            this.mImageViews = imageViews;
            this.mList = urlList;
        }

        @Override
        public int getCount() {
            // Equals the URL count, so with an empty array the pager shows no pages.
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Since getCount is the array length, positions are already in range and the modulo
            // leaves them unchanged.
            container.removeView(mImageViews[position % mImageViews.length]);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SubsamplingScaleImageView imageView = mImageViews[position % mImageViews.length];
            // Inserting at index 0 is fine because isViewFromObject matches pages by identity, not
            // by child order.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList[position % mList.length];
        }
    }

    /**
     * Intent extra key shared by showImage and onCreate for the start index.
     */
    private static final String ARGS_POSITION = "argsPosition";
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onStart() {
        // Each lifecycle override brackets its super call with tracing hooks; the order of hook
        // and super call follows each method as written.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
