/*
 * Static text page for the introduction section. start() passes a title; onCreate shows it in the
 * action bar and picks the body text by comparing it with four title string resources. The map
 * image is hidden by default and appears only for the contact entry.
 */
package com.sydarel.newconference.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarel.newsconference.R;

public class IntroduceDetailActivity extends Activity
{
    private TextView contentText;
    private ImageView mapImage;

    /**
     * 启动Activity
     * 
     * @param activity
     * @param title
     *            标题
     */
    public static void start(Activity activity, String title) {
        // Only the title travels in the intent, and it also serves as the key that selects the
        // body text.
        Intent mIntent = new Intent(activity, IntroduceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        mIntent.putExtras(bundle);
        activity.startActivity(mIntent);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // start() always puts a bundle holding the title, so getExtras is read without a null
        // check.
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("title");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue));
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setTitle(title);

        setContentView(R.layout.activity_intro_detail);
        mapImage = (ImageView) findViewById(R.id.a_intro_detail_iv_map);
        contentText = (TextView) findViewById(R.id.a_intro_detail_tv);
        // Hidden first so that only the contact branch below shows the map.
        mapImage.setVisibility(View.GONE);

        String introduce_detail = this.getResources().getString(R.string.introduce_detail);
        String introduce_depart = this.getResources().getString(R.string.introduce_depart);
        String introduce_duty = this.getResources().getString(R.string.introduce_duty);
        String introduce_contact = this.getResources().getString(R.string.introduce_contact);

        // Matching is exact string equality against the localized titles, so the caller has to
        // pass the same resource text; a title that matches none leaves the text unset by this
        // method.
        if (introduce_contact.equals(title)) {
            contentText.setText(R.string.text_contact);
            mapImage.setVisibility(View.VISIBLE);
        } else if (introduce_depart.equals(title)) {
            contentText.setText(R.string.text_depart);
        } else if (introduce_detail.equals(title)) {
            contentText.setText(R.string.text_detail);
        } else if (introduce_duty.equals(title)) {
            contentText.setText(R.string.text_duty);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // The up button behaves like back and consumes the event.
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
