/*
 * Detail screen for one live document. start() passes the document id, title and date, and
 * onCreate shows the title and date at once, turns on the spinner and asks ApiClient for the
 * document. onDataLoaded renders the first returned document's HTML content, then starts a
 * ContentFormatTask with this activity and that document. onErrorResponse stops the spinner and
 * shows a busy toast. The package-visible fields screenWidth, handler and contentView are set up
 * in onCreate and are reachable from ContentFormatTask.
 */
package com.sydarel.newconference.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydarel.newconference.domain.LiveDoc;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

import java.util.List;

public class LiveDocActivity extends Activity implements Response.ErrorListener, DataCallback<LiveDoc>
{
    /**
     * Usable text width in pixels: the display width minus the left padding dimension on both
     * sides.
     */
    int screenWidth;
    Handler handler;
    TextView contentView;
    private TextView titleView;
    private TextView publicTimeView;

    /**
     * 启动Activity
     * 
     * @param activity
     * @param docId
     *            文档ID
     * @param title
     *            标题
     * @param date
     *            公布时间
     * 
     */
    public static void start(Activity activity, String docId, String title, String date)
    {
        // All three values are strings; the title and date are shown before the document loads.
        Intent mIntent = new Intent(activity, LiveDocActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("docId", docId);
        bundle.putString("title", title);
        bundle.putString("date", date);
        mIntent.putExtras(bundle);
        activity.startActivity(mIntent);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

    /**
     * 按doc_id获取详细数据
     */
    private void loadDoc(String docId)
    {
        // Results come back through onDataLoaded or onErrorResponse on this activity.
        ApiClient.getInstance().loadLiveDoc(this, this, docId);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Stops the spinner started in onCreate before telling the user that the load failed.
        setProgressBarIndeterminateVisibility(false);
        Toast.makeText(this, "服务器忙...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataLoaded(List<LiveDoc> docList)
    {
        setProgressBarIndeterminateVisibility(false);
        // Only the first document in the list is used; a null or empty list, or empty content,
        // leaves the views unchanged, though the spinner still stops.
        if (docList != null && docList.size() > 0) {
            LiveDoc doc = docList.get(0);
            if (!TextUtils.isEmpty(doc.getContent())) {
                // The HTML is shown right away as styled text, and ContentFormatTask then starts
                // with the same document.
                Spanned data = Html.fromHtml(doc.getContent());
                contentView.setText(data);
                new ContentFormatTask(this, doc).start();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features require, so the later spinner calls
        // have a progress indicator to show.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        Bundle extras = this.getIntent().getExtras();

        String docId = extras.getString("docId");
        String title = extras.getString("title");
        String date = extras.getString("date");

        /** action bar */
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.history_livedoc);
        /** content main */
        setContentView(R.layout.fragment_headline_detail);
        // Example: a display 720 pixels wide with 16 pixels of padding gives 720 - 16 * 2 = 688.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        int left_padding = (int) (this.getResources().getDimension(R.dimen.chengemenu_left_padding));
        screenWidth -= left_padding * 2;

        titleView = (TextView) findViewById(R.id.frag_headline_detail_title);
        publicTimeView = (TextView) findViewById(R.id.frag_headline_detail_publictime);
        contentView = (TextView) findViewById(R.id.frag_headline_detail_content);
        titleView.setText(title);
        publicTimeView.setText(date);
        // Created during onCreate on the main thread, so it posts work to the UI thread.
        handler = new Handler();
        // The spinner is shown before the request, and both callbacks turn it off.
        setProgressBarIndeterminateVisibility(true);
        loadDoc(docId);
    }

    /**
     * 捕获返回事件按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes with the reverse of the slide used by start().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
