// Stand-in for the map/navigation SDK class com.here.android.mpa.search.TextAutoSuggestionRequest: places
// and roads of the map data whose "name, address" contains the text (ignoring case), nearest to the
// search centre first. Every suggestion is an AutoSuggestPlace.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.internal.MapData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TextAutoSuggestionRequest extends Request<List<AutoSuggest>> {
	public enum AutoSuggestFilterType {
		ADDRESS, PLACE
	}

	private final String text;
	private GeoCoordinate center;
	private int collectionSize = 20;

	public TextAutoSuggestionRequest(String text) {
		this.text = text;
	}

	public TextAutoSuggestionRequest setSearchCenter(GeoCoordinate center) {
		this.center = center;
		return this;
	}

	public TextAutoSuggestionRequest setCollectionSize(int size) {
		collectionSize = size;
		return this;
	}

	/**
	 * The map data holds only addresses (roads) and places, which the callers both ask for.
	 */
	public TextAutoSuggestionRequest setFilters(EnumSet<AutoSuggestFilterType> filters) {
		return this;
	}

	@Override
	List<AutoSuggest> answer() {
		List<AutoSuggest> suggestions = new ArrayList<>();
		for (MapData.Place place : MapData.get().search(text, center, collectionSize)) {
			suggestions.add(new AutoSuggestPlace(place.name, place.address, place.point));
		}
		return suggestions;
	}
}
