/*
 * Static helpers that each build one Volley HTTP request to the messaging, mading or sticker
 * backends and hand it to ServiceManager's request queue. Every request gets its headers from
 * Authentication.sharedAuthentication, fed either a caller token or an empty string, and every
 * request uses the same retry policy. Results come back asynchronously, and only through
 * VolleyCallBack.onSuccess: a response string and null error on success, or a null response and
 * the VolleyError on failure. Each result carries a tag string so one callback object can tell
 * which call answered, though several calls share tag_request_code. Some requests are also handed
 * to addToCache after queuing.
 */
package com.ixdator.yellochat.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.utils.VolleyCallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields; each method creates its request and listeners per call, so calls share nothing
 * here beyond what ServiceManager and Authentication keep.
 */
public class Services {


    /**
     * Registers the refreshed messaging token for a phone number with a GET request; both outcomes
     * report under tag_request_code_free_sticker, the tag the token-refresh service's callback
     * checks. The retry policy below allows one retry: the first attempt times out after 60000 ms,
     * and with multiplier 1.0 the retry's timeout becomes 60000 + 60000 × 1.0 = 120000 ms.
     */
    public static void sendTokenGcm(final Context context, String phone, final String tokenKeyYC, String tokenFcm, final VolleyCallBack volleyCallBack) {

        // Only this URL passes its values through Uri.encode, so characters such as + or a space
        // survive the query string; for example phone "+1 555" is sent as "%2B1%20555".
        String sendTokenGcmUrl = "https://api1.service.example:81/user/set-fcm-token?phone=" + Uri.encode(phone) + "&token=" + Uri.encode(tokenFcm);
        Log.e("MadingAdminService", "sendTokenGcm phone : " + phone);
        StringRequest sendTokenGcmRequest = new StringRequest(
                Request.Method.GET,
                sendTokenGcmUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responeString) {
                        // The raw body string is passed on unparsed; reading it is left to the
                        // callback.
                        volleyCallBack.onSuccess(responeString, "tag_request_code_free_sticker", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Failure still goes through onSuccess, with a null response and the
                        // error, so a callback must check the response for null before reading it,
                        // as the token-refresh service does.
                        volleyCallBack.onSuccess(null, "tag_request_code_free_sticker", error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it performs the request, so the header map is built
                // at send time from the tokenKeyYC captured here, not when this method runs.
                Authentication authentication = Authentication.sharedAuthentication(context);
                return authentication.getAuthenticationHeader(tokenKeyYC);
            }
        };

        // Set retry policy to 1 minute timeout
        sendTokenGcmRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        // Queuing returns at once; the listeners above run later, after sendTokenGcm has returned.
        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(sendTokenGcmRequest);
    }

    /**
     * Requests one room's details from the public yc_belajar listing by category and room id,
     * reporting under tag_request_code. tokenMading, categoryId and roomid are concatenated
     * without encoding, so they must already be URL-safe.
     */
    public static void fetchDetailMading(final Context context, String tokenMading, final String tokenKeyYC, final String categoryId, final String roomid, final VolleyCallBack volleyCallBack) {

        String detailMadingUrl = "http://api.service.example/service.php?act=rooms&token=" + tokenMading + "&public=true&type=yc_belajar&category_id=" + categoryId + "&roomid=" + roomid;
        Log.e("MadingAdminService", "fetchDetailMading URl : " + detailMadingUrl);
        StringRequest detailMadingRequest = new StringRequest(
                Request.Method.GET,
                detailMadingUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responeString) {
                        Log.e("MadingAdminService.java", "fetchEditMading Success: " + responeString);
                        volleyCallBack.onSuccess(responeString, "tag_request_code", null);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication authentication = Authentication.sharedAuthentication(context);
                return authentication.getAuthenticationHeader(tokenKeyYC);
            }
        };

        // Set retry policy to 1 minute timeout
        detailMadingRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(detailMadingRequest);
        // After queuing, the same request object is also passed to addToCache, as in fetchMading,
        // fetchMadingNewRequest and fetchMySticker.
        serviceManager.addToCache(detailMadingRequest);
    }

    /**
     * Fetches one page of recent public yc_belajar rooms; limit and page are appended as limit and
     * cpage, so limit 10 and page 2 give "&limit=10&cpage=2". Results report under
     * tag_request_code and the request is also handed to addToCache.
     */
    public static void fetchMading(final Context context, String tokenMading, final String tokenKeyYC, int limit, int page, final VolleyCallBack volleyCallBack) {
        String requestUrl = "http://api.service.example/service.php?act=rooms&token=" + tokenMading + "&limit=" + limit + "&cpage=" + page + "&type=yc_belajar&public=true&list_type=recent";
        Log.e("HotMadingService.java", "request fetchMading URl : " + requestUrl);
        StringRequest madingRequest = new StringRequest(
                Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("HotMadingService.java", "fetchMading - respone : " + response);
                        volleyCallBack.onSuccess(response, "tag_request_code", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication authentication = Authentication.sharedAuthentication(context);
                return authentication.getAuthenticationHeader(tokenKeyYC);
            }
        };

        // Set retry policy to 1 minute timeout
        madingRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(madingRequest);
        serviceManager.addToCache(madingRequest);
    }

    /**
     * Sends exactly the same URL as fetchMading and fetchNextPageMading; only the tag differs,
     * tagNewRequest here, so a callback shared by the three can tell which one answered. Like
     * fetchMading, this request is also passed to addToCache.
     */
    public static void fetchMadingNewRequest(final Context context, String tokenMading, final String tokenKeyYC, int limit, int page, final VolleyCallBack volleyCallBack) {
        String requestUrl = "http://api.service.example/service.php?act=rooms&token=" + tokenMading + "&limit=" + limit + "&cpage=" + page + "&type=yc_belajar&public=true&list_type=recent";
        Log.e("HotMadingService.java", "request URl : " + requestUrl);
        StringRequest madingRequest = new StringRequest(
                Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("HotMadingService.java", "fetchMadingNewRequest - respone : " + response);
                        volleyCallBack.onSuccess(response, "tagNewRequest", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        volleyCallBack.onSuccess(null, "tagNewRequest", error);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication authentication = Authentication.sharedAuthentication(context);
                return authentication.getAuthenticationHeader(tokenKeyYC);
            }
        };

        // Set retry policy to 1 minute timeout
        madingRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(madingRequest);
        serviceManager.addToCache(madingRequest);
    }

    /**
     * Same URL as fetchMading; reports under tagNextRequest and, unlike fetchMading and
     * fetchMadingNewRequest, is not passed to addToCache.
     */
    public static void fetchNextPageMading(final Context context, String tokenMading, final String tokenKeyYC, int limit, int page, final VolleyCallBack volleyCallBack) {

        String requestUrl = "http://api.service.example/service.php?act=rooms&token=" + tokenMading + "&limit=" + limit + "&cpage=" + page + "&type=yc_belajar&public=true&list_type=recent";
        Log.e("HotMadingService.java", "request URl : " + requestUrl);
        StringRequest madingRequest = new StringRequest(
                Request.Method.GET,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("HotMadingService.java", "fetchMadingNewRequest - respone : " + response);
                        volleyCallBack.onSuccess(response, "tagNextRequest", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        volleyCallBack.onSuccess(null, "tagNextRequest", error);
                    }
                }
        ){@Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Authentication authentication = Authentication.sharedAuthentication(context);
            return authentication.getAuthenticationHeader(tokenKeyYC);
        }};

        // Set retry policy to 1 minute timeout
        madingRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(madingRequest);
    }

    /**
     * Requests a token for a phone number, placing phone unencoded as both path segments, so phone
     * 811 gives ".../request_token/811/811". The response reaches the callback under tagGetToken.
     */
    public static void getTokenYC(final Context context, final String phone, final VolleyCallBack volleyCallBack){
        StringRequest tokenObjectRequest = new StringRequest(
                Request.Method.GET,
                "http://token.service.example/api/api_ycmessenger/request_token/"+phone+"/"+phone,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("HotMadingService.java", "get token - responenya : " + response);
                        volleyCallBack.onSuccess(response, "tagGetToken", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error goes only to the callback; no stack trace is printed on this
                        // path.
                        volleyCallBack.onSuccess(null, "tagGetToken", error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication authentication = Authentication.sharedAuthentication(context);
                // This method takes no token parameter, so an empty string is passed to the header
                // builder.
                return authentication.getAuthenticationHeader("");
            }
        };

        // Set retry policy to 1 minute timeout
        tokenObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(tokenObjectRequest);
    }

    /**
     * POSTs to the my-sticker endpoint with a fixed URL and no body, so the only caller input is
     * token, which goes to the header builder. The response reports under tag_request_code.
     */
    public static void fetchMySticker(final Context context, final String token, final VolleyCallBack volleyCallBack){

        String requestUrl = "https://api1.service.example:81/items/my-sticker";

        LogManager.e("fetchMySticker", "request URl : " + requestUrl);
        StringRequest requestSyncContact = new StringRequest(
                Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogManager.i("fetchMySticker", " Success: " + response);
                        volleyCallBack.onSuccess(response, "tag_request_code", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.i("fetchMySticker", " error: " + error.getMessage());
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader(token);
            }
        };

        // Set retry policy to 1 minute timeout
        requestSyncContact.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        ServiceManager serviceManager = new ServiceManager(context);
        serviceManager.addToRequestQueue(requestSyncContact);
        // Also passed to addToCache, the last of the four methods here that do so.
        serviceManager.addToCache(requestSyncContact);
    }

    /**
     * Requests sticker-download-request for sticker_id via POST, with the id in the query string
     * and no body; results report under tag_download_sticker. sticker_id is appended unencoded.
     */
    public static void stickerDownload(final Context context, final String sticker_id,final String token, final VolleyCallBack volleyCallBack){

        String requestUrl = "https://api1.service.example:81/items/sticker-download-request?sticker_id=" + sticker_id;

        LogManager.e("stickerDownload", "request URl : " + requestUrl);
        StringRequest requestSyncContact = new StringRequest(
                Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogManager.i("stickerDownload", " Success: " + response);
                        volleyCallBack.onSuccess(response, "tag_download_sticker", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.i("stickerDownload", " error: " + error.getMessage());
                        volleyCallBack.onSuccess(null, "tag_download_sticker", error);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader(token);
            }
        };

        // Set retry policy to 1 minute timeout
        requestSyncContact.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        // From here on the methods use ServiceManager.getInstance(context) instead of constructing
        // a ServiceManager, and none of them call addToCache.
        ServiceManager serviceManager = ServiceManager.getInstance(context);
        serviceManager.addToRequestQueue(requestSyncContact);
    }

    /**
     * Loads one sticker's details by sticker_id via POST with the id in the query string. It
     * reports under tag_request_code, the same tag as fetchMading, fetchDetailMading,
     * fetchMySticker and others, so a callback shared with those cannot tell them apart by tag
     * alone.
     */
    public static void stickerDetail(final Context context, final String sticker_id,final String token, final VolleyCallBack volleyCallBack){

        String requestUrl = "https://api1.service.example:81/items/sticker?sticker_id=" + sticker_id;
        LogManager.e("stickerDetail", "request URl : " + requestUrl);
        StringRequest requestSyncContact = new StringRequest(
                Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogManager.i("stickerDetail", " Success: " + response);
                        volleyCallBack.onSuccess(response, "tag_request_code", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.i("stickerDownload", "error stickerDetail: " + error.getMessage());
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader(token);
            }
        };

        // Set retry policy to 1 minute timeout
        requestSyncContact.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        ServiceManager serviceManager = ServiceManager.getInstance(context);
        serviceManager.addToRequestQueue(requestSyncContact);
    }

    /**
     * Fetches a page of stickers matching filter, with limit and page sent as limit and cpage. The
     * caller's tag is handed back unchanged on success and failure, letting several list requests
     * share one VolleyCallBack. filter is appended unencoded, so it must already be URL-safe.
     */
    public static void fetchListStickers(final Context context, String filter, int limit, int page,final String token, final VolleyCallBack volleyCallBack, String tag){

        String requestUrl = "https://api1.service.example:81/items/sticker?filter="+filter+"&limit="+limit+"&cpage="+page;
        LogManager.e("fetchValidateCode", "request URl : " + requestUrl);
        StringRequest requestSyncContact = new StringRequest(
                Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogManager.i("fetchListStickers", " Success: " + response);
                        // tag is a parameter captured by the anonymous listeners, which compiles
                        // because it is never reassigned and so is effectively final.
                        volleyCallBack.onSuccess(response, tag, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.i("fetchListStickers", " error stickerDetail: " + error.getMessage());
                        volleyCallBack.onSuccess(null, tag, error);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader(token);
            }
        };

        // Set retry policy to 1 minute timeout
        requestSyncContact.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        ServiceManager serviceManager = ServiceManager.getInstance(context);
        serviceManager.addToRequestQueue(requestSyncContact);
    }

    /**
     * Sends hashMapPhone as a JSON body to the contact-sync endpoint and hands the reply back as a
     * string under tag_request_code.
     */
    public static void fetchSyncContact(final Context context, final JSONObject hashMapPhone, final String token, final VolleyCallBack volleyCallBack){

        String requestUrl = "https://api1.service.example:81/user/contact-sync?";
        // This JsonObjectRequest constructor picks the method from the body: POST when
        // hashMapPhone is non-null, GET when it is null. Volley parses the reply as a JSONObject,
        // so a body that is not a JSON object reaches the error listener as a parse error.
        JsonObjectRequest req = new JsonObjectRequest(requestUrl, hashMapPhone,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogManager.e("sendContact", " Success: " + response.toString());
                        // The parsed JSONObject is turned back into a string so the callback
                        // receives a String like every other method here.
                        volleyCallBack.onSuccess(response.toString(), "tag_request_code", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.e("sendContact", "Error: " + error.getMessage());
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader(token);
            }
        };

        // Set retry policy to 1 minute timeout
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));


        ServiceManager serviceManager = ServiceManager.getInstance(context);
        serviceManager.addToRequestQueue(req);
    }

    /**
     * Submits an authorization code: type, typeValue, imei as deviceId and codeValue all go
     * unencoded into the POST query string, with no body and an empty string passed to the header
     * builder. The response comes back under tag_request_code.
     */
    public static void fetchAuthoritation(final Context context, String type, String typeValue, final String imei, String codeValue, final VolleyCallBack volleyCallBack){

        String requestUrl = "https://api1.service.example:81/user/authorization?type="+type+"&typeValue="+typeValue+"&deviceId="+imei+"&code="+codeValue;
        LogManager.e("fetchValidateCode", "request authorization type : " + type);
        StringRequest requestSyncContact = new StringRequest(
                Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogManager.i("fetchAuthoritation", " Success: " + response);
                        volleyCallBack.onSuccess(response, "tag_request_code", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.e("fetchAuthoritation", "Error: " + error.getMessage());
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader("");
            }
        };

        // Set retry policy to 1 minute timeout
        requestSyncContact.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        ServiceManager serviceManager = ServiceManager.getInstance(context);
        serviceManager.addToRequestQueue(requestSyncContact);
    }

    /**
     * Asks the validation endpoint about a value of the given type with a GET, sending valuePhone
     * unencoded as typeValue. Like fetchAuthoritation, it passes an empty string to the header
     * builder.
     */
    public static void fetchValidateCodeRegister(final Context context, String type, String valuePhone, final VolleyCallBack volleyCallBack){

        String requestUrl = "https://api1.service.example:81/user/validation?type="+type+"&typeValue="+valuePhone;
        LogManager.e("fetchValidateCode", "request URl : " + requestUrl);
        StringRequest requestSyncContact = new StringRequest(
                Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogManager.i("fetchValidateCode", " Success: " + response);
                        volleyCallBack.onSuccess(response, "tag_request_code", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.e("fetchValidateCode", " error: " + error);
                        volleyCallBack.onSuccess(null, "tag_request_code", error);
                        error.printStackTrace();

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Authentication auth = Authentication.sharedAuthentication(context);
                return auth.getAuthenticationHeader("");
            }
        };

        // Set retry policy to 1 minute timeout
        requestSyncContact.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        // The shared instance is used inline; the request is queued but not passed to addToCache.
        ServiceManager.getInstance(context).addToRequestQueue(requestSyncContact);

    }



}
