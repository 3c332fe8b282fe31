/*
 * Calls the app's Retrofit service directly while this test object is subscribed on the default
 * EventBus, recording the "token" entry of each PostData event. Only the 401 answer may post one:
 * a 200 or a 403 must leave the list empty. A second test checks that the callback entry activity
 * is already finishing right after setup.
 */
package com.sj33333.partybuild;

import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    /**
     * Filled by onEvent with the "token" value of each posted event, in the order they arrive.
     */
    private final List<String> tokens = new ArrayList<>();

    @Subscribe
    public void onEvent(PostData event) {
        tokens.add(event.getMap().get("token"));
    }

    @Test
    public void unauthorisedAnswerPostsTokenEventOnlyFor401() throws Exception {
        Backend.reset();
        // The subscription is removed in finally so it cannot outlive the test.
        EventBus.getDefault().register(this);
        try {
            assertEquals(200, Session.sjRetrofit.token("seed-token-1", SJExApi.getHeaderMap()).execute().code());
            assertEquals(403, Session.sjRetrofit.voice("x", headers("seed-token-3")).execute().code());
            assertTrue(tokens.isEmpty());
            assertEquals(401, Session.sjRetrofit.token("bad-token", headers("bad-token")).execute().code());
            // The single entry is "401", which means the event's token value is the status code,
            // not the token that was sent.
            assertEquals("[401]", tokens.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    private static Map<String, String> headers(String token) {
        // Takes the app's default headers and replaces only the token.
        Map<String, String> h = SJExApi.getHeaderMap();
        h.put("token", token);
        return h;
    }

    @Test
    public void weChatCallbackEntryStartsAndCloses() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }
}
