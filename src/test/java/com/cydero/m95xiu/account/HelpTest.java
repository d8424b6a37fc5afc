/*
 * Robolectric test that follows the settings screen's help entries for a logged-in user. It
 * reaches settings through the mine tab's head view, then checks three pages: the novice guide
 * loads the rookie-help API URL under its title, a link tapped inside the guide opens a separate
 * help screen loading that link, and the service entry loads the customer-service URL. URLs are
 * compared against `ApiRequest.buildApiUrl`, so they follow whatever base the app builds.
 */
package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.NewHandActivity;
import com.cydero.m95xiu.SericeCenterActivity;
import com.cydero.m95xiu.SettingActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.WebHelpActivity;
import com.cydero.m95xiu.util.ApiRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        Accounts.logOut(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void settingsOpenTheNoviceGuideItsLinksAndTheServicePage() throws Exception {
        // Settings is reached through the mine tab's head view, which is shown only when logged
        // in, so the account is logged in first.
        Accounts.logIn(servers, "helper01", "pass111");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Accounts.fromMineHead(app, R.id.iv_setting, SettingActivity.class)).setup().get();

        settings.findViewById(R.id.btn_new_hand).performClick();
        NewHandActivity guide = Robolectric.buildActivity(NewHandActivity.class,
                Accounts.nextStarted(app, NewHandActivity.class)).setup().get();
        WebView page = (WebView) guide.findViewById(R.id.wv_server);
        // Robolectric's shadow records the last URL the `WebView` was asked to load, which is
        // compared with the app's own URL builder.
        assertEquals(ApiRequest.buildApiUrl("/api/rookiehelp.php"), shadowOf(page).getLastLoadedUrl());
        assertEquals("新手宝典", ((android.widget.TextView) guide.findViewById(R.id.tv_title)).getText().toString());

        // Calling the page's `WebViewClient` directly stands in for the user tapping a link in the
        // guide; the client is expected to start a new screen rather than load the link in place.
        String link = ApiRequest.buildApiUrl("/api/rookiehelp.php?id=2");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        WebHelpActivity detail = Robolectric.buildActivity(WebHelpActivity.class,
                Accounts.nextStarted(app, WebHelpActivity.class)).setup().get();
        // The detail screen receives the tapped link in its intent and loads exactly that URL.
        assertEquals(link, shadowOf((WebView) detail.findViewById(R.id.wv_server)).getLastLoadedUrl());

        // The settings activity built earlier is still live, so its service entry can be clicked
        // after the guide screens were opened.
        settings.findViewById(R.id.btn_service).performClick();
        SericeCenterActivity service = Robolectric.buildActivity(SericeCenterActivity.class,
                Accounts.nextStarted(app, SericeCenterActivity.class)).setup().get();
        assertEquals(ApiRequest.buildApiUrl("/api/customerServerInfo.php"),
                shadowOf((WebView) service.findViewById(R.id.wv_server)).getLastLoadedUrl());
    }
}
