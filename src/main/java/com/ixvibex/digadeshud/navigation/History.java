/*
 * Process-wide store, created once through getInstance, for four favorite address slots and a
 * most-recent-first list of searched results, both mirrored in private shared preferences as Gson
 * JSON. The constructor loads each favorite slot and the history list from those preferences.
 * Every change through addToFavorites, removeFavorite or addToHistory updates the in-memory copy
 * and writes it back with apply.
 */
package com.ixvibex.digadeshud.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ixvibex.digadeshud.model.Address;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class History {
	private static final String PREF_HISTORY = "COM_IXVIBEX_DIGADESHUD_PREF_HISTORY";
	private static final String PREF_FAVORITE_ADDRESS = "FavoriteAddress";
	/**
	 * Gson needs this captured generic type to turn the JSON array back into Result objects rather
	 * than plain maps.
	 */
	private static final Type TYPE_LIST_RESULT = new TypeToken<List<Result>>() {}.getType();
	private static History instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context is used
	 * only to open the preferences in the constructor.
	 */
	public static synchronized History getInstance(Context context) {
		if (instance == null) {
			instance = new History(context);
		}
		return instance;
	}

	private final SharedPreferences preferences;
	private final Gson gson = new Gson();
	/**
	 * Favorite slots 0 to 3; a slot number outside this range throws
	 * ArrayIndexOutOfBoundsException in getFavorite, addToFavorites and removeFavorite.
	 */
	private final Address[] addresses = new Address[4];
	private final LinkedList<Result> history = new LinkedList<>();

	private History(Context context) {
		this.preferences = context.getSharedPreferences("COM_IXVIBEX_DIGADESHUD_PREFERENCES", Context.MODE_PRIVATE);

		for (int i = 0; i < addresses.length; i++) {
			String saved = preferences.getString(PREF_FAVORITE_ADDRESS + i, "");
			// Slots with no saved JSON stay null, which getFavorite returns as "no favorite".
			if (!saved.isEmpty()) {
				addresses[i] = gson.fromJson(saved, Address.class);
			}
		}

		final String historyStr = preferences.getString(PREF_HISTORY, "");
		history.clear();
		if (!historyStr.isEmpty()) {
			history.addAll(gson.fromJson(historyStr, TYPE_LIST_RESULT));
		}
	}

	public Address getFavorite(int number) {
		return addresses[number];
	}

	/**
	 * Returns the live list, so later additions show up in it, and changes a caller makes to it
	 * are not written to preferences.
	 */
	public List<Result> getHistory() {
		return history;
	}

	public void addToFavorites(int number, Address address) {
		addresses[number] = address;
		preferences.edit().putString(PREF_FAVORITE_ADDRESS + number, gson.toJson(address)).apply();
	}

	public void removeFavorite(int number) {
		addresses[number] = null;
		preferences.edit().remove(PREF_FAVORITE_ADDRESS + number).apply();
	}

	/**
	 * An entry with the same result text is removed first, so a repeated search moves to the
	 * front. Trimming to 19 before inserting keeps at most 20 entries: a full list of 20 plus a
	 * new text drops the oldest and ends at 20.
	 */
	public void addToHistory(Result address) {
		for (int i = 0; i < history.size(); i++) {
			if (history.get(i).result.equals(address.result)) {
				history.remove(i);
				break;
			}
		}

		while (history.size() > 19) {
			history.remove(history.size() - 1);
		}

		history.add(0, address);

		preferences.edit().putString(PREF_HISTORY, gson.toJson(history, TYPE_LIST_RESULT)).apply();
	}

	public static class Result implements Parcelable {
		String result;
		double lat;
		double lng;

		public Result(String result, double lat, double lng) {
			this.result = result;
			this.lat = lat;
			this.lng = lng;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them: text, latitude, longitude.
		 */
		protected Result(Parcel in) {
			result = in.readString();
			lat = in.readDouble();
			lng = in.readDouble();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(result);
			dest.writeDouble(lat);
			dest.writeDouble(lng);
		}

		@NonNull
		@Override
		public String toString() {
			return "Result{" +
					"result='" + result + '\'' +
					", lat=" + lat +
					", lng=" + lng +
					'}';
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<Result> CREATOR = new Creator<Result>() {
			@Override
			public Result createFromParcel(Parcel in) {
				return new Result(in);
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
		};
	}
}
