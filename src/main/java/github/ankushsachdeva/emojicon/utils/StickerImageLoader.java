package github.ankushsachdeva.emojicon.utils;

import android.content.Context;

import github.ankushsachdeva.emojicon.Constans;

/**
 * Reads from the same STICKER_CACHE_PATH directory that preloaded packs are unpacked into.
 */
public class StickerImageLoader extends ImageLoader  {
    public StickerImageLoader(Context context){
        super(context, new FileCache(context, Constans.STICKER_CACHE_PATH, false) );
    }
}
