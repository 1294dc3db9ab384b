/*
 * Builds a copy of a JSONObject by reparsing its text. Once built, put and remove throw
 * UnsupportedOperationException.
 */
package com.zoho.canvas.common;

import com.zoho.common.standards.ClassInfo;

import org.json.JSONObject;

/**
 * A copy of the given JSONObject that refuses put and remove once built.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class ImmutableJSONObject extends JSONObject {

	// Stays false while the JSONObject constructor fills the copy through put.
	private final boolean sealed;

	public ImmutableJSONObject(JSONObject source) {
		// The copy is a fresh parse, so later changes to source do not reach it.
		super(source.toString());
		// Set last, so that only the puts made during construction get through.
		this.sealed = true;
	}

	@Override
	public JSONObject put(String key, Object value) {
		if (sealed) {
			throw new UnsupportedOperationException("ImmutableJSONObject refuses put");//No I18N
		}
		return super.put(key, value);
	}

	@Override
	public Object remove(String key) {
		throw new UnsupportedOperationException("ImmutableJSONObject refuses remove");//No I18N
	}
}
