/*
 * Binds a playback News item: title, date, cover image from its URL, and a play icon. The
 * constructor writes a fixed size into the image's layout params. Taps are registered through the
 * base holder's default click with the item and the title and image views.
 */
package com.sydarel.newsconference.views.holder.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;

import org.lorvidor.library.list.core.MlHolder;

public class PlayBackHolder extends MlHolder<News> {

    private final TextView time;
    private final TextView title;
    private final SimpleDraweeView image;
    private final ImageView playsrc;

    public PlayBackHolder(ViewGroup parent, ItemClickListener itemClickListener) {
        super(parent, R.layout.holder_playback_normal, itemClickListener);
        time = (TextView) itemView.findViewById(R.id.time);
        title = (TextView) itemView.findViewById(R.id.title);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        playsrc = (ImageView) itemView.findViewById(R.id.playsrc);
        fixLayout();
    }

    @Override
    public void bind(int i, News data) {
        setDefaultItemClick(i, data, title, image);
        title.setText(data.getTitle());
        time.setText(data.getDate());
        String imageUrl = data.getImageUrl();
        image.setImageURI(imageUrl);
        // Only the exact string "1" shows the icon. A null or any other flag hides it.
        playsrc.setVisibility("1".equals(data.getVideoFlag())?View.VISIBLE:View.GONE);
    }

    private void fixLayout() {
        // The cast requires the image to sit in a RelativeLayout. A fixed width of 346 and height
        // of 216 pixels are written into its existing layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = 346;
        layoutParams.height = 216;
    }

}
