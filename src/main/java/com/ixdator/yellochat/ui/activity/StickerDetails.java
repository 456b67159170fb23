/*
 * Shows one sticker pack's details and lets the user download and unpack it. onCreate reads a
 * product id or reference id and a token from the intent extras and asks Services for the details.
 * Every Volley reply comes back to onSuccess, which uses the tag to choose what to do. A detail
 * reply is parsed into a Sticker that fills the views. A download reply yields a link, and a
 * DownloadThread is started for it. That thread streams the archive into Constans.ZIP_LOCATION and
 * reports progress through runOnUiThread. At 100 percent it passes the file to
 * DownloadedStickerHandler on the UI thread. The DBHandler is shared across the lifecycle: onStop
 * and onDestroy close it and set it to null, and openDatabase recreates it before each use.
 */
package com.ixdator.yellochat.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.model.ErrorResult;
import com.ixdator.yellochat.data.model.JSONError;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.helper.BarPainter;
import com.ixdator.yellochat.ui.widget.ErrorAlertDialog;
import com.ixdator.yellochat.utils.CurrencyFormatUtils;
import com.ixdator.yellochat.utils.VolleyCallBack;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import github.ankushsachdeva.emojicon.Constans;
import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.stickers.entity_sticker.PreloadedUsage;
import github.ankushsachdeva.emojicon.utils.DownloadedStickerHandler;
import github.ankushsachdeva.emojicon.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Acts as its own VolleyCallBack, so the detail request and the download-link request both return
 * to onSuccess, which tells them apart by tag.
 */
public class StickerDetails extends AppCompatActivity implements VolleyCallBack {
    /**
     * Marker searched for in the Content-Disposition header; the file name is the text after it,
     * e.g. attachment; filename="pack.zip" gives pack.zip once the quotes are stripped.
     */
    private static final String FILENAME_PATTERN = "filename=";
    private static final String TAG = StickerDetails.class.getSimpleName();
    /**
     * These three are static, so they are shared by all instances of the activity in the process
     * and keep the last value assigned until it is overwritten.
     */
    private static String stickerId = "";
    private static String refid = "";
    private static String token = "";
    private ErrorAlertDialog errorAlertDialog;
    private ProgressDialog progressBar;
    private ScrollView svContentSticker;
    private TextView tvTittle, tvExpireDates, tvPrice, tvStoreName, tvDescription, tvMax, tvStart;
    private Button btnDownload;
    private Button btnBuy;
    private ImageView ivContent, ivIcon;
    private LinearLayout llButton, llParent, llDescription, llProgressBody;
    /**
     * Last whole percentage computed by the download loop; its previous value is compared with the
     * new one so the labels change only when the percentage rises.
     */
    private int progress;
    /**
     * Archive length in bytes, read from the response entity and used as the divisor of the
     * percentage.
     */
    private long maxContentLength;
    private Prefferences appPref;
    private DBHandler dbHandler;
    private String storeId;
    private DownloadThread mDownloadThread;
    private ProgressBar progressContentImg;
    private ProgressBar progressDownload;
    private Sticker stickerDetail = null;
    private ImageLoader imageLoader;
    private ImageLoader contentImageLoader;
    /**
     * Chooses between the download and buy buttons for a priced pack in getStickerDetails.
     */
    private boolean isStickerBuy = false;
    private int REQUEST_CODE_PURCHASE_STICKER = 0;
    BarPainter barPainter;
    /**
     * Encoded download URL built by download() on the callback side and read by DownloadThread on
     * its own thread.
     */
    private String zipStickerDownload;
    /**
     * Reference id of the loaded pack. It is matched against stored sticker usages and passed to
     * DownloadedStickerHandler as the pack id.
     */
    private int referenceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializeUI runs before any request, so the loading dialog and the DBHandler exist
        // before a reply can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_details);
        initializeUI();
        Bundle data = getIntent().getExtras();
        // Without extras no request is sent.
        if (data != null) {
            stickerId = data.getString("productId");
            refid = data.getString("refId");
            storeId = data.getString("storeId");
            token = data.getString("token");
            // Bundle.getString returns null for a missing key, so the product id wins and the
            // reference id is sent only when no product id was passed. Both go through the same
            // Services.stickerDetail call with the token.
            if (stickerId != null) {
                LogManager.e(TAG, "stickerId: " + stickerId);
                Services.stickerDetail(this, stickerId, token, this);
            } else if (refid != null) {
                LogManager.e(TAG, "refid: " + refid);
                Services.stickerDetail(this, refid, token, this);
            }
        }
    }

    /**
     * Binds the views and makes the toolbar arrow navigate up. It calls initialize after
     * progressBar is created, because initialize shows that dialog. It then wires the download
     * button.
     */
    private void initializeUI() {
        errorAlertDialog = new ErrorAlertDialog(this);
        progressBar = new ProgressDialog(this);
        svContentSticker = (ScrollView) findViewById(R.id.svContentSticker);
        llParent = (LinearLayout) findViewById(R.id.llParentDetail);
        llButton = (LinearLayout) findViewById(R.id.llButton);
        llDescription = (LinearLayout) findViewById(R.id.llDescription);
        ivContent = (ImageView) findViewById(R.id.ivContentSticker);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvStoreName = (TextView) findViewById(R.id.tvStoreName);
        tvExpireDates = (TextView) findViewById(R.id.tvExpireDates);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvTittle = (TextView) findViewById(R.id.tvTittle);
        tvMax = (TextView) findViewById(R.id.tvMax);
        tvStart = (TextView) findViewById(R.id.tvStart);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        btnDownload = (Button) findViewById(R.id.btnDownloadSticker);
        btnBuy = (Button) findViewById(R.id.btnPurchase);
        progressDownload = (ProgressBar) findViewById(R.id.progressDownload);
        progressContentImg = (ProgressBar) findViewById(R.id.progressContentImg);
        llProgressBody = (LinearLayout) findViewById(R.id.llProgressBody);
        // Separate loaders are used for the small icon and the large content image.
        imageLoader = new ImageLoader(this);
        contentImageLoader = new ImageLoader(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // navigateUpFromSameTask returns to the parent activity declared for this one.
                NavUtils.navigateUpFromSameTask(StickerDetails.this);
            }
        });
        barPainter = new BarPainter(this, toolbar);
        barPainter.setDefaultColor();
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.label_sticker_detail));
        initialize();
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the static stickerId at click time; by then getStickerDetails has replaced
                // it with the product id from the reply.
                stickerDownload(stickerId);
            }

        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Shows the loading dialog, which onSuccess dismisses on any reply. Opens the DBHandler for
     * the account JID from preferences; appPref is kept so openDatabase can reopen the handler
     * later.
     */
    private void initialize() {
        progressBar.show();
        progressBar.setMessage("Loading..");
        appPref = Prefferences.getSharedPref(StickerDetails.this);
        dbHandler = new DBHandler(StickerDetails.this, appPref.getAccountJid());
    }

    /**
     * Parses a reply shaped as {success, data:{...}} into a Sticker and shows it. Nothing is shown
     * unless success is 1 and data is present. Absent fields take the opt defaults, and parse
     * errors are only printed.
     */
    public void getStickerDetailByReferenceID(String response) {
        try {
            JSONObject responeObj = new JSONObject(response);
            if (responeObj.optInt("success") == 1) {
                if (responeObj.has("data")) {
                    Sticker sticker = new Sticker();
                    JSONObject data = responeObj.optJSONObject("data");
                    sticker.productid = data.optInt("productid");
                    sticker.producttitle = data.optString("producttitle");
                    sticker.price = data.optInt("price");
                    sticker.storename = data.optString("storename");
                    sticker.expirydate = data.optString("expirydate");
                    sticker.storeid = data.optString("storeid");
                    sticker.desc = data.optString("desc");
                    sticker.referenceid = data.optInt("referenceid");
                    sticker.iconurl = data.optString("iconurl");
                    sticker.contentimageurl = data.optString("contentimageurl");
                    sticker.type = data.optString("type");
                    getStickerDetails(sticker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same parsing as getStickerDetailByReferenceID; onSuccess picks this one whenever a product
     * id was set.
     */
    public void getStickerDetailById(String response) {
        try {
            JSONObject responeObj = new JSONObject(response);
            if (responeObj.optInt("success") == 1) {
                if (responeObj.has("data")) {
                    Sticker sticker = new Sticker();
                    JSONObject data = responeObj.optJSONObject("data");
                    sticker.productid = data.optInt("productid");
                    sticker.producttitle = data.optString("producttitle");
                    sticker.price = data.optInt("price");
                    sticker.storename = data.optString("storename");
                    sticker.expirydate = data.optString("expirydate");
                    sticker.storeid = data.optString("storeid");
                    sticker.desc = data.optString("desc");
                    sticker.referenceid = data.optInt("referenceid");
                    sticker.iconurl = data.optString("iconurl");
                    sticker.contentimageurl = data.optString("contentimageurl");
                    sticker.type = data.optString("type");
                    getStickerDetails(sticker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the parsed pack and fills the views on the UI thread. It then decides which button to
     * show and disables the download button when the pack is already stored.
     */
    private void getStickerDetails(Sticker sticker) {
        try {
            if (stickerId != null) {
                LogManager.e(TAG, "stickerId getStickerDetails: " + stickerId);
                stickerDetail = sticker;
            } else if (refid != null) {
                stickerDetail = sticker;
                stickerId = Integer.toString(stickerDetail.productid);
            }
            // Whichever branch ran above, these two lines keep the pack and turn its product id
            // into stickerId, e.g. productid 42 becomes "42". The download button later sends that
            // value.
            stickerDetail = sticker;
            stickerId = Integer.toString(stickerDetail.productid);
            // Views may only be changed on the UI thread; runOnUiThread runs the block at once if
            // this is already the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (stickerDetail != null) {
                        try {
                            LogManager.e(TAG, "stickerDetail tidak kosong: " + stickerDetail.producttitle);
                            svContentSticker.setVisibility(View.VISIBLE);
                            llParent.setVisibility(View.VISIBLE);
                            llButton.setVisibility(View.VISIBLE);
                            llDescription.setVisibility(View.VISIBLE);
                            tvStoreName.setText(stickerDetail.storename);
                            tvTittle.setText(stickerDetail.producttitle);
                            // optString renders a JSON null as the text "null", so a null expiry
                            // is shown as no expiry date.
                            if ("null".equals(stickerDetail.expirydate)) {
                                tvExpireDates.setText("No Expiry Date");
                            } else {
                                tvExpireDates.setText(stickerDetail.expirydate);

                            }
                            // A price of 0 shows the free label on green; any other price shows a
                            // formatted amount on orange.
                            if (stickerDetail.price == 0) {
                                tvPrice.setText(getString(R.string.label_free));
                                tvPrice.setBackgroundColor(ContextCompat.getColor(StickerDetails.this, R.color.green));
                            } else {
                                // The int price is widened to a double for the formatter, e.g.
                                // 15000 becomes 15000.0, then shown after the "Rp." prefix.
                                tvPrice.setText("Rp." + CurrencyFormatUtils.formatCurrency(Double.parseDouble(Integer.toString(stickerDetail.price))));
                                tvPrice.setBackgroundColor(ContextCompat.getColor(StickerDetails.this, R.color.orange));
                            }
                            imageLoader.displayImage(stickerDetail.iconurl, ivIcon, -1, 1);
                            tvDescription.setText(stickerDetail.desc);
                            contentImageLoader.displayImage(stickerDetail.contentimageurl, ivContent, -1, 4);
                            progressContentImg.setVisibility(View.GONE);
                            referenceid = stickerDetail.referenceid;
                            // A free pack shows download. A priced pack shows buy until
                            // isStickerBuy is true, then download. A negative price matches no
                            // branch, so the buttons keep their current visibility.
                            if (stickerDetail.price == 0) {
                                btnDownload.setVisibility(View.VISIBLE);
                                btnBuy.setVisibility(View.GONE);
                            } else if (stickerDetail.price > 0 && !isStickerBuy) {
                                btnDownload.setVisibility(View.GONE);
                                btnBuy.setVisibility(View.VISIBLE);
                            } else if (stickerDetail.price > 0 && isStickerBuy) {
                                btnDownload.setVisibility(View.VISIBLE);
                                btnBuy.setVisibility(View.GONE);
                            }

                            // mark the button as done when this pack is already stored locally
                            openDatabase();
                            // The handler is restored just above in case onStop closed it. A usage
                            // matches on referenceid, not on the product id, and the first match
                            // marks the button as downloaded.
                            for (PreloadedUsage stickerUsage : dbHandler.getStickerUsages(stickerDetail.type)) {
                                if (stickerUsage.sticker_id == referenceid) {
                                    btnDownload.setEnabled(false);
                                    btnDownload.setBackgroundColor(ContextCompat.getColor(StickerDetails.this, R.color.medium_gray));
                                    btnDownload.setText(getString(R.string.label_downloaded));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while filling the views leaves whatever was already set
                            // and shows the get-failed toast.
                            System.out.println(e.getMessage());
                            Toast.makeText(StickerDetails.this, getString(R.string.label_get_sticker_failed), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Without a pack, shows the no-network toast and closes the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(StickerDetails.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

                    }
                }
            });

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        // Recreates the handler if an earlier onStop closed it.
        super.onStart();
        openDatabase();
    }

    /** Opens the handler unless it is open: onStop closes it, and work may end after that. */
    private void openDatabase() {
        if (dbHandler == null) {
            dbHandler = new DBHandler(StickerDetails.this, appPref.getAccountJid());
        }
    }

    @Override
    protected void onStop() {
        // Closing and setting to null lets openDatabase tell that the handler must be rebuilt,
        // instead of reusing a closed one.
        super.onStop();
        if (dbHandler != null) {
            dbHandler.closeDatabase();
            dbHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the handler if onStop has not already done so.
        super.onDestroy();
        if (dbHandler != null) {
            dbHandler.closeDatabase();
            dbHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Disables the button so that repeated taps do not send repeated requests while the link is
     * awaited. The reply is expected in onSuccess.
     */
    private void stickerDownload(String stickerId) {
        btnDownload.setEnabled(false);
        btnDownload.setText(getString(R.string.label_prepare_download));
        Services.stickerDownload(this, stickerId, token, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PURCHASE_STICKER) {

            }

        }
    }

    /**
     * Receives every Volley reply, successful or failed. A null response means failure, and the
     * error object is read instead. The dialog is dismissed first so it never outlives the reply.
     */
    @Override
    public void onSuccess(String respone, String tag, VolleyError error) {
        progressBar.dismiss();
        if (respone != null) {
            if (tag.equals("tag_request_code")) {
                // Gson reads only the success flag and any errors, enough to choose between
                // showing details and showing the server message.
                ErrorResult json = new GsonBuilder().create().fromJson(respone, ErrorResult.class);
                // contains matches a substring, so this check wins whenever "1" appears in the
                // flag. The "0" branch runs only when it does not.
                if (json != null && json.success.contains("1")) {
                    // Same order of preference as in onCreate: product id first, reference id
                    // otherwise.
                    if (stickerId != null) {
                        getStickerDetailById(respone);
                    } else if (refid != null) {
                        getStickerDetailByReferenceID(respone);
                    }

                } else if (json != null && json.success.contains("0")) {
                    ErrorResult authData = json.errors;
                    if (authData != null) {
                        errorAlertDialog.showErrorDialogWithMessage(authData.message, this);
                    }
                }
            } else if (tag.equals("tag_download_sticker")) {
                download(respone);
            }
        } else {
            // statusCode stays 0 when Volley received no HTTP response, and that case ends in the
            // no-network toast.
            int statusCode = 0;
            if (error.networkResponse != null) {
                 statusCode = error.networkResponse.statusCode;
            }
            if (error.networkResponse != null && statusCode != 200 && error.networkResponse.data != null) {
                JSONError errorResponse = JSONError.createErrorFromString(new String(error.networkResponse.data));
                // A 500 is always reported as a connection timeout whatever its body holds; any
                // other non-200 status with a body shows the parsed JSONError.
                if (statusCode == 500) {
                    String timeOut = "Connection timed out";
                    errorAlertDialog.showErrorDialogWithMessage(timeOut,this);
                } else {
                    errorAlertDialog.showErrorDialogWithMessage(errorResponse.toString(), this);
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Expects {success:1, data:"<link>"}. The link is URL-encoded as the url parameter of a fixed
     * download endpoint, so characters such as / and ? become %2F and %3F and stay inside that
     * single value. A parse error restores the button as download-failed so the user can retry.
     * Any other success value changes nothing.
     */
    private void download(String respone) {
        LogManager.e(TAG, "download Sticker: respone -- " + respone);

        try {
            JSONObject responeObj = new JSONObject(respone);
            if (responeObj.optInt("success") == 1) {
                String getlinkDwonload = responeObj.optString("data");

                LogManager.e(TAG, "url Sticker: respone -- " + getlinkDwonload);

                if (getlinkDwonload != null) {
                    zipStickerDownload = "https://api1.sticker-host.example:81/items/sticker-download?url="
                            + URLEncoder.encode(getlinkDwonload, "UTF-8");
                    // The progress views and the button belong to the UI thread, so the switch to
                    // download mode and the thread start run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if (zipStickerDownload != null) {
                                LogManager.e(TAG, "url Sticker: zipStickerDownload -- " + zipStickerDownload);
                                progressDownload.setVisibility(View.VISIBLE);
                                progressDownload.setProgress(0);
                                llProgressBody.setVisibility(View.VISIBLE);
                                btnDownload.setVisibility(View.GONE);
                                btnDownload.setText(getString(R.string.downlading));
                                // The thread reads zipStickerDownload, token, stickerDetail and
                                // referenceid straight from the activity fields.
                                mDownloadThread = new DownloadThread();
                                mDownloadThread.start();

                            }
                        }
                    });
                }


            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDownload.setVisibility(View.GONE);
                    llProgressBody.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setEnabled(true);
                    btnDownload.setText(getString(R.string.label_download_failed));
                }
            });
        }

    }

    /**
     * Bytes written so far. The download thread writes it, and the UI runnables read it to print
     * sizes.
     */
    long tot;

    /**
     * Sends a GET with the bearer token and takes the file name from Content-Disposition. It
     * writes the body to ZIP_LOCATION in 4000-byte chunks and tracks a whole-number percentage. At
     * 100 it unpacks on the UI thread. A failure in the request, the headers, the file or the loop
     * restores the button as download-failed.
     */
    class DownloadThread extends Thread {

        @Override
        public void run() {

            try {
                FileOutputStream fs = null;
                String destinationZip;
                HttpClient httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();

                int byteCount;
                LogManager.e("DownloadThread", "zipStickerDownload: " + zipStickerDownload);
                HttpGet getMethod = new HttpGet(zipStickerDownload);
                getMethod.setHeader("Authorization", "Bearer " + token);
                HttpResponse response = httpClient.execute(getMethod, httpContext);

                LogManager.e(TAG, "status code: " + response.getStatusLine().getStatusCode());
                LogManager.e(TAG, "getReasonPhrase: " + response.getStatusLine().getReasonPhrase());

                // Reset for each download so the percentage starts from zero.
                tot = 0;
                // A chunked archive comes without a length (-1): read it whole first, so the
                // progress below can count to 100.
                if (response.getEntity().getContentLength() < 0) {
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
                // After buffering, the entity length is the real byte count, so it serves as the
                // divisor below.
                maxContentLength = response.getEntity().getContentLength();
                LogManager.e("DownloadThread", "maxContentLength: " + maxContentLength);
                // getLastHeader returns null when the header is absent. The getValue call then
                // throws, and the outer catch reports the download as failed.
                Header contentDispositionHeader = response.getLastHeader("Content-Disposition");
                String contentDisposition = contentDispositionHeader.getValue();
                LogManager.e("DownloadThread", "contentDisposition: " + contentDisposition);
                String fileName = "";
                int index = contentDisposition.indexOf(FILENAME_PATTERN);
                LogManager.e("DownloadThread", "index: " + index);
                if (index != -1) {
                    // Takes the text after the marker and strips the quotes. File.getName keeps
                    // only the last path segment, so a value like "a/b.zip" writes b.zip directly
                    // inside ZIP_LOCATION.
                    fileName = contentDisposition.substring(index + FILENAME_PATTERN.length());
                    fileName = fileName.replace("\"", "");
                    fileName = new File(fileName).getName();

                }
                byte[] buf = new byte[4000];

                InputStream is = response.getEntity().getContent();

                File file = new File(Constans.ZIP_LOCATION);

                // mkdirs also creates any missing parent folders of the zip location.
                if (!file.exists()) file.mkdirs();
                // The file name is appended to ZIP_LOCATION with no separator added in between.
                destinationZip = Constans.ZIP_LOCATION + fileName;
                if (!TextUtils.isEmpty(destinationZip)) {
                    fs = new FileOutputStream(destinationZip);
                }
                try {

                    while ((byteCount = is.read(buf)) != -1) {
                        fs.write(buf, 0, byteCount);
                        tot += byteCount;

                        int prev = progress;

                        // Multiplying before dividing keeps the precision, and the long arithmetic
                        // prevents overflow. e.g. tot 125000 of 250000 gives 12500000/250000 = 50.
                        // Truncation means 249999 bytes still give 99.
                        progress = (int) (tot * 100 / maxContentLength);


                        // Labels refresh only when the whole percentage rises, so the UI receives
                        // at most about one post per percent. Sizes are in KB by integer division,
                        // e.g. 250000/1024 = 244.
                        if (progress - prev > 0) {

                            progressDownload.setProgress(progress);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvStart.setText(Long.toString(tot / 1024) + "KB");
                                    tvMax.setText(Long.toString(maxContentLength / 1024) + "KB");
                                }
                            });


                        }
                        // Because of truncation, 100 is reached only once tot equals
                        // maxContentLength, which is when the unpack is posted to the UI thread.
                        if (progress >= 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDownload.setVisibility(View.GONE);
                                    llProgressBody.setVisibility(View.GONE);
                                    btnDownload.setVisibility(View.VISIBLE);
                                    btnDownload.setText(getString(R.string.label_unpack_success));
                                    // onStop closes the handler when the app went to the background meanwhile
                                    openDatabase();
                                    // The reference id and type passed here are the same values
                                    // getStickerDetails uses to look up stored usages for this
                                    // pack.
                                    DownloadedStickerHandler downloadStickerHandler = new DownloadedStickerHandler(dbHandler, Integer.toString(referenceid), destinationZip, stickerDetail.type);
                                    try {
                                        downloadStickerHandler.explode();

                                        btnDownload.setBackgroundColor(ContextCompat.getColor(StickerDetails.this, R.color.medium_gray));
                                        btnDownload.setText(getString(R.string.label_downloaded));


                                    } catch (Exception e) {
                                        // A failed unpack re-enables the button so the download
                                        // can be tried again.
                                        btnDownload.setEnabled(true);
                                        btnDownload.setText(getString(R.string.label_unpack_failed));
                                        System.out.println(e.getMessage());
                                    }

                                }
                            });


                        }


                    }
                    is.close();
                    fs.close();
                } catch (Exception e) {
                    // A read or write failure in the loop restores the download button and hides
                    // the progress area.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDownload.setVisibility(View.GONE);
                            llProgressBody.setVisibility(View.GONE);
                            btnDownload.setVisibility(View.VISIBLE);
                            btnDownload.setEnabled(true);
                            btnDownload.setText(getString(R.string.label_download_failed));
                        }
                    });
                    System.out.println(e.getMessage());
                } finally {
                    is.close();
                    fs.close();//close file streams
                }
            } catch (Exception e) {
                // Covers failures before the loop, such as the request itself, a missing header or
                // a file that cannot be opened; the button is restored for another try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDownload.setVisibility(View.GONE);
                        llProgressBody.setVisibility(View.GONE);
                        btnDownload.setVisibility(View.VISIBLE);
                        btnDownload.setEnabled(true);
                        btnDownload.setText(getString(R.string.label_download_failed));
                    }
                });
                LogManager.e(TAG, "Error: " + e.toString());
            }
        }

    }
}
