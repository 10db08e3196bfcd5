/*
 * Builds a TrueViewCard for a direct-download ad laid out portrait in portrait and checks its
 * title: visible at stage 3, gone at stage 7. ContextHolder gets the application before the card
 * is built, and initViews runs only after every setter has been called.
 */
package com.norvabex.sspsdk.ssp.banner;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.constants.AwardOrientation;
import com.norvabex.sspsdk.constants.ClickThroughType;
import com.norvabex.sspsdk.util.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrueViewCardTest {

    @Test
    public void portraitInPortraitEndCardHidesTheTitle() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        TrueViewCard card = new TrueViewCard(RuntimeEnvironment.getApplication());
        card.setId(R.id.qy_card_view);
        card.setLayoutMode(AwardOrientation.QY_AWARDVIEW_PORTRAIT_IN_PORTRAIT);
        card.setClickThroughType(ClickThroughType.DIRECT_DOWNLOAD);
        card.setAppName("Demo App");
        card.setTitle("Demo title");
        card.initViews();
        // Stage 3 is a stage before the end card, with the title shown.
        card.setStage(3);
        assertEquals(View.VISIBLE, card.findViewById(R.id.qy_card_title_text).getVisibility());
        // the end card moves the icon and the button the title was tied to
        card.setStage(7);
        assertEquals(View.GONE, card.findViewById(R.id.qy_card_title_text).getVisibility());
    }
}
