/*
 * Fetches and shows the detail of one board post. setupActionBar reads the post id, category id
 * and topic from the extras and sets up the toolbar. initialiaze binds the views and the shared
 * Volley image loader, then getView requests the detail through Services.fetchDetailMading, with
 * this activity as the callback. onSuccess parses the JSON with Gson, requires status "1", copies
 * the payload into a new DetailBerita with nulls replaced by defaults, and fills the date, name,
 * thumbnail and description. setupActionBar must run before initialiaze, because getView reads the
 * id it stores.
 */
package com.ixdator.yellochat.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.model.DetailBerita;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.helper.BarPainter;
import com.ixdator.yellochat.utils.CustomImageLoader;
import com.ixdator.yellochat.utils.VolleyCallBack;

public class MadingDetailActivity extends ManagedActivity implements VolleyCallBack {

	/**
	 * Holds the full thumbnail URL once a detail response has been shown.
	 */
	private String thumbUrl;
	/**
	 * Starts as "" so getView's length check works even when no extras arrive.
	 */
	private String bundleIdBerita = "";
	private long bundleIdCategory;
	private String bundleTopic;

	private TextView tvDate;
	private TextView tvBerita;
    private TextView tvDescription;
    private TextView tvView;
    private NetworkImageView ivThumb;

    /**
     * Created in setupActionBar and dismissed in onSuccess if it is showing.
     */
    private ProgressDialog progressDialog;
    private Prefferences appPref;
    private ImageLoader mImageLoader;
    private int number_chars = 200;

	private BarPainter barPainter;
    private TextView leftHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_mading);
        setupActionBar();
        initialiaze();
    }

    private void setupActionBar() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");

        // Missing extras or keys leave "" and 0. The toolbar, its title and up-navigation are set up
        // only when extras exist.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bundleIdBerita = extras.getString("id", "");
            bundleIdCategory = extras.getLong("categoryid", 0);
            bundleTopic = extras.getString("topic", "");

            Log.e("Mading Detail", "bundleIdBerita: " + bundleIdBerita);
            Log.e("Mading Detail", "bundleIdCategory: " + bundleIdCategory);
            Log.e("Mading Detail", "bundleTopic: " + bundleTopic);


            Toolbar toolbarActionbar = (Toolbar) findViewById(R.id.toolbar_default);
            toolbarActionbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
            setTitle(bundleTopic);
            barPainter = new BarPainter(this, toolbarActionbar);
            barPainter.setDefaultColor();

            toolbarActionbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavUtils.navigateUpFromSameTask(MadingDetailActivity.this);
                }
            });
            setSupportActionBar(toolbarActionbar);
        }
    }

    private void initialiaze() {

        appPref = new Prefferences(this);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvBerita = (TextView) findViewById(R.id.tvBerita);
        ivThumb = (NetworkImageView) findViewById(R.id.ivThumb);
        tvDate = (TextView) findViewById(R.id.tvDate);

        mImageLoader = CustomImageLoader.getInstance(this).getImageLoader();
        getView();
    }

    private void getView() {

        // An empty id sends no request, so the views keep their layout content.
        if (bundleIdBerita.length() > 0) {

            // The category id is sent as a decimal string, so 7 becomes "7"; the token comes from
            // the stored preferences.
            Services.fetchDetailMading(this, "YOUR_API_KEY", appPref.getTokenKey(), String.valueOf(bundleIdCategory), bundleIdBerita, this);
        }
    }

    @Override
    public void onSuccess(String response, String tag, VolleyError error) {

        // The dialog is dismissed before any other check, so it closes even for responses that are
        // then ignored.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // Only a non-null response tagged "tag_request_code" is handled; the error argument is not
        // read.
        if (response != null && tag.equals("tag_request_code")) {

            Gson gson = new GsonBuilder().create();
            DetailBerita json = gson.fromJson(response, DetailBerita.class);

            // The top-level object carries the status in s and the actual post in dt, which is
            // itself a DetailBerita.
            if (json.s != null && json.s.equals("1")) {

                DetailBerita newses = json.dt;

                if (newses != null) {

                    DetailBerita myMading = new DetailBerita();

                    String replaceThumnail;


                    // A null avatar falls back to a fixed default path. Otherwise every backslash
                    // is removed: the Java literal is the regex \\, which matches one backslash,
                    // so "\/a\/b.jpg" becomes "/a/b.jpg".
                    if (newses.avatar == null) {
                        replaceThumnail = "/roomavatar/16_2012-03-20_15:42:49.837074_zeeqr_default_avatar.jpg";
                    } else {
                        replaceThumnail = newses.avatar.replaceAll("\\\\", "");
                    }

                    // Each field is copied with null replaced by "" (idBerita by 0), so the split
                    // and setText calls below never receive null.
                    myMading.createdate = newses.createdate != null ? newses.createdate : "";
                    Log.e("MadingDetailActivity", "myMading.createdate: " + myMading.createdate);

                    myMading.name = newses.name != null ? newses.name : "";
                    Log.e("MadingDetailActivity", "myMading.name: " + myMading.name);

                    myMading.topic = newses.topic != null ? newses.topic : "";
                    Log.e("MadingDetailActivity", "myMading.topic: " + myMading.topic);

                    myMading.category_id = newses.category_id != null ? newses.category_id : "";

                    myMading.category_name = newses.category_name != null ? newses.category_name : "";

                    myMading.idBerita = newses.idBerita != null ? newses.idBerita : 0;

                    myMading.roomdesc = newses.roomdesc != null ? newses.roomdesc : "";

                    myMading.avatar = replaceThumnail;

                    myMading.like_count = newses.like_count != null ? newses.like_count : "";

                    myMading.view_count = newses.view_count != null ? newses.view_count : "";

                    myMading.userid = newses.userid != null ? newses.userid : "";

                    myMading.is_liking = newses.is_liking != null ? newses.is_liking : "";


                    // The time after the first space shows as hours and minutes, so "D 12:34:56.789"
                    // shows as "D 12:34"; a date without a time shows as it is.
                    String[] formatDate = myMading.createdate.split(" ");
                    String date = formatDate[0];
                    String jamAndDetik = formatDate.length > 1 ? formatDate[1] : "";
                    // The limit of -1 keeps trailing empty parts, and element 0 always exists, so
                    // an empty time safely becomes "".
                    String[] formatJam = jamAndDetik.split("\\.", -1);
                    jamAndDetik = formatJam[0];
                    // Math.min keeps times shorter than five characters whole, so "9:05" stays
                    // "9:05" instead of throwing.
                    jamAndDetik = jamAndDetik.substring(0, Math.min(5, jamAndDetik.length()));
                    Log.e("MadingDetailActivity", "format date: " + date);
                    Log.e("MadingDetailActivity", "format jamAndDetik: " + jamAndDetik);

                    // When there is no time part, the result is the date followed by a single
                    // trailing space.
                    tvDate.setText(date + " " + jamAndDetik);
                    tvBerita.setText(myMading.name);
                    // The request sets the loading and error drawables on ivThumb. setImageUrl
                    // then binds the same URL to the NetworkImageView, because avatar equals
                    // replaceThumnail.
                    mImageLoader.get("http://cdn.messenger.example/" + replaceThumnail, ImageLoader.getImageListener(ivThumb, R.drawable.ic_action_loading, R.drawable.ic_action_eror));
                    ivThumb.setImageUrl("http://cdn.messenger.example/"+myMading.avatar, mImageLoader);
                    thumbUrl = "http://cdn.messenger.example/"+myMading.avatar;

                    tvDescription.setText(myMading.roomdesc);

                }

            }
        }
    }
}
