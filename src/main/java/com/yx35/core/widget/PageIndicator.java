/*
 * Draws pageCount dots centred in the view, one slot of four radii per dot, and sizes itself for
 * the larger of maxPageCount and pageCount. setMaxPageCount requests a new layout because it
 * changes the width, while the page setters only redraw.
 */
package com.yx35.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one highlighted. Its width is kept for maxPageCount
 * dots so that it does not move when the page count changes.
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int maxPageCount;
    private int pageCount;
    private int currentPage;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels, for example 6 at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setMaxPageCount(int maxPageCount) {
        this.maxPageCount = maxPageCount;
        requestLayout();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a slot four radii wide. For example, 5 maximum pages at radius 6 give 120
        // px by 24 px before the parent's spec constrains them.
        int width = (int) (Math.max(maxPageCount, pageCount) * radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the row. With width 120, pageCount 3 and radius 6, the row is 72 wide, so startX
        // = (120 - 72) / 2 + 12 = 36 and the dots sit at 36, 60 and 84. A currentPage outside 0 to
        // pageCount - 1 leaves every dot light.
        float startX = (getWidth() - pageCount * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
