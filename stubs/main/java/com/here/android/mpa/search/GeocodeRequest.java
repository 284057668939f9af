// Stand-in for the map/navigation SDK class com.here.android.mpa.search.GeocodeRequest: the places and
// roads of the map data that match the text as in TextAutoSuggestionRequest.
package com.here.android.mpa.search;

import com.here.android.mpa.internal.MapData;
import com.here.android.mpa.mapping.Location;

import java.util.ArrayList;
import java.util.List;

public class GeocodeRequest extends Request<List<GeocodeResult>> {
	private final String text;
	private int collectionSize = 20;

	public GeocodeRequest(String text) {
		this.text = text;
	}

	public GeocodeRequest setCollectionSize(int size) {
		collectionSize = size;
		return this;
	}

	@Override
	List<GeocodeResult> answer() {
		List<GeocodeResult> results = new ArrayList<>();
		for (MapData.Place place : MapData.get().search(text, null, collectionSize)) {
			results.add(new GeocodeResult(new Location(place.name, place.point)));
		}
		return results;
	}
}
