/*
 * Shows a paged list of records fetched from a server in a RecyclerView, with pull to refresh and
 * loading of the next page at the end of the list. Page 1 is requested when the view is created
 * and again from onRefresh, and the next page is requested from isScrollCompleted. All answers
 * arrive in onSuccess, which tells them apart by tag: "tag_request_code" is parsed as a first
 * load, "tagNewRequest" as a refresh and "tagNextRequest" as a next page. Each parser appends
 * HotBeritaParcel records to beritaArray and calls setViewBerita, which builds an adapter over
 * that list. The fields page, limitCount and reload together allow only one next-page request at a
 * time, and tapping a row opens MadingDetailActivity.
 */
package com.ixdator.yellochat.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.model.HotBeritaParcel;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.activity.MadingDetailActivity;
import com.ixdator.yellochat.ui.adapter.HotMadingAdapter;
import com.ixdator.yellochat.utils.OnItemRecycleClickListener;
import com.ixdator.yellochat.utils.VolleyCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MadingFragment extends Fragment implements 
	SwipeRefreshLayout.OnRefreshListener, VolleyCallBack, OnItemRecycleClickListener{

	private int mLastFirstVisibleItem;

	//swipe to refresh
	private SwipeRefreshLayout swipeRefreshLayout;
	private HotMadingAdapter madingAdapter;
	private LinearLayout footer;

	/**
	 * Page size sent with every request, and the value limitCount must reach before
	 * isScrollCompleted asks for another page.
	 */
	private int limit = 10;
	/**
	 * 1-based number of the last page requested. onRefresh resets it to 1, isScrollCompleted
	 * raises it before a next-page request, and onSuccess lowers it again when that request fails.
	 */
	private int page = 1;
	/**
	 * Size of the last non-empty page parsed, set to 0 when a next page arrives. With limit 10, a
	 * page of 7 records leaves 7, and because 7 < 10 no further page is requested.
	 */
	private int limitCount = 0;
	private int index;
	private int top;
	/**
	 * True while a next page may be requested; isScrollCompleted clears it before sending one, and
	 * onSuccess sets it again on that request's answer or failure, so continued scrolling can't
	 * send the same page twice.
	 */
	private boolean reload = true;
	private Prefferences appPref;
	private RecyclerView lvHotMading;
	private RecyclerView.LayoutManager layoutManager;
	private boolean mIsScrollingDown;
	/**
	 * Rows shown in the list; the parsers append to it and onRefresh empties it.
	 */
	private ArrayList<HotBeritaParcel> beritaArray;
	// the rooms shown before a refresh, put back when the refresh gets no answer
	private ArrayList<HotBeritaParcel> beforeRefresh = new ArrayList<>();

	public static MadingFragment newInstance(int text) {
		MadingFragment f = new MadingFragment();
		// Supply index input as an argument.
		Bundle b = new Bundle();
        b.putInt("bundle", text);
        f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hotmading, container, false);	

		lvHotMading = (RecyclerView) rootView.findViewById(R.id.lvHotMading);
		lvHotMading.setHasFixedSize(true);
		appPref = new Prefferences(getActivity());

		layoutManager = new LinearLayoutManager(getActivity());
		lvHotMading.setLayoutManager(layoutManager);

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.tipsSwipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.tips_button_normal_color);
		swipeRefreshLayout.setOnRefreshListener(this);

		beritaArray = new ArrayList<>();
		// Made visible while a next page loads and hidden again when that page arrives; it is
		// inflated with no parent.
		footer =(LinearLayout) ((LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_mymading_footer, null, false);

		page = 1;
		if("YOUR_APP_KEY".length() > 0){
			// Page 1 is requested every time the view is created, so returning to this fragment
			// fetches it again.
			Services.fetchMading(getActivity(), "YOUR_APP_KEY", 
					appPref.getTokenKey(), limit, page, this);
			Log.e("HotMadingFragment", "OnStart update data");
		}

		lvHotMading.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				Log.e("HotMading", "dy: "+dy);
				// Only downward scrolls, where dy is positive, can start loading the next page.
				if(dy > 0){					
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					
					Log.e("HotMading", "haii visibleItemCount : "+visibleItemCount);
					Log.e("HotMading", "totalItemCount : "+totalItemCount);
					
					int pastVisiblesItems = ((LinearLayoutManager)lvHotMading.getLayoutManager()).findFirstVisibleItemPosition();
					Log.e("HotMading", "pastVisiblesItems: "+pastVisiblesItems);
					Log.e("HotMading", "reload : "+reload);
					// The end is reached when the first visible position plus the visible count
					// equals the item count; for example, 10 items, first visible 6 and 4 visible
					// give 6 + 4 = 10. Scrolling further at the end calls isScrollCompleted again,
					// and reload blocks a repeat request.
					if (reload && (totalItemCount == (pastVisiblesItems + visibleItemCount)))
					{
						Log.e("HotMading", "Last Item Wow !");
						isScrollCompleted();
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Empties the list at once and asks for page 1 again; onSuccess stops the spinner whatever the
	 * answer.
	 */
	@Override
	public void onRefresh() {
		beforeRefresh = new ArrayList<>(beritaArray);
		if(beritaArray.size() > 0){
			beritaArray.clear();
		}
		page = 1;
		Services.fetchMadingNewRequest(getActivity(), "YOUR_APP_KEY", 
				appPref.getTokenKey(), limit, page, this);
	}

	/**
	 * Requests the next page only when the last page was full and no next-page request is pending;
	 * with limit 10 and a full page 1, page becomes 2 and reload stays false until onSuccess.
	 * index and top record the scroll position at that moment.
	 */
	private void isScrollCompleted() {
		index = ((LinearLayoutManager)lvHotMading.getLayoutManager()).findFirstVisibleItemPosition();
		Log.e("HotMading", "isScrollCompleted index: "+index);
		View v = lvHotMading.getChildAt(0);
		top = (v == null) ? 0 : (v.getTop() - lvHotMading.getPaddingTop());

		if(limitCount >= limit){
			if(reload){
				reload = false;
				footer.setVisibility(View.VISIBLE);
				page++;
				Services.fetchNextPageMading(getActivity(), "YOUR_APP_KEY", 
						appPref.getTokenKey(), limit, page, this);
			}
		}
	}


	@Override
	public void onSuccess(String respone, String tag, VolleyError error) {
		// Stopped on every answer, including next-page answers, when the spinner is not showing.
		swipeRefreshLayout.setRefreshing(false);
		// A null response counts as a failed request, and the error argument is not read.
		if(respone != null){
			if(tag.equals("tag_request_code")){
				requestFirsTime(respone);
			} else if(tag.equals("tagNewRequest")){
				requestRefresh(respone, 1);
			} else if(tag.equals("tagNextRequest")){
				// limitCount is set to 0 before parsing, so an empty or unsuccessful next page
				// leaves it at 0 and paging stops.
				resetVariable();
				reload = true;
				footer.setVisibility(View.GONE);
                requestRefresh(respone, 2);
			}
		}else{
			if(tag.equals("tagNewRequest")) beritaArray.addAll(beforeRefresh);
			// a failed next page is asked for again at the next scroll to the end
			if(tag.equals("tagNextRequest")) { page--; reload = true; }
			Toast.makeText(getActivity().getBaseContext(), "Anda tidak terhubung dengan Jaringan... update data tidak bisa dilakukan", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empties beritaArray and fills it from the answer, then attaches a new adapter in mode 1.
	 */
	private void requestFirsTime(String respone) {
		try{
			if(beritaArray.size() > 0){
				beritaArray.clear();
			}
			JSONObject object = new JSONObject(respone);
			// Only "s" equal to "1" carries data. A missing "dt" or required field throws inside
			// the try; records parsed before the failure stay in beritaArray and are shown.
			if(object.optString("s").equals("1")){
				JSONArray arrayObj = object.optJSONArray("dt");
				if(arrayObj.length() > 0){
					limitCount = arrayObj.length();

					for(int i = 0; i < arrayObj.length(); i++){
						JSONObject userObj = arrayObj.getJSONObject(i);
						HotBeritaParcel newRecord = new HotBeritaParcel();
						// A missing avatar gets a fixed default path; otherwise backslashes are
						// removed, so "\/a\/b.jpg" becomes "/a/b.jpg".
						String replaceThumnail = userObj.optString("avatar", null);
						if(replaceThumnail == null){
						replaceThumnail = "/roomavatar/16_2012-03-20_15:42:49.837074_zeeqr_default_avatar.jpg";
						}else{
							replaceThumnail = userObj.getString("avatar").replaceAll("\\\\", "");
						}
						// streamid, createdate, category_id, view_count, like_count, id and the
						// owner object with userid, name and avatar are required; getLong,
						// getString or getJSONObject throws JSONException when any is missing, and
						// control goes to the catch block.
						newRecord.streamid = userObj.getLong("streamid");
						newRecord.name = userObj.optString("name", ""); 
						newRecord.avatar = replaceThumnail;
						newRecord.create_date = userObj.getString("createdate");
						newRecord.topic = userObj.optString("topic", "");
						newRecord.categoryId = userObj.getString("category_id"); 
						newRecord.categoryBerita = userObj.optString("category_name", "");						
						newRecord.view_count = userObj.getString("view_count");
						newRecord.like_count = userObj.getString("like_count");
						newRecord.idBerita = userObj.getLong("id");
						newRecord.roomdesc = userObj.optString("roomdesc", "");
						newRecord.is_liking = userObj.optString("is_liking", "f");
						newRecord.isPublic = userObj.optString("public", "");

						JSONObject owner = userObj.getJSONObject("owner");
						newRecord.owner_userid = owner.getString("userid");
						newRecord.owner_name = owner.getString("name");
						newRecord.owner_avatar = owner.getString("avatar");
						Log.e("RecentMading", "jika null di save "+ userObj.getLong("id"));
						beritaArray.add(newRecord);
					}

					setViewBerita(1);
				}   
			} else if(object.optString("s").equals("0")){
				//no value
			}
		} catch (Exception e) {
			e.printStackTrace();
			setViewBerita(1);
		}
	}
	
	/**
	 * Appends without clearing first. Mode 1 (refresh) relies on onRefresh having emptied
	 * beritaArray, and mode 2 (next page) adds records after the rows already shown.
	 */
	private void requestRefresh(String respone, int isLoadData) {
		try{
			JSONObject object = new JSONObject(respone);
			if(object.optString("s").equals("1")){
				JSONArray arrayObj = object.optJSONArray("dt");
				if(arrayObj.length() > 0){
					// A non-empty page sets limitCount to its size, which isScrollCompleted
					// compares with limit.
					limitCount = arrayObj.length();

					for(int i = 0; i < arrayObj.length(); i++){
						JSONObject userObj = arrayObj.getJSONObject(i);
						HotBeritaParcel newRecord = new HotBeritaParcel();
						String replaceThumnail = userObj.optString("avatar", null);
						if(replaceThumnail == null){
						replaceThumnail = "/roomavatar/16_2012-03-20_15:42:49.837074_zeeqr_default_avatar.jpg";
						}else{
							replaceThumnail = userObj.getString("avatar").replaceAll("\\\\", "");
						}
						newRecord.streamid = userObj.getLong("streamid");
						newRecord.name = userObj.optString("name", ""); 
						newRecord.avatar = replaceThumnail;
						newRecord.create_date = userObj.getString("createdate");
						newRecord.topic = userObj.optString("topic", "");
						newRecord.categoryId = userObj.getString("category_id"); 
						newRecord.categoryBerita = userObj.optString("category_name", "");						
						newRecord.view_count = userObj.getString("view_count");
						newRecord.like_count = userObj.getString("like_count");
						newRecord.idBerita = userObj.getLong("id");
						newRecord.roomdesc = userObj.optString("roomdesc", "");
						newRecord.is_liking = userObj.optString("is_liking", "f");
						newRecord.isPublic = userObj.optString("public", "");

						JSONObject owner = userObj.getJSONObject("owner");
						newRecord.owner_userid = owner.getString("userid");
						newRecord.owner_name = owner.getString("name");
						newRecord.owner_avatar = owner.getString("avatar");
						Log.e("RecentMading", "jika null di save "+ userObj.getLong("id"));
						beritaArray.add(newRecord);
					}
					
					setViewBerita(isLoadData);
				}   
			} else if(object.optString("s").equals("0")){
				//no value
			}
		} catch (Exception e) {
			// A parse failure still shows the records added before it, in the same mode as a
			// complete parse.
			e.printStackTrace();
			setViewBerita(isLoadData);
		}
	}

	
	/**
	 * A new adapter over beritaArray is built on every parsed response. Mode 1 attaches it to the
	 * list, while mode 2 keeps the attached adapter and tells it that rows were added.
	 */
	private void setViewBerita(final int isLoadData) {
		madingAdapter = new HotMadingAdapter(getActivity(), beritaArray, MadingFragment.this);
		if (madingAdapter != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any other mode value builds the adapter but changes nothing on screen.
					if(isLoadData == 1){
						lvHotMading.setAdapter(madingAdapter);
						madingAdapter.notifyDataSetChanged();
					}else if(isLoadData == 2){
						lvHotMading.getAdapter().notifyDataSetChanged();
					}
				}
			});
		}
		
	}

	/**
	 * Called only for a next-page answer, before that answer is parsed.
	 */
	private void resetVariable() {
		limitCount = 0;
		
	}

	/**
	 * Opens the detail screen for the tapped record with its id as a string, its category id
	 * converted to a Long and its category name under "topic"; Long.valueOf throws
	 * NumberFormatException when category_id is not a decimal number.
	 */
	@Override
	public void ClickRecycle(HotBeritaParcel parcel) {
		Intent intent = new Intent(getActivity(), MadingDetailActivity.class);
		Log.e("MadingFragment", "MadingFragment id Berita "+parcel.idBerita);
		intent.putExtra("id", String.valueOf(parcel.idBerita));
		intent.putExtra("categoryid", Long.valueOf(parcel.categoryId));
		intent.putExtra("topic", parcel.categoryBerita);
		getActivity().startActivity(intent);
		
	}

}
