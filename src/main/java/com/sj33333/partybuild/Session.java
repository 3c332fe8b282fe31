package com.sj33333.partybuild;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.api.SJService;
import com.sj33333.partybuild.bean.CreateInterceptor;
import com.sj33333.partybuild.bean.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The application: holds the server client, the signed-in user and a few app-wide flags.
 */
public class Session extends Application {

    /**
     * The app's server, built once in onCreate from the host setting. Its client carries
     * CreateInterceptor, so a 401 from any call posts the "token" event.
     */
    public static SJService sjRetrofit;

    /**
     * Created on the first start and kept in preferences under "uuid", so it stays the same for
     * this install.
     */
    public static String uuid;

    private static User user;
    private static String userJson;
    private static boolean fromStart;
    private static boolean shouldWebviewReload;

    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init("partybuild");
        SJExApi.init(this);

        uuid = SJExApi.accord(this, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SJExApi.putSP(this, "uuid", uuid);
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CreateInterceptor())
                .build();
        sjRetrofit = new Retrofit.Builder()
                .baseUrl(SJExApi.getHostIp(this) + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client)
                // Answers always come back on the main thread, as Retrofit does by itself only
                // where it recognises the Android runtime.
                .callbackExecutor(new Executor() {
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build()
                .create(SJService.class);
    }

    public static User getCurrentUser() {
        return user;
    }

    public static void setUser(User user) {
        Session.user = user;
    }

    public static String getUserJson() {
        return userJson;
    }

    public static void setUserJson(String userJson) {
        Session.userJson = userJson;
    }

    /**
     * True once a screen before MainActivity has loaded the profile, so MainActivity does not
     * fetch it again.
     */
    public static boolean isFromStart() {
        return fromStart;
    }

    public static void setFromStart(boolean fromStart) {
        Session.fromStart = fromStart;
    }

    public static boolean isShouldWebviewReload() {
        return shouldWebviewReload;
    }

    public static void setShouldWebviewReload(boolean shouldWebviewReload) {
        Session.shouldWebviewReload = shouldWebviewReload;
    }

    /**
     * Keeps each activity once, however often it is handed over. Finished ones are let go.
     */
    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
}
