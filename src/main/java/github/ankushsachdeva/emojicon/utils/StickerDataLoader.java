/*
 * Parses a pack's META-INF/sticker.xml under a folder path into StickerData and stamps each item
 * with the pack id, and getRootData hands the result back after load.
 */
package github.ankushsachdeva.emojicon.utils;

import github.ankushsachdeva.emojicon.stickers.StickerData;
import github.ankushsachdeva.emojicon.stickers.StickerItemData;

import java.io.FileInputStream;
import java.io.InputStream;

public class StickerDataLoader implements IAbstractLoader {


    private String location;
    private String type;

    private StickerData stickerData;

    public StickerDataLoader(String location, String type) {
        this.location = location;
        this.type = type;
    }

    @Override
    public void load() throws Exception {
        // Only type "stickers" is parsed, and any other type leaves stickerData null, so print
        // then returns "null".
        if (type.equals("stickers")) {
            InputStream in = new FileInputStream(location + "META-INF/sticker.xml");
            stickerData = StickerData.newInstance().parse(in, location + "META-INF/sticker.xml");
            // Copies the pack id onto every item before stickerDataExplode stores them.
            for (StickerItemData stickerItem : stickerData.getItems()) {
                stickerItem.setStickerId(stickerData.getId());
            }
        }
    }

    @Override
    public Object getRootData() {
        return stickerData;
    }

    @Override
    public String print() {
        return stickerData != null ? stickerData.toString() : "null";
    }
}
