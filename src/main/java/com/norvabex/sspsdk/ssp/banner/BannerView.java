/*
 * Turns one AdInfo into a clickable ad banner. bind copies the ad's fields; then, for an empty,
 * image or video render type, it creates the image, badge and button and passes them to one of
 * five layout routines chosen by the QyBannerStyle. The views must be created before layout runs,
 * because each layout adds those views and anchors other children to their ids. Touches record the
 * raw press point, and onClick packs the click area, the view rect and that point into a ClickData
 * for the callback. Image load results pass through onSuccess, onResult and reportLoadResult, and
 * end in the callback's onStatus.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.view.DownloadButton;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.click.DownloadButtonController;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Builds the ad banner's children by style and forwards clicks to a weakly held ClickCallback.
 * Children are only created by bind, so a view that is never bound stays empty.
 */
class BannerView extends ConstraintLayout implements View.OnClickListener,
    View.OnTouchListener, ResultCallback<Integer> {
  protected final String tag = "QY_BannerView";
  protected QyBannerStyle bannerStyle;
  protected ClickThroughType clickThroughType;
  /**
   * Filled by initImage. Every layout adds it and anchors other children to its id
   * R.id.qy_banner_core, so it must exist before initTemplate runs.
   */
  protected View coreImage = null;
  private TextView titleView = null;
  private ImageView badgeView = null;
  private TextView nameView = null;
  private QYNiceImageView iconView = null;
  private Guideline guideline = null;
  /**
   * Exactly one of bottomButton and downloadButton is created for a known click-through type, and
   * neither for UNKNOWN. Both use the id R.id.qy_banner_download_btn, so a constraint to that id
   * finds whichever one was created.
   */
  protected TextView bottomButton = null;
  private DownloadButton downloadButton = null;
  private ConstraintLayout.LayoutParams coreParams, guidelineParams;
  private ConstraintLayout.LayoutParams nameParams, iconParams;
  private ConstraintLayout.LayoutParams buttonParams, titleParams;
  private ConstraintLayout.LayoutParams badgeParams;
  protected String imageUrl, materialType, advertiserName;
  protected String iconUrl, downloadUrl, apkName, buttonText, title;
  protected AdInfo ad;
  /**
   * Held weakly, so the banner does not keep the callback reachable. If nothing else holds the
   * callback and it is collected, clicks and load results are dropped.
   */
  protected WeakReference<ClickCallback> clickCallback;
  /**
   * Raw screen coordinates of the last ACTION_DOWN, read later by onClick.
   */
  protected int lastTouchX = 0;
  protected int lastTouchY = 0;

  public BannerView(Context context) {
    super(context);
  }

  public void bind(AdInfo ad, QyBannerStyle bannerStyle) {
    // The layout methods constrain children to R.id.qy_banner_view, so this id must be set before
    // initTemplate runs.
    this.setId(R.id.qy_banner_view);
    this.ad = ad;
    this.bannerStyle = bannerStyle;
    this.imageUrl = ad.getCreativeUrl();
    this.materialType = ad.getRenderType();
    this.buttonText = ad.getButtonTitle();
    this.title = ad.getCreativeObject().optString("title");
    this.advertiserName = ad.getAppName();
    this.iconUrl = ad.getAppIcon();
    this.downloadUrl = ad.getClickThroughUrl();
    this.clickThroughType = ad.getClickThroughType();
    this.apkName = ad.getCreativeObject().optString("apkName");
    // Only an empty, "image" or "video" render type builds children. Any other type leaves the
    // banner without children, but the touch and click listeners below are still installed.
    if (TextUtils.isEmpty(materialType) || materialType.equals("image") || materialType.equals("video")) {
      // The order matters: the image, badge and button must exist before initTemplate adds them.
      // initBottomButton also reads clickThroughType, which was assigned above.
      initImage();
      initBadge();
      initBottomButton();
      initTemplate();
    }
    this.setOnTouchListener(this);
    this.setOnClickListener(this);
  }

  protected void initImage() {
    coreImage = new QYNiceImageView(getContext());
    coreImage.setId(R.id.qy_banner_core);
    ((QYNiceImageView) coreImage).setLoadCallback(this);
    ((QYNiceImageView) coreImage).setImageUrl(imageUrl);
    ((QYNiceImageView) coreImage).setScaleType(ImageView.ScaleType.FIT_CENTER);
  }

  protected void initBadge() {
    badgeView = new ImageView(getContext());
    badgeView.setId(R.id.qy_ad_badge);
    badgeView.setImageResource(R.drawable.qy_ad_icon);
    badgeView.setScaleType(ImageView.ScaleType.FIT_XY);
  }

  protected void initBottomButton() {
    // A direct-download ad gets a DownloadButton that is driven by a DownloadButtonController. The
    // controller receives the click-through URL and apkName first, and is then set as the button's
    // listener.
    if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
      downloadButton = new DownloadButton(getContext());
      downloadButton.setId(R.id.qy_banner_download_btn);
      downloadButton.setWidth(DisplayUtils.dp2px(getContext(), 85));
      downloadButton.setHeight(DisplayUtils.dp2px(getContext(), 30));
      downloadButton.setTextSizeDp(12);
      downloadButton.setFullProgressWhenIdle(true);
      DownloadButtonController downloadButtonController = new DownloadButtonController(downloadButton);
      downloadButtonController.updateDownload(downloadUrl, apkName);
      downloadButton.setListener(downloadButtonController);
      // The button sends clicks and touches to the same handlers as the banner, so a press on it
      // also records the touch point, and onClick reports it as BUTTON.
      downloadButton.setOnClickListener(this);
      downloadButton.setOnTouchListener(this);
    } else if (!ClickThroughType.UNKNOWN.equals(clickThroughType)) {
      bottomButton = new TextView(getContext());
      bottomButton.setId(R.id.qy_banner_download_btn);
      // View.setBackground exists from API 16 (JELLY_BEAN). Older devices fall back to a solid
      // background colour.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        bottomButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.qy_player_button_corners_bg));
      } else {
        bottomButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.qy_button_bg));
      }
      bottomButton.setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
      bottomButton.setText(buttonText);
      bottomButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 12));
      bottomButton.setGravity(Gravity.CENTER);
      bottomButton.setWidth(DisplayUtils.dp2px(getContext(), 85));
      bottomButton.setHeight(DisplayUtils.dp2px(getContext(), 30));
      bottomButton.setOnClickListener(this);
      bottomButton.setOnTouchListener(this);
    } else {
      Logger.debugAll(tag, "initBottomButton: click through is unknown");
    }
  }

  protected void initTemplate() {
    // A "banner_pic" template is laid out only in the strip style. With any other style, this
    // method adds no children, so the views created earlier stay detached.
    if ("banner_pic".equals(ad.getTemplateType()) && bannerStyle != QyBannerStyle.QYBANNER_STRIP) {
      return;
    }
    switch (bannerStyle) {
      case QYBANNER_TITLEIN:
        layoutTitleIn();
        break;
      case QYBANNER_TITLEBELOW:
        layoutTitleBelow();
        break;
      case QYBANNER_TITLEABOVE:
        layoutTitleAbove();
        break;
      case QYBANNER_STRIP:
        layoutStrip();
        break;
      // Any style not listed above falls back to the plain image layout.
      default:
        layoutImageOnly();
        break;
    }
  }

  /**
   * Overridable source of the dimensionRatio string that every layout applies to the core image.
   */
  protected String getImageRatio() {
    return this.bannerStyle.getImageRadio();
  }

  private void layoutImageOnly() {
    // Both sizes are 0 (match constraints) and all four sides are pinned to the banner, so the
    // image fills the banner as far as the style's ratio allows.
    coreParams = new ConstraintLayout.LayoutParams(0, 0);
    coreParams.topToTop = R.id.qy_banner_view;
    coreParams.leftToLeft = R.id.qy_banner_view;
    coreParams.rightToRight = R.id.qy_banner_view;
    coreParams.bottomToBottom = R.id.qy_banner_view;
    coreParams.dimensionRatio = getImageRatio();
    addView(coreImage, coreParams);

    badgeView.setScaleType(ImageView.ScaleType.FIT_XY);
    badgeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    badgeParams.rightToRight = R.id.qy_banner_core;
    badgeParams.topToTop = R.id.qy_banner_core;
    addView(badgeView, badgeParams);

    buttonParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonParams.bottomToBottom = R.id.parent;
    buttonParams.rightToRight = R.id.parent;
    buttonParams.rightMargin = DisplayUtils.dp2px(getContext(), 36);
    // In this style, only a download button is attached, and it is hidden. A plain bottomButton is
    // created but never added here.
    if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
      downloadButton.setVisibility(GONE);
      addView(downloadButton, buttonParams);
    }
  }

  private void layoutStrip() {
    coreParams = new Constraints.LayoutParams(0, 0);
    coreParams.topToTop = R.id.qy_banner_view;
    coreParams.leftToLeft = R.id.qy_banner_view;
    coreParams.rightToRight = R.id.qy_banner_view;
    coreParams.bottomToBottom = R.id.qy_banner_view;
    coreParams.dimensionRatio = getImageRatio();
    addView(coreImage, coreParams);

    badgeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
    // The strip style puts the badge at the image's top-left, 3dp down, where the other
    // image-filling layouts put it at the top-right.
    badgeParams.leftToLeft = R.id.qy_banner_core;
    badgeParams.topToTop = R.id.qy_banner_core;
    badgeParams.topMargin = DisplayUtils.dp2px(getContext(), 3);
    addView(badgeView, badgeParams);

    buttonParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonParams.bottomToBottom = R.id.parent;
    buttonParams.rightToRight = R.id.parent;
    buttonParams.rightMargin = DisplayUtils.dp2px(getContext(), 36);
    // As in the image-only layout, only a download button is attached, and it is GONE.
    if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
      downloadButton.setVisibility(GONE);
      addView(downloadButton, buttonParams);
    }
  }

  private void layoutTitleAbove() {
    iconView = new QYNiceImageView(getContext());
    iconView.setId(R.id.qy_banner_icon);
    iconView.setImageUrl(iconUrl);
    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // The icon collapses when its URL is blank. The title's goneLeftMargin then moves the title to
    // the icon's 12dp left inset.
    iconView.setVisibility(StringUtils.isBlank(iconUrl) ? GONE : VISIBLE);

    int iconSize = DisplayUtils.dp2px(getContext(), 36);
    iconParams = new Constraints.LayoutParams(iconSize, iconSize);
    iconParams.topToTop = R.id.qy_banner_view;
    iconParams.bottomToTop = R.id.qy_banner_core;
    iconParams.leftToLeft = R.id.qy_banner_view;
    iconParams.leftMargin = DisplayUtils.dp2px(getContext(), 12);
    iconParams.topMargin = DisplayUtils.dp2px(getContext(), 10);
    iconParams.bottomMargin = DisplayUtils.dp2px(getContext(), 10);
    addView(iconView, iconParams);

    titleView = new TextView(getContext());
    titleView.setId(R.id.qy_banner_title);
    titleView.setText(title);
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 14));
    titleView.getPaint().setFakeBoldText(true);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setVisibility(StringUtils.isBlank(title) ? GONE : VISIBLE);

    // Width 0 stretches the title between the icon's end and the banner's end. The 74dp right
    // margin keeps the text clear of the banner's right edge.
    titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    titleParams.topToTop = R.id.qy_banner_view;
    titleParams.bottomToTop = R.id.qy_banner_core;
    titleParams.startToEnd = R.id.qy_banner_icon;
    titleParams.endToEnd = R.id.qy_banner_view;
    titleParams.leftMargin = DisplayUtils.dp2px(getContext(), 8);
    titleParams.rightMargin = DisplayUtils.dp2px(getContext(), 74);
    titleParams.goneLeftMargin = DisplayUtils.dp2px(getContext(), 12);
    addView(titleView, titleParams);

    coreParams = new Constraints.LayoutParams(0, 0);
    coreParams.dimensionRatio = getImageRatio();
    coreParams.leftToLeft = R.id.qy_banner_view;
    coreParams.rightToRight = R.id.qy_banner_view;
    coreParams.topToTop = R.id.qy_banner_view;
    // The header band is 10dp top margin + 36dp icon + 10dp bottom margin = 56dp. When both the
    // icon and the title are GONE, the band disappears and the image starts at the top.
    coreParams.topMargin = DisplayUtils.dp2px(getContext(), (iconView.getVisibility() == GONE && titleView.getVisibility() == GONE) ? 0 : 56);
    addView(coreImage, coreParams);

    // This style shows a fixed text label under the image at the bottom-left, in place of the
    // image badge.
    TextView tagText = new TextView(getContext());
    tagText.setText("广告");
    tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 12));
    tagText.setId(R.id.qy_ad_badge_text);
    tagText.setTextColor(Color.rgb(109, 115, 128));
    tagText.getPaint().setFakeBoldText(true);
    ConstraintLayout.LayoutParams tagTextParam = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    tagTextParam.topToBottom = R.id.qy_banner_core;
    tagTextParam.bottomToBottom = R.id.qy_banner_view;
    tagTextParam.leftToLeft = R.id.qy_banner_view;
    tagTextParam.leftMargin = DisplayUtils.dp2px(getContext(), 12);
    addView(tagText, tagTextParam);

    nameView = new TextView(getContext());
    nameView.setId(R.id.qy_banner_name);
    nameView.setText(advertiserName);
    nameView.setTextColor(Color.rgb(109, 115, 128));
    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 12));
    nameView.getPaint().setFakeBoldText(true);
    nameView.setSingleLine();
    nameView.setEllipsize(TextUtils.TruncateAt.END);
    nameView.setVisibility(StringUtils.isBlank(advertiserName) ? GONE : VISIBLE);

    nameParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    // The name fills the space between the label and the button. Because both button kinds share
    // one id, this right constraint works whichever button was created.
    nameParams.leftToRight = R.id.qy_ad_badge_text;
    nameParams.rightToLeft = R.id.qy_banner_download_btn;
    nameParams.topToBottom = R.id.qy_banner_core;
    nameParams.bottomToBottom = R.id.qy_banner_view;
    nameParams.leftMargin = DisplayUtils.dp2px(getContext(), 9);
    // If the name is blank and GONE, this margin applies to views chained to it, not to the name
    // itself.
    nameParams.goneLeftMargin = DisplayUtils.dp2px(getContext(), 12);
    addView(nameView, nameParams);

    buttonParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    buttonParams.topToBottom = R.id.qy_banner_core;
    buttonParams.bottomToBottom = R.id.qy_banner_view;
    buttonParams.rightToRight = R.id.qy_banner_view;
    buttonParams.topMargin = DisplayUtils.dp2px(getContext(), 8);
    buttonParams.bottomMargin = DisplayUtils.dp2px(getContext(), 8);
    buttonParams.rightMargin = DisplayUtils.dp2px(getContext(), 36);
    // Unlike the image-filling layouts, this style attaches the button visibly and, for known
    // non-download types, also attaches the plain bottomButton.
    if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
      addView(downloadButton, buttonParams);
    } else if (!ClickThroughType.UNKNOWN.equals(clickThroughType)) {
      addView(bottomButton, buttonParams);
    } else {
      Logger.debugAll(tag, "initBottomButton: click through is unknown");
    }
  }

  private void layoutTitleBelow() {
    coreParams = new Constraints.LayoutParams(0, 0);
    coreParams.leftToLeft = R.id.qy_banner_view;
    coreParams.rightToRight = R.id.qy_banner_view;
    coreParams.topToTop = R.id.qy_banner_view;
    coreParams.topMargin = DisplayUtils.dp2px(getContext(), 12);
    coreParams.leftMargin = DisplayUtils.dp2px(getContext(), 12);
    coreParams.rightMargin = DisplayUtils.dp2px(getContext(), 12);
    coreParams.dimensionRatio = getImageRatio();
    addView(coreImage, coreParams);

    // A vertical guideline at 60% of the banner width marks where the title and the name must end.
    // For example, in a 360dp-wide banner, both stop at 216dp, and the button sits in the space to
    // the right.
    guideline = new Guideline(getContext());
    guideline.setId(R.id.qy_banner_title_btn_guideline_v);
    guidelineParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    guidelineParams.leftToLeft = R.id.parent;
    guidelineParams.rightToRight = R.id.parent;
    guidelineParams.guidePercent = 0.6f;
    guidelineParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
    addView(guideline, guidelineParams);

    titleView = new TextView(getContext());
    titleView.setId(R.id.qy_banner_title);
    titleView.setText(title);
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 14));
    titleView.getPaint().setFakeBoldText(true);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setVisibility(StringUtils.isBlank(title) ? GONE : VISIBLE);

    titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    titleParams.topToBottom = R.id.qy_banner_core;
    titleParams.startToStart = R.id.qy_banner_core;
    titleParams.endToStart = R.id.qy_banner_title_btn_guideline_v;
    titleParams.topMargin = DisplayUtils.dp2px(getContext(), 7);
    addView(titleView, titleParams);

    nameView = new TextView(getContext());
    nameView.setId(R.id.qy_banner_name);
    // The field itself is overwritten with the fixed label text, two spaces and the name, so the
    // label shows before the advertiser name.
    advertiserName = "广告" + "  " + advertiserName;
    nameView.setText(advertiserName);
    nameView.setTextColor(Color.GRAY);
    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 12));
    nameView.getPaint().setFakeBoldText(true);
    nameView.setSingleLine();
    nameView.setEllipsize(TextUtils.TruncateAt.END);
    nameParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    nameParams.startToStart = R.id.qy_banner_core;
    nameParams.topToBottom = R.id.qy_banner_title;
    nameParams.bottomToBottom = R.id.qy_banner_view;
    nameParams.rightToLeft = R.id.qy_banner_title_btn_guideline_v;
    // The name is chained below the title. When the title is GONE because it is blank, the name
    // sits 7dp below the image instead of 2dp below the title, matching the title's own 7dp
    // offset.
    nameParams.goneTopMargin = DisplayUtils.dp2px(getContext(), 7);
    nameParams.topMargin = DisplayUtils.dp2px(getContext(), 2);
    nameParams.bottomMargin = DisplayUtils.dp2px(getContext(), 7);
    addView(nameView, nameParams);

    buttonParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    buttonParams.topToBottom = R.id.qy_banner_core;
    buttonParams.bottomToBottom = R.id.qy_banner_view;
    buttonParams.rightToRight = R.id.qy_banner_view;
    // This button is placed to the right of the guideline, 36dp in from the banner's right edge.
    buttonParams.rightMargin = DisplayUtils.dp2px(getContext(), 36);
    if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
      addView(downloadButton, buttonParams);
    } else if (!ClickThroughType.UNKNOWN.equals(clickThroughType)) {
      addView(bottomButton, buttonParams);
    } else {
      Logger.debugAll(tag, "initBottomButton: click through is unknown");
    }
  }

  private void layoutTitleIn() {
    coreParams = new Constraints.LayoutParams(0, 0);
    coreParams.topToTop = R.id.qy_banner_view;
    coreParams.leftToLeft = R.id.qy_banner_view;
    coreParams.rightToRight = R.id.qy_banner_view;
    coreParams.bottomToBottom = R.id.qy_banner_view;
    coreParams.dimensionRatio = getImageRatio();
    addView(coreImage, coreParams);

    badgeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    badgeParams.rightToRight = R.id.qy_banner_core;
    badgeParams.topToTop = R.id.qy_banner_core;
    badgeParams.topMargin = DisplayUtils.dp2px(getContext(), 10);
    badgeParams.rightMargin = DisplayUtils.dp2px(getContext(), 10);
    addView(badgeView, badgeParams);

    // 标题在图片内部居左
    titleView = new TextView(getContext());
    titleView.setId(R.id.qy_banner_title);
    titleView.setText(title);
    // Unlike the layouts with a title above or below, this title has no blank check. It stays
    // visible until hideTitle is called.
    titleView.setTextColor(Color.WHITE);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.px2dp(getContext(), 16));
    titleView.getPaint().setFakeBoldText(true);
    titleView.setSingleLine();
    titleView.setEllipsize(TextUtils.TruncateAt.END);

    titleParams = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    titleParams.leftToLeft = R.id.qy_banner_core;
    titleParams.rightToRight = R.id.qy_banner_core;
    titleParams.bottomToBottom = R.id.qy_banner_core;
    titleParams.leftMargin = DisplayUtils.dp2px(getContext(), 12);
    // The 60dp right margin keeps the overlaid title away from the image's right edge.
    titleParams.rightMargin = DisplayUtils.dp2px(getContext(), 60);
    titleParams.bottomMargin = DisplayUtils.dp2px(getContext(), 7);
    addView(titleView, titleParams);

    buttonParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonParams.bottomToBottom = R.id.parent;
    buttonParams.rightToRight = R.id.parent;
    buttonParams.rightMargin = DisplayUtils.dp2px(getContext(), 36);
    // Only a download button is attached, and it is hidden; any plain bottomButton stays detached.
    if (ClickThroughType.DIRECT_DOWNLOAD.equals(clickThroughType)) {
      downloadButton.setVisibility(GONE);
      addView(downloadButton, buttonParams);
    }
  }

  protected void hideTitle() {
    // Acts only in the style where the title sits on the image. In the other styles, title
    // visibility is set from whether the title text is blank.
    if (titleView != null && bannerStyle == QyBannerStyle.QYBANNER_TITLEIN) {
      titleView.setVisibility(GONE);
    }
  }

  /** 隐藏广告标识。 */
  public void hideBadge() {
    // badgeView is null before bind. It is attached only by the image-only, strip and title-in
    // layouts, so in the other styles hiding it changes nothing on screen.
    if (badgeView != null) {
      badgeView.setVisibility(GONE);
    }
  }

  /** 设置UI元素（控件）的点击回调。 */
  public void setClickCallback(ClickCallback clickCallback) {
    // Each call replaces the previous reference. Passing null still stores a non-null
    // WeakReference, so touches are no longer consumed and dispatchClick logs the empty referent.
    this.clickCallback = new WeakReference<>(clickCallback);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // 无点击回调或为移动事件时消费该事件；按下时记录触点坐标
    if (null == clickCallback || event.getAction() == MotionEvent.ACTION_MOVE) {
      // Returning true skips the view's own touch handling. With no callback, a click is therefore
      // never performed.
      return true;
    }
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      lastTouchX = (int) event.getRawX();
      lastTouchY = (int) event.getRawY();
    }
    // Returning false lets the normal handling run, so ACTION_UP can trigger onClick with the
    // stored coordinates.
    return false;
  }

  @Override
  public void onClick(View view) {
    // A press on either button is reported as BUTTON. Any other view is passed to
    // resolveClickArea, which a subclass may override.
    ClickArea clickArea = view != downloadButton && view != bottomButton ? resolveClickArea(view) : ClickArea.BUTTON;
    ClickData clickData = new ClickData.Builder()
        .setClickArea(clickArea)
        .setViewTag(CommonUtils.describeViewRect(view))
        .setPosition(lastTouchX, lastTouchY)
        .build();
    // This checks the download button's state whichever view was clicked. In state 5, the click
    // mode becomes 1 and the button's download tag is attached as extra info.
    if (downloadButton != null && downloadButton.getState() == 5) {
      clickData.setClickMode(1);
      clickData.setExtraInfo(downloadButton.getDownloadTag());
    }
    dispatchClick(clickData);
  }

  protected ClickArea resolveClickArea(View view) {
    return ClickArea.GRAPHIC;
  }

  protected void dispatchClick(ClickData clickData) {
    // A callback that was never set drops the click silently. A callback that was set but has
    // since been collected is logged as null below.
    if (clickCallback == null) {
      return;
    }
    ClickCallback callback = clickCallback.get();
    if (callback == null) {
      Logger.debug("clickCallback: null");
      return;
    }
    callback.onClick(clickData);
  }

  /**
   * An image load result is handed to the callback's onStatus.
   */
  protected void reportLoadResult(int result) {
    // Follows the same two null checks as dispatchClick, so a load result with no live callback is
    // dropped.
    if (clickCallback == null) {
      return;
    }
    ClickCallback callback = clickCallback.get();
    if (callback == null) {
      Logger.debug("clickCallback: null");
      return;
    }
    callback.onStatus(result);
  }

  /**
   * Image load results arriving through ResultCallback are forwarded to onStatus via
   * onResult.
   */
  @Override
  public void onSuccess(Integer result) {
    onResult(result);
  }

  /**
   * Public, so a load result can also be passed in directly without going through ResultCallback.
   */
  public void onResult(Integer result) {
    reportLoadResult(result);
  }

  protected void clearViews() {
    // The fields still reference the removed views until the next bind creates new ones.
    removeAllViews();
  }
}
