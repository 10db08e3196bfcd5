/*
 * A RatingBar that measures and draws its own stars. onMeasure sizes the view as numStars squares
 * of the larger minimum dimension plus the gaps between them. onDraw paints each star in the
 * background color and then, clipped to the rated fraction, in the star color. Both colors come
 * from the progress tint list, with yellow and light gray used when no list is set.
 */
package com.norvabex.sspsdk.component.rating;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 评分条：自己绘制星形，星与星之间留出starPadding的间距；
 * 星的颜色取进度色表的选中色，未评分部分取其默认色(见createTintList)。
 */
public class RatingBar extends android.widget.RatingBar {

    /**
     * The state used both to build the tint list and to read the star color back from it in
     * onDraw.
     */
    private static final int[] STATE_STAR = {android.R.attr.state_activated};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int starPadding;

    public RatingBar(Context context) {
        super(context);
    }

    /**
     * 星与星之间的间距(px)
     */
    public void setStarPadding(int padding) {
        starPadding = padding;
        requestLayout();
        invalidate();
    }

    /**
     * 进度色表：选中(已评分)部分为星色，其余为底色。
     */
    public ColorStateList createTintList(int starColor, int bgColor) {
        // Only the activated state maps to the star color; the empty set matches every other state
        // and becomes the list's default, which onDraw reads as the background color.
        return new ColorStateList(new int[][]{STATE_STAR, {}}, new int[]{starColor, bgColor});
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star is a square of the larger minimum side; e.g. a minimum width of 40 and height
        // of 30 give 40 px stars.
        int size = Math.max(getMinimumWidth(), getMinimumHeight());
        int stars = getNumStars();
        // Example: 5 stars of 40 px with starPadding 8 and no view padding give 5*40 + 4*8 = 232
        // px.
        int width = getPaddingLeft() + getPaddingRight() + stars * size + Math.max(stars - 1, 0) * starPadding;
        int height = getPaddingTop() + getPaddingBottom() + size;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        ColorStateList tint = getProgressTintList();
        int starColor = tint != null ? tint.getColorForState(STATE_STAR, Color.YELLOW) : Color.YELLOW;
        int bgColor = tint != null ? tint.getDefaultColor() : Color.LTGRAY;
        // Star size follows the laid-out height rather than the measured width, so a taller view
        // draws larger stars.
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        float top = getPaddingTop();
        for (int i = 0; i < getNumStars(); i++) {
            // Star i begins i steps of (size + starPadding) from the left padding.
            float left = getPaddingLeft() + i * (size + starPadding);
            buildStar(left, top, size);
            paint.setColor(bgColor);
            canvas.drawPath(star, paint);
            // The star holding the fractional part of the rating is filled only up to it.
            float fill = Math.min(1f, Math.max(0f, getRating() - i));
            // Example: with rating 3.5, stars 0 to 2 get fill 1, star 3 gets 0.5 and is clipped to
            // its left half, and star 4 gets 0 and keeps only the background color.
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(starColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        // The inner radius is 40% of the outer one, which sets how deep the notches between the
        // tips are.
        float inner = outer * 0.4f;
        // Ten points, alternating between the outer and the inner radius, starting at the top.
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees starting at -90, so point 0 is straight up and the even points
            // 0, 2, 4, 6 and 8 are the five tips.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
