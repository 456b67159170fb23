/*
 * Runs a two-tab sticker shop screen. Each tab is a fragment with sticker grids. When the pager
 * creates the fragment for tab 0 or tab 1, the adapter starts a network fetch through Services and
 * passes a request tag. The response comes back in onSuccess, which parses the JSON into the
 * activity's sticker lists and asks every attached fragment to rebind its grid. The activity owns
 * these lists, and the fragments receive them through their arguments. Tapping a sticker opens
 * StickerDetails with its product id, store id and the saved token.
 */
package com.ixdator.yellochat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.service.Services;
import com.ixdator.yellochat.ui.adapter.StickerShopAdapter;
import com.ixdator.yellochat.ui.helper.BarPainter;
import com.ixdator.yellochat.utils.VolleyCallBack;

import github.ankushsachdeva.emojicon.stickers.Sticker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VolleyCallBack so that it can pass itself as the callback to
 * Services.fetchListStickers and receive every response in onSuccess.
 */
public class StickersShop extends AppCompatActivity implements VolleyCallBack {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    /**
     * Overridden by the "type" intent extra in onCreate. The title is only set when the value
     * equals "stickers", so the default here leaves the title unchanged.
     */
    private String mType = "sticker";
    /**
     * Sticker [All, Free, Paid]
     */
    private ArrayList<Sticker> allStickers;
    /**
     * Filled only by the fetch tagged for free stickers. The "all" and "free" tabs each read their
     * own list.
     */
    private ArrayList<Sticker> freeStickers;
    /**
     * Handed to the page at position 2, which the pager never creates while getCount returns 2.
     */
    private ArrayList<Sticker> paidStickers;
    /**
     * Supplies the token key sent with each fetch. It must be assigned before the pager first lays
     * out, because getItem starts fetches.
     */
    private Prefferences prefferences;

    BarPainter barPainter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_shop_activity);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // The lists are created before setAdapter runs. Creating them after would make getItem
        // pass null lists to the fragments, and would make onSuccess throw on clear().
        allStickers = new ArrayList<>();
        freeStickers = new ArrayList<>();
        paidStickers = new ArrayList<>();

        prefferences = Prefferences.getSharedPref(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        // Navigation icon and click listener are set on the toolbar before it becomes the support
        // action bar.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up to the parent activity declared in the manifest and finishes this one.
                NavUtils.navigateUpFromSameTask(StickersShop.this);
            }
        });

        barPainter = new BarPainter(this,toolbar);
        barPainter.setDefaultColor();

        // Makes the toolbar the action bar, so the later setTitle call shows on it.
        setSupportActionBar(toolbar);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Attaching the adapter is what triggers getItem, and with it the first network requests.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Creates one tab per page and takes each tab label from getPageTitle: "ALL" and "FREE".
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Reselects the page that was just selected, with smooth scrolling. The pager is
                // already on that position.
                mViewPager.setCurrentItem(position, true);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                super.onPageScrollStateChanged(state);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra falls back to the current value when it is absent, so mType is never null
            // here.
            mType = extras.getString("type", mType);
        }
        if (mType.equals("stickers")) {
            setTitle("Sticker Shop");
        }

    }

    private void fetchAllStickers() {

        // Passes null as the category, so no "free" filter is sent. The tag string is what
        // onSuccess matches to route the result into allStickers.
        Services.fetchListStickers(this, null, 100, 0, prefferences.getTokenKey(), this, "tag_request_code_all_sticker");
    }

    private void fetchFreeStickers() {

        // Same request as fetchAllStickers, but with the "free" category. Its tag routes the
        // result into freeStickers.
        Services.fetchListStickers(this, "free", 100, 0, prefferences.getTokenKey(), this, "tag_request_code_free_sticker");
    }

    /**
     * The error argument is not read. Only a null response counts as failure and shows the toast.
     * The tags must match the strings passed in fetchAllStickers and fetchFreeStickers, or the
     * response is dropped.
     */
    @Override
    public void onSuccess(String respone, String tag, VolleyError error) {
        // An error response arrives with a null respone, which skips parsing and shows the failure
        // toast.
        if (respone != null) {
            if (tag.equals("tag_request_code_all_sticker")) {

                // Filled in place: the pages hold this same list object.
                allStickers.clear();
                allStickers.addAll(getStickers(respone));

                // Logs the whole raw response body and the list size after the refill.
                LogManager.e("StickerShop", "allStickers: "+respone+" size: "+allStickers.size());

            }

            if (tag.equals("tag_request_code_free_sticker")) {

                // Logged before the clear, so the size shown is the count from the previous
                // response, not the new one.
                LogManager.e("StickerShop", "freeStickers: " + respone+" size: "+freeStickers.size());

                // Cleared first, so a response that parses to nothing leaves the tab empty rather
                // than keeping stale items.
                freeStickers.clear();
                freeStickers.addAll(getStickers(respone));
            }

            // Refreshes only fragments that still have a view, because getStickers touches views.
            // The instanceof check also passes over any null entries in the fragment list.
            for (Fragment page : getSupportFragmentManager().getFragments()) {
                if (page instanceof PlaceholderFragment && page.getView() != null) {
                    ((PlaceholderFragment) page).getStickers(((PlaceholderFragment) page).currentPage, mType);
                }
            }

        } else {
            // Shown whenever respone is null, whichever tag the request carried.
            Toast.makeText(StickersShop.this, getString(R.string.label_get_sticker_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new list. The list is empty when the body is not JSON, when "success" is not 1, or
     * when "data" is missing; a missing "data" makes arrayObj null and the thrown exception is
     * caught. If an element fails partway, the stickers parsed before it are kept. For example,
     * {"success":1,"data":[{"productid":7,"price":0}]} yields one Sticker with productid 7, price
     * 0, and empty strings for the absent text fields.
     */
    public ArrayList<Sticker> getStickers(String respone) {
        ArrayList<Sticker> stickerList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(respone);
            // optInt returns 0 when "success" is absent or not a number, so that case takes the
            // empty-result path.
            if (object.optInt("success") == 1) {
                JSONArray arrayObj = object.optJSONArray("data");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject userObj = arrayObj.getJSONObject(i);
                    Sticker stickers = new Sticker();
                    stickers.productid = userObj.optInt("productid");
                    stickers.producttitle = userObj.optString("producttitle");
                    stickers.storeid = userObj.optString("store_id");
                    // Missing numeric fields become 0 and missing text fields become "", so each
                    // Sticker field is set even for sparse entries.
                    stickers.price = userObj.optInt("price");
                    stickers.storename = userObj.optString("storename");
                    stickers.expirydate = userObj.optString("expirydate");
                    stickers.iconurl = userObj.optString("iconurl");

                    stickerList.add(stickers);
                }
            }
        } catch (Exception e) {
            // Parse failures are only printed. The caller cannot tell a failure from an empty
            // "data" array.
            e.printStackTrace();
        }


        return stickerList;

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Bundle key under which newInstance stores the sticker list. onCreateView reads all three
         * of its lists from this one key.
         */
        private static final String ARG_ARRAY_STICKERS = "array_stickers";

        /**
         * Sticker List
         */
        private GridView listAllSticker;

        private GridView listFreeSticker;

        private GridView listPaidSticker;

        private ViewFlipper mainFlipper;
        private LinearLayout mainContent;
        private LinearLayout loading;
        private TextView tvResult;

        /**
         * The section number from the arguments. onSuccess passes it back into getStickers so that
         * each fragment rebinds its own grid.
         */
        private int currentPage;

        /**
         * Sticker Array Adapter
         */
        private StickerShopAdapter allStickerAdapter = null;
        private StickerShopAdapter freeStickerAdapter = null;
        private StickerShopAdapter paidStickerAdapter = null;

        /**
         * Sticker
         */
        private ArrayList<Sticker> allStickers;

        private ArrayList<Sticker> freeStickers;

        private ArrayList<Sticker> paidStickers;


        /**
         * The public no-argument constructor lets the framework recreate the fragment. The page
         * number and stickers then come only from the arguments bundle.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, ArrayList<Sticker> stickers) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            // Storing the list as a parcelable array list requires Sticker to be Parcelable.
            args.putParcelableArrayList(ARG_ARRAY_STICKERS, stickers);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.stickers_shop_fragment, container, false);

            // Defaults to 0, the "all" page, when no section number was stored.
            currentPage = getArguments().getInt(ARG_SECTION_NUMBER, 0);

            // Calling size() on the next line requires this argument to be present. A fragment
            // built without newInstance would throw there.
            allStickers = getArguments().getParcelableArrayList(ARG_ARRAY_STICKERS);

            LogManager.e("PlaceholderFragment", "allStickers size: " + allStickers.size());

            // Reads the same key as allStickers, so all three fields refer to whichever list the
            // pager passed for this page.
            freeStickers = getArguments().getParcelableArrayList(ARG_ARRAY_STICKERS);

            paidStickers = getArguments().getParcelableArrayList(ARG_ARRAY_STICKERS);

            listAllSticker = (GridView) rootView.findViewById(R.id.listAllSticker);

            listFreeSticker = (GridView) rootView.findViewById(R.id.listFreeSticker);

            listPaidSticker = (GridView) rootView.findViewById(R.id.listPaidSticker);

            tvResult = (TextView) rootView.findViewById(R.id.tvResult);
            mainContent = (LinearLayout) rootView.findViewById(R.id.mainContent);
            loading = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
            mainFlipper = (ViewFlipper) rootView.findViewById(R.id.mainFlipper);

            // Both tasks in this fragment touch views, so they run on the UI thread: the adapters
            // before any sticker update.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    allStickerAdapter = new StickerShopAdapter(getActivity(), allStickers);
                    freeStickerAdapter = new StickerShopAdapter(getActivity(), freeStickers);
                    paidStickerAdapter = new StickerShopAdapter(getActivity(), paidStickers);

                    listAllSticker.setAdapter(allStickerAdapter);
                    listPaidSticker.setAdapter(paidStickerAdapter);
                    listFreeSticker.setAdapter(freeStickerAdapter);
                }
            });

            // Each listener indexes into the list its grid's adapter was built with, so a grid
            // position maps directly to a list entry.
            listAllSticker.setOnItemClickListener(listAllStickerClick);
            listFreeSticker.setOnItemClickListener(listFreeStickerClick);
            listPaidSticker.setOnItemClickListener(listPaidStickerClick);

            // Passes the literal "stickers" rather than the activity's type. Inside getStickers,
            // the type only picks between empty branches.
            getStickers(currentPage, "stickers");

            return rootView;
        }

        private AdapterView.OnItemClickListener listAllStickerClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the clicked sticker straight from allStickers, which onSuccess may have
                // refilled since the adapter was built.
                Integer idProductSticker = allStickers.get(position).productid;
                String storeid = allStickers.get(position).storeid;

                Intent stickersDetailsIntent = new Intent(getActivity(), StickerDetails.class);
                // The product id is sent as a string, for example productid 7 becomes "7".
                // StickerDetails must read it with getStringExtra.
                stickersDetailsIntent.putExtra("productId", Integer.toString(idProductSticker));
                stickersDetailsIntent.putExtra("storeId", storeid);
                // The token is read from preferences at click time, so a token saved after the
                // page opened is the one sent.
                stickersDetailsIntent.putExtra("token", Prefferences.getSharedPref(getActivity()).getTokenKey());
                startActivity(stickersDetailsIntent);
            }
        };


        private AdapterView.OnItemClickListener listFreeStickerClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Integer idProductSticker = freeStickers.get(position).productid;
                String storeid = freeStickers.get(position).storeid;

                Intent stickersDetailsIntent = new Intent(getActivity(), StickerDetails.class);
                stickersDetailsIntent.putExtra("productId", Integer.toString(idProductSticker));
                stickersDetailsIntent.putExtra("storeId", storeid);
                stickersDetailsIntent.putExtra("token", Prefferences.getSharedPref(getActivity()).getTokenKey());
                startActivity(stickersDetailsIntent);

            }
        };


        private AdapterView.OnItemClickListener listPaidStickerClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Integer idProductSticker = paidStickers.get(position).productid;
                String storeid = paidStickers.get(position).storeid;

                Intent stickersDetailsIntent = new Intent(getActivity(), StickerDetails.class);
                stickersDetailsIntent.putExtra("productId", Integer.toString(idProductSticker));
                stickersDetailsIntent.putExtra("storeId", storeid);
                stickersDetailsIntent.putExtra("token", Prefferences.getSharedPref(getActivity()).getTokenKey());
                startActivity(stickersDetailsIntent);

            }
        };

        /**
         * Shows the loading view, then switches the flipper to the child for this page and binds
         * the page's list to its adapter. Calls to runOnUiThread from the UI thread run at once,
         * so when onCreateView or onSuccess calls this, the steps finish before it returns. The
         * adapters must already exist, or the bind step throws and the network message is shown
         * instead.
         */
        private void getStickers(final int position, final String mType) {



            loading.setVisibility(View.VISIBLE);
            tvResult.setVisibility(View.GONE);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (this) {


                        try {

                            if (position == 0) {
                                // Page 0 shows flipper child 0, and page 1 shows child 1.
                                mainFlipper.setDisplayedChild(0);
                                if (mType.equals("stickers")) {

                                } else {

                                }
                            } else if (position == 1) {
                                mainFlipper.setDisplayedChild(1);
                                if (mType.equals("stickers")) {

                                } else {

                                }
                            } else if (position == 2) {
                                // Page 2 leaves the flipper on whatever child it already shows.
                                if (mType.equals("stickers")) {

                                } else {

                                }
                            }


                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Shows the grid area and hides both the loading view and the
                                    // message view.
                                    mainContent.setVisibility(View.VISIBLE);
                                    loading.setVisibility(View.GONE);
                                    tvResult.setVisibility(View.GONE);


                                    if (position == 0) {
                                        // Rebinds the adapter to the same list it was built with,
                                        // after onSuccess has refilled that list.
                                        allStickerAdapter.setStickers(allStickers);
                                    } else if (position == 1) {
                                        freeStickerAdapter.setStickers(freeStickers);
                                    } else if (position == 2) {
                                        paidStickerAdapter.setStickers(paidStickers);
                                    }
                                }
                            });
                        } catch (Exception e) {

                            // Any exception thrown in the try block ends up here, including a null
                            // adapter. The grid area is hidden and only the message view stays
                            // visible.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mainContent.setVisibility(View.GONE);
                                    loading.setVisibility(View.GONE);
                                    tvResult.setVisibility(View.VISIBLE);
                                    // Shows the no_network string whatever exception was caught.
                                    tvResult.setText(getString(R.string.no_network));
                                }
                            });

                        }
                    }
                }
            });

        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment.

            PlaceholderFragment fragment;

            // Fragments are created only for positions 0 and 1, because getCount() returns 2. Case
            // 2 and default are never reached by the pager. Each fragment receives the list object
            // the field holds; onSuccess fills that same list and refreshes the pages built.
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when no fragment for the position is
                    // already in the FragmentManager. A fetch therefore starts each time the
                    // page's fragment is first built.
                    fetchAllStickers();
                    // Logged before any response arrives, so the size is usually 0 on the first
                    // build.
                    LogManager.e("StickersShop", "allStickers size: " + allStickers.size());
                    fragment = PlaceholderFragment.newInstance(position, allStickers);
                    break;

                case 1:
                    fetchFreeStickers();
                    LogManager.e("StickersShop", "freeStickers size: " + freeStickers.size());
                    fragment =PlaceholderFragment.newInstance(position, freeStickers);
                    break;

                case 2:
                    // Hands over paidStickers, which no request fills.
                    fragment =PlaceholderFragment.newInstance(position, paidStickers);
                    break;

                default:
                    // Falls back to the "all" request and list for any position outside 0 to 2.
                    fetchAllStickers();
                    fragment =PlaceholderFragment.newInstance(position, allStickers);
                    break;

            }

            return fragment;

        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for any position other than 0 or 1, which leaves that tab without a
            // label.
            String title = null;
            switch (position) {
                case 0:
                    title = "ALL";
                    break;

                case 1:
                    title = "FREE";
                    break;
            }

            return title;
        }
    }
}
