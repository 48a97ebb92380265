/*
 * Drives a place search box with the AMap POI search. Each text change starts an asynchronous
 * search, and the places that come back fill mSuggestions while their titles fill the drop-down
 * adapter in the same order, so a picked row's position indexes back into mSuggestions. Picking a
 * row or pressing the search key ends in deliver, which closes the drop-down and hands the places
 * to the listener. mSkipNextSearch links the adapter's filter to the text watcher, so the text
 * change made by picking a row starts no search. showSuggestions uses the box and adapter that
 * setTextWatcher sets, and searches start only from listeners installed there.
 */
package cn.lorlemex.watch.map.helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.watch.event.SearchEvent;
import cn.lorlemex.watch.map.MarkerExt;
import cn.lorlemex.watch.map.convert.SearchPoiInfo;
import cn.lorlemex.watch.util.InputBoardUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POI keyword search in a city for the search box: typing fills the box's suggestion list;
 * picking a suggestion, or the keyboard's search key, hands the places to the
 * PoiSearchResultListener (which shows them on the map); a tap on a place's info window chooses
 * it and posts a SearchEvent.
 */
public class PoiHelper {

    /**
     * Gets the places of a final search or the single picked suggestion; the list is empty when
     * the search failed or found nothing.
     */
    public interface PoiSearchResultListener {
        void onGetSearchResult(List<SearchPoiInfo> poiInfos);
    }

    /**
     * Only answers with this result code yield places; any other code is handled as an empty
     * result.
     */
    private static final int CODE_SUCCESS = 1000;

    private Context mContext;
    private String mCity;
    private PoiSearchResultListener mPoiSearchResultListener;
    private AutoCompleteTextView mSearchBox;
    private SuggestAdapter mSuggestAdapter;
    /**
     * Places of the latest shown suggestion search, index for index with the adapter's titles; the
     * list is only ever replaced whole, never edited in place.
     */
    private List<SearchPoiInfo> mSuggestions = new ArrayList<>();
    /** The next text change comes from picking a suggestion and starts no search. */
    private boolean mSkipNextSearch;

    /**
     * The context comes from the fragment here, so the fragment needs to be attached to its
     * activity when this runs.
     */
    public PoiHelper(Fragment fragment, AMap map, String city) {
        mContext = fragment.getActivity();
        mCity = city;
        if (map != null) {
            // A tap on the info window of a marker whose MarkerExt carries a SearchPoiInfo, as
            // PoiOverlay builds them, posts that place; taps on other windows do nothing here.
            map.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (marker.getObject() instanceof MarkerExt
                            && ((MarkerExt) marker.getObject()).extModel instanceof SearchPoiInfo) {
                        EventBus.getDefault().post(new SearchEvent((SearchPoiInfo) ((MarkerExt) marker.getObject()).extModel));
                    }
                }
            });
        }
    }

    public void setPoiSearchResultListener(PoiSearchResultListener listener) {
        mPoiSearchResultListener = listener;
    }

    /**
     * Watches the search box: the clear button shows while it holds text, and each change looks
     * up suggestions.
     */
    public void setTextWatcher(final AutoCompleteTextView searchBox, final LinearLayout clearButton) {
        mSearchBox = searchBox;
        mSuggestAdapter = new SuggestAdapter(mContext);
        searchBox.setAdapter(mSuggestAdapter);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces hides the clear button and empties the
                // suggestions.
                String keyword = s.toString().trim();
                clearButton.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
                // The flag is reset before returning, so only the one change caused by picking a
                // row is skipped; the clear button was still updated first.
                if (mSkipNextSearch) {
                    mSkipNextSearch = false;
                    return;
                }
                if (keyword.length() > 0) {
                    // Every change starts its own search, and answers may come back out of order;
                    // search drops those whose keyword no longer matches the box.
                    search(keyword, false);
                } else {
                    // An empty list also dismisses the drop-down.
                    showSuggestions(new ArrayList<SearchPoiInfo>());
                }
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to mSuggestions by position; the check skips a row the current list
                // doesn't have.
                if (position < mSuggestions.size()) {
                    InputBoardUtil.hideInputBoard(searchBox);
                    // A picked suggestion is delivered as a one-place list, without a new search.
                    deliver(Collections.singletonList(mSuggestions.get(position)));
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString().trim();
                // Returns true to consume the action only for a search with text; anything else
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && keyword.length() > 0) {
                    InputBoardUtil.hideInputBoard(searchBox);
                    search(keyword, true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Searches the keyword in the city; the places become suggestions, or with deliver the
     * search result.
     */
    private void search(final String keyword, final boolean deliver) {
        // The keyword is searched only in mCity, and one page of at most 20 places is asked for.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", mCity);
        query.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                List<SearchPoiInfo> poiInfos = new ArrayList<>();
                // A failed or empty answer leaves poiInfos empty, which then either delivers an
                // empty list or closes the drop-down.
                if (rCode == CODE_SUCCESS && result != null && result.getPois() != null) {
                    for (PoiItem poiItem : result.getPois()) {
                        // The item's snippet is used as the address.
                        poiInfos.add(new SearchPoiInfo(poiItem.getTitle(), poiItem.getSnippet(),
                                poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                    }
                }
                if (deliver) {
                    deliver(poiInfos);
                } else if (mSearchBox != null && keyword.equals(mSearchBox.getText().toString().trim())) {
                    // An answer for text that has changed since is dropped.
                    showSuggestions(poiInfos);
                }
            }
        });
        // The listener above runs when the answer arrives, after this method has returned.
        poiSearch.searchPOIAsyn();
    }

    private void showSuggestions(List<SearchPoiInfo> poiInfos) {
        mSuggestions = poiInfos;
        // The adapter holds only titles; the places themselves stay in mSuggestions for
        // onItemClick.
        mSuggestAdapter.clear();
        for (SearchPoiInfo poiInfo : poiInfos) {
            mSuggestAdapter.add(poiInfo.getTitle());
        }
        mSuggestAdapter.notifyDataSetChanged();
        if (poiInfos.isEmpty()) {
            mSearchBox.dismissDropDown();
        } else if (mSearchBox.hasFocus() && mSearchBox.getWindowToken() != null) {
            mSearchBox.showDropDown();
        }
    }

    /**
     * Closing the drop-down first keeps the suggestion list from staying open over the delivered
     * places.
     */
    private void deliver(List<SearchPoiInfo> poiInfos) {
        if (mSearchBox != null) {
            mSearchBox.dismissDropDown();
        }
        if (mPoiSearchResultListener != null) {
            mPoiSearchResultListener.onGetSearchResult(poiInfos);
        }
    }

    /**
     * Suggestion list whose filter keeps every place: the search already matched them.
     */
    private class SuggestAdapter extends ArrayAdapter<String> {
        SuggestAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        }

        @Override
        public Filter getFilter() {
            // ArrayAdapter's own filter would narrow the titles by the typed text and hide places
            // the search returned; this one keeps them all.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Only the count is set and no values are built, because the rows are already
                    // in the adapter.
                    results.count = mSuggestions.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Refreshes the drop-down with the adapter's current titles.
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // Picking a place leaves its name in the box without a new search.
                    mSkipNextSearch = true;
                    // The flag is set before the title is returned, because the box replaces its
                    // text with that title right after, and the watcher must see the flag on that
                    // change.
                    return super.convertResultToString(resultValue);
                }
            };
        }
    }
}
