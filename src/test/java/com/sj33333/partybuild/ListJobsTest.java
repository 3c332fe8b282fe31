/*
 * Checks the life-services grid and both modes of the contacts list against Backend data, using
 * the base class's steps. Contacts tests log in, start ContactsActivity with a "book" extra, and
 * wait for the list's adapter before reading rows. row forces a layout so that view holders exist
 * for the requested positions. Paging calls the activity's load-more callback directly and waits
 * for the adapter's change notice. Search and pull-to-refresh go through the edit box and the
 * refresh layout.
 */
package com.sj33333.partybuild;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.sj33333.partybuild.activity.ContactsActivity;
import com.sj33333.partybuild.activity.LifeServicesActivity;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.NativeToWeb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J11 LifeServicesActivity and J12 ContactsActivity with ContactsAdapter. */
public class ListJobsTest extends BindListPostBase {

    @Test
    public void lifeServicesGridOpensLink() throws Exception {
        LifeServicesActivity life = start(LifeServicesActivity.class, null);
        final GridView grid = life.findViewById(R.id.grid_life);
        // The grid's adapter is set only once its data has arrived, so the adapter's presence
        // marks the load.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(4, grid.getAdapter().getCount());
        // getView builds row 1 directly. Clicking it opens WebActivity with a NativeToWeb carrying
        // that entry's title and url.
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("社保查询", ((TextView) item.findViewById(R.id.text_item_life)).getText().toString());
        item.performClick();
        Intent web = shadowOf(life).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        NativeToWeb bean = (NativeToWeb) web.getSerializableExtra("native");
        assertEquals("社保查询", bean.title);
        assertEquals(Backend.HOST + "/app/partybuild/Public/V2/life/insurance", bean.url);
    }

    /** Started as Mine2Fragment does: "book" true for the contact book, false for people to contact. */
    private ContactsActivity contacts(boolean book) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class);
        intent.putExtra("book", book);
        ContactsActivity c = start(ContactsActivity.class, intent);
        final RecyclerView list = c.findViewById(R.id.recycler_view);
        // An adapter appears only once contact data has come; with an empty reply it stays null,
        // as the last test shows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return c;
    }

    private static RecyclerView list(ContactsActivity c) {
        return c.findViewById(R.id.recycler_view);
    }

    private static int count(ContactsActivity c) {
        return list(c).getAdapter().getItemCount();
    }

    private static void waitCount(final ContactsActivity c, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is checked first, because before the first load it is null and count
                // would throw.
                return list(c).getAdapter() != null && count(c) == n;
            }
        });
    }

    private static View row(ContactsActivity c, int position, int id) {
        RecyclerView list = list(c);
        // Measuring and laying out at 480 by 4000 px gives every row room;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void search(ContactsActivity c, String name) {
        TextView edit = c.findViewById(R.id.edit_search_people);
        edit.setText(name);
        // Sends the search action the keyboard would send.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String name(ContactsActivity c, int position) {
        return ((TextView) row(c, position, R.id.text_name)).getText().toString();
    }

    /** Waits for the shown adapter to be told its list changed (a load-more page). */
    private static void waitNotified(ContactsActivity c, Runnable action) throws Exception {
        // The one-element array lets the anonymous observer set the flag. The observer is
        // registered before action runs, so a notice sent right away is not missed. Only onChanged
        // counts, so a change reported as item inserts would not end the wait.
        final boolean[] told = {false};
        list(c).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        action.run();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0];
            }
        });
    }

    @Test
    public void peopleToContactPagingCallAndDetails() throws Exception {
        login("seed-token-1");
        final ContactsActivity c = contacts(false);
        assertEquals("联系群众", ((Toolbar) c.findViewById(R.id.toolbar_contacts)).getTitle());
        // The first page has 15 rows, and load more appends three at the end.
        assertEquals(15, count(c));
        final BGARefreshLayout refresh = c.findViewById(R.id.bga_refresh);
        waitNotified(c, new Runnable() {
            @Override
            public void run() {
                c.onBGARefreshLayoutBeginLoadingMore(refresh);
            }
        });
        assertEquals(18, count(c));
        assertEquals("黄阿姨", name(c, 17));
        assertEquals("黄伯", name(c, 0));
        // Row 2's call button shows a label in place of a number.
        assertEquals("未登记", ((TextView) row(c, 2, R.id.btn_phone)).getText().toString());

        // Call: without the permission a toast; with it a confirm dialog, then the call.
        row(c, 0, R.id.btn_phone).performClick();
        // Without CALL_PHONE the tap shows a toast and requests the permission instead of dialing.
        assertEquals("请先到系统设置开启基层党建打电话权限", toast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(c).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(c, 0, R.id.btn_phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the grant the tap opens a confirm dialog; only its positive button places the call
        // to row 0's number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        // The details button opens that contact's profile page in WebActivity.
        row(c, 3, R.id.btn_details).performClick();
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Backend.HOST + "/app/partybuild/Public/V2/mypart/contactprofile/4",
                ((NativeToWeb) web.getSerializableExtra("native")).url);
    }

    @Test
    public void contactBookEmptyPageSearchAndRefresh() throws Exception {
        login("seed-token-1");
        final ContactsActivity c = contacts(true);
        assertEquals("通讯录", ((Toolbar) c.findViewById(R.id.toolbar_contacts)).getTitle());
        assertEquals(4, count(c));
        // In book mode the details button is hidden and each row shows a branch name.
        assertEquals(View.INVISIBLE, row(c, 0, R.id.btn_details).getVisibility());
        assertEquals("东山社区党支部", ((TextView) row(c, 0, R.id.text_location)).getText().toString());
        // Page 2 is empty: nothing is added.
        waitNotified(c, new Runnable() {
            @Override
            public void run() {
                c.onBGARefreshLayoutBeginLoadingMore((BGARefreshLayout) c.findViewById(R.id.bga_refresh));
            }
        });
        // The empty second page still notifies the adapter, and the count stays at 4.
        assertEquals(4, count(c));
        search(c, "李");
        waitCount(c, 1);
        assertEquals("李秀英", name(c, 0));
        // No match: the list shows no rows.
        search(c, "无此人");
        waitCount(c, 0);
        ((BGARefreshLayout) c.findViewById(R.id.bga_refresh)).beginRefreshing();
        // Pull-to-refresh brings back all four rows after the empty search.
        waitCount(c, 4);
    }

    @Test
    public void emptyListStillEndsPullToRefresh() throws Exception {
        login("seed-token-1");
        // host_ip now points at a server that replies with an empty JSON array.
        SJExApi.putSP(RuntimeEnvironment.getApplication(), "host_ip", Backend.serveJson("[]"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class);
        ContactsActivity c = start(ContactsActivity.class, intent.putExtra("book", true));
        BGARefreshLayout refresh = c.findViewById(R.id.bga_refresh);
        refresh.beginRefreshing();
        // The indicator the layout adds after the list.
        final View indicator = refresh.getChildAt(1);
        // The indicator shows right after beginRefreshing and must go away once the empty reply is
        // handled, while the list never gets an adapter.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return indicator.getVisibility() == View.GONE;
            }
        });
        assertNull(list(c).getAdapter());
    }
}
