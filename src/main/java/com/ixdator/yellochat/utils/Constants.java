/*
 * Holds the app's shared configuration values: service endpoints, XMPP domain names, media folder
 * paths, file-extension lists, permission request codes and intent keys. Several values are built
 * from others when the class initialises. Changing a base value, such as the CDN address or the
 * media folder, therefore changes every constant derived from it.
 */
package com.ixdator.yellochat.utils;

import android.os.Environment;

public class Constants {

    /**
     * 4 * 1024 * 1024 = 4194304. MemoryCache uses this as its LruCache limit and does not override
     * sizeOf, so each bitmap counts as 1. The limit is therefore an entry count, not bytes.
     */
    public static final int DEFAULT_CACHE_SIZE = 4 * 1024 * 1024;
    /**
     * Endpoints ending in "?" expect their query parameters to be appended directly.
     */
    public final static String YELLOCHAT_API_URL_VALIDATION = "https://api1.messenger.example:81/user/validation?";
    private static final String YELLOCHAT_API_SERVICE = "http://api.messenger.example/service.php";
    private static final String BADR_HOST = "http://portal.messenger.example/";
    public final static String APIDOMAIN_API1 = "api1";
    public final static String APIDOMAIN_API2 = "api2";

    //Auth Integration
    public final static String YELLOCHAT_AUTHORIZATION = "https://api1.messenger.example:81/user/authorization?";
    public final static String YELLOCHAT_CDN_ADDR = "http://cdn.messenger.example/";
    /**
     * Avatar URLs share the CDN base, so changing the CDN address moves avatars with it.
     */
    public final static String AVATAR_URL = Constants.YELLOCHAT_CDN_ADDR;
    public final static String YELLOCHAT_SYNC = "https://api1.messenger.example:81/user/contact-sync?";
    /**
     * DEV
     */
    public final static String YELLOCHAT_DEV_SYNC = "https://api1.messenger.example:81/reg/contact-sync?";

    // Item Stickers Constant
    public final static String STICKER_FILTER_FREE = "free";
    public static final String STICKER_FILTER_PAID = "paid";
    public static final String STICKER_TYPE_STICKER = "stickers";
    public static final String API_LIST_STICkERS = "https://api1.messenger.example:81/items/sticker?";
    public static final String RECENT_NAME_STICKER = "sticker";
    public static final String API_STICKER_DOWNLOAD = "https://api1.messenger.example:81/items/sticker-download?";
    public static final String API_STICKER_REQ_DOWNLOAD = "https://api1.messenger.example:81/items/sticker-download-request?";
    public static final String API_LIST_MYSTICKER = "https://api1.messenger.example:81/items/my-sticker";

    //Token Security
    public final static String TOKEN_YCBELAJAR_STATIK = "YOUR_STATIC_TOKEN";
    /**
     * Derived from the private BADR_HOST; MADING_URL likewise exposes the private
     * YELLOCHAT_API_SERVICE value.
     */
    public final static String MADING_TOKEN_YC = BADR_HOST + "api/api_ycmessenger/request_token"; /* Mading */
    public final static String MADING_URL = YELLOCHAT_API_SERVICE;
    public final static String EXTRA_TYPE = "type";
    public static final String INTENT_VALUE_CATID = "categoryid";
    public final static int TYPE_ADDFRIEND = 1;
    public final static int TYPE_SYNC_AUTOFRIEND = 2;

    public final static String YELLOCHAT_API_ADDR = "https://api1.messenger.example:81/";

    /**
     * domain server
     */
    public final static String DOMAIN_PUBLIC_EC1 = "ec1";
    public final static String DOMAIN_PUBLIC_EC2 = "ec2";
    public final static String DOMAIN_DEVELOPMENT = "xmpp-dev";

    /**
     * JID is HOST_SERVER with a leading "@", so appending it to a local part gives a full address
     * on that host. MUC_SERVER is the conference subdomain of the same host, and DOMAIN_PUBLIC_EC1
     * matches the host's first label.
     */
    public final static String JID = "@ec1.messenger.example";
    public final static String HOST_SERVER = "ec1.messenger.example";
    public final static String MUC_SERVER = "conference.ec1.messenger.example";

    //Here Define folder
    public final static String MESSAGE_RECEIVED = "messagereceived";
    /**
     * Evaluated once, when the class loads, from the external storage root. It ends with a slash,
     * so MEDIA_ROOT appends "Media" without adding one.
     */
    public final static String MEDIA_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YelloChat Messenger/";
    public final static String MEDIA_SENT = "Sent";
    public final static String MEDIA_DOC = "Document";
    public final static String MEDIA_VIDEO_AUDIO = "Video_Audio";
    public final static String MEDIA_PICTURE = "Picture";
    public final static String MEDIA_WALLPAPER = "Wallpaper";
    public final static String MEDIA_ROOT = MEDIA_CACHE_DIR + "Media";
    public final static String STICKER_CACHE_PATH = MEDIA_CACHE_DIR + "/stickers";

    //Audio Format
    public final static String[] PARSING_MSGITEM_AUDIOS = new String[]{"mp3", "ogg", "amr", "m4a", "aac", "wav", "3gp", "mp4"}; //parsing msgitem
    //Docs Format
    public final static String[] PARSING_MSGITEM_D0CS = new String[]{"doc", "docx", "xls", "xlx", "xlsx", "gif", "pdf", "ppt", "pptx"}; //parsing msgitem
    //Image Format
    public final static String[] PARSING_MSGITEM_IMAGE = new String[]{"jpeg", "jpg", "png", "bmp", "gif"};
    public final static String PARSING_MSGITEM_STICKERS = "format/stickers";
    public final static String PARSING_MSGITEM_DOC = "format/doc";
    public final static String PARSING_MSGITEM_VIDEO = "format/video";
    public final static String PARSING_MSGITEM_IMAGES = "format/images";

    /**
     * Flag Preloaded
     */
    public final static int FLAG_PRELOADED_TRUE = 1;
    public final static int FLAG_PRELOADED_FALSE = 0;

    //Request Permissions
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    public static final int MY_PERMISSION_REQUEST_READ_CONTACT = 2;
    public static final int MY_PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 3;
    public static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    public static final int MY_PERMISSION_REQUEST_READ_SMS_PERMISSION = 5;
    public static final int MY_PERMISSION_REQUEST_READ_CONTACT_PERMISSION = 6;

    //Tab Value
    public static final int TAB_VALUE_RECENT = 0;
    public static final int TAB_VALUE_CONTACT = 1;
    public static final int TAB_VALUE_YCPEDIA = 2;

    //Request TAG
    public static final String REQUEST_TAG_NEWREQUEST = "tagNewRequest";
    public static final String REQUEST_TAG_NEXTREQUEST = "tagNextRequest";

    /**
     * Action Command
     */
    public static final String ARG_ACTION_COMMAND = "";
    public static final String ARG_LAST_VERSION = "";
    public static final String ARG_OBSOLETE_VERSION = "";

    /**
     * TYPE
     */
    public static final String TYPE_YELLOCHAT_PHOTO = "type_photo_image";

    public static final String TAG_REQUEST_CODE = "tag_request_code";
    public static final String TAG_REQUEST_CODE_FREE = "tag_request_code_free_sticker";
    public static final String TAG_REQUEST_CODE_ALL = "tag_request_code_all_sticker";
    public static final String TAG_DOWNLOAD_STICKER = "tag_download_sticker";

    public static final String SENT_TOKEN_FCM = "user/set-fcm-token";
    /**
     * MCC Device
     */
    public final static int MCC_DEFAULT = 510;
    public static final String KEY_BUNDLE = "bundle";
    public final static String BUNDLE_VALUE_PHONE = "phone";
    public final static String BUNDLE_VALUE_FULLNAME = "fullname";
    public static final String INTENT_VALUE_ROOMID = "id";

    /**
     * Intent action strings carry the app's package name as a prefix, keeping them apart from
     * other apps' actions.
     */
    public static final String INTENT_PV_SMSRECEIVED = "com.ixdator.yellochat.pv.smsreceived";
    public static final String INTENT_SUCCESSFUL_SYNC = "com.ixdator.yellochat.success.syc";
}
