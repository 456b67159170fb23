package github.ankushsachdeva.emojicon.stickers.entity_sticker;

/**
 * One pack bundled in assets: a "sticker" element of container.xml, with the pack id and the
 * asset name (href) of its zip.
 */
public class AssetStickerContainer {

    private int id;
    private String name;
    private String href;

    public AssetStickerContainer(int id, String name, String href) {
        this.id = id;
        this.name = name;
        this.href = href;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

    @Override
    public String toString() {
        return "id=" + id + ", name=" + name + ", href=" + href;
    }
}
