/*
 * Binds the top of a subject page. The summary is prefixed with a bold, coloured HTML label and
 * rendered through Html.fromHtml. The entity's image URI is loaded into a drawee view that the
 * constructor sizes to full width and a fixed height.
 */
package com.sydarel.newsconference.views.holder.news.subject;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.http.resp.SubjectResponseEntity;

import org.lorvidor.library.list.core.MlHolder;

public class TopHolder extends MlHolder<SubjectResponseEntity> {
    private final SimpleDraweeView image;
    private final TextView summary;

    public TopHolder(ViewGroup parent) {
        super(parent, R.layout.holder_subject_top);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        summary = (TextView) itemView.findViewById(R.id.summary);

        // The existing layout params object is changed in place: the width matches the parent and
        // the height is a fixed 216, in pixels as layout params use.
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = 216;
    }

    @Override
    public void bind(int i, SubjectResponseEntity model) {
        if (model == null) return;
        // Because the label is concatenated before the summary, the summary text is also parsed as
        // HTML; the tab characters separate the label from the text.
        final String summaryTitle = "<strong><font color='#1959c9'>摘要</font></strong>\t\t\t\t";
        summary.setText(Html.fromHtml(summaryTitle + model.getSummary()));
        image.setImageURI(model.getImage());
    }
}
