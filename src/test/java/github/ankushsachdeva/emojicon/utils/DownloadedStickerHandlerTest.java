/*
 * Tests DownloadedStickerHandler.explode against a Robolectric database for one jid, using zips
 * that zip builds in Constans.ZIP_LOCATION with a sticker.xml from xml. The single test runs three
 * installs in order: a zip lacking sticker.xml, a first install of pack 7001, then a second 7001
 * zip with one more item. Each step checks the database and cache state left by the step before
 * it.
 */
package github.ankushsachdeva.emojicon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of a downloaded pack zip: it needs META-INF/sticker.xml, and a pack already installed
 * for the jid is not installed again; the zip is removed either way.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedStickerHandlerTest {

    @Test
    public void zipWithoutStickerXmlFailsAndInstalledPackIsKept() throws Exception {
        // All three installs share this handler, so usages and items are recorded under this one
        // jid.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication(), "81999@ec1.chat.example");
        // Passing null leaves out the META-INF/sticker.xml entry entirely, so explode unzips,
        // finds no descriptor and throws.
        String noXml = zip("broken.zip", null, "a.png");
        try {
            new DownloadedStickerHandler(db, "7002", noXml, "stickers").explode();
            fail("a zip without META-INF/sticker.xml must not install");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("META-INF/sticker.xml"));
        }
        assertFalse(new File(noXml).exists());
        // No earlier step creates folder 7002, so explode deletes the folder its own unzip made.
        assertFalse(new File(Constans.STICKER_CACHE_PATH + "/7002").exists());
        assertNull(db.getStickerUsage(7002));

        String first = zip("first.zip", xml(7001, "a", "b"), "a.png", "b.png", "icon.png");
        new DownloadedStickerHandler(db, "7001", first, "stickers").explode();
        assertEquals(2, db.getStickerItems(7001).size());
        // Item b is the second item, so its id is 7001 * 100 + 1 + 1 = 700102.
        assertTrue(new File(Constans.STICKER_CACHE_PATH + "/7001/700102").exists());
        assertTrue(new File(Constans.STICKER_CACHE_PATH + "/7001/icon").exists());
        assertFalse(new File(first).exists());

        String second = zip("second.zip", xml(7001, "a", "b", "c"), "a.png", "b.png", "c.png", "icon.png");
        // A usage for 7001 already exists, so explode only deletes the zip and returns; the item
        // count stays 2 and item c (700103) is never written.
        new DownloadedStickerHandler(db, "7001", second, "stickers").explode();
        assertEquals(2, db.getStickerItems(7001).size());
        assertEquals(1, db.getStickerUsages("stickers").size());
        assertFalse(new File(Constans.STICKER_CACHE_PATH + "/7001/700103").exists());
        assertFalse(new File(second).exists());
        db.closeDatabase();
    }

    /**
     * Item ids are the pack id times 100 plus the 1-based position: for 7001, items a and b get
     * 700101 and 700102.
     */
    public static String xml(int id, String... items) {
        StringBuilder xml = new StringBuilder("<sticker id=\"" + id + "\" name=\"Pack " + id + "\" item_count=\""
                + items.length + "\"><icon href=\"icon.png\" thumb_url=\"http://cdn.messenger.example/i.png\"/>");
        for (int i = 0; i < items.length; i++) {
            xml.append("<item id=\"").append(id * 100 + i + 1).append("\" media_type=\"image/png\" href=\"")
                    .append(items[i]).append(".png\" thumb_url=\"http://cdn.messenger.example/t.png\"/>");
        }
        return xml.append("</sticker>").toString();
    }

    /**
     * The path is ZIP_LOCATION with name appended and no separator added; every file entry sits at
     * the zip root with the same four bytes.
     */
    public static String zip(String name, String stickerXml, String... files) throws Exception {
        new File(Constans.ZIP_LOCATION).mkdirs();
        String path = Constans.ZIP_LOCATION + name;
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            if (stickerXml != null) {
                zip.putNextEntry(new ZipEntry("META-INF/sticker.xml"));
                zip.write(stickerXml.getBytes("UTF-8"));
            }
            for (String file : files) {
                zip.putNextEntry(new ZipEntry(file));
                zip.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            }
        }
        return path;
    }
}
