/*
 * Builds and checks sticker links in a yellochat scheme whose query carries sticker id, item id,
 * thumbnail URL, preloaded flag, type and greeting.
 */
package github.ankushsachdeva.emojicon.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SchemeUri {

    /**
     * Returns the parsed Uri only for yellochat links with path /sticker that have sticker_id,
     * item_id, thumb_url and preloaded, while type and greeting are optional. A string without a
     * scheme makes getScheme return null, and that exception, like any other, yields null.
     */
    public static Uri getStickerUri(String str)
    {
        try {
            Uri mUri = Uri.parse(str);
            String mUriScheme = mUri.getScheme().toString();
            if (mUriScheme.equals("yellochat"))
            {
                if (mUri.getPath().equals("/sticker"))
                {
                    if (mUri.getQueryParameter("sticker_id") != null &&
                            mUri.getQueryParameter("item_id") != null &&
                            mUri.getQueryParameter("thumb_url") != null &&
                            mUri.getQueryParameter("preloaded") != null)
                        return mUri;
                }
            }
        }
        catch (Exception e){}

        return null;
    }

    public static String stickerUriBuilder(String stickerId, String id, String thumb_url, int preloaded, String type, String greetings ) {

        Uri.Builder uriBuilder = new Uri.Builder();

        try {
            // thumb_url is escaped first so that its own & or = cannot split the query. Decoding
            // the built string once restores the separators but keeps this escaping.
            thumb_url = URLEncoder.encode(thumb_url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        uriBuilder.scheme("yellochat")
                .path("sticker")
                .query("sticker_id="+stickerId+"&item_id="+id+"&thumb_url="+thumb_url+"&preloaded="+preloaded + "&type=" +type + "&greeting=" + greetings);
        Uri uri = uriBuilder.build();
        String builtURIString = null;

        try {
            builtURIString = URLDecoder.decode(uri.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return builtURIString;
    }
}
