/*
 * Draws a rounded download button by hand: a border, a fill covering 0 to 100 progress or the
 * whole bar, and a two-color label. The constructor reads colors, radius and border width from
 * XML; the first onDraw with a positive height builds paints, border rect and an offscreen bitmap
 * from the measured size. Each draw maps the integer state to full or partial fill, strokes the
 * border, paints the fill, draws the label in the cover color, then redraws it in the default text
 * color clipped to the filled part. setState and setProgress update fields and request redraws.
 */
package com.norvabex.sspsdk.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.util.ContextHolder;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.Logger;

/**
 * 支持渐变色+进度样式的按钮
 */
public class DownloadButton extends androidx.appcompat.widget.AppCompatTextView {

    private static final String LOG_TAG = "ssp_download_btn";

    /**
     * listen to visibility
     */
    public interface Listener {
        /**
         * Call when the download button is attached to window.
         *
         * @param downloadButton the component
         */
        void onDownloadButtonAttached(DownloadButton downloadButton);

        /**
         * Call when the download button is detached from window.
         */
        void onDownloadButtonDetached(DownloadButton downloadButton);
    }

    // progress related
    private int minProgress = 0;

    /**
     * Range is reset to 0..100 and progress to 0 on the first draw, so a progress set before it is
     * dropped.
     */
    private int maxProgress = 100;

    private int progress;

    /**
     * applyGradient draws only multiples of 45; setBackgroundCoverColor resets this to 0.
     */
    private int gradientAngle = 135;

    /**
     * Captured once at the first draw; the bitmap and borderRect are not rebuilt on resize.
     */
    private int viewWidth = 0;

    private int viewHeight = 0;

    private BitmapShader progressShader;

    private Paint progressPaint;

    /**
     * Draws into the offscreen bitmap, which progressPaint samples through the bitmap shader.
     */
    private Canvas bitmapCanvas;

    private Bitmap bitmap;

    /**
     * Text width and height of progress label.
     */
    private Rect textBounds;

    /**
     * the layer of the borderPaint
     */
    private RectF borderRect;

    /**
     * 渐变色
     */
    private int[] gradientColors;

    /**
     * The layer of the progress color cover.
     */
    private RectF progressRect;

    /**
     * Shared by the border stroke and the base fill of the bitmap.
     */
    private Paint borderPaint;

    // Text fields
    private Paint textPaint;

    /**
     * The only text shown; the TextView's own text is always emptied by setText.
     */
    private CharSequence label;

    // color and styling related
    private int radius;

    /**
     * In px, 1.5dp by default; borderRect is inset by it and the bitmap is this much smaller than
     * the view.
     */
    private int borderWidth = 0;

    /**
     * Base layer of the offscreen bitmap; it reaches the screen through the bitmap shader in the
     * single-color path.
     */
    private int backgroundColor;

    /**
     * Fill and border color whenever fewer than two gradient colors are set.
     */
    private int backgroundCoverColor;

    private String downloadTag;

    private Listener listener;

    private int textCoverColor;

    /**
     * Color of the label part over the fill; setTextColor sets it.
     */
    private int defaultTextColor;

    /**
     * Current display state.
     */
    private int state = 0;

    /**
     * Label for states updateTextForState does not list, such as 0 and -1.
     */
    private String idleText = "立即下载";

    /**
     * Indicate whether the button's progress is full when idle.
     */
    private boolean fullProgressWhenIdle = false;

    /**
     * Set from the state in prepareDraw; unlisted states keep the last value.
     */
    private boolean showFullProgress = true;

    private float textSize = 12f;

    /**
     * Set the label text size used when the text paint is created.
     */
    public void setTextSizeDp(float dp) {
        this.textSize = dp;
    }

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes(context, attrs);
    }

    /**
     * Runs from prepareDraw while the bitmap is null, which is only the first draw.
     */
    private void initProgressBitmap() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        maxProgress = 100;
        minProgress = 0;
        progress = 0;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // A 200x60 view with a 3px border gives (3, 3, 197, 57); the stroke is centered on this
        // edge.
        borderRect = new RectF(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        initBitmap();

        textPaint = new Paint();
        textBounds = new Rect();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dip2px(getContext(), textSize));
        setLayerType(LAYER_TYPE_SOFTWARE, textPaint);

        // Gives the first draw a label even if setState never asked for one.
        updateTextForState(state);
    }

    private void initBitmap() {
        Logger.debugAll(LOG_TAG, "initPgBimap: mWidth", viewWidth, ", mBorderWidth: ", borderWidth
                , ", mHeight:", viewHeight, ",mBorderWidth: ", borderWidth);
        // The same view gives a 197x57 bitmap; createBitmap rejects non-positive sizes, so both
        // measured dimensions must exceed borderWidth.
        bitmap = Bitmap.createBitmap(viewWidth - borderWidth, viewHeight - borderWidth, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onDownloadButtonAttached(this);
        }

    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // With a paint the px size applies directly; otherwise it is kept in dp, e.g. 36px at
        // density 3 is stored as 12.
        if (textPaint != null) {
            textPaint.setTextSize(getTextSize());
        } else {
            // Kept in dp for the text paint built on first draw.
            textSize = getTextSize() / getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Set the download button listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debugAll(LOG_TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        if (listener != null) {
            Logger.debugAll(LOG_TAG, "onDetachedFromWindow: unRegisterFwCallback");
            listener.onDownloadButtonDetached(this);
        }
    }

    /**
     * Read the default values from xml configuration
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Each attribute missing from XML takes its default, here 20dp radius and 1.5dp border;
        // recycle runs in finally even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.qy_download_button_view);
        try {
            backgroundColor = typedArray.getColor(R.styleable.qy_download_button_view_background_color, Color.WHITE);
            backgroundCoverColor =
                    typedArray.getColor(R.styleable.qy_download_button_view_background_cover_color, 0xff23d41e);
            textCoverColor = typedArray.getColor(R.styleable.qy_download_button_view_text_cover_color, 0xff00cc36);
            defaultTextColor = typedArray.getColor(R.styleable.qy_download_button_view_default_text_color, Color.WHITE);
            radius = typedArray.getDimensionPixelSize(R.styleable.qy_download_button_view_radius,
                    DisplayUtils.dp2px(ContextHolder.getContext(), 20f));
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.qy_download_button_view_border_width,
                    DisplayUtils.dp2px(ContextHolder.getContext(), 1.5f));
        } finally {
            typedArray.recycle();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * A call with the current state does nothing. The label changes only when updateLabel is
     * true; otherwise the old label stays until a state or progress update refreshes it.
     */
    public void setState(int state, boolean updateLabel) {
        Logger.debugAll(LOG_TAG, " state :", state, " cached state ", this.state);
        if (this.state != state) {
            if (updateLabel) {
                updateTextForState(state);
            }
            this.state = state;
            invalidate();
        }
    }

    private void drawBorder(Canvas canvas) {
        if (borderWidth > 0) {
            // Needed because drawProgress leaves this paint in FILL after every draw.
            borderPaint.setStyle(Paint.Style.STROKE);
            if (gradientColors != null && gradientColors.length >= 2) {
                applyGradient(borderRect, borderPaint);
            } else {
                borderPaint.setColor(backgroundCoverColor);
            }
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        }
    }

    /**
     * 绘制渐变色进度
     *
     * @param canvas canvas
     */
    private void drawProgress(Canvas canvas) {
        int showProgress = showFullProgress ? maxProgress : progress;

        int halfBorderWidth = borderWidth / 2;
        // Integer math before widening: width 200, border 4, progress 33 gives 2 + 196*33/100 = 2
        // + 64 = 66.
        float progressEnd =
                halfBorderWidth + ((viewWidth - borderWidth) * showProgress / maxProgress);
        bitmapCanvas.save();

        // 绘制第一层，把区域填充默认底色
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(backgroundColor);
        bitmapCanvas.drawRoundRect(borderRect, radius, radius, borderPaint);

        if (showFullProgress || progress >= 0) {
            progressShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            progressPaint.setShader(progressShader);
            // Limits later bitmap drawing to the filled span, from half the border to progressEnd.
            bitmapCanvas.clipRect(halfBorderWidth, halfBorderWidth, progressEnd, viewHeight);

            // 绘制第二层，绘制渐变色进度
            if (gradientColors != null && gradientColors.length >= 2) {
                // Gradient fill goes straight onto the view canvas, not through the bitmap.
                progressRect = new RectF(halfBorderWidth, halfBorderWidth, progressEnd,
                        viewHeight - borderWidth);
                applyGradient(progressRect, progressPaint);
                canvas.drawRoundRect(progressRect, radius, radius, progressPaint);

            } else {
                // 绘制普通单色进度
                bitmapCanvas.drawColor(backgroundCoverColor);
                // Cover color lands only inside the clip, so the bitmap shows cover on the filled
                // span and base color beyond it.
                canvas.drawRoundRect(borderRect, radius, radius, progressPaint);
            }
        }
        bitmapCanvas.restore();
        Logger.debugAll(LOG_TAG, " draw Progress is  ", showProgress);
    }

    private void updateTextForState(int state) {
        // State 1 builds its label from progress, e.g. 42 gives text ending in 42%; states without
        // a case get idleText.
        switch (state) {
            case 1:
                setLabel("已下载 " + progress + "%");
                break;
            case 2:
                setLabel("继续下载");
                break;
            case 5:
                setLabel("立即安装");
                break;
            case 6:
                setLabel("重新下载");
                break;
            case 7:
                setLabel("打开应用");
                break;
            default:
                setLabel(idleText);
                break;
        }
    }

    public void setFullProgressWhenIdle(boolean fullProgressWhenIdle) {
        this.fullProgressWhenIdle = fullProgressWhenIdle;
    }

    public void setProgress(int progress) {
        Logger.debugAll(LOG_TAG, " set progress() invoked, "
                        + "deliver progress is ", progress, " cached progress is ",
                this.progress);
        // In range: stored, label refreshed in state 1, redraw requested.
        if (progress >= minProgress && progress <= maxProgress) {
            this.progress = progress;
            if (state == 1) {
                updateTextForState(state);
            }
            invalidate();
        } else {
            // Out of range is clamped without label refresh or redraw: 120 is stored as 100 and
            // shows at the next redraw.
            if (progress < minProgress) {
                this.progress = minProgress;
            } else if (progress > maxProgress) {
                this.progress = maxProgress;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Waits for layout; bitmap creation in prepareDraw needs a positive height.
        if (getMeasuredHeight() <= 0) {
            return;
        }

        prepareDraw();

        // Order matters: drawLabel fills textBounds that drawProgressText reads, and the second
        // label pass must land on the first.
        drawBorder(canvas);

        drawProgress(canvas);

        drawLabel(canvas);

        drawProgressText(canvas);
    }

    private void prepareDraw() {
        if (bitmap == null) {
            initProgressBitmap();
        }
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = getMeasuredWidth();
        rect.bottom = getMeasuredHeight();

        // States 2, 5, 6 and 7 show a full bar, 1 shows progress, -1 and 0 follow
        // fullProgressWhenIdle; other states keep the last choice.
        switch (state) {
            case -1:
            case 0:
                showFullProgress = fullProgressWhenIdle;
                break;
            case 1:
                showFullProgress = false;
                break;
            case 2:
            case 5:
            case 6:
            case 7:
                showFullProgress = true;
                break;
            default:
                break;
        }
    }

    /**
     * Set up a linear gradient over the given rect, its direction given by the gradient angle.
     */
    private void applyGradient(RectF rect, Paint painter) {
        // Fewer than two colors, or an angle off the 45 grid, returns leaving the paint's shader
        // as it was.
        if (gradientColors == null || gradientColors.length < 2) {
            return;
        }
        // Normalizes the field itself; Java's % keeps the sign, so -90 stays -90, passes the check
        // and hits the default case.
        gradientAngle %= 360;
        if (gradientAngle % 45 != 0) {
            Logger.debugAll(LOG_TAG, "setGradientCover: gradient-angle must be a multiple of 45");
            return;
        }

        float x0;
        float y0;
        float x1;
        float y1;

        // Angles run counterclockwise from left-to-right with y growing down, so 90 goes bottom to
        // top and 315 takes the default top-left to bottom-right.
        switch (gradientAngle) {
            case 0:
                x0 = rect.left;
                y0 = rect.top;
                x1 = rect.right;
                y1 = rect.top;
                break;
            case 45:
                x0 = rect.left;
                y0 = rect.bottom;
                x1 = rect.right;
                y1 = rect.top;
                break;
            case 90:
                x0 = rect.left;
                y0 = rect.bottom;
                x1 = rect.left;
                y1 = rect.top;
                break;
            case 135:
                x0 = rect.right;
                y0 = rect.bottom;
                x1 = rect.left;
                y1 = rect.top;
                break;
            case 180:
                x0 = rect.right;
                y0 = rect.top;
                x1 = rect.left;
                y1 = rect.top;
                break;
            case 225:
                x0 = rect.right;
                y0 = rect.top;
                x1 = rect.left;
                y1 = rect.bottom;
                break;
            case 270:
                x0 = rect.left;
                y0 = rect.top;
                x1 = rect.left;
                y1 = rect.bottom;
                break;
            default:
                x0 = rect.left;
                y0 = rect.top;
                x1 = rect.right;
                y1 = rect.bottom;
                break;
        }
        // Null positions spread colors evenly; CLAMP extends the end colors past the points.
        painter.setShader(new LinearGradient(x0, y0, x1, y1, gradientColors, null, Shader.TileMode.CLAMP));
    }

    private void drawLabel(Canvas canvas) {
        if (label == null) {
            label = "";
        }
        textPaint.setShader(null);
        textPaint.setColor(textCoverColor);

        textPaint.getTextBounds(label.toString(), 0, label.length(), textBounds);
        float labelWidth = textBounds.width();
        float textX = (getMeasuredWidth() - labelWidth) / 2;

        final float centerY = (float) canvas.getHeight() / 2;
        // Centers glyphs on the midline: ascent -28 and descent 8 at centerY 30 give textY 30 -
        // (-10) = 40.
        final float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(label.toString(), textX, textY, textPaint);
    }

    private void drawProgressText(Canvas canvas) {
        int showProgress = showFullProgress ? maxProgress : progress;
        textPaint.setShader(null);
        textPaint.setColor(defaultTextColor);

        float labelWidth = textBounds.width();
        float textX = (getMeasuredWidth() - labelWidth) / 2;

        final float centerY = (float) canvas.getHeight() / 2;
        final float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;

        // Assumes a 0..100 scale over the full measured width, e.g. 50 on a 200px view gives 100.
        float progressX = ((float) showProgress) * this.getMeasuredWidth() / 100;
        if (progressX > textX) {
            canvas.save();
            // Label at 60 with width 80: progressX 100 clips to 60..100, recoloring the left part;
            // 200 stops at 60 + 88 = 148.
            canvas.clipRect(textX, 0, Math.min(progressX, textX + labelWidth * 1.1f),
                    getMeasuredHeight());
            canvas.drawText(label.toString(), textX, textY, textPaint);
            canvas.restore();
        }
    }

    // Setters and getters================

    @Override
    public void setBackgroundColor(int color) {
        // Only stored for the next draw; no super call and no invalidate.
        if (color != backgroundColor) {
            backgroundColor = color;
        }
    }

    /**
     * Set the color of text before the progress cover.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        defaultTextColor = color;
    }

    public void setLabel(CharSequence text) {
        label = text;
    }

    /**
     * Set the radius of the corners.
     */
    public void setRadius(int cornerRadius) {
        if (radius != cornerRadius) {
            radius = cornerRadius;
            invalidate();
        }
    }

    public void setBorderWidth(int borderWidth) {
        // Stored only; stroke width, borderRect and bitmap keep the first-draw value while the
        // draw methods read this one.
        this.borderWidth = borderWidth;
    }

    /**
     * Set the color cover to draw after the progress(usually use shade of the background color),You
     * can't set a cover color and a background gradient color at same time.
     */
    public void setBackgroundCoverColor(int color) {
        // Also runs for an unchanged color when gradient colors exist, so it always ends in
        // single-color mode.
        if (gradientColors != null || color != backgroundCoverColor) {
            gradientColors = null;
            gradientAngle = 0;
            backgroundCoverColor = color;
            invalidate();
        }
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    public void setDownloadTag(String downloadTag) {
        this.downloadTag = downloadTag;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Any text, including from XML, becomes empty, so the label field is the only text source.
        super.setText("", type);
    }

    /**
     * 设置等待状态显示文案
     */
    public void setIdleText(String text) {
        // Null or empty keeps the old text; a new one shows once updateTextForState runs for an
        // idle state.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        idleText = text;
    }
}
