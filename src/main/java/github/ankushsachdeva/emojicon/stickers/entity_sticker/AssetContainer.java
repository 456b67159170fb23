/*
 * Holds the array of bundled pack entries that AssetLoader builds from the sticker elements, and
 * prints them through Arrays.toString for logging.
 */
package github.ankushsachdeva.emojicon.stickers.entity_sticker;

import java.util.Arrays;

/**
 * Root of assets/container.xml: the packs bundled with the app.
 */
public class AssetContainer {

    private AssetStickerContainer[] stickers;

    public AssetContainer(AssetStickerContainer[] stickers) {
        this.stickers = stickers;
    }

    public AssetStickerContainer[] getStickers() {
        return stickers;
    }

    @Override
    public String toString() {
        return "stickers=" + Arrays.toString(stickers);
    }
}
