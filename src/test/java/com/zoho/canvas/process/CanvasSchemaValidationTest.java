/*
 * Exercises CanvasSchemaValidation against the schema file conf/canvas-schema.json and against a
 * small temporary schema. Each refusal case builds a fresh sample view and breaks one value in it
 * through the live child and customStyle helpers. It then expects serialize to throw a
 * CanvasException whose message is itself a JSON object. That object carries a flag for the kind
 * of refusal and, where the case checks them, the api_name and a json_path rooted at
 * $.canvas_view[0]. The serializeValue cases instead check the value handed back for one component
 * or value, judged against a definition looked up with getDefinition.
 */
package com.zoho.canvas.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CanvasSchemaValidationTest {

	static final String SCHEMA = "conf/canvas-schema.json";

	/**
	 * Builds a new object on every call, so a case that edits one view leaves the next view()
	 * intact. The view is named Home and holds one Text field with componentid 2. That field's
	 * ui.value has a default colour style and two custom_style items, padding-top then color, and
	 * it holds one nested field, Inner, with no children.
	 */
	static JSONObject view() {
		return new JSONObject("{\"type\":\"view\",\"ui\":{\"value\":{\"name\":\"Home\",\"zcanvas_title\":\"x\"}},\"children\":["
				+ "{\"type\":\"field\",\"theme\":\"Text\",\"componentid\":\"2\",\"zcanvas_tag\":\"t\","
				+ "\"ui\":{\"value\":{\"name\":\"Title\",\"styles\":{\"default\":{\"color\":\"#ffffff\"}},"
				+ "\"custom_style\":[{\"key\":\"padding-top\",\"value\":\"4px\"},{\"key\":\"color\",\"value\":\"rgb(1, 2, 3)\"}]}},"
				+ "\"children\":[{\"type\":\"field\",\"ui\":{\"value\":{\"name\":\"Inner\"}},\"children\":[]}]}]}");
	}

	/**
	 * Returns the stored first child, not a copy, so put and remove on it change the view passed
	 * in; child(child(view)) reaches Inner.
	 */
	static JSONObject child(JSONObject view) {
		return view.getJSONArray("children").getJSONObject(0);
	}

	static JSONArray customStyle(JSONObject view) {
		return child(view).getJSONObject("ui").getJSONObject("value").getJSONArray("custom_style");
	}

	/**
	 * Fails the test unless serialize throws CanvasException, then parses the exception's message,
	 * which therefore has to be JSON object text.
	 */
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
	void serializedValueKeepsArrayItems() throws Exception {
		CanvasSchemaValidation validation = new CanvasSchemaValidation(SCHEMA);
		Object component = validation.serializeValue(child(view()), validation.getDefinition("#definitions/Canvas"), "children[0]", null, "");
		JSONObject value = new JSONObject(component.toString()).getJSONObject("ui").getJSONObject("value");
		// similar compares the two arrays item by item in order, so both style items must come
		// back unchanged and in their places.
		assertTrue(customStyle(view()).similar(value.getJSONArray("custom_style")));

		// Under a parent whose ui has static_id the items pass unchecked, each once.
		JSONObject parent = new JSONObject("{\"ui\":{\"static_id\":\"s\"}}");
		// The result is compared with a Java List, so an array value comes back as a List of its
		// items rather than a JSONArray, and neither item is repeated.
		Object tags = validation.serializeValue(new JSONArray("[\"a\",\"b\"]"), new JSONObject("{\"type\":\"array\",\"items\":{\"type\":\"string\"}}"), "tags", parent, "tags");
		assertEquals(List.of("a", "b"), tags);
	}

	@Test
	void definitionsExtendThroughEveryLevelAndTakeExtraKeys(@TempDir Path dir) throws Exception {
		Path schema = Files.writeString(dir.resolve("schema.json"), "{\"#definitions\":{"
				+ "\"A\":{\"#extends\":\"#definitions/B\",\"type\":\"object\",\"properties\":{\"a\":{\"type\":\"string\"}},\"additionalProperties\":{\"pattern\":\"x_[0-9]+\"}},"
				+ "\"B\":{\"#extends\":\"#definitions/C\",\"type\":\"object\",\"properties\":{\"b\":{\"type\":\"string\"}}},"
				+ "\"C\":{\"type\":\"object\",\"properties\":{\"c\":{\"type\":\"string\"}}}}}");
		CanvasSchemaValidation validation = new CanvasSchemaValidation(schema.toString());
		JSONObject inherited = new JSONObject("{\"a\":\"1\",\"b\":\"2\",\"c\":\"3\"}");
		// A extends B, which extends C, so all three keys pass only if the chain is followed to
		// its last level; similar proves that none was dropped or altered.
		assertTrue(inherited.similar(validation.serializeValue(inherited, validation.getDefinition("#definitions/A"), "", null, "")));
		// An extra key that matches the pattern, with no #ref, passes as it is.
		JSONObject extra = new JSONObject("{\"a\":\"1\",\"x_1\":\"4\"}");
		assertTrue(extra.similar(validation.serializeValue(extra, validation.getDefinition("#definitions/A"), "", null, "")));
	}

	@Test
	void componentErrors() throws Exception {
		JSONObject view = view();
		// Inner loses its required type; the path counts the view as canvas_view[0], then Title as
		// children[0], then Inner as its children[0].
		child(child(view)).remove("type");
		JSONObject error = refused(view);
		assertEquals("type", error.getString("api_name"));
		assertEquals("$.canvas_view[0].children[0].children[0].type", error.getString("json_path"));
		assertTrue(error.getBoolean("mandate_key"));

		view = view();
		// theme must be a string, so a number is refused as an invalid value.
		child(view).put("theme", 5);
		error = refused(view);
		assertEquals("string", error.getString("expected_data_type"));
		assertTrue(error.getBoolean("invalid_value"));

		view = view();
		// colour is not a key the schema lets a component have, and api_name reports it as given.
		child(view).put("colour", "red");
		error = refused(view);
		assertEquals("colour", error.getString("api_name"));
		assertTrue(error.getBoolean("invalid_key"));
	}

	@Test
	void customStyleErrors() throws Exception {
		JSONObject view = view();
		// colour is not a CSS property name, so the item's key is refused.
		customStyle(view).getJSONObject(1).put("key", "colour");
		assertTrue(refused(view).getBoolean("invalid_css_key"));

		view = view();
		// The value red; does not fit its key, color, and the refusal points at that value rather
		// than at the whole item.
		customStyle(view).getJSONObject(1).put("value", "red;");
		JSONObject error = refused(view);
		assertTrue(error.getBoolean("dependent_mismatch"));
		assertEquals("$.canvas_view[0].children[0].ui.value.custom_style[1].value", error.getString("json_path"));

		view = view();
		// Both items now use padding-top; the second is refused, and exists_in points back at the
		// first, item 0.
		customStyle(view).getJSONObject(1).put("key", "padding-top");
		error = refused(view);
		assertTrue(error.getBoolean("already_used"));
		assertEquals("$.canvas_view[0].children[0].ui.value.custom_style[0]", error.getJSONObject("exists_in").getString("json_path"));

		view = view();
		// Raises the list to 2 + 24 = 26 items, every added one keyed cursor. The refusal must
		// still be reported as limit_reached, even though the repeated keys would otherwise be
		// refused as already_used.
		for (int i = 0; i < 24; i++) {
			customStyle(view).put(new JSONObject().put("key", "cursor").put("value", "auto"));
		}
		assertTrue(refused(view).getBoolean("limit_reached"));
	}
}
