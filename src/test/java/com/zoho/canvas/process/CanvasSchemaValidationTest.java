package com.zoho.canvas.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CanvasSchemaValidationTest {

	static final String SCHEMA = "conf/canvas-schema.json";

	static JSONObject view() {
		return new JSONObject("{\"type\":\"view\",\"ui\":{\"value\":{\"name\":\"Home\",\"zcanvas_title\":\"x\"}},\"children\":["
				+ "{\"type\":\"field\",\"theme\":\"Text\",\"componentid\":\"2\",\"zcanvas_tag\":\"t\","
				+ "\"ui\":{\"value\":{\"name\":\"Title\",\"styles\":{\"default\":{\"color\":\"#ffffff\"}},"
				+ "\"custom_style\":[{\"key\":\"padding-top\",\"value\":\"4px\"},{\"key\":\"color\",\"value\":\"rgb(1, 2, 3)\"}]}},"
				+ "\"children\":[{\"type\":\"field\",\"ui\":{\"value\":{\"name\":\"Inner\"}},\"children\":[]}]}]}");
	}

	static JSONObject child(JSONObject view) {
		return view.getJSONArray("children").getJSONObject(0);
	}

	static JSONArray customStyle(JSONObject view) {
		return child(view).getJSONObject("ui").getJSONObject("value").getJSONArray("custom_style");
	}

	static JSONObject refused(JSONObject view) throws Exception {
		CanvasSchemaValidation validation = new CanvasSchemaValidation(SCHEMA);
		CanvasException error = assertThrows(CanvasException.class, () -> validation.serialize(view));
		return new JSONObject(error.getMessage());
	}

	@Test
	void validViewPasses() throws Exception {
		new CanvasSchemaValidation(SCHEMA).serialize(view());
	}

	@Test
	void componentErrors() throws Exception {
		JSONObject view = view();
		child(child(view)).remove("type");
		JSONObject error = refused(view);
		assertEquals("type", error.getString("api_name"));
		assertEquals("$.canvas_view[0].children[0].children[0].type", error.getString("json_path"));
		assertTrue(error.getBoolean("mandate_key"));

		view = view();
		child(view).put("theme", 5);
		error = refused(view);
		assertEquals("string", error.getString("expected_data_type"));
		assertTrue(error.getBoolean("invalid_value"));

		view = view();
		child(view).put("colour", "red");
		error = refused(view);
		assertEquals("colour", error.getString("api_name"));
		assertTrue(error.getBoolean("invalid_key"));
	}

	@Test
	void customStyleErrors() throws Exception {
		JSONObject view = view();
		customStyle(view).getJSONObject(1).put("key", "colour");
		assertTrue(refused(view).getBoolean("invalid_css_key"));

		view = view();
		customStyle(view).getJSONObject(1).put("value", "red;");
		JSONObject error = refused(view);
		assertTrue(error.getBoolean("dependent_mismatch"));
		assertEquals("$.canvas_view[0].children[0].ui.value.custom_style[1].value", error.getString("json_path"));

		view = view();
		customStyle(view).getJSONObject(1).put("key", "padding-top");
		error = refused(view);
		assertTrue(error.getBoolean("already_used"));
		assertEquals("$.canvas_view[0].children[0].ui.value.custom_style[0]", error.getJSONObject("exists_in").getString("json_path"));

		view = view();
		for (int i = 0; i < 24; i++) {
			customStyle(view).put(new JSONObject().put("key", "cursor").put("value", "auto"));
		}
		assertTrue(refused(view).getBoolean("limit_reached"));
	}
}
