/*
 * Screen for editing one favorite address slot, with a name, an address and a chosen icon, stored
 * through History under the slot number from the launching intent. Each change in the address
 * field sends an online auto-suggestion request centred on the given coordinates, and the results
 * appear in a list. Picking a result fills the address field and hides the list again. The done
 * button validates both text fields before saving and closing, and the delete button clears the
 * slot and closes. A favorite already in the slot is loaded into the fields and icon grid when the
 * screen is created.
 */
package com.ixvibex.digadeshud.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.ixvibex.digadeshud.BaseActivity;
import com.ixvibex.digadeshud.BaseAdapter;
import com.ixvibex.digadeshud.R;
import com.ixvibex.digadeshud.databinding.ActivityCustomAddressBinding;
import com.ixvibex.digadeshud.databinding.AdapterResultListBinding;
import com.ixvibex.digadeshud.model.Address;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Request;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CustomAddressActivity extends BaseActivity<ActivityCustomAddressBinding> {
    public static final String EXTRA_FAVORITE_NUMBER = "COM_IXVIBEX_DIAGDESHUD_EXTRA_FAVORITE_NUMBER";
    public static final String EXTRA_LATITUDE = "COM_IXVIBEX_DIAGDESHUD_EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "COM_IXVIBEX_DIAGDESHUD_EXTRA_LONGITUDE";

    /**
     * The latitude and longitude become the centre for address suggestions; the two-argument
     * overload passes NaN for both.
     */
    public static void start(Context context, int favoriteNumber, double latitude, double longitude) {
        Intent intent = new Intent(context, CustomAddressActivity.class);
        intent.putExtra(EXTRA_FAVORITE_NUMBER, favoriteNumber);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        context.startActivity(intent);
    }

    public static void start(Context context, int favoriteNumber) {
        start(context, favoriteNumber, Double.NaN, Double.NaN);
    }

    /**
     * Icon chosen in the grid; its tag holds its child index, and that index is what gets saved as
     * the favorite's drawable value.
     */
    private ImageView currentImage;
    private int favoriteNumber;
    private double lat;
    private double lng;
    private ResultListAdapter searchAddressListAdapter;
    /**
     * Backing list handed to the adapter once in onCreate; search results replace its contents in
     * place, so the adapter keeps seeing the same list.
     */
    private final List<AutoSuggest> autoSuggestList = new ArrayList<>();
    private final TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every non-empty change starts a new request, while clearing the field only hides the
            // results list.
            if (!s.toString().isEmpty()) {
                doSearch(s.toString());
            } else {
                setSearchMode(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public CustomAddressActivity() {
        super(ActivityCustomAddressBinding::inflate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(binding.toolbar, true);
        setTitle(R.string.custom_address);

        final Intent intent = getIntent();
        // Missing extras fall back to slot 0 and NaN coordinates.
        favoriteNumber = intent.getIntExtra(EXTRA_FAVORITE_NUMBER, 0);
        lat = intent.getDoubleExtra(EXTRA_LATITUDE, Double.NaN);
        lng = intent.getDoubleExtra(EXTRA_LONGITUDE, Double.NaN);

        //setup icons
        for (int i = 0; i <= binding.glIcons.getChildCount(); i++) {
            // Only ImageView children take part in icon selection; getChildAt gives null for an
            // index with no child, and null fails the instanceof check.
            if (binding.glIcons.getChildAt(i) instanceof ImageView) {
                ImageView childImage = (ImageView) binding.glIcons.getChildAt(i);
                // Tapping an icon makes it the current one, gives it the highlighted background
                // and clears the background of every other ImageView in the grid.
                childImage.setOnClickListener(view -> {
                    currentImage = (ImageView) view;
                    view.setBackground(ContextCompat.getDrawable(CustomAddressActivity.this, R.drawable.edittext_background));

                    for (int k = 0; k <= binding.glIcons.getChildCount(); k++) {
                        if (binding.glIcons.getChildAt(k) instanceof ImageView) {
                            ImageView otherImage = (ImageView) binding.glIcons.getChildAt(k);
                            if (!otherImage.equals(currentImage)) {
                                otherImage.setBackground(null);
                            }
                        }
                    }
                });
                // The tag is the child index in the grid, which matches the position that
                // setIconActive later compares against when a saved favorite is restored.
                childImage.setTag(i);
            }
        }

        binding.imageDone.setOnClickListener(view -> {
            // checkError returns true when any field is empty, so saving only happens when both
            // fields have text.
            if (!checkError()) {
                saveAddressToFavorites();
            }
        });

        //fill in a previously saved favorite
        final Address favAddress = History.getInstance(this).getFavorite(favoriteNumber);
        if (favAddress != null) {
            binding.editName.setText(favAddress.name);
            binding.editAddress.setText(favAddress.address);
            // The stored drawable value is used as the grid child index that the icon tag
            // recorded.
            setIconActive(favAddress.drawable);
            binding.buttonDelete.setVisibility(View.VISIBLE);
        }

        searchAddressListAdapter = new ResultListAdapter(this);
        searchAddressListAdapter.setListener(item -> {
            AutoSuggestPlace place = (AutoSuggestPlace) item;
            // The vicinity is parsed from HTML into plain text before being joined to the title
            // with a comma.
            String address = place.getTitle() + ", " + HtmlCompat.fromHtml(place.getVicinity(), HtmlCompat.FROM_HTML_MODE_LEGACY);

            binding.editAddress.setText(address);
            binding.editAddress.clearFocus();
            hideKeyboard();
            // The setText above fires the text watcher, which shows the list and sends a new
            // request, so the list has to be hidden after it.
            setSearchMode(false);
        });
        searchAddressListAdapter.setItems(autoSuggestList);
        binding.addressResults.setAdapter(searchAddressListAdapter);

        binding.editAddress.addTextChangedListener(addressTextWatcher);

        binding.buttonDelete.setOnClickListener(view -> deleteAddress());
    }

    /**
     * Highlights the grid child at the given index and makes it the current icon, clearing the
     * background of every other ImageView child; if no ImageView has that index, no icon is
     * highlighted and currentImage is left unchanged.
     */
    private void setIconActive(int position) {
        for (int i = 0; i <= binding.glIcons.getChildCount(); i++) {
            if (binding.glIcons.getChildAt(i) instanceof ImageView) {
                ImageView childImage = (ImageView) binding.glIcons.getChildAt(i);
                if (i != position) {
                    childImage.setBackground(null);
                } else {
                    childImage.setBackground(ContextCompat.getDrawable(CustomAddressActivity.this, R.drawable.edittext_background));
                    currentImage = (ImageView) binding.glIcons.getChildAt(position);
                    currentImage.setTag(position);
                }
            }
        }
    }

    private boolean checkError() {
        boolean error = false;
        // Errors from an earlier attempt are cleared first, and both fields are checked, so each
        // empty field shows its own error.
        binding.inputlayoutName.setError(null);
        binding.inputlayoutAddress.setError(null);

        if (binding.editName.getText().toString().isEmpty()) {
            binding.inputlayoutName.setError(getString(R.string.error_empty_field));
            error = true;
        }

        if (binding.editAddress.getText().toString().isEmpty()) {
            binding.inputlayoutAddress.setError(getString(R.string.error_empty_field));
            error = true;
        }

        return error;
    }

    private void saveAddressToFavorites() {
        final Address address = new Address();
        address.name = binding.editName.getText().toString();
        address.address = binding.editAddress.getText().toString();
        // With no icon chosen, the favorite is saved with an icon value of 0.
        address.drawable = currentImage != null ? (int) currentImage.getTag() : 0;
        // This overwrites whatever the slot held, and History writes it to preferences straight
        // away.
        History.getInstance(this).addToFavorites(favoriteNumber, address);
        finish();
    }

    private void deleteAddress() {
        // Clears the slot both in memory and in the stored preferences before closing.
        History.getInstance(this).removeFavorite(favoriteNumber);
        finish();
    }

    private void setSearchMode(boolean active) {
        binding.addressResults.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    private void doSearch(String query) {
        setSearchMode(true);

        final TextAutoSuggestionRequest request = new TextAutoSuggestionRequest(query);
        // Asks online for up to 10 suggestions of address or place type, centred on the
        // coordinates from the intent.
        request.setConnectivity(Request.Connectivity.ONLINE);
        request.setSearchCenter(new GeoCoordinate(lat, lng));
        request.setCollectionSize(10);

        List<TextAutoSuggestionRequest.AutoSuggestFilterType> filters = new ArrayList<>();
        filters.add(TextAutoSuggestionRequest.AutoSuggestFilterType.ADDRESS);
        filters.add(TextAutoSuggestionRequest.AutoSuggestFilterType.PLACE);
        request.setFilters(EnumSet.copyOf(filters));

        // The callback receives either results or an error code; only ErrorCode.NONE is treated as
        // success.
        request.execute((results, errorCode) -> {
            if (errorCode == ErrorCode.NONE) {
                processSearchResults(results);
            } else {
                handleError(errorCode);
            }
        });
    }

    private void processSearchResults(final List<AutoSuggest> autoSuggests) {
        // replace the shown suggestions on the UI thread
        runOnUiThread(() -> {
            if (autoSuggestList.size() > 0) {
                autoSuggestList.clear();
            }

            // The adapter holds this same list, so notifying it after addAll is enough to show the
            // new results.
            autoSuggestList.addAll(autoSuggests);
            searchAddressListAdapter.notifyDataSetChanged();
        });
    }

    private void handleError(ErrorCode errorCode) {
        // report errors of the auto-suggestion request
        showMessage("Error", "Error description: " + errorCode.name(), true);
    }

    private void showMessage(String title, String message, boolean isErrorMessage) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(title).setMessage(message);

        // Error messages get the alert icon and others the info icon; the OK button has no handler
        // and only closes the dialog.
        if (isErrorMessage) {
            dlg.setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            dlg.setIcon(android.R.drawable.ic_dialog_info);
        }

        dlg.setNeutralButton("OK", null);
        dlg.create().show();
    }

    // ---------------------------------------------------------------------------------
    // HELPERS
    // ---------------------------------------------------------------------------------
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window's decor view token, so the keyboard is hidden whichever view currently
        // has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    // ---------------------------------------------------------------------------------
    // CUSTOM CLASS
    // ---------------------------------------------------------------------------------
    public static class ResultListAdapter extends BaseAdapter<AutoSuggest, AdapterResultListBinding> {

        public ResultListAdapter(Context context) {
            super(context, AdapterResultListBinding::inflate);
        }

        /**
         * Row text is the suggestion title, followed for PLACE suggestions by a comma and the
         * vicinity parsed from HTML; a place with an empty title therefore shows as ", vicinity".
         */
        @Override
        protected void bind(BindingHolder<AdapterResultListBinding> holder, AdapterResultListBinding binding, AutoSuggest item, int position) {
            String text = "";
            if (!item.getTitle().isEmpty()) {
                text = item.getTitle();
            }
            if (item.getType() == AutoSuggest.Type.PLACE) {
                text += ", " + HtmlCompat.fromHtml(((AutoSuggestPlace) item).getVicinity(), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }

            binding.name.setText(text);
        }
    }
}
