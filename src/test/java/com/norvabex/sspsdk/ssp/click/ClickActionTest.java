/*
 * Calls ClickAction.handleClick directly on ads loaded from the SspStandIn server and checks both
 * the returned code and the activity the click starts. openPage builds the captured
 * QyDetailPageActivity so that its layout can be inspected. Web and download ads both return 1 and
 * open the detail page, and the download ad's intent also carries a downloadUrl and shows a
 * button. A deeplink ad returns 1 and opens the landing page until its package is installed; after
 * that it returns 4 and starts a view intent aimed at that package.
 */
package com.norvabex.sspsdk.ssp.click;

import static com.norvabex.sspsdk.SspTestSupport.BASE;
import static com.norvabex.sspsdk.SspTestSupport.loadAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.norvabex.sspsdk.SspTestSupport;
import com.norvabex.sspsdk.constants.AdType;
import com.norvabex.sspsdk.constants.ClickArea;
import com.norvabex.sspsdk.ssp.activity.QyDetailPageActivity;
import com.norvabex.sspsdk.ssp.ad.AdInfo;
import com.norvabex.sspsdk.ssp.banner.ClickData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SspStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {
    private static final String LANDING = BASE + SspStandIn.FILES + "landing.html";
    private Application app;

    @Before
    public void setUp() throws Exception {
        SspTestSupport.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the click area is set; every other ClickData field keeps its builder default.
     */
    static ClickData clickOn(ClickArea area) {
        return new ClickData.Builder().setClickArea(area).build();
    }

    /**
     * Registers the package with Robolectric's package manager, which is what moves the deeplink
     * route from the landing page to the app.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The page's layout: the WebView, then the download button if any. */
    private ViewGroup openPage(Intent intent) {
        // Robolectric records started activities without launching them, so the captured intent is
        // built into a page here; the first child of the content view is the page's own layout.
        assertEquals(QyDetailPageActivity.class.getName(), intent.getComponent().getClassName());
        QyDetailPageActivity page = Robolectric.buildActivity(QyDetailPageActivity.class, intent).setup().get();
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webAdOpensTheDetailPage() throws Exception {
        AdInfo web = loadAd("banner_image", AdType.BANNER);
        assertEquals(1, ClickAction.handleClick(app, web, clickOn(ClickArea.GRAPHIC)));
        ViewGroup page = openPage(shadowOf(app).getNextStartedActivity());
        assertEquals(LANDING, shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        // A web ad's page holds only the WebView, with no download button.
        assertEquals(1, page.getChildCount());

        // a download ad's graphic opens its detail page, with the download button
        AdInfo download = loadAd("reward_video", AdType.REWARD);
        assertEquals(1, ClickAction.handleClick(app, download, clickOn(ClickArea.GRAPHIC)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The download url is passed to the page as the downloadUrl extra.
        assertEquals(BASE + SspStandIn.FILES + "demo.apk", intent.getStringExtra("downloadUrl"));
        page = openPage(intent);
        assertEquals(LANDING, shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        assertTrue(page.getChildAt(1) instanceof Button);
    }

    @Test
    public void deeplinkOpensTheInstalledAppElseTheLandingPage() throws Exception {
        AdInfo ad = loadAd("deeplink", AdType.BANNER);
        assertEquals(1, ClickAction.handleClick(app, ad, clickOn(ClickArea.GRAPHIC)));
        // With the app not installed, the deeplink ad falls back to the landing page.
        assertEquals(LANDING, shadowOf(app).getNextStartedActivity().getStringExtra("load"));

        install("com.example.deeplinkapp");
        // Once the package is installed, the same click returns 4 instead of 1.
        assertEquals(4, ClickAction.handleClick(app, ad, clickOn(ClickArea.GRAPHIC)));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("demoapp://open/1", open.getDataString());
        assertEquals("com.example.deeplinkapp", open.getPackage());
    }
}
