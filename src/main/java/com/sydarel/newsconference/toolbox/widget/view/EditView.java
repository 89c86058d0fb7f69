package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;

/**
 * A settings row: its label (the layout's app:title) on the left and the current value on the
 * right. The row itself takes the click listener.
 */
public class EditView extends LinearLayout {

    protected final TextView mLabelView;
    protected final TextView mValueView;

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditView);
        CharSequence label = a.getText(R.styleable.EditView_title);
        a.recycle();

        mLabelView = new TextView(context);
        mLabelView.setText(label);
        addView(mLabelView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mValueView = new TextView(context);
        mValueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(mValueView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the value on the right of the row.
     */
    public void setValue(String value) {
        mValueView.setText(value);
    }
}
