// Stand-in for the map/navigation SDK class com.here.android.mpa.odml.MapPackage: one package of the map
// data file's package tree. Only leaves keep an installed flag; a parent is installed when all its
// children are.
package com.here.android.mpa.odml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MapPackage {
	public enum InstallationState {
		INSTALLED, PARTIALLY_INSTALLED, NOT_INSTALLED
	}

	private final int id;
	private final String title;
	private final long size;
	private final List<MapPackage> children = new ArrayList<>();
	private boolean installed;

	/**
	 * A package marked installed in the file marks its whole subtree.
	 */
	MapPackage(JSONObject json, boolean parentInstalled) throws JSONException {
		id = json.getInt("id");
		title = json.getString("title");
		installed = parentInstalled || json.optBoolean("installed");
		JSONArray array = json.optJSONArray("children");
		long sum = 0;
		for (int i = 0; array != null && i < array.length(); i++) {
			MapPackage child = new MapPackage(array.getJSONObject(i), installed);
			children.add(child);
			sum += child.size;
		}
		size = json.optLong("size", sum);
	}

	public int getId() {
		return id;
	}

	public List<MapPackage> getChildren() {
		return children;
	}

	public InstallationState getInstallationState() {
		if (children.isEmpty()) {
			return installed ? InstallationState.INSTALLED : InstallationState.NOT_INSTALLED;
		}
		int count = 0;
		boolean some = false;
		for (MapPackage child : children) {
			InstallationState state = child.getInstallationState();
			count += state == InstallationState.INSTALLED ? 1 : 0;
			some |= state != InstallationState.NOT_INSTALLED;
		}
		return count == children.size() ? InstallationState.INSTALLED
				: some ? InstallationState.PARTIALLY_INSTALLED : InstallationState.NOT_INSTALLED;
	}

	public String getTitle() {
		return title;
	}

	/** Kilobytes. */
	public long getSize() {
		return size;
	}

	MapPackage find(int id) {
		if (this.id == id) {
			return this;
		}
		for (MapPackage child : children) {
			MapPackage found = child.find(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	void setInstalled(boolean installed) {
		this.installed = installed;
		for (MapPackage child : children) {
			child.setInstalled(installed);
		}
	}

	/** Adds the ids of the installed leaves. */
	void addInstalled(List<Integer> ids) {
		if (children.isEmpty() && installed) {
			ids.add(id);
		}
		for (MapPackage child : children) {
			child.addInstalled(ids);
		}
	}

	/** Kilobytes of the installed leaves. */
	long installedSize() {
		if (children.isEmpty()) {
			return installed ? size : 0;
		}
		long sum = 0;
		for (MapPackage child : children) {
			sum += child.installedSize();
		}
		return sum;
	}
}
