/*
 * Shows the current account's stickers in a grid and opens a detail screen when one is tapped.
 * onCreate builds the views and then either asks Services.fetchMySticker for the list, passing the
 * stored token and this activity as callback, or dismisses the progress dialog straight away.
 * onSuccess receives the reply, parses it with getAllMyStickers and passes the result to
 * getMyCollections, which hands it to the adapter; failures end in an error dialog or a toast. A
 * DBHandler is opened in onStart and released in onStop or onDestroy.
 */
package com.ixdator.yellochat.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.model.JSONError;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.adapter.MyStickersAdapter;
import com.ixdator.yellochat.ui.helper.BarPainter;
import com.ixdator.yellochat.ui.widget.ErrorAlertDialog;
import com.ixdator.yellochat.utils.VolleyCallBack;

import github.ankushsachdeva.emojicon.data.DBHandler;
import github.ankushsachdeva.emojicon.stickers.Sticker;
import github.ankushsachdeva.emojicon.utils.KeyClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VolleyCallBack so it can receive the fetch result in onSuccess, and KeyClickListener
 * so it can open a sticker's details through keyClickedIndex.
 */
public class MyStickers extends AppCompatActivity implements KeyClickListener,VolleyCallBack {

    private ViewFlipper mainFlipper;

    private GridView listMyStickers;
    private LinearLayout mainContent;
    private LinearLayout loading;

    /**
     * Starts as an empty list and is replaced by the parsed result in getMyCollections. Grid
     * clicks read from it by position, so it must stay the same list the adapter shows.
     */
    private ArrayList<Sticker> myStickers;
    private ArrayList<Sticker> myCards;


    /**
     * Built once in onCreate around the initial empty list. Later data arrives through setStickers
     * rather than through a new adapter.
     */
    private MyStickersAdapter myStickerAdapter = null;
    private MyStickersAdapter myCardAdapter = null;

    private ToggleButton tabStickerBtn;
    private ToggleButton tabCardBtn;
    private View indicatorTabStickerBtn;
    private View indicatorTabCardBtn;

    private BarPainter barPainter;

    private TextView tvResult;

    /**
     * Tied to the account JID and rebuilt on each onStart, because onStop closes it and sets it to
     * null.
     */
    private DBHandler dbHandler;

    private Prefferences appPref;

    private ProgressDialog progressDialog;

    private ErrorAlertDialog errorAlertDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyStickers.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_stickers);

        errorAlertDialog = new ErrorAlertDialog(MyStickers.this);

        progressDialog= new ProgressDialog(this);
        // Dismissed in onSuccess when a response or error callback arrives, or below when no
        // request is sent.
        progressDialog.show();
        progressDialog.setMessage("Loading..");

        listMyStickers = (GridView) findViewById(R.id.listMyStickers);
        mainContent = (LinearLayout) findViewById(R.id.mainContent);
        tvResult = (TextView) findViewById(R.id.tvResult);
        loading = (LinearLayout) findViewById(R.id.loadingLayout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavUtils.navigateUpFromSameTask(MyStickers.this);
            }
        });
        barPainter = new BarPainter(this, toolbar);
        barPainter.setDefaultColor();

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.label_my_collections));

        appPref = Prefferences.getSharedPref(this);

        myStickers = new ArrayList<>();
        myCards= new ArrayList<>();
        myStickerAdapter = new MyStickersAdapter(this, myStickers);
        listMyStickers.setAdapter(myStickerAdapter);

        mainFlipper = (ViewFlipper) findViewById(R.id.mainFlipper);
        tabStickerBtn = (ToggleButton) findViewById(R.id.tabStickerBtn);
        tabCardBtn = (ToggleButton) findViewById(R.id.tabCardBtn);
        indicatorTabStickerBtn = findViewById(R.id.indicatorTabStickerBtn);
        indicatorTabCardBtn = findViewById(R.id.indicatorTabCardBtn);

        listMyStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes myStickers, and the sticker's int productid is
                // turned into a string, for example 42 becomes "42", before keyClickedIndex puts
                // it in the intent.
                keyClickedIndex(Integer.toString(myStickers.get(position).productid));
            }
        });

        // An explicit "type" extra takes priority. Without any extras, the type saved by an
        // earlier launch decides whether to fetch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type = extras.getString("type");
            if (type != null && type.equals("stickers")) {
                // Saving "stickers" lets a later launch that carries no extras fetch again through
                // the branch below.
                appPref.saveLastSticker(type);
                Services.fetchMySticker(this, appPref.getTokenKey(), this);
            } else {
                progressDialog.dismiss();
            }
        }
        else {
            if (appPref.getLastTypeSticker().equals("stickers")) {
                Services.fetchMySticker(this, appPref.getTokenKey(), this);
            } else {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    protected void onStart() {
        // The null check keeps onStart from building a second handler while one is already open;
        // onStop sets the field back to null, so the next start builds a fresh one.
        if (dbHandler == null) {
            dbHandler = new DBHandler(this, appPref.getAccountJid());
        }
        super.onStart();
    }

    @Override
    public void onSuccess(String respone, String tag, VolleyError error) {
        // Dismissed on both the success and the error path, so the dialog never outlives the
        // request.
        progressDialog.dismiss();
        if (respone != null) {
            // Only replies tagged "tag_request_code" are parsed. A reply with any other tag just
            // closes the dialog.
            if (tag.equals("tag_request_code")) {
                getMyCollections(getAllMyStickers(respone));
            }
        } else {
            // Stays 0 when Volley got no HTTP response at all, which sends the flow to the
            // no-network toast below.
            int statusCode = 0;
            if (error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
            }
            // An error dialog appears only when the server answered with a non-200 status and a
            // body. For example, status 500 shows "Connection timed out", while 404 with a body
            // shows the parsed JSONError text. Every other case shows the no-network toast.
            if (error.networkResponse != null && statusCode != 200 && error.networkResponse.data != null) {
                String body;
                JSONError errorResponse = JSONError.createErrorFromString(new String(error.networkResponse.data));

                if (statusCode == 500) {
                    body = "Connection timed out";
                    errorAlertDialog.showErrorDialogWithMessage(body, this);
                } else {
                    errorAlertDialog.showErrorDialogWithMessage(errorResponse.toString(), this);
                }
            }
            else {
                Toast.makeText(getBaseContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a list only when the reply's "success" field is 1, and null otherwise. Any parse
     * exception is caught and also gives null, including a "data" key that is missing or is not an
     * array. For example, {"success":1,"data":[]} yields an empty list, and {"success":0} yields
     * null.
     */
    private ArrayList<Sticker> getAllMyStickers(String respones) {

        try {
            JSONObject object = new JSONObject(respones);
            int statusCode = object.optInt("success");
            if (statusCode == 1) {
                JSONObject userObj;
                JSONArray arrayObj = object.optJSONArray("data");

                ArrayList<Sticker> list = new ArrayList<>();

                for (int i = 0; i < arrayObj.length(); i++) {
                    userObj = arrayObj.getJSONObject(i);

                    Sticker mySticker = new Sticker();

                    // optInt and optString give 0 or "" for missing keys, so an entry with absent
                    // fields is still added rather than skipped.
                    mySticker.productid = userObj.optInt("productid");
                    mySticker.producttitle = userObj.optString("producttitle");
                    mySticker.price = userObj.optInt("price");
                    mySticker.storename = userObj.optString("storename");
                    mySticker.expirydate = userObj.optString("expirydate");
                    mySticker.iconurl = userObj.optString("iconurl");

                    list.add(mySticker);
                }

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null list still replaces myStickers but leaves the adapter showing its previous contents,
     * and a toast says the stickers could not be loaded.
     */
    private void getMyCollections(ArrayList<Sticker> arrayListSticker) {
        // Shows the loading layout first; the runnable then switches back to the main content once
        // the list has been applied.
        mainContent.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        tvResult.setVisibility(View.GONE);

        try {
            myStickers = arrayListSticker;
            LogManager.e("MyStickers", "myStickers size: " + (myStickers != null ? myStickers.size() : 0));
            // runOnUiThread runs the block at once when called on the UI thread and posts it
            // otherwise, so the views are always touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainContent.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    tvResult.setVisibility(View.GONE);

                    if (myStickers != null) {
                        myStickerAdapter.setStickers(myStickers);
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.label_get_sticker_failed), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {

        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closing and nulling here is what makes onStart reopen the database. It also lets the
        // check in onDestroy skip a second close.
        if (dbHandler != null) {
            dbHandler.closeDatabase();
            dbHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Acts only when onStop has not already released the handler.
        if (dbHandler != null) {
            dbHandler.closeDatabase();
            dbHandler = null;
        }
    }

    /**
     * Each constant maps to one ViewFlipper child in displayChild: STICKERS to 0 and CARDS to 1.
     */
    private enum TAB {
        STICKERS,
        CARDS
    }

    @Override
    public void keyClickedIndex(String idProductSticker) {
        // The product id and token are passed as string extras named "productId" and "token".
        Intent intent = new Intent(this, StickerDetails.class);
        intent.putExtra("productId", idProductSticker);
        intent.putExtra("token", appPref.getTokenKey());
        startActivity(intent);
    }

    /**
     * Only the sticker tab button triggers a switch. A click on any other view passed here does
     * nothing.
     */
    public void onTabClicked(View v) {
        if (v == tabStickerBtn) {
            displayChild(TAB.STICKERS);
        }
    }

    /**
     * For the chosen tab, checks its button, shows its indicator and hides the other, then flips
     * to that tab's child.
     */
    private void displayChild(TAB tab) {
        switch (tab) {
            case STICKERS:
                tabStickerBtn.setChecked(true);
                indicatorTabStickerBtn.setVisibility(View.VISIBLE);
                indicatorTabCardBtn.setVisibility(View.INVISIBLE);
                mainFlipper.setDisplayedChild(0);
                break;

            case CARDS:
                tabCardBtn.setChecked(true);
                indicatorTabStickerBtn.setVisibility(View.INVISIBLE);
                indicatorTabCardBtn.setVisibility(View.VISIBLE);
                mainFlipper.setDisplayedChild(1);
                break;

            default:
                break;
        }
    }
}
