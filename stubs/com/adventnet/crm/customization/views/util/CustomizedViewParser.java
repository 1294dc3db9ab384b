// Stand-in for the host's view renderer, which is not rebuilt here: it gives back the view JSON it
// was handed, so parsed gets and parse-on-create run.
package com.adventnet.crm.customization.views.util;

import org.json.JSONObject;

public class CustomizedViewParser {

	public JSONObject getCanvasJson(JSONObject viewJson, boolean isPreview, JSONObject parseConfig) {
		return viewJson;
	}

	public JSONObject getCanvasJson(JSONObject viewJson, boolean isPreview, JSONObject parseConfig, boolean isRTLUser) {
		return viewJson;
	}
}
