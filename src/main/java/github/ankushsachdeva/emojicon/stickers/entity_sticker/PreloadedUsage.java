package github.ankushsachdeva.emojicon.stickers.entity_sticker;

/**
 * One row of the sticker_usage table: a pack installed for one owner jid.
 */
public class PreloadedUsage {

    public int id;
    public int sticker_id;
    public String owner_id;
    public String install_date;
    public String type;

    @Override
    public String toString() {
        return "id=" + id + ", sticker_id=" + sticker_id + ", owner_id=" + owner_id
                + ", install_date=" + install_date + ", type=" + type;
    }
}
