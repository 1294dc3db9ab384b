/*
 * Searches a JSON tree depth-first for a key holding a given value. It writes the place as a path
 * rooted at $, using .name for object keys and [i] for array indexes.
 */
package com.zoho.canvas.common;

import com.zoho.common.standards.ClassInfo;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds where a key holds a value inside a JSON tree, written as "$.children[0].componentid".
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class JSONPath {

	/**
	 * Returns the path of the shallowest place where key holds value, or null when there is none.
	 * An object's own keys are looked at before its nested ones.
	 */
	public static String findPath(JSONObject root, String key, Object value) {
		return findPath((Object) root, key, value, "$");//No I18N
	}

	private static String findPath(Object node, String key, Object value, String path) {
		if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			// Objects.equals needs the same type as the stored value, so a String "7" does not
			// match an Integer 7. Example: for {"children":[{"componentid":"7"}]}, searching
			// componentid with "7" gives "$.children[0].componentid".
			if (object.has(key) && Objects.equals(object.get(key), value)) {
				return path + "." + key;//No I18N
			}
			// Each key's subtree is searched in full before the next key is tried, in keySet
			// order.
			for (String name : object.keySet()) {
				String found = findPath(object.get(name), key, value, path + "." + name);//No I18N
				if (found != null) {
					return found;
				}
			}
		} else if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.length(); i++) {
				String found = findPath(array.get(i), key, value, path + "[" + i + "]");//No I18N
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
