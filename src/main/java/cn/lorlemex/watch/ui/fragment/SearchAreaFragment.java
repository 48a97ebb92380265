/*
 * Searches for places on the map within a city taken from a fresh location fix. start asks for
 * location permission, waits for a location update, puts the city (or null) into the arguments and
 * opens this fragment; onCreate reads the city back. PoiHelper searches from the text box, results
 * are drawn as a PoiOverlay, and a SearchEvent carrying a place closes the fragment. The fragment
 * listens on EventBus from onCreate until onDestroy.
 */
package cn.lorlemex.watch.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.SearchEvent;
import cn.lorlemex.watch.helper.PermissionHelper;
import cn.lorlemex.watch.map.BaseMapFragment;
import cn.lorlemex.watch.map.MapUtil;
import cn.lorlemex.watch.map.convert.MapLocation;
import cn.lorlemex.watch.map.convert.SearchPoiInfo;
import cn.lorlemex.watch.map.helper.LocationHelper;
import cn.lorlemex.watch.map.helper.PoiHelper;
import cn.lorlemex.watch.map.overlay.PoiOverlay;
import cn.lorlemex.watch.ui.base.BaseFragment;
import cn.lorlemex.watch.util.InputBoardUtil;
import cn.lorlemex.watch.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchAreaFragment extends BaseMapFragment {

    public static final String KEY_BUNDLE_CITY = "cityName";

    @Bind(R.id.et_search_box)
    AutoCompleteTextView mEtSearchBox;

    @Bind(R.id.tv_search)
    TextView mTvSearch;
    @Bind(R.id.lv_suggest)
    ListView mLvSuggest;
    @Bind(R.id.ip_clear)
    LinearLayout mIpClear;
    @Bind(R.id.search_area)
    LinearLayout mSearchArea;
    private String cityName;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_area;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Called from another fragment, which opens this one once a location update arrives; rootView
     * goes to the permission helper. If permission is denied, a toast is shown and nothing opens.
     */
    public static void start(final BaseFragment fragment, ViewGroup rootView) {
        PermissionHelper.requestLocationPermission(rootView, new PermissionHelper.PermissionStatusListener() {
            @Override
            public void permissionGranted() {
                LocationHelper.requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onUpdateLocation(MapLocation mapLocation) {
                        // city stays null when the fix is invalid or has no city name. The
                        // fragment still opens, and onCreate shows a warning toast.
                        String city = null;
                        if (MapUtil.isLocationValid(mapLocation) && !TextUtils.isEmpty(mapLocation.getCity())) {
                            city = mapLocation.getCity();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_BUNDLE_CITY, city);
                        fragment.startFragment(SearchAreaFragment.class, bundle);

                        // Location updates stop after the first one has opened the fragment.
                        LocationHelper.stopLocation();
                    }
                });
            }

            @Override
            public void permissionUnGranted() {
                ToastUtil.shortToast(R.string.title_denied_location);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getString returns the default both for a missing key and for a stored null,
            // so a null city from start becomes "".
            cityName = getArguments().getString(KEY_BUNDLE_CITY, "");
        }
        // Covers missing arguments, where cityName stays null, and an empty city; the toast only
        // informs, and the fragment stays open.
        if (TextUtils.isEmpty(cityName)) {
            ToastUtil.shortToast(R.string.locating_failed);
        }
        // Unregistered in onDestroy, so search events reach the fragment for its whole life,
        // including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search text, clear button and suggestion list start hidden, and mIpClear is passed
        // to PoiHelper's text watcher below.
        mTvSearch.setVisibility(View.GONE);
        mIpClear.setVisibility(View.GONE);
        mLvSuggest.setVisibility(View.GONE);
        // mMap belongs to BaseMapFragment and is read only after super.onViewCreated has run.
        PoiHelper poiHelper = new PoiHelper(this, mMap, cityName);
        poiHelper.setTextWatcher(mEtSearchBox, mIpClear);
        poiHelper.setPoiSearchResultListener(new PoiHelper.PoiSearchResultListener() {
            @Override
            public void onGetSearchResult(List<SearchPoiInfo> poiInfos) {
                // A null or empty result leaves the current overlay unchanged.
                if (poiInfos != null && poiInfos.size() > 0) {
                    PoiOverlay poiOverlay = new PoiOverlay(poiInfos);
                    setPoiOverlay(poiOverlay);
                }
            }
        });
        // Below API 19 the search bar gets an image background.
        if (Build.VERSION.SDK_INT < 19) {
            mSearchArea.setBackgroundResource(R.mipmap.nav_title_bar_bg);
        }
    }

    @OnClick({R.id.iv_back, R.id.ip_clear, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                backPressed();
                break;
            case R.id.ip_clear:
                mEtSearchBox.setText("");
                break;
            case R.id.tv_search:
                // The search text only hides the keyboard; this method starts no search.
                InputBoardUtil.hideInputBoard(mEtSearchBox);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /*region EventBus*/

    public void onEvent(SearchEvent searchEvent) {
        // Any SearchEvent that carries a place closes this fragment, and a null event or an event
        // without a place is ignored.
        if (searchEvent != null && searchEvent.getSearchPoiInfo() != null) {
            finish();
        }
    }

    /*endregion*/
}
