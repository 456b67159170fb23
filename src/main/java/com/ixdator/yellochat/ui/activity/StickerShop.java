/*
 * Shows sticker packs in three grids (all, free and paid) held in a ViewFlipper and switched by
 * toggle tabs. onCreate picks the sticker type from the "type" extra or the saved preference, then
 * initInteface builds the views, requests every pack and attaches adapters over the empty lists.
 * Each tab press sends its own filtered request, and Services calls back into onSuccess with a
 * tag. onSuccess parses the JSON on a thread pool and posts the new list to that tab's adapter on
 * the UI thread. Tapping a cell opens StickerDetails with the pack's product id, store id and
 * token.
 */
package com.ixdator.yellochat.ui.activity;

import android.app.ProgressDialog;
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
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.model.JSONError;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.adapter.StickerShopAdapter;
import com.ixdator.yellochat.ui.helper.BarPainter;
import com.ixdator.yellochat.ui.widget.ErrorAlertDialog;
import com.ixdator.yellochat.utils.VolleyCallBack;

import github.ankushsachdeva.emojicon.stickers.Sticker;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sticker Shop
 */

public class StickerShop extends AppCompatActivity implements
				VolleyCallBack{
	
	private final String TAG = getClass().getSimpleName();

	/**
	 * Hidden while a response is parsed and shown again once the list reaches its adapter.
	 */
	private LinearLayout mainContent;
	private ViewFlipper mainFlipper;
	private ToggleButton tabAllBtn;
	private ToggleButton tabFreeBtn;
	private ToggleButton tabPaidBtn;
	private View indicatorTabAllBtn;
	private View indicatorTabFreeBtn;
	private View indicatorTabPaidBtn;
	/**
	 * Cached pool that runs the JSON parsing for getStickers(TAB, String) off the UI thread.
	 */
	private ExecutorService mThreadPool;
	private ProgressDialog progressDialog;
	private Prefferences prefferences;
	/**
	 * Each list is reassigned on a pool thread after parsing, and the grid click listeners index
	 * into it by position, so the field and its adapter must receive the same list.
	 */
	private ArrayList<Sticker> allStickers;
	private ArrayList<Sticker> freeStickers;
	private ArrayList<Sticker> paidStickers;
	private StickerShopAdapter allStickerAdapter = null;
	private StickerShopAdapter freeStickerAdapter = null;
	private StickerShopAdapter paidStickerAdapter = null;
	private TextView tvResult;

	/**
	 * Gates parsing: a list field is replaced only when this equals "stickers".
	 */
	private String mType;
    private ErrorAlertDialog errorAlertDialog;

    BarPainter barPainter;
	private GridView listAllSticker;
	private GridView listFreeSticker;
	private GridView listPaidSticker;

	/**
	 * An explicit "type" extra is saved as the last type, so a later launch without extras (for
	 * example after navigating up) reopens the same kind of shop.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_shop);
		Bundle extras = getIntent().getExtras(); 

		prefferences = Prefferences.getSharedPref(this);
		if (extras != null) {
			mType = extras.getString("type");
			prefferences.saveLastSticker(mType);
		}else{
			mType = prefferences.getLastTypeSticker();
		}

		initInteface();
	}
	
	private void initInteface() {
        errorAlertDialog = new ErrorAlertDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		// Stays up until the first callback reaches onSuccess, which dismisses it whether or not
		// the request succeeded.
		progressDialog.show();
		allStickers = new ArrayList<Sticker>();
		freeStickers = new ArrayList<Sticker>();
		paidStickers = new ArrayList<Sticker>();
		listAllSticker = (GridView) findViewById(R.id.listAllSticker);
		listFreeSticker = (GridView) findViewById(R.id.listFreeSticker);
		listPaidSticker = (GridView) findViewById(R.id.listPaidSticker);
		tvResult = (TextView) findViewById(R.id.tvResult);
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		mainFlipper = (ViewFlipper) findViewById(R.id.mainFlipper);
		tabAllBtn = (ToggleButton) findViewById(R.id.tabAllBtn);
		tabFreeBtn = (ToggleButton) findViewById(R.id.tabFreeBtn);
		tabPaidBtn = (ToggleButton) findViewById(R.id.tabPaidBtn);
		indicatorTabAllBtn = findViewById(R.id.indicatorTabAllBtn);
		indicatorTabFreeBtn = findViewById(R.id.indicatorTabFreeBtn);
		indicatorTabPaidBtn = findViewById(R.id.indicatorTabPaidBtn);
		mThreadPool = Executors.newCachedThreadPool();


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavUtils.navigateUpFromSameTask(StickerShop.this);
			}
		});
		barPainter = new BarPainter(this, toolbar);
		barPainter.setDefaultColor();
	
		setSupportActionBar(toolbar);

		// A null filter asks for every pack; the tag routes this response to the ALL tab in
		// onSuccess.
		Services.fetchListStickers(StickerShop.this, null, 100, 0, prefferences.getTokenKey(), StickerShop.this, "tag_request_code_all_sticker");
		// The title is only changed for the "stickers" type; other types keep whatever title the
		// activity already has.
		if(mType.equals("stickers")){
			setTitle(getString(R.string.label_stickershop));
		}

		// create the adapters and attach them to the grids on the UI thread, before any response
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				allStickerAdapter = new StickerShopAdapter(StickerShop.this, allStickers); 
				freeStickerAdapter = new StickerShopAdapter(StickerShop.this, freeStickers); 
				paidStickerAdapter = new StickerShopAdapter(StickerShop.this, paidStickers); 

				listAllSticker.setAdapter(allStickerAdapter);
				listPaidSticker.setAdapter(paidStickerAdapter);
				listFreeSticker.setAdapter(freeStickerAdapter);

			}
		});

		// Click event for single list row
		listAllSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long arg3) {

				// The position is taken from the list most recently handed to allStickerAdapter,
				// so it lines up with the cell that was tapped.
				Integer idProductSticker = allStickers.get(position).productid;
				String storeid = allStickers.get(position).storeid;
				
				Intent intent = new Intent(StickerShop.this, StickerDetails.class);
				// productid is an int in Sticker but is passed on as a String extra, and the token
				// travels with it.
				intent.putExtra("productId", Integer.toString(idProductSticker));
				intent.putExtra("storeId", storeid);
				intent.putExtra("token", prefferences.getTokenKey());
				startActivity(intent);
			}
		});
		
		listFreeSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long arg3) {

				Integer idProductSticker = freeStickers.get(position).productid;
				String storeid = freeStickers.get(position).storeid;

				Intent intent = new Intent(StickerShop.this, StickerDetails.class);
				intent.putExtra("productId", Integer.toString(idProductSticker));
				intent.putExtra("storeId", storeid);
				intent.putExtra("token", prefferences.getTokenKey());
				startActivity(intent);

			}
		});
		
		listPaidSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long arg3) {

				Integer idProductSticker = paidStickers.get(position).productid;
				String storeid = paidStickers.get(position).storeid;

				Intent intent = new Intent(StickerShop.this, StickerDetails.class);
				intent.putExtra("productId", Integer.toString(idProductSticker));
				intent.putExtra("storeId", storeid);
				intent.putExtra("token", prefferences.getTokenKey());
				startActivity(intent);

			}
		});
	}
	
	/**
	 * Matches the clicked view by identity against the three tab buttons; any other view is
	 * ignored.
	 */
	public void onTabClicked(View v) {
		if (v == tabAllBtn) {
			displayChild(TAB.ALL);
		}else if (v == tabFreeBtn) {
			displayChild(TAB.FREE);
		}else if (v == tabPaidBtn) {
			displayChild(TAB.PAID);
		}
	}
	
	/**
	 * idx is the ViewFlipper child index (0 all, 1 free, 2 paid) and must match the child order in
	 * the layout. Each tab sends the request for its own list.
	 */
	private void displayChild(TAB tab) {
		int idx = 0;

		switch (tab) {

		case FREE:
			// setChecked only turns the chosen toggle on; the other two toggles are not unchecked
			// here, so the indicator views are what mark the active tab.
			tabFreeBtn.setChecked(true);
			indicatorTabAllBtn.setVisibility(View.INVISIBLE);
			indicatorTabFreeBtn.setVisibility(View.VISIBLE);
			indicatorTabPaidBtn.setVisibility(View.INVISIBLE);
			idx = 1;
			mainFlipper.setDisplayedChild(idx);
			Services.fetchListStickers(StickerShop.this, "free", 100, 0, prefferences.getTokenKey(), StickerShop.this, "tag_request_code_free_sticker");
			break;
		case PAID:
			tabPaidBtn.setChecked(true);
			indicatorTabPaidBtn.setVisibility(View.VISIBLE);
			indicatorTabAllBtn.setVisibility(View.INVISIBLE);
			indicatorTabFreeBtn.setVisibility(View.INVISIBLE);
			idx = 2;
			mainFlipper.setDisplayedChild(idx);
			Services.fetchListStickers(StickerShop.this, "paid", 100, 0, prefferences.getTokenKey(), StickerShop.this, "tag_request_code_paid_sticker");
			break;
		case ALL:
			tabAllBtn.setChecked(true);
			indicatorTabAllBtn.setVisibility(View.VISIBLE);
			indicatorTabFreeBtn.setVisibility(View.INVISIBLE);
			indicatorTabPaidBtn.setVisibility(View.INVISIBLE);
			idx = 0;
			mainFlipper.setDisplayedChild(idx);
			Services.fetchListStickers(StickerShop.this, null, 100, 0, prefferences.getTokenKey(), StickerShop.this, "tag_request_code_all_sticker");
			break;
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The enum order is not used as the flipper index; displayChild sets idx for each case
	 * explicitly.
	 */
	private enum TAB {
		ALL, FREE, PAID
	}

    @Override
    public void onSuccess(String respone, String tag, VolleyError error) {
        progressDialog.dismiss();
        if (respone!=null){
            getStickers(respone);
            // The tag picks the tab; a tag that matches none of the three strings leaves every
            // list unchanged.
            if (tag.equals("tag_request_code_all_sticker")){
                getStickers(TAB.ALL, respone);
            }
            if (tag.equals("tag_request_code_free_sticker")){
                getStickers(TAB.FREE, respone);
            }
            if (tag.equals("tag_request_code_paid_sticker")){
                getStickers(TAB.PAID, respone);
            }
        }else {
            // Stays 0 when Volley got no HTTP response at all, which leads to the no-network toast
            // below.
            int statusCode = 0;
            if (error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
            }
            // A non-200 response with a body is shown in the error dialog. For example, a 500
            // shows the fixed timeout text, while a 404 with a JSON body shows the JSONError built
            // from that body. A response without a body also falls through to the toast.
            if (error.networkResponse != null && statusCode!=200 && error.networkResponse.data != null) {
                JSONError errorResponse = JSONError.createErrorFromString(new String(error.networkResponse.data));
                if (statusCode==500){
                    String timeOut = "Connection timed out";
                    errorAlertDialog.showErrorDialogWithMessage(timeOut, StickerShop.this);
                }else {
                    errorAlertDialog.showErrorDialogWithMessage(errorResponse.toString(), StickerShop.this);
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Expects {"success":1,"data":[...]} and turns each element of data into one Sticker. Any
     * other success value gives an empty list. The opt getters fill a missing field with 0 or an
     * empty string. If data is absent, optJSONArray returns null and the loop's length call
     * throws; the catch then returns an empty list. A bad element partway through returns only the
     * stickers added before it.
     */
    public ArrayList<Sticker> getStickers(String respone) {
        ArrayList<Sticker> stickerList = new ArrayList<Sticker>();
        try {
            JSONObject object            = new JSONObject(respone);
            if (object.optInt("success") == 1) {
                JSONArray arrayObj = object.optJSONArray("data");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject userObj = arrayObj.getJSONObject(i);
                    Sticker stickers = new Sticker();
                    stickers.productid = userObj.optInt("productid");
                    stickers.producttitle = userObj.optString("producttitle");
                    // The JSON key is "store_id" while the other keys have no underscore.
                    stickers.storeid = userObj.optString("store_id");
                    stickers.price = userObj.optInt("price");
                    stickers.storename = userObj.optString("storename");
                    stickers.expirydate = userObj.optString("expirydate");
                    stickers.iconurl = userObj.optString("iconurl");
                    stickerList.add(stickers);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return stickerList;
    }




    /**
     * Hides the content and result text, parses the response on the pool, then restores visibility
     * and pushes the list to the tab's adapter on the UI thread. The adapter update runs even when
     * mType is not "stickers"; in that case it receives the list it already held.
     */
    private void getStickers(final TAB tab, final String respone){
        mainContent.setVisibility(View.GONE);
        tvResult.setVisibility(View.GONE);
        // parse the response on a background thread
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        if (tab == TAB.ALL) {
                            if(mType.equals("stickers"))
                               allStickers = getStickers(respone);
                        } else if (tab == TAB.FREE) {
                            if(mType.equals("stickers"))
                                freeStickers = getStickers(respone);
                        } else if (tab == TAB.PAID) {
                            if(mType.equals("stickers"))
                                paidStickers = getStickers(respone);
                        }
                        // Adapter changes must happen on the UI thread, so the list swap is posted
                        // back instead of being done on the pool thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainContent.setVisibility(View.VISIBLE);
                                // tvResult is kept hidden even when the parsed list is empty.
                                tvResult.setVisibility(View.GONE);
                                if (tab == TAB.ALL) {
                                    allStickerAdapter.setStickers(allStickers);
                                } else if (tab == TAB.FREE) {
                                    freeStickerAdapter.setStickers(freeStickers);
                                } else if (tab == TAB.PAID) {
                                    paidStickerAdapter.setStickers(paidStickers);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Nothing need to do here
                    }

                }
            }
        });

    }


}
