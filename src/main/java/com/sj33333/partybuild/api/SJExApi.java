/*
 * Static helpers shared by the screens, many of them reading or writing the one preferences file.
 * init must run first, from Session, because hasNet, the header methods and chkMySSLCNCert use the
 * stored application context rather than a caller's. Request headers are built once into a cached
 * map and handed out as copies, with the token re-read from preferences each time, so a newly
 * saved "curToken" reaches the next request. The remaining methods wrap platform calls,
 * statistics, push registration and the update prompt.
 */
package com.sj33333.partybuild.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App-wide helpers: preferences, request headers, toasts, network state, web view setup,
 * statistics, push registration and the update check.
 */
public class SJExApi {

    /** All preferences of the app live in this one file. */
    private static final String SP_NAME = "partybuild";

    /**
     * Null until init runs; any method that uses it instead of a Context argument fails before
     * that.
     */
    private static Context app;
    /**
     * One Gson shared by every caller, through getGson and checkUpdateCho.
     */
    private static Gson gson = new Gson();
    /**
     * Null until the first header build; read and replaced only inside the synchronized header
     * methods.
     */
    private static Map<String, String> headerMap;

    /** Called once by Session, so the methods without a Context can reach the app. */
    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //////////////////偏好设置////////////////////

    /** The stored String, or "" when there is none. */
    public static String accord(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static boolean accord(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putSP(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so an
        // accord right after this already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putSP(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void deleteSP(Context context, String key) {
        // Removing a key makes accord return its default again, which is "" for strings.
        sp(context).edit().remove(key).apply();
    }

    public static Gson getGson() {
        return gson;
    }

    /** The server address without a trailing slash: the "host_ip" setting, else R.string.host_ip. */
    public static String getHostIp(Context context) {
        String host = accord(context, "host_ip");
        // For example, with "host_ip" unset or stored as "", the built-in resource is used;
        // Session adds the "/" that Retrofit's base URL needs.
        return TextUtils.isEmpty(host) ? context.getString(R.string.host_ip) : host;
    }

    //////////////////请求头////////////////////

    /** Rebuilds the headers from the device and the stored "curToken". */
    public static synchronized void setCustomHeaderMap() {
        // A new map is filled and then swapped in whole, so a reader never sees a half-built set.
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", "Android");
        map.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // Until Session has set uuid, the device id is sent as "".
        map.put("device_id", Session.uuid == null ? "" : Session.uuid);
        map.put("app_vercode", String.valueOf(AppUtils.getAppVersionCode(app)));
        map.put("token", accord(app, "curToken"));
        headerMap = map;
    }

    /**
     * A copy of the headers, so callers may change it. "token" is always the currently stored
     * "curToken".
     */
    public static synchronized Map<String, String> getHeaderMap() {
        // The first call builds the map lazily, so callers need not call setCustomHeaderMap
        // themselves.
        if (headerMap == null) {
            setCustomHeaderMap();
        }
        Map<String, String> map = new HashMap<String, String>(headerMap);
        // For example, after a sign-in stores a new "curToken", the next call already sends it
        // without a rebuild, while the other headers stay as last built.
        map.put("token", accord(app, "curToken"));
        return map;
    }

    /** The same headers, for WebView.loadUrl. */
    public static Map<String, String> getHeaderMapForWeb() {
        // Another fresh copy, so a page's header map and a request's are independent.
        return getHeaderMap();
    }

    //////////////////提示////////////////////

    /** Shows the server's URL-encoded "info" header, when the response has one. */
    public static void info(Context context, Response<String> response) {
        // OkHttp matches header names without regard to case.
        String info = response.headers().get("info");
        if (!TextUtils.isEmpty(info)) {
            // The value arrives percent-encoded, for example "a%20b", which is shown as "a b".
            toast(context, EncodeUtils.urlDecode(info));
        }
    }

    public static void toast(Context context, String msg) {
        // A null context shows nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasNet() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service or an active network, the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Asks first, then calls; without the CALL_PHONE permission the dialer opens instead. */
    public static void callSomeone(final Activity activity, String title, String message, final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // An empty title leaves the dialog with its message only.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The permission is checked when the user confirms, not requested;
                        // ACTION_CALL places the call at once, while ACTION_DIAL only opens the
                        // dialer with the number filled in.
                        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED;
                        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phone));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    //////////////////网页////////////////////

    /** Turns on what the bridged pages need. */
    public static void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets audio and video start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Uses the cache as far as the HTTP headers allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * True only for a certificate whose SHA-256 fingerprint (hex, colons and case ignored) equals
     * the "ssl_sha256" setting. Without that setting no certificate is accepted.
     */
    public static boolean chkMySSLCNCert(SslCertificate cert) {
        // Colons are dropped first, so a setting of "AB:CD" matches the hex "abcd"; a null
        // certificate or an empty setting returns false before any hashing.
        String wanted = accord(app, "ssl_sha256").replace(":", "");
        if (cert == null || TextUtils.isEmpty(wanted)) {
            return false;
        }
        try {
            // The hash covers the encoded certificate that saveState stores under this key; when
            // the bundle has none, the check fails.
            byte[] der = SslCertificate.saveState(cert).getByteArray("x509-certificate");
            if (der == null) {
                return false;
            }
            StringBuilder hex = new StringBuilder();
            // SHA-256 gives 32 bytes, so a match needs 64 hex digits.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(der)) {
                // %02x writes each byte as two lower-case digits: 0x0a gives "0a", and the signed
                // byte -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(wanted);
        } catch (Exception e) {
            // Any failure, such as a missing algorithm, counts as a mismatch.
            Logger.e(e, "证书校验失败");
            return false;
        }
    }

    //////////////////统计////////////////////

    public static void uStatisticsOnlyActivityResume(Context context, String page) {
        // Page and session tracking begin together and are ended by the pause method under the
        // same page name.
        MobclickAgent.onPageStart(page);
        MobclickAgent.onResume(context);
    }

    public static void uStatisticsOnlyActivityPause(Context context, String page) {
        MobclickAgent.onPageEnd(page);
        MobclickAgent.onPause(context);
    }

    /** The hosting activity reports its own resume, so a fragment only marks its page. */
    public static void uStatisticsOnlyFragmentResume(Context context, String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void uStatisticsOnlyFragmentPause(Context context, String page) {
        MobclickAgent.onPageEnd(page);
    }

    //////////////////推送////////////////////

    /** Registers with the push service and keeps the device token under "U_PUSH". */
    public static void uPush(Context context) {
        // The application context outlives the screen, so the registration callback holds no
        // activity.
        final Context appContext = context.getApplicationContext();
        PushAgent.getInstance(appContext).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Each success overwrites the stored token with the latest one.
                putSP(appContext, "U_PUSH", deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // A failure is only logged; no stored token is cleared.
                Logger.e("推送注册失败：" + errCode + " " + errDesc);
            }
        });
    }

    //////////////////更新////////////////////

    /**
     * Asks the server for the newest version and, when its version_code is above this app's,
     * offers it; OK opens its url in the browser.
     */
    public static void checkUpdateCho(final Activity activity) {
        // Uses the shared headers, so the request carries the current token and app version code.
        Session.sjRetrofit.version(getHeaderMap()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Non-200 answers, empty bodies and a closing activity all end silently; the
                // dialog below needs a screen that is still alive.
                if (response.code() != 200 || TextUtils.isEmpty(response.body()) || activity.isFinishing()) {
                    return;
                }
                try {
                    // A missing version_code, version_name or url throws and lands in the catch
                    // below.
                    JsonObject version = gson.fromJson(response.body(), JsonObject.class);
                    // For example, with this app at version code 12, a server answer of 12 shows
                    // nothing and 13 shows the dialog.
                    if (version.get("version_code").getAsInt() <= AppUtils.getAppVersionCode(activity)) {
                        return;
                    }
                    // Final so the button listener can read it; when content is absent, the dialog
                    // shows an empty message.
                    final String url = version.get("url").getAsString();
                    new AlertDialog.Builder(activity)
                            .setTitle("发现新版本 " + version.get("version_name").getAsString())
                            .setMessage(version.has("content") ? version.get("content").getAsString() : "")
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The download itself is left to the app that opens the link.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            })
                            .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } catch (Exception e) {
                    Logger.e(e, "版本信息解析失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures are only logged, so the user sees no update prompt.
                Logger.e(t, "检查更新失败");
            }
        });
    }
}
