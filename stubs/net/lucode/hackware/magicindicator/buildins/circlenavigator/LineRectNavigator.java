/*
 * Stand-in for MagicIndicator's line/rect navigator (net.lucode.hackware.magicindicator), a page
 * indicator library that no registry here serves. It draws one outlined rect per page in a row and
 * a filled rect over the selected page, sliding along while the pager scrolls.
 */
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class LineRectNavigator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /** Width of each page's rect, in pixels. */
    private int indicatorSize = 24;
    /** Height of each page's rect, in pixels. */
    private int indicatorHeight = 4;
    /** Outline width of the rects of the other pages, in pixels. */
    private int strokeWidth = 1;
    /** Gap between two rects, as a share of indicatorSize. */
    private float indicatorRate = 0.5f;
    private int circleCount;
    private int circleColor = Color.LTGRAY;
    private int indicatorColor = Color.DKGRAY;

    private int currentIndex;
    private float scrollOffset;

    public LineRectNavigator(Context context) {
        super(context);
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
        requestLayout();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        requestLayout();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        requestLayout();
    }

    public void setIndicatorRate(float indicatorRate) {
        this.indicatorRate = indicatorRate;
        requestLayout();
    }

    /** The number of pages, one rect each. */
    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        if (currentIndex >= circleCount) currentIndex = Math.max(0, circleCount - 1);
        requestLayout();
    }

    /** Colour of the rects of the pages not shown. */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /** Colour of the selected page's rect. */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void onPageSelected(int index) {
        if (index < 0 || index >= circleCount) return;
        currentIndex = index;
        scrollOffset = 0;
        invalidate();
    }

    /** offset (0..1) of the way from page position to the next one. */
    public void onPageScrolled(int position, float offset) {
        if (position < 0 || position >= circleCount) return;
        currentIndex = position;
        scrollOffset = position + 1 < circleCount ? offset : 0;
        invalidate();
    }

    private float gap() {
        return indicatorSize * indicatorRate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = Math.max(circleCount, 0);
        float content = count * indicatorSize + Math.max(count - 1, 0) * gap() + strokeWidth;
        int width = (int) Math.ceil(content) + getPaddingLeft() + getPaddingRight();
        int height = indicatorHeight + strokeWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) return;
        float step = indicatorSize + gap();
        float content = circleCount * indicatorSize + (circleCount - 1) * gap();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - content) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - indicatorHeight) / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(circleColor);
        for (int i = 0; i < circleCount; i++) {
            float x = left + i * step;
            rect.set(x, top, x + indicatorSize, top + indicatorHeight);
            canvas.drawRect(rect, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        float x = left + (currentIndex + scrollOffset) * step;
        rect.set(x, top, x + indicatorSize, top + indicatorHeight);
        canvas.drawRect(rect, paint);
    }
}
