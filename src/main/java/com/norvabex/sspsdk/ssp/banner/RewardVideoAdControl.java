/*
 * Takes the first ad of an ad slot and parks it in a static map keyed by code id. Showing the ad
 * later opens QyTrueViewActivity with that code id and orientation as intent extras, so the
 * activity can take the ad back through removeAd. The interaction listener set on this control is
 * handed to the activity through a static setter just before launch, and destroy clears only this
 * control's own reference.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvabex.sspsdk.IQyRewardVideoAd;
import com.norvabex.sspsdk.ssp.activity.QyTrueViewActivity;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.ad.AdSlot;
import com.norvabex.sspsdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoAdControl implements IQyRewardVideoAd {

  /**
   * Shared by every instance: a second control with the same code id replaces the earlier entry,
   * and an entry stays until removeAd takes it out.
   */
  public static Map<String, AdInfo> adCache = new HashMap<>();

  private IAdInteractionListener interactionListener;
  private Context context;
  private String codeId;
  private int orientation;

  public RewardVideoAdControl(Context context, String codeId, int orientation, AdSlot adSlot) {
    this.context = context;
    this.codeId = codeId;
    this.orientation = orientation;
    loadAd(adSlot);
  }

  private void loadAd(AdSlot adSlot) {

    List<AdInfo> adInfoList = adSlot.getAds();

    // With no ads nothing is cached, but showRewardVideoAd still launches the activity with this
    // code id.
    if (adInfoList == null || adInfoList.size() == 0) {
      Logger.debugAll("RewardVideoAdControl", "init: no ad!");
      return;
    }

    adCache.put(codeId, adInfoList.get(0));
  }

  public static AdInfo removeAd(String codeId) {
    return adCache.remove(codeId);
  }

  @Override
  public void setRewardVideoAdInteractionListener(IAdInteractionListener listener) {
    this.interactionListener = listener;
  }

  @Override
  public boolean showRewardVideoAd(Activity activity) {
    return launchTrueView(activity, codeId, orientation);
  }

  public boolean launchTrueView(Context context, String codeId, int orientation) {
    // A missing context or empty code id reports error code 2 to the listener, if one is set, and
    // starts nothing.
    if (context == null || TextUtils.isEmpty(codeId)) {
      if (interactionListener != null) {
        interactionListener.onVideoError(2);
      }
      return false;
    }
    try {
      QyTrueViewActivity.setAdInteractionListener(interactionListener);
      Intent intent = new Intent(context, QyTrueViewActivity.class);
      // NEW_TASK lets a non-Activity context start the activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("codeId", codeId);
      intent.putExtra("orientation", orientation);
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void destroy() {
    interactionListener = null;
  }
}
