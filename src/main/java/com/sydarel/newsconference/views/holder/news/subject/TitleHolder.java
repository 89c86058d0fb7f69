/*
 * Binds a Subject to a header row. The title goes through ShowFormat into the title view. A "more"
 * view is shown only when the subject carries five or more news items, and tapping it opens
 * SubjectMoreActivity with the subject's URL and title.
 */
package com.sydarel.newsconference.views.holder.news.subject;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.Subject;
import com.sydarel.newsconference.toolbox.ShowFormat;
import com.sydarel.newsconference.views.info.SubjectMoreActivity;

import java.util.List;

import org.lorvidor.library.list.core.MlHolder;

public class TitleHolder extends MlHolder<Subject> {

    private final TextView title;
    private final View more;

    public TitleHolder(ViewGroup parent) {
        super(parent, R.layout.holder_subject_title);

        title = (TextView) itemView.findViewById(R.id.title);
        more = itemView.findViewById(R.id.more);
    }

    @Override
    public void bind(int i, final Subject model) {
        // A null model returns before any view is touched, so the views keep whatever the previous
        // bind left in them.
        if (model == null) return;
        title.setText(ShowFormat.show(model.getTitle()));

        List<News> newses = model.getList();
        // A null list or one with 4 items hides the view (GONE); a list with 5 or more shows it.
        more.setVisibility(newses != null && newses.size() >= 5 ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind so that it captures this model rather than one
        // from an earlier bind.
        more.setOnClickListener(view -> SubjectMoreActivity.more(getContext(), model.getUrl(), model.getTitle()));
    }
}
