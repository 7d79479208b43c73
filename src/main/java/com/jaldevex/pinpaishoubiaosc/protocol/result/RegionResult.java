/*
 * Parses a "regions" array into id and name pairs, kept in answer order, so a name's position in
 * getRegionNames matches the node at the same index in getRegions. A missing array, or a pair
 * lacking "id" or "name", throws JSONException.
 */
package com.jaldevex.pinpaishoubiaosc.protocol.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RegionResult {
	private final ArrayList<RegionNode> regions = new ArrayList<RegionNode>();

	public RegionResult(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("regions");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject region = arr.getJSONObject(i);
			regions.add(new RegionNode(region.getString("id"), region.getString("name")));
		}
	}

	public ArrayList<RegionNode> getRegions() {
		return regions;
	}

	/**
	 * Builds a new list on each call, so changing it does not touch regions.
	 */
	public ArrayList<String> getRegionNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (RegionNode region : regions) {
			names.add(region.name);
		}
		return names;
	}

	public static class RegionNode {
		private final String id;
		private final String name;

		RegionNode(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}
	}
}
