package com.norvabex.sspsdk.ssp.callback;

import com.norvabex.sspsdk.ssp.banner.ClickData;

/**
 * Events of a true-view (reward video) layout and its app card, for the activity hosting them.
 */
public interface AdActionListener {

    /**
     * @param event 4: the video ended
     */
    void onVideoEvent(int event);

    void onVideoStart();

    void onVideoError();

    void onCloseClick();

    void onAdClick(ClickData clickData);

    /**
     * A click on the app card.
     */
    void onAction(ClickData clickData);
}
