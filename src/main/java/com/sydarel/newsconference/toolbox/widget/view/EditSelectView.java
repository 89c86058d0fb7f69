package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A filter row: label and, filling the rest of the row, a select box that shows the chosen
 * option. setOnClickListener makes the whole row the selector; setOnValueClickListener puts the
 * listener on the select box alone, so the view handed to the listener (the shared view of the
 * options screen's transition) is the box.
 */
public class EditSelectView extends EditView {

    public EditSelectView(Context context) {
        this(context, null);
    }

    public EditSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The box keeps its width while no option is shown yet, so it can be tapped.
        mLabelView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mValueView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnValueClickListener(View.OnClickListener listener) {
        mValueView.setOnClickListener(listener);
    }
}
