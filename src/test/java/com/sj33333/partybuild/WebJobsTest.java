/*
 * Checks WebActivity's JavaScript bridge handlers. Each test builds the activity with a
 * NativeToWeb extra through start(), acts as the page through send(), and reads the handler's
 * reply out of the last evaluated JavaScript. The tests cover device, login, network and location
 * info, confirm dialogs, image and video viewers, PDF download and opening, token expiry, toolbar
 * buttons defined by the page, sharing, new windows, the develop page's help phone, and long-press
 * on QR images. setUp resets Backend, stores the token, and clears the static Session fields the
 * handlers read and write. Local HTTP servers come from Backend.serve.
 */
package com.sj33333.partybuild;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sj33333.partybuild.activity.ExperienceActivity;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.ViewPagerActivityEx;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.api.SJService;
import com.sj33333.partybuild.bean.NativeToWeb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static com.sj33333.partybuild.Backend.HOST;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    static final String V2 = HOST + "/app/partybuild/Public/V2/";
    /**
     * Replies are compared as exact strings. 204 is the answer when a handler has no data to give
     * or its input is missing.
     */
    static final String OK = "{\"state_code\":200}", EMPTY = "{\"state_code\":204}";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity a;
    private BridgeWebView w;
    /**
     * This counter makes each callback id unique within a test, so answer() finds the reply to
     * this message and not to an earlier one.
     */
    private int n;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The token stored here is what the page load is expected to send as the token header.
        SJExApi.putSP(app, "curToken", "seed-token-1");
        Session.setUserJson(null);
        Session.setShouldWebviewReload(false);
    }

    private void start(boolean develop) {
        Bundle b = new Bundle();
        // The develop extra is what makes the help-phone menu item appear.
        if (develop) b.putBoolean("develop", true);
        b.putSerializable("native", new NativeToWeb("标题", "webview", V2 + "news/detail"));
        a = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtras(b)).setup().get();
        w = (BridgeWebView) a.findViewById(R.id.webView_web);
    }

    /** The page's message; returns the bridge's answer to it, or null when there is none. */
    private String send(String handler, String data) throws Exception {
        // Ids run cb1, cb2 and so on, and n keeps the last one for tests that read a delayed
        // reply.
        String id = "cb" + (++n);
        w.handleMessage(handler, data, id);
        idle();
        return answer(id);
    }

    private String answer(String id) throws Exception {
        String js = shadowOf(w).getLastEvaluatedJavascript(), p = "_reply(\"" + id + "\",";
        int k = js == null ? -1 : js.indexOf(p);
        // Example: for the id "cb3" and the JavaScript _reply("cb3","{\"state_code\":200}"), k+7
        // skips "_reply(" and the final ")" is dropped. Wrapping the rest in brackets parses it as
        // a two-item JSON array, and item 1 is the unescaped {"state_code":200}. The result is
        // null when nothing was evaluated or the last JavaScript is not a reply to this id.
        return k < 0 ? null : new JSONArray("[" + js.substring(k + 7, js.length() - 1) + "]").getString(1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    private Intent waitNext() throws Exception {
        // The one-element array lets the anonymous class store the intent. next() removes it from
        // the queue, so it must be kept at the first non-null call.
        final Intent[] i = new Intent[1];
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (i[0] = next()) != null;
            }
        });
        return i[0];
    }

    private Menu menu() {
        // Idling first applies menu changes posted to the main looper before the toolbar menu is
        // read.
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar_web)).getMenu();
    }

    private MenuItem item(String title) {
        Menu m = menu();
        // Titles are CharSequence, so contentEquals compares text. The result is null when no item
        // has the title.
        for (int i = 0; i < m.size(); i++) if (title.contentEquals(m.getItem(i).getTitle())) return m.getItem(i);
        return null;
    }

    private void click(String title) {
        ((MenuBuilder) menu()).performItemAction(item(title), 0);
        idle();
    }

    @Test
    public void webPageLoadsWithHeadersAndAnswersDeviceInfo() throws Exception {
        start(false);
        assertEquals("标题", ((Toolbar) a.findViewById(R.id.toolbar_web)).getTitle());
        assertEquals(V2 + "news/detail", shadowOf(w).getLastLoadedUrl());
        assertEquals("seed-token-1", shadowOf(w).getLastAdditionalHttpHeaders().get("token"));
        JSONObject d = new JSONObject(send("getDeviceInfoHandler", null));
        assertEquals("200", d.getString("state_code"));
        assertEquals("Android", d.getString("platform"));
        assertEquals(35, d.getInt("system_version"));
    }

    @Test
    public void userNetworkLocationAndCacheAnswers() throws Exception {
        start(false);
        // With no user JSON the answer is 204. Once set, the JSON is returned as a string under
        // userInfo.
        assertEquals(EMPTY, send("checkLoginHandler", null));
        Session.setUserJson("{\"id\":\"1\"}");
        assertEquals("{\"id\":\"1\"}", new JSONObject(send("checkLoginHandler", null)).getString("userInfo"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", new JSONObject(send("getNetworkHandler", null)).getString("network_type"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // An LTE mobile network is reported as 4g, and a null network as none.
        assertEquals("4g", new JSONObject(send("getNetworkHandler", null)).getString("network_type"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", new JSONObject(send("getNetworkHandler", null)).getString("network_type"));

        assertEquals(EMPTY, send("getLocationHandler", null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Having the permission alone is not enough. There must also be a last known network
        // location.
        assertEquals(EMPTY, send("getLocationHandler", null));
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(23.02);
        l.setLongitude(113.12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        JSONObject loc = new JSONObject(send("getLocationHandler", null));
        assertEquals(23.02, loc.getDouble("lat"), 1e-9);
        assertEquals(113.12, loc.getDouble("lng"), 1e-9);

        assertEquals(OK, send("CacheHandler", null));
    }

    @Test
    public void dialogAnswersByButtonAndBadJsonGives500() throws Exception {
        start(false);
        String json = "{\"title\":\"提示\",\"content\":\"确定提交？\",\"confirm\":\"好\",\"cancel\":\"不\"}";
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // No reply comes until a button is pressed, so send returns null. The reply for the
            // same id is read after the click: positive gives 200, negative gives 204.
            assertNull(send("AlertDialogHandler", json));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定提交？", shadowOf(d).getMessage());
            assertFalse(shadowOf(d).isCancelable());
            d.getButton(button).performClick();
            idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? OK : EMPTY, answer("cb" + n));
        }
        // A JSON array cannot be turned into the dialog bean, so the handler answers 500 and shows
        // a toast.
        assertEquals("{\"state_code\":500}", send("AlertDialogHandler", "[]"));
        assertEquals("AlertDialogHandler的json转换javaBean失败，有Exception", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesAndVideosOpen() throws Exception {
        start(false);
        String imgs = "{\"position\":0,\"photos\":[{\"image\":\"" + HOST + "/static/a.png\"}]}";
        assertEquals(OK, send("showImagesHandler", imgs));
        Intent i = next();
        assertEquals(ViewPagerActivityEx.class.getName(), i.getComponent().getClassName());
        // The handler passes the page's JSON on unchanged in the json extra.
        assertEquals(imgs, i.getStringExtra("json"));
        assertEquals(EMPTY, send("showImagesHandler", null));

        String video = HOST + "/static/v.mp4";
        assertEquals(OK, send("showVideoHandler", "{\"videoUrl\":\"" + video + "\",\"title\":\"视频\"}"));
        // A reply of 200 adds the fullscreen player view. A missing videoUrl or no data at all
        // gives 204.
        assertNotNull(a.findViewById(JCVideoPlayer.FULLSCREEN_ID));
        assertEquals(EMPTY, send("showVideoHandler", "{\"title\":\"视频\"}"));
        assertEquals(EMPTY, send("showVideoHandler", null));

        // The box position is given as strings. A width alone is not enough and gives 204, while
        // the full box adds a player as the web view's last child.
        String box = "\"width\":\"320\",\"height\":\"180\",\"top\":\"10\",\"left\":\"0\"";
        assertEquals(EMPTY, send("showNativeVideoHandler", "{\"videoUrl\":\"" + video + "\",\"width\":320}"));
        assertEquals(OK, send("showNativeVideoHandler", "{\"videoUrl\":\"" + video + "\"," + box + "}"));
        assertTrue(w.getChildAt(w.getChildCount() - 1) instanceof JCVideoPlayerStandard);
        // Plain JSON numbers, as a page sends them.
        assertEquals(OK, send("showNativeVideoHandler", "{\"videoUrl\":\"" + video + "\",\"width\":320,\"height\":180.5,\"top\":10,\"left\":0}"));
        assertEquals(EMPTY, send("showNativeVideoHandler", null));
    }

    @Test
    public void pdfDownloadsThenOpensThroughFileProvider() throws Exception {
        start(false);
        String pdf = "{\"url\":\"" + HOST + "/static/guide.pdf\"}";
        assertEquals(OK, send("PDFHandler", pdf));
        // The download finishes off the main thread, so the test waits for the viewer intent.
        Intent i = waitNext();
        File f = new File(Environment.getExternalStorageDirectory(), "jcdjpdf/guide.pdf");
        assertTrue(f.length() > 0);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/pdf", i.getType());
        // The file is shared through this FileProvider authority with a read grant, not as a raw
        // file path.
        assertEquals("com.sj33333.partybuild.provider", i.getData().getAuthority());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(OK, send("PDFHandler", pdf));
        // With the file already on disk, the second request starts the viewer with the same URI
        // without waiting.
        assertEquals(i.getData(), next().getData());
        assertEquals(EMPTY, send("PDFHandler", null));
        assertNull(next());
    }

    @Test
    public void exitAndLoggedInElsewhere() throws Exception {
        start(false);
        // This handler never replies. It marks the web view for reload and asks the user to log in
        // again.
        assertNull(send("loginHandler", null));
        assertTrue(Session.isShouldWebviewReload());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已在另外的设备登录", shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = next();
        assertEquals(Login2Activity.class.getName(), i.getComponent().getClassName());
        // The tokenOverdue extra tells the login screen why it was opened.
        assertTrue(i.getBooleanExtra("tokenOverdue", false));
        assertEquals(OK, send("exitHandler", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void navButtonsBecomeMenuItemsThatCallThePage() throws Exception {
        start(false);
        // Each button in the list becomes one toolbar menu item.
        assertEquals(OK, send("navCtlHandler", "{\"button\":[{\"name\":\"筛选\",\"type\":\"filter\"}]}"));
        assertEquals(1, menu().size());
        click("筛选");
        String js = shadowOf(w).getLastEvaluatedJavascript();
        // Tapping an item calls back into the page through navBtnCatchHandler, passing the
        // button's fields.
        assertTrue(js, js.contains("_call(\"navBtnCatchHandler\",") && js.contains("filter"));
        // A new list replaces the old items instead of adding to them.
        assertEquals(OK, send("navCtlHandler", "{\"button\":[{\"name\":\"甲\"},{\"name\":\"乙\"}]}"));
        assertNotNull(item("甲"));
        assertNotNull(item("乙"));
        assertNull(item("筛选"));
        // A field with a colon or slash, such as a link.
        assertEquals(OK, send("navCtlHandler", "{\"button\":[{\"name\":\"链接\",\"url\":\"" + V2 + "list?a=1\"}]}"));
        click("链接");
        js = shadowOf(w).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("navBtnCatchHandler") && js.contains("list?a=1"));
        // Empty data gives 204.
        assertEquals(EMPTY, send("navCtlHandler", ""));
    }

    @Test
    public void shareOpensTheShareSheetAndBadJsonGives302() throws Exception {
        start(false);
        // This handler never replies. It opens a chooser around an ACTION_SEND intent whose text
        // is the title, a newline, and the URL.
        assertNull(send("openShareHandler", "{\"url\":\"" + V2 + "s\",\"title\":\"党建\",\"cover\":\""
                + HOST + "/static/c.png\",\"description\":\"d\"}"));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("党建\n" + V2 + "s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("开始分享", ShadowToast.getTextOfLatestToast());
        // Data lacking the other share fields answers 302 and opens nothing.
        assertEquals("{\"state_code\":302}", send("openShareHandler", "{\"url\":\"x\"}"));
        assertNull(next());
    }

    @Test
    public void newWindowOpensByModule() throws Exception {
        start(false);
        for (String m : new String[]{"webview", "news"}) {
            assertEquals(OK, send("openNewWindowHandler", "{\"module\":\"" + m + "\",\"title\":\"新\",\"url\":\"" + V2 + m + "\"}"));
            NativeToWeb bean = (NativeToWeb) next().getSerializableExtra("native");
            // Both modules open a web window whose NativeToWeb carries the given URL.
            assertEquals(V2 + m, bean.url);
        }
        assertEquals(OK, send("openNewWindowHandler", "{\"module\":\"experience\",\"id\":\"5\"}"));
        assertEquals(ExperienceActivity.class.getName(), next().getComponent().getClassName());
        // A pdf module with a bad URL, and empty data, both go unanswered and open nothing.
        assertNull(send("openNewWindowHandler", "{\"module\":\"pdf\",\"url\":\"x\"}"));
        assertNull(send("openNewWindowHandler", ""));
        assertNull(next());
    }

    @Test
    public void developPageOffersTheHelpPhone() throws Exception {
        start(false);
        // Without the develop extra, the help item is absent.
        assertNull(item("转正求助"));
        start(true);
        // The number comes back through Session.sjRetrofit after the page loads, so the click is
        // retried until the dialog shows a message.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                click("转正求助");
                return supportMessage() != null;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打：党员发展咨询 0757-22220001", supportMessage());
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Dialling uses a tel: URI of the number's digits, with the dash removed.
        assertEquals("tel:075722220001", next().getData().toString());
    }

    private static String supportMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The help dialog is a support-library AlertDialog, which ShadowAlertDialog does not
        // track, so its message view is read directly.
        TextView t = d instanceof android.support.v7.app.AlertDialog ? (TextView) d.findViewById(android.R.id.message) : null;
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void noHelpPhoneWhenTheServerIsDown() throws Exception {
        SJService real = Session.sjRetrofit;
        // The shared service is swapped for one aimed at a loopback port, and the finally block
        // restores it so other tests keep the real one.
        Session.sjRetrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(SJService.class);
        try {
            start(true);
            click("转正求助");
            assertEquals("暂时没有咨询电话", ShadowToast.getTextOfLatestToast());
        } finally {
            Session.sjRetrofit = real;
        }
    }

    /** The address of a loopback server that answers every request with this image. */
    private static String serveQr(final byte[] png) throws Exception {
        // Every path gets the same bytes, so callers can append any file name. The save test
        // expects that name to become the saved file's name.
        return Backend.serve(x -> {
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
    }

    private AlertDialog longPress(String url) throws Exception {
        // The test waits until a different dialog is the latest, so one left from an earlier long
        // press is not mistaken for this one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(w).getOnLongClickListener().onLongClick(w);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ByteArrayOutputStream qr(String text) throws Exception {
        // This renders the text as a 200×200 QR code, black on white, and encodes it as PNG for
        // the server.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png;
    }

    @Test
    public void longPressOnQrImageSavesOrOpensIt() throws Exception {
        ByteArrayOutputStream png = qr(V2 + "qr/target");
        String url = serveQr(png.toByteArray()) + "/qr/code.png";
        start(false);

        AlertDialog d = longPress(url);
        // Item 0 saves the image and item 1 reads the code. A code pointing under the app's pages
        // opens in-app as a news window.
        assertArrayEquals(new CharSequence[]{"保存到手机", "识别图中二维码"}, shadowOf(d).getItems());
        shadowOf(d).clickOnItem(1);
        NativeToWeb bean = (NativeToWeb) next().getSerializableExtra("native");
        assertEquals(V2 + "qr/target", bean.url);
        assertEquals("news", bean.module);
        // A code leading elsewhere goes to the system, not to this bridged page with the token.
        shadowOf(longPress(serveQr(qr("http://example.org/x").toByteArray()) + "/other.png")).clickOnItem(1);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/x", view.getDataString());
        assertNull(view.getComponent());

        // With storage denied, saving stops at a toast and no file is written.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(longPress(url)).clickOnItem(0);
        assertEquals("缺少系统存储权限，请先去手机设置处开启再保存图片", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(longPress(url)).clickOnItem(0);
        // The save runs off the main thread, so the test waits for the success toast before
        // checking the file.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File f = new File(Environment.getExternalStorageDirectory(), "partyBuildPhotos/code.png");
        // The saved file must have exactly the served PNG's byte count.
        assertEquals(png.size(), f.length());
        shadowOf(longPress(url)).clickOnItem(0);
        // Saving the same image again finds the file already there and only shows a toast.
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
