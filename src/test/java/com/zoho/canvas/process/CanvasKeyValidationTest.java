/*
 * Checks CanvasKeyValidation.canvasValidation against the definitions in
 * conf/canvas-key-definition.json, one kind of refusal per test. Each test starts from a fresh
 * valid view and breaks one thing. It then reads the CanvasException message back as a JSON error
 * that names the key, its json_path and a flag for the kind of refusal. Paths in errors are rooted
 * at $.canvas_view[0], so the validated object is placed first in a list.
 */
package com.zoho.canvas.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CanvasKeyValidationTest {

	static final String DEFINITION = "conf/canvas-key-definition.json";

	static JSONObject view() {
		// One styled Text field holding one plain field. index_2, the hex and rgb colours and the
		// two distinct custom-style keys are all accepted as they stand.
		return new JSONObject("{\"type\":\"view\",\"id\":\"1\",\"componentid\":\"1\",\"ui\":{\"value\":{\"name\":\"Home\",\"zcanvas_title\":\"x\"}},\"children\":["
				+ "{\"type\":\"field\",\"theme\":\"Text\",\"componentid\":\"2\",\"uniqueid\":\"a-1\",\"index_2\":{\"width\":\"100px\"},"
				+ "\"ui\":{\"value\":{\"name\":\"Title\",\"styles\":{\"default\":{\"color\":\"#ffffff\",\"background_color\":\"rgb(1, 2, 3)\"}},"
				+ "\"custom_style\":{\"default\":[{\"key\":\"margin_top\",\"value\":\"4px\"},{\"key\":\"display\",\"value\":\"flex\"}]}}},"
				+ "\"children\":[{\"type\":\"field\",\"componentid\":\"3\",\"ui\":{\"value\":{\"name\":\"Inner\"}},\"children\":[]}]}]}");
	}

	static JSONObject child(JSONObject view) {
		return view.getJSONArray("children").getJSONObject(0);
	}

	static JSONObject value(JSONObject view) {
		return child(view).getJSONObject("ui").getJSONObject("value");
	}

	static JSONObject refused(JSONObject view) {
		// assertThrows fails the test if validation passes, and the message must parse as a JSON
		// object.
		CanvasException error = assertThrows(CanvasException.class, () -> CanvasKeyValidation.canvasValidation(view, DEFINITION));
		return new JSONObject(error.getMessage());
	}

	static JSONObject customStyle(JSONObject view, int index) {
		return value(view).getJSONObject("custom_style").getJSONArray("default").getJSONObject(index);
	}

	@Test
	void validViewPasses() throws Exception {
		CanvasKeyValidation.canvasValidation(view(), DEFINITION);
	}

	@Test
	void missingChildrenOrUiIsMandatory() {
		JSONObject view = view();
		// Removing children from the view gives mandate_key; below, a component validated on its
		// own without ui is refused the same way.
		view.remove("children");
		JSONObject error = refused(view);
		assertEquals("children", error.getString("api_name"));
		assertTrue(error.getBoolean("mandate_key"));

		JSONObject component = child(view());
		component.remove("ui");
		assertEquals("ui", refused(component).getString("api_name"));
	}

	@Test
	void unknownKeyIsInvalidKey() {
		JSONObject view = view();
		// A key absent from the definition is refused as invalid_key.
		value(view).put("no_such_key", "x");
		JSONObject error = refused(view);
		assertEquals("no_such_key", error.getString("api_name"));
		assertTrue(error.getBoolean("invalid_key"));
	}

	@Test
	void badValueIsInvalidValue() {
		JSONObject view = view();
		// The trailing semicolon makes the colour invalid; expected_data_type names the type the
		// definition asks for.
		value(view).getJSONObject("styles").getJSONObject("default").put("color", "red;");
		JSONObject error = refused(view);
		assertEquals("color", error.getString("api_name"));
		assertEquals("color", error.getString("expected_data_type"));
		assertTrue(error.getBoolean("invalid_value"));

		// An index_N key is checked as index_1 but reported, and removed, under its own name.
		view = view();
		child(view).put("index_1", new JSONObject()).put("index_2", "x");
		error = refused(view);
		assertEquals("index_2", error.getString("api_name"));
		assertEquals("$.canvas_view[0].children[0].index_2", error.getString("json_path"));
		assertTrue(child(view).has("index_1"));
	}

	@Test
	void keyInTheWrongPlaceIsInvalidPath() {
		JSONObject view = view();
		// styles moved into the inner field's own object is refused as invalid_path at its new
		// place.
		child(child(view)).put("styles", value(view).remove("styles"));
		JSONObject error = refused(view);
		assertEquals("styles", error.getString("api_name"));
		assertEquals("$.canvas_view[0].children[0].children[0].styles", error.getString("json_path"));
		assertTrue(error.getBoolean("invalid_path"));

		// A key that comes after a component's children is still checked against that component.
		view = view();
		child(view).put("styles", value(view).remove("styles"));
		assertEquals("$.canvas_view[0].children[0].styles", refused(view).getString("json_path"));
	}

	@Test
	void customStyleKeysAreListedUsedOnceAndLimited() {
		JSONObject view = view();
		// colour is not among the listed CSS keys.
		customStyle(view, 1).put("key", "colour");
		JSONObject error = refused(view);
		assertEquals("colour", error.getString("api_name"));
		assertTrue(error.getBoolean("invalid_css_key"));

		view = view();
		// Reusing margin_top points back through exists_in to its first use at default[0].
		customStyle(view, 1).put("key", "margin_top");
		error = refused(view);
		assertTrue(error.getBoolean("already_used"));
		assertEquals("$.canvas_view[0].children[0].ui.value.custom_style.default[0].key", error.getJSONObject("exists_in").getString("json_path"));

		view = view();
		JSONArray styles = value(view).getJSONObject("custom_style").getJSONArray("default");
		// With 26 entries in all, the error carries limit_reached even though z_index repeats.
		for (int i = 0; i < 24; i++) {
			styles.put(new JSONObject().put("key", "z_index").put("value", "1px"));
		}
		assertTrue(refused(view).getBoolean("limit_reached"));
	}

	@Test
	void badCustomStyleValueIsDependentMismatch() {
		JSONObject view = view();
		// The bad value sits at default[0], yet the reported path is default[1].value, the entry
		// after it.
		customStyle(view, 0).put("value", "4px;");
		JSONObject error = refused(view);
		assertTrue(error.getBoolean("dependent_mismatch"));
		assertEquals("$.canvas_view[0].children[0].ui.value.custom_style.default[1].value", error.getString("json_path"));
	}
}
