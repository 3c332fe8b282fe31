/*
 * Checks the photo viewer, its save button and several static helpers of WebViewInfoBean on
 * Robolectric, without the shared base class. Viewer tests pass a JSON extra built by photos and
 * keep the built activity in a. They save by clicking and waiting for the result toast, then look
 * the file up under partyBuildPhotos in external storage. setUp resets Backend, which serves the
 * images under HOST, and grants storage writing before each test.
 */
package com.sj33333.partybuild;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sj33333.partybuild.activity.MainActivity;
import com.sj33333.partybuild.activity.PictureSetsActivity;
import com.sj33333.partybuild.activity.ViewPagerActivityEx;
import com.sj33333.partybuild.bean.WebViewInfoBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.sj33333.partybuild.Backend.HOST;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity last built by viewer or by a test; counter and save read from it.
     */
    private Activity a;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Granted up front; the permission test denies it and grants it again itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String photos(int position, String... names) {
        // Builds {"position":n,"photos":[...]} with each image at HOST/static/name; two names give
        // two objects joined by a comma.
        StringBuilder s = new StringBuilder("{\"position\":" + position + ",\"photos\":[");
        for (int i = 0; i < names.length; i++) {
            s.append(i > 0 ? "," : "").append("{\"image\":\"").append(HOST).append("/static/").append(names[i]).append("\"}");
        }
        return s.append("]}").toString();
    }

    private ViewPager viewer(String json) {
        a = Robolectric.buildActivity(ViewPagerActivityEx.class,
                new Intent(app, ViewPagerActivityEx.class).putExtra("json", json)).setup().get();
        return (ViewPager) a.findViewById(R.id.viewpager_page);
    }

    private String counter() {
        return ((TextView) a.findViewById(R.id.text_photo_position)).getText().toString();
    }

    private void save(final String toast) throws Exception {
        a.findViewById(R.id.btn_save_photo).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toast after each wait lets the next save wait for the same text again, and
        // lets a later check see that no toast came.
        ShadowToast.reset();
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "partyBuildPhotos/" + name);
    }

    @Test
    public void viewerCountsPagesAndSavesTheShownOne() throws Exception {
        // Position 1 of three opens the second page, shown as "2/3".
        ViewPager pager = viewer(photos(1, "p1.png", "p2.png", "p3.png"));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter());
        save("保存成功");
        assertTrue(saved("p2.png").length() > 0);
        assertFalse(saved("p1.png").exists());
        // A second save of the same page gets the already-saved toast.
        save("已保存");
        pager.setCurrentItem(0, false);
        assertEquals("1/3", counter());
        save("保存成功");
        assertTrue(saved("p1.png").exists());
    }

    @Test
    public void viewerWithoutStoragePermissionOrPhotosSavesNothing() throws Exception {
        // A position past the end lands on the last page: 9 with two photos gives index 1 and
        // "2/2".
        ViewPager pager = viewer(photos(9, "q1.png", "q2.png"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", counter());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save("缺少系统存储权限，请先去手机设置处开启再保存图片");
        assertFalse(saved("q2.png").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A download that breaks off says so, and leaves no file that would count as saved.
        String broken = Backend.serve(x -> {
            // The reply announces 1000 bytes, but only 10 are written before the exchange closes.
            x.sendResponseHeaders(200, 1000);
            x.getResponseBody().write(new byte[10]);
            x.close();
        });
        viewer("{\"position\":0,\"photos\":[{\"image\":\"" + broken + "/b.png\"}]}");
        save("保存失败");
        assertFalse(saved("b.png").exists());
        // No file was left, so a second try fails again rather than reporting the photo as already
        // saved.
        save("保存失败");
        pager = viewer("{\"position\":0,\"photos\":[]}");
        assertEquals(0, pager.getAdapter().getCount());
        // With no photos the counter is empty, and the save click gives no toast at all.
        assertEquals("", counter());
        a.findViewById(R.id.btn_save_photo).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookPicOpensPictureSets() throws Exception {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // lookPic opens PictureSetsActivity and passes news_id and title through, with empty type
        // and cover where the intent has none.
        WebViewInfoBean.lookPic(a, new Intent().putExtra("news_id", "7").putExtra("title", "图集"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureSetsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("news_id"));
        assertEquals("图集", i.getStringExtra("title"));
        assertEquals("", i.getStringExtra("type"));
        assertEquals("", i.getStringExtra("cover"));
        PictureSetsActivity sets = Robolectric.buildActivity(PictureSetsActivity.class, i).setup().get();
        RecyclerView rv = (RecyclerView) sets.findViewById(R.id.rv_picturesets);
        // The picture grid lays out two columns.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    private Intent more(String json) throws Exception {
        // Gives null when viewMoreNews started nothing.
        WebViewInfoBean.viewMoreNews(a, new JSONObject(json));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void viewMoreNewsRoutesToTheMainScreen() throws Exception {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // A numeric level 0 with a pid goes to MainActivity carrying only pid, with no title.
        Intent i = more("{\"level\":0,\"pid\":\"22\",\"cat_name\":\"x\"}");
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("22", i.getStringExtra("pid"));
        assertFalse(i.hasExtra("title"));

        // Level "1" marks a home entry: isHome is "1", pid is taken from id, and title and level
        // are passed on.
        i = more("{\"pid\":\"0\",\"id\":\"46\",\"level\":\"1\",\"cat_name\":\"党建\"}");
        assertEquals("1", i.getStringExtra("isHome"));
        assertEquals("46", i.getStringExtra("pid"));
        assertEquals("党建", i.getStringExtra("title"));
        assertEquals("1", i.getStringExtra("level"));

        // Without a level, pid is kept and id goes out as homeid.
        i = more("{\"pid\":\"22\",\"id\":\"46\"}");
        assertEquals("22", i.getStringExtra("pid"));
        assertEquals("46", i.getStringExtra("homeid"));
        assertFalse(i.hasExtra("isHome"));

        // Nothing starts for level 0 without a pid, for level "0" as a string even with a pid, or
        // for an id alone.
        assertNull(more("{\"level\":0}"));
        assertNull(more("{\"level\":\"0\",\"pid\":\"22\"}"));
        assertNull(more("{\"id\":\"46\"}"));
    }

    @Test
    public void pageAndVersionInfo() {
        // getPageInfo answers a fixed status JSON.
        assertEquals("{\"state_code\":\"200\"}", WebViewInfoBean.getPageInfo());
        assertEquals("1", WebViewInfoBean.getVersionCode(app));
        // An unknown package name makes getVersionCode return an empty string instead of throwing.
        assertEquals("", WebViewInfoBean.getVersionCode(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        }));
    }
}
