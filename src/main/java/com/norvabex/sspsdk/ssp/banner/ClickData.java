/*
 * Carries one click's area, position string, view description and mode to ClickCallback. The
 * Builder collects the area, position and view tag, and build copies them into a new instance.
 */
package com.norvabex.sspsdk.ssp.banner;

import com.norvabex.sspsdk.constants.ClickArea;

/**
 * Click details for ClickCallback. clickMode and extraInfo may change after build.
 */
public class ClickData {
  private ClickArea clickArea;
  private String position;
  private String viewTag;
  private int clickMode;
  private String extraInfo;

  private ClickData(Builder builder) {
    clickArea = builder.clickArea;
    position = builder.position;
    viewTag = builder.viewTag;
    // The copied clickMode is always 0, because the Builder has no setter for it. extraInfo starts
    // as null.
    clickMode = builder.clickMode;
  }

  public ClickArea getClickArea() {
    // A missing area is reported as GRAPHIC, so callers never receive null.
    if (clickArea == null) {
      return ClickArea.GRAPHIC;
    }
    return clickArea;
  }

  public String getPosition() {
    return position;
  }

  public String getViewTag() {
    return viewTag;
  }

  public int getClickMode() {
    return clickMode;
  }

  public void setClickMode(int clickMode) {
    this.clickMode = clickMode;
  }

  public String getExtraInfo() {
    return extraInfo;
  }

  public void setExtraInfo(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public static final class Builder {
    private ClickArea clickArea;
    private String position;
    private String viewTag;
    private int clickMode;

    public Builder setClickArea(ClickArea clickArea) {
      this.clickArea = clickArea;
      return this;
    }

    public Builder setPosition(float x, float y) {
      // Both coordinates are truncated toward zero and joined with an underscore, so (120.7,
      // 300.2) becomes "120_300".
      this.position = (int) x + "_" + (int) y;
      return this;
    }

    public Builder setViewTag(String viewTag) {
      this.viewTag = viewTag;
      return this;
    }

    public ClickData build() {
      return new ClickData(this);
    }
  }
}
