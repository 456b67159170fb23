/*
 * A single Robolectric test that sends each kind of server request through the app's Services
 * calls and both image loaders, and checks the JSON or image each returns. Every request goes
 * through call(), which hands a fresh Answer to the request and polls until its callback has run;
 * json() then parses the body or fails with the Volley error. The steps depend on each other in
 * order: registration yields the token that token upload, contact sync, stickers and rooms send,
 * and the zip path fetched by hand comes from the earlier stickerDownload answer.
 */
package com.ixdator.yellochat.service;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.utils.CustomImageLoader;
import com.ixdator.yellochat.utils.VolleyCallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The servers' smoke test: one request of each kind through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /** One VolleyCallBack answer. */
    private static final class Answer implements VolleyCallBack {
        /**
         * Volatile so the values written in the callback are seen by the test thread that polls
         * them.
         */
        volatile boolean done;
        volatile String result;
        volatile VolleyError error;

        @Override
        public void onSuccess(String result, String tag, VolleyError error) {
            // result and error are written before done, so once a poll sees done as true both are
            // in place.
            this.result = result;
            this.error = error;
            done = true;
        }

        JSONObject json() throws Exception {
            // A null result fails with the Volley error in the message instead of a bare
            // JSONException.
            assertTrue("error " + error, result != null);
            return new JSONObject(result);
        }
    }

    /**
     * Runs the request with a new Answer and returns it only after the callback has fired.
     */
    private static Answer call(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        waitFor("an answer", () -> answer.done);
        return answer;
    }

    @Test
    public void everyRequestKindGetsItsAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String phone = TestSupport.newPhone();
        String friend = TestSupport.newPhone();
        // friend signs in so it is a registered user that the contact sync can find.
        TestSupport.signIn(friend);

        // registration: the code, a refused code, the accepted one
        assertEquals(1, call(a -> Services.fetchValidateCodeRegister(app, "phone", phone, a)).json().getInt("success"));
        // The code sent for the phone is read back from the server's stub endpoint.
        String code = new JSONObject(TestSupport.get(TestSupport.API + "stub/code?phone=" + phone)).getString("code");
        // The refused code is the real one plus one, wrapped to six digits: 123456 gives 123457
        // and 999999 gives 000000, so it always differs and keeps the format.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        JSONObject refused = call(a -> Services.fetchAuthoritation(app, "phone", phone, "dev", wrong, a)).json();
        assertEquals(0, refused.getInt("success"));
        assertEquals("Wrong validation code", refused.getJSONObject("errors").getString("message"));
        // The right code yields the JID, newuser 1 for a first registration, and the token every
        // later call sends.
        JSONObject data = call(a -> Services.fetchAuthoritation(app, "phone", phone, "dev", code, a)).json().getJSONObject("data");
        assertEquals(phone + "@ec1.chat.example", data.getString("jid"));
        assertEquals(1, data.getInt("newuser"));
        String token = data.getString("token");
        // Arguments are the phone, the app token, an FCM token and the callback; getTokenYC then
        // reads the app token back for the phone.
        assertEquals("Token saved", call(a -> Services.sendTokenGcm(app, phone, token, "fcm-1", a)).json().getString("message"));
        assertEquals(token, call(a -> Services.getTokenYC(app, phone, a)).json().getJSONObject("data").getString("token"));

        // contact sync: only the registered phone comes back
        JSONObject posted = new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("phone", friend)).put(new JSONObject().put("phone", "62000000000")));
        // Two numbers are posted, friend's and one never registered; exactly one entry must come
        // back, friend's JID.
        JSONArray found = call(a -> Services.fetchSyncContact(app, posted, token, a)).json().getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals(friend + "@ec1.chat.example", found.getJSONObject(0).getString("jid"));

        // stickers: the free list, a pack, its download, then my stickers
        JSONArray free = call(a -> Services.fetchListStickers(app, "free", 10, 1, token, a, "t")).json().getJSONArray("data");
        assertEquals(3, free.length());
        for (int i = 0; i < free.length(); i++) {
            assertEquals(0, free.getJSONObject(i).getInt("price"));
        }
        assertEquals("Lazy Dogs", call(a -> Services.stickerDetail(app, "12", token, a)).json()
                .getJSONObject("data").getString("producttitle"));
        // Pack 11 answers with the zip path used below; pack 13 is refused with success 0.
        String zip = call(a -> Services.stickerDownload(app, "11", token, a)).json().getString("data");
        assertEquals("stickers/1001/sticker_1001.zip", zip);
        assertTrue(call(a -> Services.stickerDownload(app, "13", token, a)).json().getInt("success") == 0);
        // the zip as StickerDetails.DownloadThread fetches it
        HttpURLConnection download = (HttpURLConnection) new URL("https://api1.sticker-host.example:81/items/sticker-download?url="
                + URLEncoder.encode(zip, "UTF-8")).openConnection();
        download.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, download.getResponseCode());
        assertTrue(download.getHeaderField("Content-Disposition").contains("filename=\"sticker_1001.zip\""));
        try (InputStream in = download.getInputStream()) {
            assertEquals(download.getContentLengthLong(), in.readAllBytes().length);
        }
        // After pack 11 is downloaded, my stickers lists only that pack; an empty token is refused
        // with an AuthFailureError instead of a JSON body.
        JSONArray mine = call(a -> Services.fetchMySticker(app, token, a)).json().getJSONArray("data");
        assertEquals(1, mine.length());
        assertEquals(11, mine.getJSONObject(0).getInt("productid"));
        assertTrue(call(a -> Services.fetchMySticker(app, "", a)).error instanceof AuthFailureError);

        // mading rooms: the last page and a detail
        JSONArray rooms = call(a -> Services.fetchMading(app, "k", token, 10, 3, a)).json().getJSONArray("dt");
        assertEquals(3, rooms.length());
        assertEquals(103, rooms.getJSONObject(0).getLong("id"));
        // Room 101 answers status "1" and its name under "dt".
        JSONObject room = call(a -> Services.fetchDetailMading(app, "k", token, "1", "101", a)).json();
        assertEquals("1", room.getString("s"));
        assertEquals("Room 1: Matematika 1", room.getJSONObject("dt").getString("name"));

        // the CDN image through both image loaders
        ImageLoader[] loaders = {CustomImageLoader.getInstance(app).getImageLoader(), VolleyImageManager.getImageLoaderWithContext(app)};
        for (int i = 0; i < loaders.length; i++) {
            Bitmap[] image = new Bitmap[1];
            loaders[i].get("http://cdn.messenger.example/roomavatar/10" + i + ".png", new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse first with a null bitmap for an
                    // immediate cache miss, so the poll waits for a non-null one.
                    image[0] = response.getBitmap();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any load error fails the test.
                    throw new AssertionError(error);
                }
            });
            waitFor("the image", () -> image[0] != null);
            assertEquals(96, image[0].getWidth());
        }
    }
}
