/*
 * Robolectric tests that walk the sticker screens, StickerShop, StickersShop, StickerDetails,
 * MyStickers and the EmojiconsPopup picker, against the test server's catalogue of packs 11 to 15.
 * Grids are read through ids(), which lists every adapter item's productid. A grid click is
 * followed by clickedIntent to the StickerDetails intent it starts, and openClicked builds that
 * screen. Download tests press the details button, or start DownloadThread directly, and poll
 * downloadEnd until the button reads Downloaded or a failure, then check the unpacked files and
 * the account's sticker database.
 */
package com.ixdator.yellochat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.EmojiconsPopupTest;
import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.utils.DownloadedStickerHandlerTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sticker shop as a user goes through it: the shop's tabs, a pack's details, the download of a
 * free pack, the picker with the downloaded pack, my stickers; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {

    @Test
    public void shopListsAllFreeAndPaidAndPaidPackOffersOnlyBuy() throws Exception {
        TestSupport.newAccount(TestSupport.newPhone());
        StickerShop shop = openShop();
        GridView all = (GridView) shop.findViewById(R.id.listAllSticker);
        TestSupport.waitFor("all packs", () -> all.getAdapter() != null && all.getAdapter().getCount() > 0);
        // The All tab lists all five packs in product id order.
        assertEquals("[11, 12, 13, 14, 15]", ids(all).toString());

        // Each tab button flips mainFlipper to its page, free to child 1 and paid to child 2, and
        // fills that page's grid.
        shop.findViewById(R.id.tabFreeBtn).performClick();
        GridView free = (GridView) shop.findViewById(R.id.listFreeSticker);
        TestSupport.waitFor("free packs", () -> free.getAdapter().getCount() > 0);
        assertEquals("[11, 12, 15]", ids(free).toString());
        assertEquals(1, ((ViewFlipper) shop.findViewById(R.id.mainFlipper)).getDisplayedChild());

        shop.findViewById(R.id.tabPaidBtn).performClick();
        GridView paid = (GridView) shop.findViewById(R.id.listPaidSticker);
        TestSupport.waitFor("paid packs", () -> paid.getAdapter().getCount() > 0);
        assertEquals("[13, 14]", ids(paid).toString());
        assertEquals(2, ((ViewFlipper) shop.findViewById(R.id.mainFlipper)).getDisplayedChild());

        // Paid pack 13 is the first cell of the paid grid.
        StickerDetails details = openClicked(shop, paid, 0, "13");
        TestSupport.waitFor("details of 13", () -> text(details, R.id.tvTittle).equals("Fresh Fruits"));
        assertEquals("Rp.15.000", text(details, R.id.tvPrice));
        assertEquals("2030-06-30", text(details, R.id.tvExpireDates));
        // A paid pack shows Purchase and hides Download.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnPurchase).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnDownloadSticker).getVisibility());
        // Pressing Purchase starts no activity, even after idling.
        details.findViewById(R.id.btnPurchase).performClick();
        TestSupport.idle(300);
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void shopShowsServerMessageAndTimeoutFor500() throws Exception {
        // No account is made here; an unknown token is saved, so the server refuses the list and
        // the shop shows the server's message.
        Prefferences.getSharedPref(RuntimeEnvironment.getApplication()).saveTokenKey("no-such-token");
        StickerShop shop = openShop();
        // The "Loading" progress dialog is an AlertDialog too: wait for the one that follows it.
        TestSupport.waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Unauthorized: missing or unknown token", message(ShadowAlertDialog.getLatestAlertDialog()));

        // A 500 error with the all-stickers tag is fed in directly; the shop shows its timeout
        // text rather than the error body.
        shop.onSuccess(null, "tag_request_code_all_sticker", new VolleyError(new NetworkResponse(500,
                "{\"error\":\"Internal error\"}".getBytes("UTF-8"), Collections.<String, String>emptyMap(), false)));
        assertEquals("Connection timed out", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void freePackDownloadsAndShowsInPickerAndMyStickers() throws Exception {
        String jid = TestSupport.newAccount(TestSupport.newPhone());
        StickerShop shop = openShop();
        shop.findViewById(R.id.tabFreeBtn).performClick();
        GridView free = (GridView) shop.findViewById(R.id.listFreeSticker);
        TestSupport.waitFor("free packs", () -> free.getAdapter() != null && free.getAdapter().getCount() > 0);
        // Only the intent is captured, so the same intent can reopen the details screen later.
        Intent detailsIntent = clickedIntent(shop, free, 0, "11");
        StickerDetails details = Robolectric.buildActivity(StickerDetails.class, detailsIntent).setup().get();
        TestSupport.waitFor("details of 11", () -> text(details, R.id.tvTittle).equals("Happy Cats"));
        assertEquals("Free", text(details, R.id.tvPrice));
        assertEquals("No Expiry Date", text(details, R.id.tvExpireDates));
        assertEquals(View.GONE, details.findViewById(R.id.btnPurchase).getVisibility());

        Button download = (Button) details.findViewById(R.id.btnDownloadSticker);
        download.performClick();
        // After the download, the zip is gone, the items are unpacked under the cache path by pack
        // id, and META-INF is not extracted.
        TestSupport.waitFor("downloaded", () -> download.getText().toString().equals("Downloaded"));
        assertFalse(new File(Constans.ZIP_LOCATION + "sticker_1001.zip").exists());
        assertTrue(new File(Constans.STICKER_CACHE_PATH + "/1001/100101").exists());
        assertFalse(new File(Constans.STICKER_CACHE_PATH + "/1001/META-INF").exists());
        DBHandler db = new DBHandler(details, jid);
        // A downloaded pack is stored with preloaded 0.
        assertEquals(Integer.valueOf(0), db.getSticker(1001).preloaded);
        db.closeDatabase();

        // Reopened from the same intent, the screen finds the pack already downloaded and disables
        // the button.
        StickerDetails again = Robolectric.buildActivity(StickerDetails.class, detailsIntent).setup().get();
        Button downloaded = (Button) again.findViewById(R.id.btnDownloadSticker);
        TestSupport.waitFor("reopened details", () -> downloaded.getText().toString().equals("Downloaded"));
        assertFalse(downloaded.isEnabled());

        // The picker shows the pack with its four items; a tap hands the sticker URI to the listener.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        EmojiconsPopup popup = new EmojiconsPopup(host.findViewById(android.R.id.content), host, jid, null);
        popup.setOnStickerClickedListener(picked::add);
        popup.showAtBottom();
        LinearLayout tabs = (LinearLayout) popup.getContentView().findViewById(R.id.emojis_tab);
        // One tab, for the only pack this account has.
        assertEquals(1, tabs.getChildCount());
        assertEquals("Happy Cats", tabs.getChildAt(0).getContentDescription());
        GridView items = EmojiconsPopupTest.pickerGrid(popup);
        assertEquals(4, items.getAdapter().getCount());
        // The adapter count is known at once, but cells exist only after layout, hence the wait.
        TestSupport.waitFor("picker items shown", () -> items.getChildCount() == 4);
        // The second cell is item 100102 of pack 1001, handed to the listener with preloaded 0.
        items.getChildAt(1).findViewById(R.id.ivIcon).performClick();
        assertEquals(1, picked.size());
        EmojiconsPopupTest.assertSticker(picked.get(0), "1001", "100102", "0");
        popup.dismiss();

        Intent mine = MyStickers.createIntent(host).putExtra("type", "stickers");
        MyStickers myStickers = Robolectric.buildActivity(MyStickers.class, mine).setup().get();
        GridView owned = (GridView) myStickers.findViewById(R.id.listMyStickers);
        TestSupport.waitFor("my stickers", () -> owned.getAdapter().getCount() > 0);
        assertEquals("[11]", ids(owned).toString());
        // A click without a view opens the details of pack 11.
        owned.performItemClick(null, 0, 0);
        Intent opened = shadowOf(myStickers).getNextStartedActivity();
        assertEquals(StickerDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals("11", opened.getStringExtra("productId"));
        // The user owns no stickers any more: the grid drops its row.
        myStickers.onSuccess("{\"success\":1,\"data\":[]}", "tag_request_code", null);
        TestSupport.waitFor("my stickers emptied", () -> owned.getChildCount() == 0);

        // Opened for another type, nothing is fetched and the Loading dialog goes away.
        Robolectric.buildActivity(MyStickers.class, MyStickers.createIntent(host).putExtra("type", "cards")).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadEndingInBackgroundIsRecorded() throws Exception {
        String jid = TestSupport.newAccount(TestSupport.newPhone());
        // The controller is kept so the screen can be paused and stopped mid-download.
        ActivityController<StickerDetails> screen = Robolectric.buildActivity(StickerDetails.class, detailsIntent("12")).setup();
        StickerDetails details = screen.get();
        TestSupport.waitFor("details of 12", () -> text(details, R.id.tvTittle).equals("Lazy Dogs"));
        Button download = (Button) details.findViewById(R.id.btnDownloadSticker);
        download.performClick();
        // Paused and stopped right after the click, so the download ends while the activity is in
        // the background.
        screen.pause().stop();
        assertEquals("Downloaded", downloadEnd(download));
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), jid);
        // Pack 1002 is recorded with three items.
        assertEquals(3, db.getStickerItems(1002).size());
        db.closeDatabase();
    }

    @Test
    public void archiveSentWithoutLengthIsUnpacked() throws Exception {
        TestSupport.newAccount(TestSupport.newPhone());
        StickerDetails details = Robolectric.buildActivity(StickerDetails.class, detailsIntent("12")).setup().get();
        TestSupport.waitFor("details of 12", () -> text(details, R.id.tvTittle).equals("Lazy Dogs"));
        // A zip holding the pack's XML for items a and b plus three images, built with
        // DownloadedStickerHandlerTest's helpers.
        byte[] zip = Files.readAllBytes(Paths.get(DownloadedStickerHandlerTest.zip("made.zip",
                DownloadedStickerHandlerTest.xml(1002, "a", "b"), "a.png", "b.png", "icon.png")));
        // A sticker host that sends the archive chunked, so with no length.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"sticker_1002.zip\"");
            // With the JDK's HttpServer a length of 0 means a chunked response with no
            // Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
        });
        host.start();
        // The stand-in always sends a length, so the download thread is pointed at this host.
        Field url = StickerDetails.class.getDeclaredField("zipStickerDownload");
        url.setAccessible(true);
        url.set(details, "http://127.0.0.1:" + host.getAddress().getPort() + "/");
        // A new DownloadThread is started directly on the details instance instead of through the
        // button.
        details.new DownloadThread().start();
        try {
            assertEquals("Downloaded", downloadEnd((Button) details.findViewById(R.id.btnDownloadSticker)));
        } finally {
            // The server is stopped even if the wait fails, freeing the port.
            host.stop(0);
        }
    }

    @Test
    public void pagerShopListsAllAndFreeAndOpensDetails() throws Exception {
        TestSupport.newAccount(TestSupport.newPhone());
        // StickersShop is the pager screen; its pages load without any tab click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickersShop.class).putExtra("type", "stickers");
        StickersShop shop = Robolectric.buildActivity(StickersShop.class, intent).setup().get();
        ViewPager pager = (ViewPager) shop.findViewById(R.id.container);
        // The pager's first two children are the All and Free pages.
        GridView all = (GridView) pager.getChildAt(0).findViewById(R.id.listAllSticker);
        GridView free = (GridView) pager.getChildAt(1).findViewById(R.id.listFreeSticker);
        TestSupport.waitFor("pages filled", () -> all.getAdapter() != null && all.getAdapter().getCount() == 5
                && free.getAdapter() != null && free.getAdapter().getCount() == 3);
        assertEquals("[11, 12, 15]", ids(free).toString());
        // The third cell of All is pack 13.
        StickerDetails details = openClicked(shop, all, 2, "13");
        TestSupport.waitFor("details of 13", () -> text(details, R.id.tvTittle).equals("Fresh Fruits"));
    }

    private static StickerShop openShop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerShop.class).putExtra("type", "stickers");
        return Robolectric.buildActivity(StickerShop.class, intent).setup().get();
    }

    private static Intent clickedIntent(Activity activity, GridView grid, int position, String productId) {
        // The cell view, its position and the position as id are passed; the started intent must
        // name StickerDetails and carry the product id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(productId, intent.getStringExtra("productId"));
        return intent;
    }

    private static StickerDetails openClicked(Activity activity, GridView grid, int position, String productId) {
        return Robolectric.buildActivity(StickerDetails.class, clickedIntent(activity, grid, position, productId)).setup().get();
    }

    private static List<Integer> ids(AdapterView<?> grid) {
        List<Integer> ids = new ArrayList<>();
        // Reads productid from every adapter item, including cells not laid out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((Sticker) grid.getAdapter().getItem(i)).productid);
        }
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The button's text once the download and unpacking have ended, well or not. */
    private static String downloadEnd(Button download) {
        // The wait ends on exactly Downloaded or on any text containing "failed", so a failed
        // download shows in the caller's assert and not as a timeout.
        TestSupport.waitFor("download ended", () -> download.getText().toString().matches("Downloaded|.*failed.*"));
        return download.getText().toString();
    }

    private static Intent detailsIntent(String productId) {
        // Builds the intent a shop click would: the product id and the saved token.
        return new Intent(RuntimeEnvironment.getApplication(), StickerDetails.class).putExtra("productId", productId)
                .putExtra("token", Prefferences.getSharedPref(RuntimeEnvironment.getApplication()).getTokenKey());
    }
}
