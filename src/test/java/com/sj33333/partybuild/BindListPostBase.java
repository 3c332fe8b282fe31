/*
 * Shared base for Robolectric screen tests. Each test starts with a reset Backend and starts
 * screens through start or follow, so all of them are destroyed afterwards. The click, type and
 * wait steps let the main looper and Backend catch up between actions. login leaves Session and
 * stored values as they are after an app start with a stored token.
 */
package com.sj33333.partybuild;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of BindAreaJobsTest, ListJobsTest and PostJobsTest. */
@RunWith(RobolectricTestRunner.class)
public abstract class BindListPostBase {

    /**
     * Controllers of every screen started in the current test, kept for destroyScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void resetBackend() throws Exception {
        Backend.reset();
    }

    /** Screens registered on the static EventBus must not outlive the test. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) {
            try {
                // A destroy that throws is ignored so the remaining screens still get destroyed.
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Logged in as the app leaves it after a start with a stored token. */
    static User login(String token) throws Exception {
        // Fetches the user for the token, then stores the token and JSON and fills Session in the
        // shape the screens read at start.
        String json = Session.sjRetrofit.token(token, SJExApi.getHeaderMap()).execute().body();
        User user = SJExApi.getGson().fromJson(json, User.class);
        SJExApi.putSP(RuntimeEnvironment.getApplication(), "curToken", token);
        SJExApi.putSP(RuntimeEnvironment.getApplication(), "userInfoJson", json);
        Session.setUserJson(json);
        Session.setUser(user);
        return user;
    }

    <T extends Activity> T start(Class<T> c, Intent intent) {
        // The controller is recorded before setup, so a screen whose setup fails is still
        // destroyed after the test.
        ActivityController<T> ctrl = Robolectric.buildActivity(c, intent);
        started.add(ctrl);
        return ctrl.setup().get();
    }

    /** Starts the screen the activity asked for, checking which one it is. */
    <T extends Activity> T follow(Activity from, Class<T> c) {
        // If the activity started nothing, next is null and this line throws. Passing the same
        // intent on keeps its extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(c.getName(), next.getComponent().getClassName());
        return start(c, next);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        // Runs main-looper work due within the next 100 ms, so posted UI tasks and short delays
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        // Once Backend.waitFor returns, idle runs the UI work the awaited event queued.
        Backend.waitFor(c);
        idle();
    }

    static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }
}
