/*
 * Drives the mading tab under Robolectric. Before each test, a ProxySelector is installed as the
 * JVM default; it records every HTTP URL the app opens. It can also hold back the page-2 request
 * on a latch, or route traffic to a closed local port so that requests fail as if offline, and the
 * previous selector is restored after each test. The first test walks paging, refresh, an offline
 * refresh and opening a room. The second renders MadingDetailActivity, and the third feeds
 * onSuccess replies straight to the fragment. Helpers read rows either as the RecyclerView lays
 * them out or by binding every adapter position directly.
 */
package com.ixdator.yellochat.ui.fragment;

import static com.ixdator.yellochat.TestSupport.idle;
import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.ui.activity.ContactList;
import com.ixdator.yellochat.ui.activity.MadingDetailActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mading: the launcher's third tab against the stand-in's 23 rooms (pages 10/10/3). */
@RunWith(RobolectricTestRunner.class)
public class MadingFragmentTest {

    /**
     * Toast text the tab shows when a request fails; the tests wait for it both after the offline
     * refresh and when the server refuses page 1 because no token is saved.
     */
    private static final String NO_NETWORK = "Anda tidak terhubung dengan Jaringan... update data tidak bisa dilakukan";

    /** Sees every HTTP URL the app opens; while offline, sends them to a closed local port. */
    private static final class Network extends ProxySelector {
        /**
         * Synchronized because select runs on the app's request threads while the test thread
         * reads the list; iterating still needs the explicit lock taken in pageRequests.
         */
        final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Captured when the test instance is built, before watchNetwork replaces the default, so
         * select can delegate to it and restoreNetwork can put it back.
         */
        final ProxySelector direct = ProxySelector.getDefault();
        /**
         * Volatile so the request threads see at once when the test sets or clears it.
         */
        volatile Proxy offline;
        /** While set, the request for page 2 waits for it, so the rows' images can come first. */
        volatile CountDownLatch page2;

        @Override
        public List<Proxy> select(URI uri) {
            // Only http and https URIs are recorded, gated and redirected; any other scheme goes
            // straight to the default selector.
            if (uri.getScheme().startsWith("http")) {
                urls.add(uri.toString());
                // Read into a local once, so the test replacing page2 between the null check and
                // await cannot swap the latch mid-way.
                CountDownLatch gate = page2;
                // The trailing & makes the match exact: cpage=20& would not match, while cpage=2&
                // does.
                if (gate != null && uri.toString().contains("cpage=2&")) {
                    try {
                        // Blocks the app's request thread, not the test thread, until the test
                        // calls countDown.
                        gate.await();
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag set and lets the request go on without waiting.
                        Thread.currentThread().interrupt();
                    }
                }
                if (offline != null) {
                    // The HTTP proxy points at a port with no listener, so the connection is
                    // refused and the app's request fails.
                    return Collections.singletonList(offline);
                }
            }
            return direct.select(uri);
        }

        /**
         * Nothing to do: refused connections through the offline proxy are expected.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }

        /**
         * Counts list-page requests only, meaning rooms-action URLs with a cpage parameter, so
         * thumbnail and detail fetches are left out; the lock is held because iterating a
         * synchronized list is not atomic.
         */
        int pageRequests() {
            int n = 0;
            synchronized (urls) {
                for (String url : urls) {
                    n += url.contains("service.php?act=rooms") && url.contains("cpage=") ? 1 : 0;
                }
            }
            return n;
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty urls list, no
     * latch and online.
     */
    private final Network network = new Network();

    @Before
    public void watchNetwork() {
        // Set before any activity is built, so the very first page request passes through it.
        ProxySelector.setDefault(network);
    }

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(network.direct);
    }

    /**
     * Covers the first page of 10, paging on scroll with no second request while one is in flight,
     * and the short third page ending paging. It also covers refresh resetting to page 1, an
     * offline refresh leaving the rows untouched, and a row click opening the detail screen with
     * the room's extras.
     */
    @Test
    public void tabPagesRefreshesKeepsListOfflineAndOpensRoom() throws Exception {
        // Registers a new phone so the rooms requests carry a saved token; without one the server
        // refuses page 1, as parsingRules shows.
        TestSupport.newAccount(TestSupport.newPhone());
        ContactList launcher = Robolectric.buildActivity(ContactList.class).setup().get();
        ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(2).select();
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.lvHotMading);
        // count reads the adapter, so this waits for the first reply to be parsed, not for rows to
        // be laid out.
        waitFor("page 1", () -> count(list) == 10);
        // newest first: position p is room 23 - p
        View first = shown(list, 0);
        assertEquals("Fisika", text(first, R.id.tvBerita));
        assertEquals("2024-05-23 18:41", text(first, R.id.tvDate));
        assertEquals("Post By Dewi", text(first, R.id.tvPost));
        assertEquals("Room 23: Fisika 8", text(first, R.id.tvTitle));
        assertEquals("69", text(first, R.id.tvLike));
        assertEquals("230", text(first, R.id.tvView));
        NetworkImageView thumb = (NetworkImageView) first.findViewById(R.id.ivThumb);
        assertEquals("http://cdn.media-host.example/roomavatar/123.png", thumb.getImageURL());
        waitFor("thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        // A row's image that arrives late lays the list out again: let them all come first.
        network.page2 = new CountDownLatch(1);
        // This scroll starts the page-2 request, which now blocks in select until the latch opens.
        scrollToEnd(list);
        // Every laid-out row's thumbnail must load while page 2 is held, so no late image re-lays
        // out the list during the checks that follow.
        waitFor("shown thumbnails", () -> thumbnailsShown(list));
        // another fling at the end while page 2 is on its way asks for nothing more
        list.scrollBy(0, -50);
        scrollToEnd(list);
        // Gives the scroll listener time to start any request, so the assertion below would see a
        // page-3 URL if one were asked for.
        idle(300);
        assertFalse("page 3 asked before page 2 came", network.urls.toString().contains("cpage=3&"));
        // Releases the held request; page 2 arrives and appends positions 10 to 19.
        network.page2.countDown();
        waitFor("page 2", () -> count(list) == 20);
        scrollToEnd(list);
        // Position p is room 23 - p, so the last of 20 rows, position 19, is room 4.
        assertEquals("Room 4: Matematika 2", lastShown(list));
        // The scroll that reached position 19 asked for page 3, which holds the last 3 rooms: 20 +
        // 3 = 23.
        waitFor("page 3", () -> count(list) == 23);
        // Snapshot after page 3; scrolling to the end again must not raise this count.
        int requests = network.pageRequests();
        scrollToEnd(list);
        // Position 22 is room 23 - 22 = 1, the oldest room.
        assertEquals("Room 1: Matematika 1", lastShown(list));
        idle(500);
        assertEquals("a short page stops paging", requests, network.pageRequests());

        // Found by type among the launcher's fragments, because the tab was created by the
        // launcher, not by the test.
        MadingFragment tab = tab(launcher);
        // Called directly, without a gesture.
        tab.onRefresh();
        // The list drops from 23 rows back to page 1's 10.
        waitFor("refresh", () -> count(list) == 10);
        // Ten distinct titles show the refresh replaced the rows rather than appending page 1 to
        // them.
        assertEquals(10, new LinkedHashSet<>(titles(list)).size());
        assertEquals("Room 23: Fisika 8", titles(list).get(0));
        // Position 9 is room 23 - 9 = 14.
        assertEquals("Room 14: Fisika 5", titles(list).get(9));

        // Binding port 0 yields a free port number; the socket closes at the end of the try,
        // leaving that port with no listener while the proxy still points at it.
        try (ServerSocket closed = new ServerSocket(0)) {
            network.offline = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
        }
        // Clears earlier toasts so the wait below can only succeed on a toast raised by this
        // refresh.
        ShadowToast.reset();
        List<String> before = titles(list);
        tab.onRefresh();
        waitFor("offline toast", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        // A short pause lets any late change to the adapter land before the rows are compared.
        idle(200);
        assertEquals(before, titles(list));
        assertEquals("Room 23: Fisika 8", text(shown(list, 0), R.id.tvTitle));
        // Back online, so the row click and later tests reach the server.
        network.offline = null;

        // getNextStartedActivity removes each intent it returns, so draining the queue leaves only
        // the detail screen for the call after the click.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // drop what the launcher started before
        }
        // Position 2 is room 23 - 2 = 21.
        View row = shown(list, 2);
        assertEquals("Room 21: Bahasa 7", text(row, R.id.tvTitle));
        row.performClick();
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MadingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // These are the extras detailShowsTheRoom builds by hand: id as a string, categoryid as a
        // long and topic as text.
        assertEquals("121", detail.getStringExtra("id"));
        assertEquals(3L, detail.getLongExtra("categoryid", 0));
        assertEquals("Bahasa", detail.getStringExtra("topic"));
    }

    /**
     * Opens the detail screen directly with the three extras and checks its fields, its title
     * taken from topic and its image. It then feeds onSuccess a reply with no createdate, and
     * finally opens the screen with no extras.
     */
    @Test
    public void detailShowsTheRoom() throws Exception {
        // Saves the token from a fresh sign-in, which the detail request needs, without going
        // through the launcher.
        Prefferences.getSharedPref(RuntimeEnvironment.getApplication())
                .saveTokenKey(TestSupport.signIn(TestSupport.newPhone()).getString("token"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MadingDetailActivity.class)
                .putExtra("id", "105").putExtra("categoryid", 2L).putExtra("topic", "Fisika");
        MadingDetailActivity detail = Robolectric.buildActivity(MadingDetailActivity.class, intent).setup().get();
        // The detail arrives asynchronously after setup, so the test waits until the name field
        // has text.
        waitFor("detail", () -> text(detail.getWindow().getDecorView(), R.id.tvBerita).length() > 0);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Fisika", detail.getTitle().toString());
        assertEquals("Room 5: Fisika 2", text(screen, R.id.tvBerita));
        assertEquals("2024-05-05 12:35", text(screen, R.id.tvDate));
        assertEquals("Discussion 5 about fisika.", text(screen, R.id.tvDescription));
        NetworkImageView image = (NetworkImageView) screen.findViewById(R.id.ivThumb);
        assertEquals("http://cdn.messenger.example/roomavatar/105.png", image.getImageURL());
        waitFor("image", () -> image.getDrawable() instanceof BitmapDrawable);

        // a reply without a creation date still shows the room
        detail.onSuccess(new JSONObject().put("s", "1").put("dt", new JSONObject().put("name", "Room 6")).toString(),
                "tag_request_code", null);
        // onSuccess runs on the test thread, so the field is updated before this check without any
        // wait.
        assertEquals("Room 6", text(screen, R.id.tvBerita));
        // opened with no extras, it asks for nothing and stays open
        assertFalse(Robolectric.buildActivity(MadingDetailActivity.class).create().get().isFinishing());
    }

    /** The parsing rules: backslashes leave the avatar path, only "s" = 1 adds rooms. */
    @Test
    public void parsingRules() throws Exception {
        // A bare FragmentActivity hosts the fragment, so no other screen makes requests and no
        // token is saved.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MadingFragment tab = MadingFragment.newInstance(2);
        // commitNow attaches the fragment synchronously, so its view exists and its first page
        // request has started before the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // no token saved: the stand-in refuses page 1 and the list stays empty
        waitFor("refused page 1", () -> NO_NETWORK.equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.lvHotMading);
        assertEquals(0, count(list));

        // The Java literal holds a backslash before the slash, which survives JSON quoting and
        // reaches the app; the expected URL shows the app drops it and prefixes the image host.
        tab.onSuccess(page("1", room(7, "roomavatar\\/7.png")), "tag_request_code", null);
        idle(200);
        NetworkImageView thumb = (NetworkImageView) shown(list, 0).findViewById(R.id.ivThumb);
        assertEquals("http://cdn.media-host.example/roomavatar/7.png", thumb.getImageURL());

        // Replies whose s is not 1, under the next-page and new-page tags, add no rows: only room
        // 7 remains after both.
        tab.onSuccess(page("0", room(8, "a.png")), "tagNextRequest", null);
        tab.onSuccess(page("0", room(9, "a.png")), "tagNewRequest", null);
        idle(200);
        assertEquals(Collections.singletonList("Room 7"), titles(list));
    }

    /**
     * Builds a reply in the shape the tab parses: the status in s and an array of rooms under dt.
     */
    private static String page(String s, JSONObject room) throws JSONException {
        return new JSONObject().put("s", s).put("dt", new JSONArray().put(room)).toString();
    }

    /**
     * A complete room record; only id, name and avatar vary between calls, and id also serves as
     * streamid.
     */
    private static JSONObject room(long id, String avatar) throws JSONException {
        return new JSONObject().put("id", id).put("streamid", id).put("name", "Room " + id).put("avatar", avatar)
                .put("createdate", "2024-01-02 03:04:05.6").put("topic", "T").put("category_id", "1")
                .put("category_name", "C").put("view_count", "1").put("like_count", "2").put("roomdesc", "")
                .put("is_liking", "f").put("public", "t")
                .put("owner", new JSONObject().put("userid", "u").put("name", "O").put("avatar", ""));
    }

    private static MadingFragment tab(ContactList launcher) {
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MadingFragment) {
                return (MadingFragment) fragment;
            }
        }
        throw new AssertionError("no mading tab");
    }

    /**
     * Returns 0 until the fragment sets an adapter, so waits can poll from the moment the tab is
     * created.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A user's fling to the end of the list (the scroll listener sees dy > 0). */
    private static void scrollToEnd(RecyclerView list) {
        // Idles before the scroll so pending layout finishes, and after it so the scroll
        // listener's work and any request it starts have run.
        idle(100);
        // 100000 px exceeds the rows' total height, so the list stops at its last row.
        list.scrollBy(0, 100000);
        idle(100);
    }

    private static boolean thumbnailsShown(RecyclerView list) {
        // Only laid-out children are checked, not every adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(((NetworkImageView) list.getChildAt(i).findViewById(R.id.ivThumb)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    /** The title of the last row the list shows where the user has scrolled. */
    private static String lastShown(RecyclerView list) {
        return text(list.getChildAt(list.getChildCount() - 1), R.id.tvTitle);
    }

    /** The row the list itself shows at a position (scrolled into view). */
    private static View shown(RecyclerView list, int position) {
        idle(50);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, hence the
        // scroll and idle before the lookup.
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertFalse("row " + position + " not shown", holder == null);
        return holder.itemView;
    }

    /** Every title the adapter binds, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds each position into a fresh holder of view type 0 instead of reading laid-out
            // rows, so rows scrolled out of view are included.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(text(holder.itemView, R.id.tvTitle));
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
