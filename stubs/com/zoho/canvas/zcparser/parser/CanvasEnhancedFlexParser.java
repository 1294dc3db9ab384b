// Stand-in for the flex layout renderer, which is not rebuilt here: parse gives back the view JSON
// it was handed, so parsed gets and parse-on-create run.
package com.zoho.canvas.zcparser.parser;

import org.json.JSONObject;

public class CanvasEnhancedFlexParser {

	private final JSONObject viewJson;

	public CanvasEnhancedFlexParser(JSONObject viewJson, CanvasDataProcessor processor, JSONObject parseConfig) {
		this.viewJson = viewJson;
	}

	public CanvasEnhancedFlexParser(JSONObject viewJson, CanvasDataProcessor processor, JSONObject parseConfig, boolean isRTLUser) {
		this.viewJson = viewJson;
	}

	public JSONObject parse() {
		return viewJson;
	}
}
