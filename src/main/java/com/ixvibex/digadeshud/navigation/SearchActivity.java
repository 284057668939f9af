/*
 * Lets the user pick a destination and returns it to the calling activity as a Result under
 * EXTRA_RESULT. Each edit of the search box stores the text in the shared result object and
 * requests up to ten address and place suggestions, which ResultListAdapter shows. An empty box
 * shows the saved history instead. Picking a list item, pressing the keyboard action or tapping a
 * favorite leads to onResult, which saves the choice in History, sets RESULT_OK and finishes; the
 * keyboard action and items without coordinates are geocoded by text first.
 */
package com.ixvibex.digadeshud.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivitySearchBinding;
import com.ixvibex.digadeshud.databinding.AdapterResultListBinding;
import com.ixvibex.digadeshud.model.Address;
import com.ixvibex.digadeshud.navigation.History.Result;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.GeocodeRequest;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SearchActivity extends BaseActivity<ActivitySearchBinding> {

    /**
     * Used both for the seed Result in the starting intent and for the chosen Result in the
     * returned data.
     */
    public static final String EXTRA_RESULT = "COM_IXVIBEX_DIGADESHUD_EXTRA_RESULT";

    private static final String EXTRA_TITLE = "COM_IXVIBEX_DIGADESHUD_EXTRA_TITLE";
    private static final String EXTRA_LATITUDE = "COM_IXVIBEX_DIGADESHUD_EXTRA_LATITUDE";
    private static final String EXTRA_LONGITUDE = "COM_IXVIBEX_DIGADESHUD_EXTRA_LONGITUDE";

    /**
     * Its text always mirrors the search box and is what performSearch and searchGeocode read;
     * searchGeocode writes coordinates back into it.
     */
    private Result result;
    private ResultListAdapter adapter;
    /**
     * Biases suggestions and prefills custom addresses; null when the intent carried no
     * coordinates.
     */
    private GeoCoordinate center;

    /**
     * center must be non-null here, since both coordinates are read from it.
     */
    public static void startForResult(Activity activity, @StringRes int title, Result result, GeoCoordinate center, int request) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_LATITUDE, center.getLatitude());
        intent.putExtra(EXTRA_LONGITUDE, center.getLongitude());
        activity.startActivityForResult(intent, request);
    }

    public SearchActivity() {
        super(ActivitySearchBinding::inflate);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(binding.toolbar, true);

        Intent intent = getIntent();
        setTitle(intent.getIntExtra(EXTRA_TITLE, R.string.add_stop));
        // The caller must supply a Result, because its text is read just below.
        result = intent.getParcelableExtra(EXTRA_RESULT);
        double lat = intent.getDoubleExtra(EXTRA_LATITUDE, Double.NaN);
        double lng = intent.getDoubleExtra(EXTRA_LONGITUDE, Double.NaN);
        // If either coordinate extra is missing, the NaN default leaves center null.
        center = Double.isNaN(lat) || Double.isNaN(lng) ? null : new GeoCoordinate(lat, lng);

        // Set before the watcher is added, so the initial text triggers no search here; onResume
        // searches for it instead.
        binding.editSearch.setText(result.result);
        binding.editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                result.result = s.toString();
                performSearch();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Any editor action geocodes the current text and returns the first match directly,
        // bypassing the list.
        binding.editSearch.setOnEditorActionListener((v, actionId, event) -> {
            searchGeocode();
            return true;
        });

        adapter = new ResultListAdapter(this);
        binding.listResults.setAdapter(adapter);
        adapter.setListener(this::handleSelectedAutoSuggest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Favorites and history are read again on every resume, so changes made while another
        // screen was on top are shown.
        History history = History.getInstance(this);

        initFavorite(history, 0, binding.favorite1);
        initFavorite(history, 1, binding.favorite2);
        initFavorite(history, 2, binding.favorite3);
        initFavorite(history, 3, binding.favorite4);

        if (result.result == null || result.result.isEmpty()) {
            adapter.clearItems();
            adapter.setShowHistory(true);
            adapter.addItems(history.getHistory());
        } else {
            performSearch();
        }
    }

    private void performSearch() {

        adapter.clearItems();

        // Null or empty text shows the history, with the history icon on each row.
        if (result.result == null || result.result.isEmpty()) {
            adapter.setShowHistory(true);
            adapter.addItems(History.getInstance(this).getHistory());
            return;
        }

        String query = result.result;
        TextAutoSuggestionRequest searchRequest = new TextAutoSuggestionRequest(query);
        if (center != null) {
            searchRequest.setSearchCenter(center);
        }
        // At most 10 suggestions, limited below to addresses and places.
        searchRequest.setCollectionSize(10);

        List<TextAutoSuggestionRequest.AutoSuggestFilterType> filters = new ArrayList<>();
        filters.add(TextAutoSuggestionRequest.AutoSuggestFilterType.ADDRESS);
        filters.add(TextAutoSuggestionRequest.AutoSuggestFilterType.PLACE);
        searchRequest.setFilters(EnumSet.copyOf(filters));

        searchRequest.execute((data, error) -> {
            // The list stays cleared and the error code is shown as a toast.
            if (error != ErrorCode.NONE || data == null) {
                showToast(error.toString());
                return;
            }

            // Each suggestion is cast to AutoSuggestPlace and becomes a Result with the title plus
            // the plain-text vicinity, e.g. Main St 5 and Springfield give "Main St 5,
            // Springfield".
            List<Result> results = Flowable.fromIterable(data)
                    .map(suggestion -> (AutoSuggestPlace) suggestion)
                    .map(place -> {
                        Spanned vicinity = HtmlCompat.fromHtml(place.getVicinity(), HtmlCompat.FROM_HTML_MODE_LEGACY);
                        String address = String.format("%s, %s", place.getTitle(), vicinity);
                        GeoCoordinate position = place.getPosition();
                        return new Result(address, position.getLatitude(), position.getLongitude());
                    })
                    .toList()
                    .blockingGet();

            // Adapter changes go through runOnUiThread, so they happen on the main thread
            // whichever thread delivers the callback. An answer for an older text is dropped.
            runOnUiThread(() -> {
                if (!query.equals(result.result)) {
                    return;
                }
                adapter.setShowHistory(false);
                adapter.setItems(results);
            });
        });
    }

    private void searchGeocode() {

        // Only the best match is used; its coordinates go into the shared result, which is
        // returned with its current text.
        GeocodeRequest request = new GeocodeRequest(result.result);
        request.setCollectionSize(1);
        request.execute((results, error) -> {
            if (error == ErrorCode.NONE && results != null && !results.isEmpty()) {
                GeoCoordinate location = results.get(0).getLocation().getCoordinate();
                result.lat = location.getLatitude();
                result.lng = location.getLongitude();
                onResult(result);
            } else {
                showToast(error.toString());
            }
        });
    }

    /**
     * The picked text is copied first, so a following searchGeocode resolves that text rather than
     * the typed one.
     */
    private void handleSelectedAutoSuggest(Result value) {
        result.result = value.result;
        // Coordinates of exactly 0.0, 0.0 count as absent; such an item is geocoded by text, and
        // any other item is returned as is.
        if (value.lat == 0.0 && value.lng == 0.0) {
            searchGeocode();
        } else {
            onResult(value);
        }
    }

    private void onResult(Result value) {
        History.getInstance(this).addToHistory(value);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, value);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Sets up favorite slot 0 to 3. A stored favorite shows its icon and name, and a tap searches
     * its address. An empty slot shows the default icon and the custom label, and a tap opens the
     * editor. A long press always opens the editor, so a stored favorite can be replaced.
     */
    private void initFavorite(History history, int number, TextView view) {
        Address favorite = history.getFavorite(number);
        if (favorite != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, favorite.getDrawable()), null, null);
            view.setText(favorite.name);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite, 0, 0);
            view.setText(R.string.custom);
        }

        view.setOnClickListener(v -> {
            if (favorite != null) {
                result.result = favorite.address;
                performSearch();
            } else {
                createCustomAddress(number);
            }
        });
        view.setOnLongClickListener(v -> {
            createCustomAddress(number);
            return true;
        });
    }

    private void createCustomAddress(int number) {
        if (center != null) {
            CustomAddressActivity.start(this, number, center.getLatitude(), center.getLongitude());
        } else {
            CustomAddressActivity.start(this, number);
        }
    }

    private static class ResultListAdapter extends BaseAdapter<Result, AdapterResultListBinding> {

        private boolean showHistory;

        public ResultListAdapter(Context context) {
            super(context, AdapterResultListBinding::inflate);
        }

        @Override
        protected void bind(BaseAdapter.BindingHolder<AdapterResultListBinding> holder, AdapterResultListBinding binding, Result item, int position) {
            binding.imageHistory.setVisibility(showHistory ? View.VISIBLE : View.GONE);
            binding.name.setText(item.result);
        }

        /**
         * Redraws all rows, since the flag affects every bound row.
         */
        public void setShowHistory(boolean showHistory) {
            this.showHistory = showHistory;
            notifyDataSetChanged();
        }
    }
}
