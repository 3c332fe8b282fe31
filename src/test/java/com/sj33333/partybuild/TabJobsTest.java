/*
 * Checks the three web tabs of MainActivity: home, learn and volunteer. Each tab loads a page
 * under the versioned path with the token header. Each answers openNewWindowHandler bridge
 * messages by module, its native buttons open ranking and history pages, and it shows a no-network
 * tip that retry and pull-to-refresh clear. login, startMain, tab, click, next and nextWebUrl come
 * from MainJobsTest by static import. setUp resets Backend and logs in USER1 with seed-token-1
 * before each test.
 */
package com.sj33333.partybuild;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.fragment.HomePageFrag;
import com.sj33333.partybuild.fragment.LearnFragment;
import com.sj33333.partybuild.fragment.VolunteerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import static com.sj33333.partybuild.Backend.HOST;
import static com.sj33333.partybuild.MainJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {

    /**
     * This is the base of every tab page and every window URL asserted here, built from Backend's
     * HOST.
     */
    private static final String V2 = HOST + "/app/partybuild/Public/V2/";
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Session.setFromStart(true);
        login("seed-token-1", USER1);
    }

    private View view(Class<? extends Fragment> c) {
        // The fragment's root view is looked up again on each call, so it reflects the tab as it
        // is now.
        return tab(a, c).getView();
    }

    private ShadowWebView web(Class<? extends Fragment> c, int id) {
        return shadowOf((BridgeWebView) view(c).findViewById(id));
    }

    /** The page sends a message to the named handler; returns the bridge's last answer. */
    private String send(Class<? extends Fragment> c, int id, String handler, String data, String cb) {
        BridgeWebView w = (BridgeWebView) view(c).findViewById(id);
        // This acts as the page calling the handler with callback id cb. Idling lets the posted
        // reply run as JavaScript before it is read back.
        w.handleMessage(handler, data, cb);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    private static String reply(String cb, int code) {
        // For example, reply("cnews", 200) gives _reply("cnews","{\"state_code\":200}"), with the
        // JSON escaped inside a JavaScript string, matching the bridge's output.
        return "_reply(\"" + cb + "\",\"{\\\"state_code\\\":" + code + "}\")";
    }

    @Test
    public void pagesLoadWithHeadersAndOpenNewWindows() {
        a = startMain();
        // Each row holds the fragment class, its web view id, and the page path it must load
        // first.
        Object[][] tabs = {{HomePageFrag.class, R.id.webView_home, "home/index"},
                {LearnFragment.class, R.id.webView_learn, "learn/index"},
                {VolunteerFragment.class, R.id.webView_volunteer, "activity/index"}};
        for (Object[] t : tabs) {
            @SuppressWarnings("unchecked") Class<? extends Fragment> c = (Class<? extends Fragment>) t[0];
            int id = (Integer) t[1];
            assertEquals(V2 + t[2], web(c, id).getLastLoadedUrl());
            assertEquals("seed-token-1", web(c, id).getLastAdditionalHttpHeaders().get("token"));
            // These three modules must answer 200 and open a web window at the given URL.
            for (String module : new String[]{"webview", "news", "pdf"}) {
                String js = send(c, id, "openNewWindowHandler",
                        "{\"module\":\"" + module + "\",\"title\":\"t\",\"url\":\"" + V2 + module + "\"}", "c" + module);
                assertTrue(js, js.contains(reply("c" + module, 200)));
                assertEquals(V2 + module, nextWebUrl(a));
            }
            // album and video answer 500 and start nothing, which the null check after the loop
            // confirms for each tab.
            for (String module : new String[]{"album", "video"}) {
                String js = send(c, id, "openNewWindowHandler", "{\"module\":\"" + module + "\"}", "c" + module);
                assertTrue(js, js.contains(reply("c" + module, 500)));
            }
            assertNull(next(a));
        }
        // Only the home page opens the life services and marks the develop page.
        String js = send(HomePageFrag.class, R.id.webView_home, "openNewWindowHandler", "{\"module\":\"service\"}", "s");
        assertTrue(js.contains(reply("s", 200)));
        assertEquals("LifeServicesActivity", next(a));
        send(HomePageFrag.class, R.id.webView_home, "openNewWindowHandler",
                "{\"module\":\"webview\",\"title\":\"发展党员\",\"url\":\"" + V2 + "d\"}", "d");
        Intent develop = shadowOf(a).getNextStartedActivity();
        // The window is marked as the develop page only because of this exact title.
        assertTrue(develop.getBooleanExtra("develop", false));
        js = send(LearnFragment.class, R.id.webView_learn, "openNewWindowHandler", "{\"module\":\"service\"}", "l");
        // On the learn tab the service message gets no reply carrying its callback id, and no
        // screen opens.
        assertFalse(js.contains("\"l\""));
        assertNull(next(a));
    }

    @Test
    public void rankRecordAndWhatButtons() {
        a = startMain();
        View learn = view(LearnFragment.class);
        View volunteer = view(VolunteerFragment.class);
        // The rank and "what" buttons open the same ranking page. The learn tab uses list 1 and
        // the volunteer tab uses list 2.
        click(learn, R.id.btn_learn_rank);
        assertEquals(V2 + "ranklist/1", nextWebUrl(a));
        click(learn, R.id.btn_learn_what);
        assertEquals(V2 + "ranklist/1", nextWebUrl(a));
        click(learn, R.id.btn_learn_record);
        assertEquals(V2 + "learn/history", nextWebUrl(a));
        click(volunteer, R.id.btn_volunteer_rank);
        assertEquals(V2 + "ranklist/2", nextWebUrl(a));
        click(volunteer, R.id.btn_volunteer_what);
        assertEquals(V2 + "ranklist/2", nextWebUrl(a));
        click(volunteer, R.id.btn_volunteer_record);
        assertEquals(V2 + "activity/history", nextWebUrl(a));
    }

    @Test
    public void noNetworkTipRetryAndPullToRefresh() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is kept so each loop pass can switch back online.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi info, not a null network, has to count as offline too.
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(offline);
        a = startMain();
        Object[][] tabs = {{HomePageFrag.class, R.id.webView_home, R.id.tips_home_no_net, R.id.swipe_refresh_home},
                {LearnFragment.class, R.id.webView_learn, R.id.tips_learn_no_net, R.id.swipe_refresh_learn},
                {VolunteerFragment.class, R.id.webView_volunteer, R.id.tips_volunteer_no_net, R.id.swipe_refresh_volunteer}};
        // SwipeRefreshLayout keeps its listener in a private field. Reading it lets the test fire
        // a refresh the way a pull gesture would, without touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (Object[] t : tabs) {
            @SuppressWarnings("unchecked") Class<? extends Fragment> c = (Class<? extends Fragment>) t[0];
            View tip = view(c).findViewById((Integer) t[2]);
            SwipeRefreshLayout srl = (SwipeRefreshLayout) view(c).findViewById((Integer) t[3]);
            // Offline at start, no URL is loaded and the tip is visible.
            assertNull(web(c, (Integer) t[1]).getLastLoadedUrl());
            assertEquals(View.VISIBLE, tip.getVisibility());

            shadowOf(cm).setActiveNetworkInfo(online);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
            assertEquals(View.GONE, tip.getVisibility());
            assertTrue(srl.isRefreshing());
            assertTrue(web(c, (Integer) t[1]).getLastLoadedUrl().startsWith(V2));

            shadowOf(cm).setActiveNetworkInfo(offline);
            // Offline again, tapping the tip retries and fails, so the tip returns and the spinner
            // stops.
            tip.performClick();
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertFalse(srl.isRefreshing());
        }
    }
}
