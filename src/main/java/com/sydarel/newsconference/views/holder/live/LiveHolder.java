/*
 * Binds a LiveInfo to the top live card. It shows the title, the start time in two text views, the
 * cover image from its URL, and a status label chosen from the status code. The constructor first
 * forces the video container to a fixed size. Taps are registered through the base holder's
 * default click with the item and the title and image views.
 */
package com.sydarel.newsconference.views.holder.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.LiveInfo;

import org.lorvidor.library.list.core.MlHolder;

public class LiveHolder extends MlHolder<LiveInfo> {

    private final RelativeLayout container;
    private final TextView time;
    private final TextView infoTime;
    private final TextView title;
    private final SimpleDraweeView image;
    private final ImageView play;
    private final TextView status;

    public LiveHolder(ViewGroup parent, ItemClickListener itemClickListener) {
        super(parent, R.layout.holder_live_top, itemClickListener);
        container = (RelativeLayout) itemView.findViewById(R.id.video_container);
        // The container must be looked up before fixLayout, which reads and rewrites its layout
        // params.
        fixLayout();


        time = (TextView) itemView.findViewById(R.id.time);
        infoTime = (TextView) itemView.findViewById(R.id.time_info);
        title = (TextView) itemView.findViewById(R.id.title);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        play = (ImageView) itemView.findViewById(R.id.play);
        status = (TextView) itemView.findViewById(R.id.status);

    }

    @Override
    public void bind(int i, LiveInfo data) {
        if (data == null){
            return;
        }
        title.setText(data.getTitle());
        time.setText(data.getStartTime());
        infoTime.setText(data.getStartTime());
        String statusText;
        // 0 is preparing, 1 is live, 2 and 5 are ended, 3 is replay, and -2 is an error. Any other
        // code also shows the replay label. The play icon appears only for 1 and unknown codes, so
        // code 4 shows replay with the icon visible, while code 3 shows the same label with it
        // hidden.
        switch (data.getStatus()){
            case 0:
                statusText = "直播准备";
                play.setVisibility(View.GONE);
                break;
            case 1:
                statusText = "直播中";
                play.setVisibility(View.VISIBLE);
                break;
            case 2:
                statusText = "直播结束";
                play.setVisibility(View.GONE);
                break;
            case 3:
                statusText = "回放中";
                play.setVisibility(View.GONE);
                break;
            case 5:
                statusText = "直播结束";
                play.setVisibility(View.GONE);
                break;
            case -2:
                statusText = "直播异常";
                play.setVisibility(View.GONE);
                break;
            default:
                statusText = "回放中";
                play.setVisibility(View.VISIBLE);
        }
        status.setText(statusText);
        String imageUrl = data.getImageUrl();
        image.setImageURI(imageUrl);

        // The item and the title and image views are handed to the base class's default click
        // handling for this position.
        setDefaultItemClick(i, data, title, image);
    }

    /**
     * 修复布局默认大小
     */
    private void fixLayout() {
        // The cast requires the container to sit in a LinearLayout. It gets a fixed 1080 by 607
        // pixel size, about 16:9 (1080 × 9 / 16 = 607.5), whatever the screen width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.width = 1080;
        layoutParams.height = 607;
        container.setLayoutParams(layoutParams);
    }

}
