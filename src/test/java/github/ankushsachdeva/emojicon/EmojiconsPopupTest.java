/*
 * Checks the sticker picker end to end. Starting ContactList for a new account installs the
 * bundled pack into a DBHandler keyed by that JID, and EmojiconsPopup shows it as a single tab.
 * Taps on grid cells reach the listener as sticker URIs, which assertSticker reads back through
 * SchemeUri. Showing the popup a second time opens on the recents. Running PreloadedStickerHandler
 * again must leave a single usage record. pickerGrid and assertSticker are public for reuse.
 */
package github.ankushsachdeva.emojicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.ui.activity.ContactList;

import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.AssetContainer;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.AssetLoader;
import github.ankushsachdeva.emojicon.utils.OnClickInterfaceListener;
import github.ankushsachdeva.emojicon.utils.PreloadedStickerHandler;
import github.ankushsachdeva.emojicon.utils.SchemeUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pack bundled in assets is installed on the first start and the picker shows it; a tap
 * hands the sticker URI to the listener and keeps it as a recent, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiconsPopupTest {

    @Test
    public void preloadedPackIsInPickerAfterFirstStartAndTapReachesListener() throws Exception {
        // newAccount returns the JID that the sticker database is opened for.
        String jid = TestSupport.newAccount(TestSupport.newPhone());
        // Starting the launcher is what installs the bundled pack; the wait below polls until pack
        // 9001 has its 4 items.
        Robolectric.buildActivity(ContactList.class).setup();
        // A plain Activity hosts the popup, so none of the launcher's views are involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DBHandler db = new DBHandler(host, jid);
        TestSupport.waitFor("preloaded pack", () -> db.getStickerItems(9001).size() == 4);

        List<String> picked = new ArrayList<>();
        List<String> buttons = new ArrayList<>();
        EmojiconsPopup popup = new EmojiconsPopup(host.findViewById(android.R.id.content), host, jid,
                new OnClickInterfaceListener() {
                    @Override
                    public void onClickStore() {
                        buttons.add("store");
                    }

                    @Override
                    public void onClickMySticker() {
                        buttons.add("mine");
                    }
                });
        // Each tapped sticker's URI is appended to picked.
        popup.setOnStickerClickedListener(picked::add);
        popup.showAtBottom();
        LinearLayout tabs = (LinearLayout) popup.getContentView().findViewById(R.id.emojis_tab);
        assertEquals(1, tabs.getChildCount());
        assertEquals("Shapes", tabs.getChildAt(0).getContentDescription());
        GridView items = pickerGrid(popup);
        TestSupport.waitFor("picker items shown", () -> items.getChildCount() == 4);
        // Cell 1 is tapped before cell 0, so picked.get(1) comes from the first cell.
        items.getChildAt(1).findViewById(R.id.ivIcon).performClick();
        items.getChildAt(0).findViewById(R.id.ivIcon).performClick();
        assertEquals(2, picked.size());
        // The tap on cell 0 gives item 900101 of pack 9001, flagged preloaded.
        assertSticker(picked.get(1), "9001", "900101", "1");
        // The adapter also takes a list of packs instead of items; binding a cell must not fail.
        ArrayList<Sticker> packs = new ArrayList<>(Collections.singletonList(new Sticker()));
        assertNotNull(new StickerAdapter(host, null, packs, 9001, 1, jid).getView(0, null, items));

        popup.getContentView().findViewById(R.id.btnStickerStore).performClick();
        popup.getContentView().findViewById(R.id.btnMySticker).performClick();
        // Each button called its own listener method once, in click order.
        assertEquals("[store, mine]", buttons.toString());

        // Shown again, the picker opens on the recents, the sticker sent last first.
        popup.dismiss();
        popup.showAtBottom();
        GridView recents = pickerGrid(popup);
        // The two distinct stickers tapped so far make two recents.
        TestSupport.waitFor("recents shown", () -> recents.getChildCount() == 2);
        // Cell 0 of the recents is the sticker tapped last, the first cell's item, so its URI
        // matches the earlier check.
        recents.getChildAt(0).findViewById(R.id.ivIcon).performClick();
        assertEquals(3, picked.size());
        assertSticker(picked.get(2), "9001", "900101", "1");
        popup.dismiss();

        // A later start does not install the pack again.
        AssetLoader assets = new AssetLoader(host, "container.xml");
        assets.load();
        // Runs the install step again with the same pack read from container.xml.
        new PreloadedStickerHandler(db, host, ((AssetContainer) assets.getRootData()).getStickers(), jid).explode();
        // One usage record and the pack still flagged preloaded show the second run added nothing.
        assertEquals(1, db.getStickerUsages("stickers").size());
        assertEquals(Integer.valueOf(1), db.getSticker(9001).preloaded);
        // Closes the database this test opened.
        db.closeDatabase();
    }

    /** The page the picker's pager shows: its grid of stickers. */
    public static GridView pickerGrid(EmojiconsPopup popup) {
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.emojis_pager);
        // The pager adds its pages after layout, so this waits for the first child and takes it as
        // the page shown.
        TestSupport.waitFor("picker page", () -> pager.getChildCount() > 0);
        return (GridView) pager.getChildAt(0).findViewById(R.id.Emoji_GridView);
    }

    /** The URI is one the chat reads back (SchemeUri.getStickerUri) as this item of this pack. */
    public static void assertSticker(String uri, String stickerId, String itemId, String preloaded) {
        Uri sticker = SchemeUri.getStickerUri(uri);
        assertEquals(stickerId, sticker.getQueryParameter("sticker_id"));
        assertEquals(itemId, sticker.getQueryParameter("item_id"));
        // thumb_url is built from the pack and item ids under the image host's stickers path.
        assertEquals("http://cdn.messenger.example/stickers/" + stickerId + "/" + itemId + ".png",
                sticker.getQueryParameter("thumb_url"));
        assertEquals(preloaded, sticker.getQueryParameter("preloaded"));
    }
}
