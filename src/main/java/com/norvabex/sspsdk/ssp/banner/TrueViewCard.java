/*
 * Builds an app-download ad card as a ConstraintLayout and lays it out. Callers fill in texts,
 * URLs, seed and layout mode through setters, call initViews to create the child views, then call
 * setStage with 3 and later with 7 to place them for one of the AwardOrientation modes. Stage 3
 * adds the views to the card. Stage 7 moves those same views into a larger centred arrangement,
 * adds the counts icon and rebuilds the download button. The card, the icon, the action button and
 * the download button all send touches to onTouch, which records the down point and cancels the
 * click after a drag, and clicks to onClick, which reports a ClickData to the AdActionListener.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.view.DownloadButton;
import com.norvabex.sspsdk.component.rating.RatingBar;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constants.AwardOrientation;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.ssp.callback.AdActionListener;
import com.norvabex.sspsdk.ssp.click.DownloadButtonController;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.StringUtils;

import java.util.Random;

/**
 * The card has only a Context constructor, so it is built in code and never inflated from XML, and
 * the lint warning for that is suppressed. All configuration goes through the setters and must be
 * in place before initViews reads it.
 */
@SuppressLint("ViewConstructor")
public class TrueViewCard extends ConstraintLayout implements View.OnClickListener, View.OnTouchListener {
    private final String tag = "ssp_trueview";
    private QYNiceImageView appIcon;
    protected TextView actionButton;
    private ImageView countsIcon;
    private ImageView cycleHeartImg;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, set in onTouch and sent as the click
     * position. They stay 0 until the first touch arrives.
     */
    protected int touchDownX = 0;
    protected int touchDownY = 0;
    private RatingBar ratingBar;
    private TextView countText;
    private TextView titleText;
    private TextView nameText;
    private DownloadButton downloadButton;
    private Guideline guideline;
    /**
     * Each params field holds only the LayoutParams built by the most recent stage method. Every
     * stage builds new objects, so no constraint from stage 3 carries over into stage 7.
     */
    private ConstraintLayout.LayoutParams guidelineParams;
    private ConstraintLayout.LayoutParams downloadBtnParams;
    private ConstraintLayout.LayoutParams countsIconParams;
    private ConstraintLayout.LayoutParams cycleHeartParams;
    private ConstraintLayout.LayoutParams appIconParams;
    private ConstraintLayout.LayoutParams ratingParams;
    private ConstraintLayout.LayoutParams countParams;
    private ConstraintLayout.LayoutParams nameParams;
    private ConstraintLayout.LayoutParams titleParams;

    /**
     * onClick calls this listener without a null check, so it must be set before the first click
     * can arrive.
     */
    private AdActionListener eventListener;
    private Context context;
    private ClickThroughType clickThroughType;
    private String title;
    private String iconUrl;
    /**
     * This text is read when the action button and each download button are built, so it must be
     * set before initViews. A button rebuilt later picks up the current value.
     */
    private String buttonText;
    /**
     * Filled by generateDownloadCount during initViews, in the range 5000 to 19999. The stage
     * methods then format it into the count text.
     */
    private int downloadCount;
    /**
     * initNameText may overwrite this value before initDownloadButton passes it to the button
     * controller.
     */
    private String shortName;
    private String downloadUrl;
    private String appName;
    /**
     * onTouch clears this flag once a move drifts past the threshold and sets it again on the next
     * ACTION_DOWN. onClick drops the click while it is false.
     */
    private boolean clickEnabled = true;
    /**
     * Must be non-null before setStage(3) or setStage(7), because a switch on a null enum throws
     * NullPointerException.
     */
    private AwardOrientation layoutMode;
    /**
     * With the default of 0, every card that never gets a seed shows the same download count.
     */
    private long randomSeed = 0;

    public TrueViewCard(Context context) {
        super(context);
        this.context = context;

        // Registering the card itself means a tap on empty card area is also tracked for drags and
        // reported as a click.
        this.setOnClickListener(this::onClick);
        this.setOnTouchListener(this::onTouch);
    }

    @SuppressWarnings("unused")
    public void setIconUrl(String logoUrl) {
        this.iconUrl = logoUrl;
    }

    @SuppressWarnings("unused")
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressWarnings("unused")
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @SuppressWarnings("unused")
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @SuppressWarnings("unused")
    public void setClickThroughType(ClickThroughType type) {
        this.clickThroughType = type;
    }

    @SuppressWarnings("unused")
    public void setButtonText(String btnText) {
        this.buttonText = btnText;
    }

    /**
     * Must be called before initViews, because initCountText draws the count from this seed right
     * away.
     */
    public void setRandomSeed(long seed) {
        this.randomSeed = seed;
    }

    @SuppressWarnings("unused")
    public void setStage(int stage) {
        // Only 3 and 7 have any effect, and any other value is ignored. The expected order is
        // initViews, then stage 3, then stage 7: stage 7 re-lays out views that only stage 3 adds.
        switch (stage) {
            case 3 -> layoutInitialCards();
            case 7 -> layoutFinalCards();
            default -> {}
        }
    }

    /**
     * Adds the child views to the card for the current layoutMode. Each view added here must not
     * have a parent yet, because addView rejects a child that is already attached.
     */
    private void layoutInitialCards() {
        switch (layoutMode) {
            case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE, QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE -> {
                // Both sizes are 0, so the top and bottom constraints set the icon's extent and
                // the 1:1 ratio keeps it square.
                appIconParams = new ConstraintLayout.LayoutParams(0, 0);
                appIconParams.leftToLeft = R.id.qy_card_view;
                appIconParams.topToTop = R.id.qy_card_view;
                appIconParams.bottomToBottom = R.id.qy_card_view;
                appIconParams.leftMargin = DisplayUtils.dp2px(context, 15);
                appIconParams.topMargin = DisplayUtils.dp2px(context, 8.5f);
                appIconParams.bottomMargin = DisplayUtils.dp2px(context, 8.5f);
                appIconParams.dimensionRatio = "H,1:1";
                addView(appIcon, appIconParams);

                nameParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftToRight = R.id.qy_card_icon_img;
                nameParams.topToTop = R.id.qy_card_view;
                nameParams.leftMargin = DisplayUtils.dp2px(context, 12);
                nameParams.topMargin = DisplayUtils.dp2px(context, 13);
                // If initIcon hid the icon because its URL was blank, the name keeps a 16 dp left
                // inset instead of 12.
                nameParams.goneLeftMargin = DisplayUtils.dp2px(context, 16);
                this.addView(nameText, nameParams);

                // In these modes the title text is replaced by a fixed gray label and forced
                // visible, even if the title was blank.
                titleText.setTextColor(Color.GRAY);
                titleText.setText("评价");
                titleText.setVisibility(VISIBLE);
                titleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                titleParams.leftToRight = R.id.qy_card_icon_img;
                titleParams.bottomToBottom = R.id.qy_card_view;
                titleParams.leftMargin = DisplayUtils.dp2px(context, 12);
                titleParams.bottomMargin = DisplayUtils.dp2px(context, 16);
                titleParams.goneLeftMargin = DisplayUtils.dp2px(context, 16);
                this.addView(titleText, titleParams);

                ratingBar.setMinimumHeight(DisplayUtils.dp2px(context, 12));
                ratingBar.setMinimumWidth(DisplayUtils.dp2px(context, 12));
                ratingBar.setStarPadding(DisplayUtils.dp2px(context, 4));
                // The star bar has a fixed 85 x 14 dp size. Its vertical centre is tied to the
                // label's top and bottom, so it lines up with the label.
                ratingParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 85), DisplayUtils.dp2px(context, 14));
                ratingParams.leftToRight = R.id.qy_card_title_text;
                ratingParams.topToTop = R.id.qy_card_title_text;
                ratingParams.bottomToBottom = R.id.qy_card_title_text;
                ratingParams.leftMargin = DisplayUtils.dp2px(context, 8);
                addView(ratingBar, ratingParams);

                countText.setText(downloadCount + "人已下载");
                countText.setTextColor(Color.GRAY);

                countParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                countParams.topToTop = R.id.qy_card_title_text;
                // The count is placed to the right of the star bar, which is itself right of the
                // label, giving a row of label, stars and count along the bottom.
                countParams.leftToRight = R.id.qy_card_score_stars_bar;
                countParams.leftMargin = DisplayUtils.dp2px(context, 24);
                addView(countText, countParams);

                // Builds a new download button in place of the one from initViews. Only this new
                // button is added here.
                initDownloadButton(260, 50, 17, 4);
                downloadBtnParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 110), DisplayUtils.dp2px(context, 36));
                downloadBtnParams.topToTop = R.id.qy_card_view;
                downloadBtnParams.bottomToBottom = R.id.qy_card_view;
                downloadBtnParams.rightToRight = R.id.qy_card_view;
                downloadBtnParams.rightMargin = DisplayUtils.dp2px(context, 20);
                addView(downloadButton, downloadBtnParams);

                // The circle image is pinned to all four sides of the download button, so it stays
                // centred on the button. Because the constraint is by id, it also follows any
                // later button that reuses that id.
                cycleHeartParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 14), DisplayUtils.dp2px(context, 14));
                cycleHeartParams.topToTop = R.id.qy_card_download_btn;
                cycleHeartParams.leftToLeft = R.id.qy_card_download_btn;
                cycleHeartParams.rightToRight = R.id.qy_card_download_btn;
                cycleHeartParams.bottomToBottom = R.id.qy_card_download_btn;
                this.addView(cycleHeartImg, cycleHeartParams);
            }

            case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT -> {
                // Constraints.LayoutParams is a subclass of ConstraintLayout.LayoutParams, so it
                // fits the same field and takes the same constraint attributes.
                appIconParams = new Constraints.LayoutParams(0, 0);
                appIconParams.leftToLeft = R.id.qy_card_view;
                appIconParams.topToTop = R.id.qy_card_view;
                appIconParams.bottomToBottom = R.id.qy_card_view;
                appIconParams.topMargin = DisplayUtils.dp2px(context, 16);
                appIconParams.leftMargin = DisplayUtils.dp2px(context, 16);
                appIconParams.bottomMargin = DisplayUtils.dp2px(context, 16);
                appIconParams.dimensionRatio = "H,1:1";
                this.addView(appIcon, appIconParams);

                // Width 0 stretches the name between the icon's right edge and the button's left
                // edge, with 16 dp to spare on the button side. The title below is set up the same
                // way.
                nameParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftToRight = R.id.qy_card_icon_img;
                nameParams.topToTop = R.id.qy_card_view;
                nameParams.rightToLeft = R.id.qy_card_download_btn;
                nameParams.leftMargin = DisplayUtils.dp2px(context, 8);
                nameParams.topMargin = DisplayUtils.dp2px(context, 24);
                nameParams.rightMargin = DisplayUtils.dp2px(context, 16);
                // With the icon GONE, the name and title shift to an 80 dp left inset.
                nameParams.goneLeftMargin = DisplayUtils.dp2px(context, 80);
                this.addView(nameText, nameParams);

                titleParams = new Constraints.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                titleParams.leftToRight = R.id.qy_card_icon_img;
                titleParams.bottomToBottom = R.id.qy_card_view;
                titleParams.rightToLeft = R.id.qy_card_download_btn;
                titleParams.leftMargin = DisplayUtils.dp2px(context, 8);
                titleParams.bottomMargin = DisplayUtils.dp2px(context, 24);
                titleParams.rightMargin = DisplayUtils.dp2px(context, 16);
                titleParams.goneLeftMargin = DisplayUtils.dp2px(context, 80);
                this.addView(titleText, titleParams);

                // This mode keeps the button from initViews, sized by wrap_content. Its 30 dp top
                // and bottom margins keep it clear of the card edges. The star bar and count are
                // not added in this mode until stage 7.
                downloadBtnParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                downloadBtnParams.topToTop = R.id.qy_card_view;
                downloadBtnParams.bottomToBottom = R.id.qy_card_view;
                downloadBtnParams.rightToRight = R.id.qy_card_view;
                downloadBtnParams.rightMargin = DisplayUtils.dp2px(context, 16);
                downloadBtnParams.topMargin = DisplayUtils.dp2px(context, 30);
                downloadBtnParams.bottomMargin = DisplayUtils.dp2px(context, 30);
                this.addView(downloadButton, downloadBtnParams);

                cycleHeartParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 14), DisplayUtils.dp2px(context, 14));
                cycleHeartParams.topToTop = R.id.qy_card_download_btn;
                cycleHeartParams.leftToLeft = R.id.qy_card_download_btn;
                cycleHeartParams.rightToRight = R.id.qy_card_download_btn;
                cycleHeartParams.bottomToBottom = R.id.qy_card_download_btn;
                cycleHeartParams.dimensionRatio = "H,1:1";
                this.addView(cycleHeartImg, cycleHeartParams);
            }

            case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT -> {
                // A horizontal guideline at half the card's height is added with its own id, so
                // other views can be constrained to it by that id.
                guideline = new Guideline(context);
                guideline.setId(R.id.qy_card_guideline);
                guidelineParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                guidelineParams.topToTop = R.id.qy_card_view;
                guidelineParams.bottomToBottom = R.id.qy_card_view;
                guidelineParams.guidePercent = 0.5f;
                guidelineParams.orientation = LinearLayout.HORIZONTAL;
                this.addView(guideline, guidelineParams);

                // The icon has a fixed 70 dp size, 126 dp from the top and 48 dp from the left.
                appIconParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 70), DisplayUtils.dp2px(context, 70));
                appIconParams.leftToLeft = R.id.qy_card_view;
                appIconParams.topToTop = R.id.qy_card_view;
                appIconParams.topMargin = DisplayUtils.dp2px(context, 126);
                appIconParams.leftMargin = DisplayUtils.dp2px(context, 48);
                this.addView(appIcon, appIconParams);

                nameText.setTextColor(Color.WHITE);
                // White text replaces the default black set in initNameText.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 21));
                nameParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftToRight = R.id.qy_card_icon_img;
                nameParams.rightToRight = R.id.qy_card_view;
                nameParams.topToTop = R.id.qy_card_icon_img;
                nameParams.leftMargin = DisplayUtils.dp2px(context, 17);
                nameParams.rightMargin = DisplayUtils.dp2px(context, 48);
                nameParams.goneLeftMargin = DisplayUtils.dp2px(context, 48);
                this.addView(nameText, nameParams);

                ratingBar.setMinimumHeight(DisplayUtils.dp2px(context, 12));
                ratingBar.setMinimumWidth(DisplayUtils.dp2px(context, 12));
                ratingBar.setStarPadding(DisplayUtils.dp2px(context, 8));
                ratingParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 85), DisplayUtils.dp2px(context, 14));
                ratingParams.leftToRight = R.id.qy_card_icon_img;
                // The star bar is placed 20 dp below the name and aligned with the name's 17 dp
                // offset from the icon.
                ratingParams.topToBottom = R.id.qy_card_name_text;
                ratingParams.topMargin = DisplayUtils.dp2px(context, 20);
                ratingParams.leftMargin = DisplayUtils.dp2px(context, 17);
                this.addView(ratingBar, ratingParams);

                // This mode uses a different fixed suffix after the same count, in white.
                countText.setText(downloadCount + "个评分");
                countText.setTextColor(Color.WHITE);
                countParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                countParams.bottomToBottom = R.id.qy_card_score_stars_bar;
                countParams.leftToRight = R.id.qy_card_score_stars_bar;
                countParams.leftMargin = DisplayUtils.dp2px(context, 12);
                this.addView(countText, countParams);

                initDownloadButton(260, 50, 19, 4);

                // The new button is 260 x 49 dp, centred horizontally, with its bottom 110 dp
                // above the card's bottom.
                downloadBtnParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 260), DisplayUtils.dp2px(context, 49));
                downloadBtnParams.bottomToBottom = R.id.qy_card_view;
                downloadBtnParams.leftToLeft = R.id.qy_card_view;
                downloadBtnParams.rightToRight = R.id.qy_card_view;
                downloadBtnParams.bottomMargin = DisplayUtils.dp2px(context, 110);
                this.addView(downloadButton, downloadBtnParams);
            }
            // Any other mode adds no views.
            default -> {
            }
        }
    }

    /**
     * Rearranges the card into a centred vertical stack. Views that stage 3 already added get new
     * params through setLayoutParams. Views that stage 3 skipped in that mode are added here with
     * addView.
     */
    private void layoutFinalCards() {
        switch (layoutMode) {
            case QY_AWARDVIEW_PORTRAIT_IN_LANDSCAPE, QY_AWARDVIEW_LANDSCAPE_IN_LANDSCAPE -> {
                // The title label from stage 3 is hidden.
                titleText.setVisibility(GONE);

                // The icon becomes 88 dp square, centred horizontally, 45 dp from the top.
                appIconParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 88), DisplayUtils.dp2px(context, 88));
                appIconParams.leftToLeft = R.id.qy_card_view;
                appIconParams.rightToRight = R.id.qy_card_view;
                appIconParams.topToTop = R.id.qy_card_view;
                appIconParams.topMargin = DisplayUtils.dp2px(context, 45);
                appIcon.setLayoutParams(appIconParams);

                nameParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftToLeft = R.id.qy_card_view;
                nameParams.topToBottom = R.id.qy_card_icon_img;
                nameParams.rightToRight = R.id.qy_card_view;
                nameParams.leftMargin = DisplayUtils.dp2px(context, 50);
                nameParams.rightMargin = DisplayUtils.dp2px(context, 50);
                nameParams.topMargin = DisplayUtils.dp2px(context, 16);
                // With the icon GONE, the gone icon collapses to the top of the card, and a 154 dp
                // margin puts the name near where it would sit with the icon shown (45 + 88 + 16 =
                // 149 dp).
                nameParams.goneTopMargin =  DisplayUtils.dp2px(context, 154);
                nameText.setLayoutParams(nameParams);

                ratingBar.setMinimumHeight(DisplayUtils.dp2px(context, 24));
                ratingBar.setMinimumWidth(DisplayUtils.dp2px(context, 24));
                ratingBar.setStarPadding(DisplayUtils.dp2px(context, 10));
                // Width 0 between 83 dp side margins makes the star bar fill the centre span. Its
                // stars grow to a 24 dp minimum with 10 dp spacing.
                ratingParams = new ConstraintLayout.LayoutParams(0, DisplayUtils.dp2px(context, 24));
                ratingParams.leftToLeft = R.id.qy_card_view;
                ratingParams.rightToRight = R.id.qy_card_view;
                ratingParams.topToBottom = R.id.qy_card_name_text;
                ratingParams.leftMargin = DisplayUtils.dp2px(context, 83);
                ratingParams.rightMargin = DisplayUtils.dp2px(context, 83);
                ratingParams.topMargin = DisplayUtils.dp2px(context, 16);
                // If the name is GONE, the star bar drops to 200 dp below the card's top instead.
                ratingParams.goneTopMargin = DisplayUtils.dp2px(context, 200);
                ratingBar.setLayoutParams(ratingParams);

                // The counts icon is added for the first time here, 10 dp under the stars, with
                // its start aligned to the icon's start.
                countsIconParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 18), DisplayUtils.dp2px(context, 18));
                countsIconParams.startToStart = R.id.qy_card_icon_img;
                countsIconParams.topToBottom = R.id.qy_card_score_stars_bar;
                countsIconParams.topMargin = DisplayUtils.dp2px(context, 10);
                this.addView(countsIcon, countsIconParams);

                // The count is shown in parentheses. For example, 12345 becomes ( 12345 ).
                countText.setText("( " + downloadCount + " )");
                countText.setTextColor(Color.GRAY);
                countParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                countParams.topToTop = R.id.qy_card_download_counts_img;
                countParams.bottomToBottom = R.id.qy_card_download_counts_img;
                // The count text's end edge matches the icon's end edge, so the counts icon and
                // the count span the icon's width. The count is centred vertically on the counts
                // icon.
                countParams.endToEnd = R.id.qy_card_icon_img;
                countText.setLayoutParams(countParams);

                // The old button is removed and a 185 x 48 dp one is built. It reuses the same id,
                // so the circle image's constraints now resolve to the new button.
                removeView(downloadButton);
                initDownloadButton(185, 48, 19, 4);

                // wrap_content lets the new button's own size settings decide its size. It sits 25
                // dp below the counts icon, centred horizontally.
                downloadBtnParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                downloadBtnParams.topToBottom = R.id.qy_card_download_counts_img;
                downloadBtnParams.leftToLeft = R.id.qy_card_view;
                downloadBtnParams.rightToRight = R.id.qy_card_view;
                downloadBtnParams.topMargin = DisplayUtils.dp2px(context, 25);
                this.addView(downloadButton, downloadBtnParams);
            }

            case QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT -> {
                // Hidden, as in the landscape modes: stage 3 tied it to the icon and the button moved below.
                titleText.setVisibility(GONE);

                // The icon becomes 100 dp square, 58 dp from the top, replacing the stage 3 params
                // tied to the card's left edge.
                appIconParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 100), DisplayUtils.dp2px(context, 100));
                appIconParams.leftToLeft = R.id.qy_card_view;
                appIconParams.rightToRight = R.id.qy_card_view;
                appIconParams.topToTop = R.id.qy_card_view;
                appIconParams.topMargin = DisplayUtils.dp2px(context, 58);
                appIcon.setLayoutParams(appIconParams);

                // The name becomes larger and bold, replacing the 14 size from initNameText.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 26));
                nameText.getPaint().setFakeBoldText(true);
                nameText.setTextColor(Color.BLACK);
                nameParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftToLeft = R.id.qy_card_view;
                nameParams.rightToRight = R.id.qy_card_view;
                nameParams.topToBottom = R.id.qy_card_icon_img;
                nameParams.topMargin = DisplayUtils.dp2px(context, 16);
                // If the icon is GONE, the name sits 174 dp from the top, matching 58 + 100 + 16
                // with the icon shown.
                nameParams.goneTopMargin =  DisplayUtils.dp2px(context, 174);
                nameText.setLayoutParams(nameParams);

                ratingBar.setMinimumHeight(DisplayUtils.dp2px(context, 24));
                ratingBar.setMinimumWidth(DisplayUtils.dp2px(context, 24));
                ratingBar.setStarPadding(DisplayUtils.dp2px(context, 10));
                ratingParams = new ConstraintLayout.LayoutParams(0, DisplayUtils.dp2px(context, 24));
                ratingParams.leftToLeft = R.id.qy_card_view;
                ratingParams.rightToRight = R.id.qy_card_view;
                ratingParams.topToBottom = R.id.qy_card_name_text;
                ratingParams.leftMargin = DisplayUtils.dp2px(context, 108);
                ratingParams.rightMargin = DisplayUtils.dp2px(context, 108);
                ratingParams.topMargin = DisplayUtils.dp2px(context, 32);
                ratingParams.goneTopMargin = DisplayUtils.dp2px(context, 240);
                // The star bar was not added in stage 3 in this mode, so it is added here. The 108
                // dp side margins narrow its span.
                this.addView(ratingBar, ratingParams);

                countsIconParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 18), DisplayUtils.dp2px(context, 18));
                countsIconParams.leftToLeft = R.id.qy_card_icon_img;
                countsIconParams.topToBottom = R.id.qy_card_score_stars_bar;
                countsIconParams.topMargin = DisplayUtils.dp2px(context, 16);
                this.addView(countsIcon, countsIconParams);

                countText.setText("( " + downloadCount + " )");
                countText.setTextColor(Color.GRAY);

                // The 18 dp height matches the counts icon, and both sit 16 dp below the stars, so
                // they line up in one row.
                countParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(context, 18));
                countParams.topToBottom = R.id.qy_card_score_stars_bar;
                countParams.rightToRight = R.id.qy_card_icon_img;
                countParams.topMargin = DisplayUtils.dp2px(context, 16);
                // The count text is added for the first time in this mode. Its right edge aligns
                // with the icon's right edge.
                this.addView(countText, countParams);

                removeView(downloadButton);
                // The stage 3 button is replaced by a 260 x 50 dp one with larger text, anchored
                // 60 dp above the card's bottom.
                initDownloadButton(260, 50, 25, 4);

                downloadBtnParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 260), DisplayUtils.dp2px(context, 50));
                downloadBtnParams.bottomToBottom = R.id.qy_card_view;
                downloadBtnParams.leftToLeft = R.id.qy_card_view;
                downloadBtnParams.rightToRight = R.id.qy_card_view;
                downloadBtnParams.bottomMargin = DisplayUtils.dp2px(context, 60);
                this.addView(downloadButton, downloadBtnParams);
            }

            case QY_AWARDVIEW_LANDSCAPE_IN_PORTRAIT -> {
                // The title is left untouched in this mode because stage 3 never added it here.
                // The icon moves to the same centred 100 dp spot as in the portrait stage 7
                // layout.
                appIconParams = new ConstraintLayout.LayoutParams(DisplayUtils.dp2px(context, 100), DisplayUtils.dp2px(context, 100));
                appIconParams.leftToLeft = R.id.qy_card_view;
                appIconParams.rightToRight = R.id.qy_card_view;
                appIconParams.topToTop = R.id.qy_card_view;
                appIconParams.topMargin = DisplayUtils.dp2px(context, 58);
                appIcon.setLayoutParams(appIconParams);

                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 26));
                nameText.getPaint().setFakeBoldText(true);
                // Black bold text replaces the white set for this mode in stage 3.
                nameText.setTextColor(Color.BLACK);
                nameParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                nameParams.leftToLeft = R.id.qy_card_view;
                nameParams.topToBottom = R.id.qy_card_icon_img;
                nameParams.rightToRight = R.id.qy_card_view;
                nameParams.topMargin = DisplayUtils.dp2px(context, 16);
                nameParams.goneTopMargin =  DisplayUtils.dp2px(context, 174);
                nameText.setLayoutParams(nameParams);

                ratingBar.setMinimumHeight(DisplayUtils.dp2px(context, 24));
                ratingBar.setMinimumWidth(DisplayUtils.dp2px(context, 24));
                ratingBar.setStarPadding(DisplayUtils.dp2px(context, 10));
                ratingParams = new ConstraintLayout.LayoutParams(0, DisplayUtils.dp2px(context, 24));
                ratingParams.leftToLeft = R.id.qy_card_view;
                ratingParams.rightToRight = R.id.qy_card_view;
                ratingParams.topToBottom = R.id.qy_card_name_text;
                ratingParams.leftMargin = DisplayUtils.dp2px(context, 108);
                ratingParams.rightMargin = DisplayUtils.dp2px(context, 108);
                ratingParams.topMargin = DisplayUtils.dp2px(context, 32);
                ratingParams.goneTopMargin = DisplayUtils.dp2px(context, 240);
                // The star bar was added in stage 3 here, so only its params change.
                ratingBar.setLayoutParams(ratingParams);

                // The counts icon is added at its drawable's natural size, 2 dp inside the icon's
                // left edge and 15 dp under the stars.
                countsIconParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                countsIconParams.leftToLeft = R.id.qy_card_icon_img;
                countsIconParams.topToBottom = R.id.qy_card_score_stars_bar;
                countsIconParams.leftMargin = DisplayUtils.dp2px(context, 2);
                countsIconParams.topMargin = DisplayUtils.dp2px(context, 15);
                this.addView(countsIcon, countsIconParams);

                countText.setText("( " + downloadCount + " )");
                countText.setTextColor(Color.GRAY);

                countParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                countParams.bottomToBottom = R.id.qy_card_download_counts_img;
                countParams.rightToRight = R.id.qy_card_icon_img;
                countParams.rightMargin = DisplayUtils.dp2px(context, 2);
                // The count's bottom aligns with the counts icon, and its right edge sits 2 dp
                // inside the icon's right edge, mirroring the counts icon's 2 dp left inset.
                countText.setLayoutParams(countParams);

                removeView(downloadButton);
                initDownloadButton(260, 50, 25, 4);

                // Width 0 between 58 dp margins stretches the rebuilt button across the card.
                downloadBtnParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                downloadBtnParams.bottomToBottom = R.id.qy_card_view;
                downloadBtnParams.leftToLeft = R.id.qy_card_view;
                downloadBtnParams.rightToRight = R.id.qy_card_view;
                downloadBtnParams.leftMargin = DisplayUtils.dp2px(context, 58);
                downloadBtnParams.rightMargin = DisplayUtils.dp2px(context, 58);
                downloadBtnParams.bottomMargin = DisplayUtils.dp2px(context, 60);
                this.addView(downloadButton, downloadBtnParams);
            }
        }
    }

    @SuppressWarnings("unused")
    public void initViews() {
        initNameText();
        initIcon();
        initTitleText();
        // The first button is 74 x 28 dp with 13 dp text. Only the portrait-in-portrait stage 3
        // layout adds this button; other stages replace it first.
        initDownloadButton(74, 28, 13, 4);
        initActionButton();
        initRatingBar();
        initCountText();
        initCountsIcon();
        initCycleHeart();
    }

    private void initCycleHeart() {
        cycleHeartImg = new ImageView(context);
        // The circle image gets its own id and drawable. It only appears where a stage method adds
        // it, and startHeartBeat animates it.
        cycleHeartImg.setImageResource(R.drawable.qy_trueview_cycle);
        cycleHeartImg.setId(R.id.qy_card_download_cycle_heart_img);
        cycleHeartImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void initCountsIcon() {
        countsIcon = new ImageView(context);
        countsIcon.setId(R.id.qy_card_download_counts_img);
        countsIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The counts icon is created now but only added to the card by stage 7.
        countsIcon.setImageResource(R.drawable.qy_trueview_acount);
        countsIcon.setClickable(false);
    }

    private void initCountText() {
        // The count is drawn before the text view exists. The stage methods format it later,
        // because the suffix depends on the stage and mode.
        generateDownloadCount();

        countText = new TextView(context);
        countText.setId(R.id.qy_count_down_btn);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 13));
        countText.setSingleLine();

        countText.setGravity(Gravity.CENTER);
        countText.setVisibility(StringUtils.isBlank(String.valueOf(downloadCount)) ? GONE : VISIBLE);
    }

    private void initRatingBar() {
        ratingBar = new RatingBar(context);
        ratingBar.setId(R.id.qy_card_score_stars_bar);
        // The rating is random in [4.5, 5.0) on each card. The bar is an indicator and not
        // clickable, so it only displays the value.
        ratingBar.setRating(randomRating());
        ratingBar.setNumStars(5);
        ratingBar.setIsIndicator(true);
        ratingBar.setVisibility(VISIBLE);
        ratingBar.setClickable(false);
        // The star tint comes from two color resources and is applied only on API 21 and above.
        // Older devices keep the bar's default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.setProgressTintList(ratingBar.createTintList(
                    getResources().getColor(R.color.qy_trueview_star_color), getResources().getColor(R.color.qy_trueview_star_bg_color)));
        }
    }

    private void initActionButton() {
        // The action button shares the card's click and touch handlers, so a tap on it is reported
        // like a tap on the card. The field is protected, so subclasses can place it.
        actionButton = new TextView(getContext());
        // View.setBackground exists from API 16. Earlier versions fall back to a plain background
        // color.
        if (Build.VERSION.SDK_INT >= 16) {
            actionButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.qy_player_button_corners_bg));
        } else {
            actionButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qy_button_bg));
        }
        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
        // buttonText is read once here, so a later setButtonText does not change this button.
        actionButton.setText(buttonText);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 12));
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setWidth(DisplayUtils.dp2px(getContext(), 74));
        actionButton.setHeight(DisplayUtils.dp2px(getContext(), 28));
        actionButton.setOnClickListener(this::onClick);
        actionButton.setOnTouchListener(this::onTouch);
    }

    /**
     * Builds a new button and a new controller every call. Width, height and radius are in dp,
     * converted here, while textSize goes through setTextSizeDp. The controller gets the current
     * downloadUrl and shortName, so both must be set before any call.
     */
    private void initDownloadButton(float width, float height, float textSize, float radius) {
        downloadButton = new DownloadButton(getContext());
        downloadButton.setId(R.id.qy_card_download_btn);
        // The idle label comes from buttonText at build time.
        downloadButton.setIdleText(buttonText);
        downloadButton.setWidth(DisplayUtils.dp2px(getContext(), width));
        downloadButton.setHeight(DisplayUtils.dp2px(getContext(), height));
        downloadButton.setTextSizeDp(textSize);
        downloadButton.setRadius(DisplayUtils.dp2px(getContext(), radius));
        downloadButton.setFullProgressWhenIdle(true);
        // The controller gets the current downloadUrl and shortName and is set as the button's
        // listener. The button's own clicks and touches still go to the card's onClick and
        // onTouch.
        DownloadButtonController buttonController = new DownloadButtonController(downloadButton);
        buttonController.updateDownload(downloadUrl, shortName);
        downloadButton.setListener(buttonController);
        downloadButton.setOnClickListener(this::onClick);
        downloadButton.setOnTouchListener(this::onTouch);
        downloadButton.setBackgroundCoverColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_dw_btn_color));
    }

    private void initTitleText() {
        titleText = new TextView(getContext());
        titleText.setId(R.id.qy_card_title_text);

        // A null title throws NullPointerException here. A longer title is cut to its first 10
        // characters and the field itself is overwritten, so a 14-character title keeps only 10.
        if (title.length() > 10) {
            title = title.substring(0, 10);
        }
        titleText.setText(title);
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_trueview_title_color));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 13));
        titleText.setSingleLine();
        // A blank title hides the label. The landscape stage 3 layouts override this by setting a
        // fixed label and VISIBLE.
        titleText.setVisibility(StringUtils.isBlank(title) ? GONE : VISIBLE);
    }

    private void initIcon() {
        appIcon = new QYNiceImageView(context);
        appIcon.setId(R.id.qy_card_icon_img);
        // The image is loaded from iconUrl. The icon shares the card's click and touch handlers,
        // so a tap on it reports a click.
        appIcon.setImageUrl(iconUrl);
        appIcon.setOnClickListener(this::onClick);
        appIcon.setOnTouchListener(this::onTouch);
        appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Corners are rounded to 6 dp on API 21 and above. The 0.5 dp padding leaves a thin ring
        // where the border drawable behind the image shows.
        setRoundCorners(appIcon, DisplayUtils.dp2px(context, 6));
        appIcon.setPadding(DisplayUtils.dp2px(context, 0.5f), DisplayUtils.dp2px(context, 0.5f), DisplayUtils.dp2px(context, 0.5f), DisplayUtils.dp2px(context, 0.5f));
        appIcon.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.qy_trueview_appicon_border));

        // A blank iconUrl hides the icon. The gone margins set in the stage methods then take
        // effect for views constrained to it.
        appIcon.setVisibility(StringUtils.isBlank(iconUrl) ? GONE : VISIBLE);
    }

    private void initNameText() {
        nameText = new TextView(context);
        nameText.setId(R.id.qy_card_name_text);

        // A null appName throws NullPointerException here. A name longer than 10 characters sets
        // shortName to its first 9 characters, for example 11 characters gives 9. The text view
        // still shows the full appName.
        if (appName.length() > 10) {
            shortName = appName.substring(0, 9);
        }

        nameText.setText(appName);
        nameText.setTextColor(Color.BLACK);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 14));
        nameText.getPaint().setFakeBoldText(true);
        nameText.setSingleLine();
        nameText.setVisibility(StringUtils.isBlank(appName) ? GONE : VISIBLE);
    }

    /**
     * Read by setStage, so it must be set before stage 3 and left unchanged before stage 7, which
     * expects the views stage 3 added for the same mode.
     */
    public void setLayoutMode(AwardOrientation mode) {
        this.layoutMode = mode;
    }

    /**
     * Random seeded with randomSeed gives nextInt(15000) in 0 to 14999, plus 5000 gives 5000 to
     * 19999. The same seed always yields the same count, so a fixed seed keeps a card's count
     * stable across rebuilds.
     */
    private int generateDownloadCount() {
        downloadCount =  new Random(randomSeed).nextInt(15000) + 5000;
        return downloadCount;
    }

    /**
     * Math.random() in [0, 1) is halved and added to 4.5, giving [4.5, 5.0). For example, 0.4
     * gives 4.7. The source is unseeded, so unlike the count it differs on every call.
     */
    private float randomRating() {
        return (float) Math.random() * 1.0f / 2.0f + 4.5f;
    }

    /**
     * Runs once, animating a float property by name from one value to another. The name must match
     * a float setter on the target, as ObjectAnimator resolves it by reflection, for example
     * "translationY".
     */
    public void animateProperty(View target, String property, float from, float to, long duration) {
        ObjectAnimator propertyAnimator = ObjectAnimator.ofFloat(target, property, from, to);
        propertyAnimator.setDuration(duration);
        propertyAnimator.setTarget(target);
        propertyAnimator.start();
    }

    /**
     * Runs once, fading the target's alpha from one value to another over the given duration.
     */
    public void animateAlpha(View target, float from, float to, long duration) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", from, to);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setTarget(target);
        alphaAnimator.start();
    }

    public void startWobble() {
        // Swings the current download button between -5 and 5 degrees around its centre, 300 ms
        // per sweep. Stage 7 replaces the button, so this should be called after the last stage to
        // animate the one on screen.
        startRotation(downloadButton, 300, -5, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    /**
     * 绕任一点旋转
     */
    public void startRotation(View target, long duration, float from, float to, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        // The pivot type and value pairs follow RotateAnimation: RELATIVE_TO_SELF with 0.5 is the
        // view's centre, and ABSOLUTE takes pixels.
        Animation animation = new RotateAnimation(from, to,
                pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(duration);
        // Fill-before applies the start angle before the first frame, so the view does not jump
        // when the animation begins.
        animation.setFillBefore(true);
        // With infinite repeat in REVERSE mode, each cycle runs from to to and then back, without
        // stopping.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // Attaching the animation to the target ties it to the target's drawing, and start begins
        // it from the next frame.
        target.setAnimation(animation);
        animation.start();
    }

    public void startPulse() {
        // Pulses the current download button to 110% and back once per second, without end. Like
        // startWobble, it targets whichever button exists when called.
        pulseScale(downloadButton, 1.1f, 1.1f, 1000);
    }

    /**
     * Each animator goes 1, to the target size, then 1 again, so every cycle ends at normal size.
     * With toX 1.1 and 1000 ms, the peak is near 500 ms. REVERSE replays the same symmetric path
     * backward.
     */
    public void pulseScale(View target, float toX, float toY, long duration) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", 1f, toX, 1f);
        animator1.setRepeatMode(ObjectAnimator.REVERSE);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setDuration(duration);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", 1f, toY, 1f);
        animator2.setRepeatMode(ObjectAnimator.REVERSE);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setDuration(duration);

        // X and Y run together in one set, so the view scales evenly while both durations match.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        animatorSet.start();
    }

    public void startHeartBeat() {
        // Animates the circle image to 2.5 times its size while it fades from opaque to invisible,
        // every 1000 ms. It has an effect only where a stage added the circle image to the card.
        animateHeartBeat(cycleHeartImg, 2.5f, 2.5f, 1, 0, 1000);
    }

    /**
     * 心跳动画
     */
    public void animateHeartBeat(View target, float toX, float toY, float from, float to, long duration) {
        // Each cycle grows to toX by its middle and holds it to the end.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", 1f, toX, toX);
        animator1.setRepeatMode(ObjectAnimator.RESTART);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setDuration(duration);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", 1f, toY, toY);
        animator2.setRepeatMode(ObjectAnimator.RESTART);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setDuration(duration);

        // The fade runs across the whole cycle while the scale reaches its peak by the middle.
        // With the default ease-in-out timing, the full-size image is half transparent at 500 ms
        // and invisible at the end. That hides the snap back to size 1 when the cycle restarts.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(target, "alpha", from, to);
        animator3.setDuration(duration);
        animator3.setRepeatMode(ObjectAnimator.RESTART);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator3.setTarget(target);

        // All three animators share one duration and RESTART mode, so size and fade restart
        // together on every cycle.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3);
        animatorSet.start();
    }

    /**
     * The outline is built from the view's size each time the outline is queried, so the corners
     * follow later resizes. With clipping on, both the image and its background are cut to the
     * rounded shape. Below API 21 the view is left square.
     */
    public void setRoundCorners(View target, float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            target.setClipToOutline(true);
        }
    }


    @Override
    public void onClick(View v) {
        // A drag detected in onTouch since the last ACTION_DOWN suppresses this click.
        if (!clickEnabled) {
            return;
        }

        // Every source view is reported with the BUTTON click area. The position is the raw screen
        // point of the last ACTION_DOWN, not where the finger was lifted.
        ClickData data = new ClickData.Builder()
                .setClickArea(ClickArea.BUTTON)
                .setViewTag(CommonUtils.describeViewRect(v))
                .setPosition(touchDownX, touchDownY)
                .build();
        // button in state 5: mark the click mode and attach the button's info
        if (downloadButton != null && downloadButton.getState() == 5) {
            data.setClickMode(1);
            data.setExtraInfo(downloadButton.getDownloadTag());
        }

        // The listener must have been set, because it is called without a null check.
        eventListener.onAction(data);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A move more than 10 px from the down point on either axis counts as a drag. For example,
        // down at (100, 200) and a move to (105, 212) exceeds the threshold on Y, so the click is
        // cancelled.
        if (event.getAction() == MotionEvent.ACTION_MOVE &&
                (Math.abs(event.getRawX() - touchDownX) > 10
                        || Math.abs(event.getRawY() - touchDownY) > 10)) {
            clickEnabled = false;
            // Returning true consumes the move event.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down point is stored as raw screen coordinates cast to int, which is also the
            // basis for the drag check above.
            touchDownX = (int) event.getRawX();
            touchDownY = (int) event.getRawY();
            clickEnabled = true;
        }
        // Returning false lets the view's own handling continue, so a tap without a drag still
        // reaches onClick.
        return false;
    }

    public void setEventListener(AdActionListener eventListener) {
        // Replaces any earlier listener. Every later click goes to the listener set last.
        this.eventListener = eventListener;
    }
}
