/*
 * Checks that translated names and values travel with a canvas through create, get, update and
 * delete, limited to the languages the config lists. TRANSLATED has a Title field with en, fr and
 * ja values, and a Flex Layout component whose Static Text child has a fr value. That covers a
 * top-level component and one stored in the custom component's own view. componentIds gathers ids
 * from both views, and translations reads their CanvasTranslation rows as locale:value strings, so
 * comparisons do not depend on row order.
 */
package com.zoho.canvas.crud;

import static com.zoho.canvas.crud.CanvasCRUDTest.byId;
import static com.zoho.canvas.crud.CanvasCRUDTest.create;
import static com.zoho.canvas.crud.CanvasCRUDTest.customViewId;
import static com.zoho.canvas.crud.CanvasCRUDTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// conf/CanvasHandler.xml lists CanvasTranslations with the languages en, fr and de.
class CanvasTranslationTest {

	/**
	 * ja is not a listed language, so its value must be dropped; Flex itself has no
	 * translated_values.
	 */
	static final String TRANSLATED = "[{\"type\":\"field\",\"theme\":\"Text\",\"ui\":{\"value\":{\"name\":\"Title\",\"translated_values\":["
			+ "{\"locale\":\"en\",\"value\":\"Title\"},{\"locale\":\"fr\",\"value\":\"Titre\"},{\"locale\":\"ja\",\"value\":\"Taitoru\"}]}},\"children\":[]},"
			+ "{\"type\":\"component\",\"theme\":\"Flex Layout\",\"ui\":{\"value\":{\"name\":\"Flex\"}},\"children\":["
			+ "{\"type\":\"field\",\"theme\":\"Static Text\",\"ui\":{\"value\":{\"value\":\"Hello\",\"translated_values\":["
			+ "{\"locale\":\"fr\",\"value\":\"Bonjour\"}]}},\"children\":[]}]}]";

	@BeforeAll
	static void loadConfig() throws Exception {
		CanvasConfig.populateHandlerInfo("conf/", CanvasConstants.CANVAS_HANDLER_XML_CONFIG_FILE);
	}

	// The components of the canvas and of its custom-component view.
	static List<Object> componentIds(Long canvasId) throws Exception {
		List<Object> ids = new ArrayList<>();
		// customViewId throws unless the canvas has a custom-component view, which TRANSLATED
		// always produces.
		for (Long viewId : new Long[] {canvasId, customViewId(canvasId)}) {
			rows("CrmViewComponents", "CONFIGID", viewId).forEach(row -> ids.add(row.get("VIEWCOMPONENTID")));
		}
		return ids;
	}

	static Set<String> translations(List<Object> componentIds) throws Exception {
		Set<String> found = new HashSet<>();
		for (Object componentId : componentIds) {
			for (Row row : rows("CanvasTranslation", "COMPONENTID", componentId)) {
				// Collected into a HashSet, so duplicate locale:value rows count once.
				found.add(row.get("LOCALE") + ":" + row.get("VALUE"));
			}
		}
		return found;
	}

	@Test
	void createStoresSupportedLocalesOnly() throws Exception {
		CanvasDetails details = create("Translated", 800L, TRANSLATED);
		// After create, each child carries its componentid, the COMPONENTID that the translation
		// rows are keyed by.
		Long titleId = Long.valueOf(details.getChildrenInfo().getJSONObject(0).getString("componentid"));
		// Only en and fr are stored; ja is dropped because it is not a configured language.
		assertEquals(Set.of("en:Title", "fr:Titre"), translations(List.of(titleId)));
	}

	@Test
	void getCarriesTranslationsAndTheCurrentLocale() throws Exception {
		CanvasParameters params = byId(create("Translated get", 801L, TRANSLATED).getCanvasId());
		JSONArray children = CanvasCRUD.getInstance().getCanvasView(params).getJSONArray("children");
		JSONObject title = children.getJSONObject(0).getJSONObject("ui").getJSONObject("value");
		// With no current locale set, both stored translations are listed and name keeps its base
		// text.
		assertEquals(2, title.getJSONArray("translated_values").length());
		assertEquals("Title", title.getString("name"));

		// The locale set here must still hold on this thread after another thread sets de, since
		// the next get is checked for French text.
		params.setCurrentLocale("fr");
		// Another request sets its own locale on its own thread, and this one's stays.
		Thread other = new Thread(() -> new CanvasParameters().setCurrentLocale("de"));
		other.start();
		other.join();
		children = CanvasCRUD.getInstance().getCanvasView(params).getJSONArray("children");
		assertEquals("Titre", children.getJSONObject(0).getJSONObject("ui").getJSONObject("value").getString("name"));
		JSONObject staticText = children.getJSONObject(1).getJSONArray("children").getJSONObject(0).getJSONObject("ui").getJSONObject("value");
		// The Static Text child, read from the custom view, has its value translated as well.
		assertEquals("Bonjour", staticText.getString("value"));
		// Flex has no translations, so it keeps its base name.
		assertEquals("Flex", children.getJSONObject(1).getJSONObject("ui").getJSONObject("value").getString("name"));
		// Cleared so that the locale does not carry into later tests on this thread.
		params.setCurrentLocale(null);
	}

	@Test
	void updateReplacesTheTranslations() throws Exception {
		Long canvasId = create("Translated update", 802L, TRANSLATED).getCanvasId();
		List<Object> oldIds = componentIds(canvasId);

		CanvasDetails update = new CanvasDetails(canvasId);
		update.setUiDetails(new JSONObject("{\"value\":{}}"));
		// Only Titre changes, to Intitule, so the stored set differs in exactly one value.
		update.setChildrenInfo(new JSONArray(TRANSLATED.replace("Titre", "Intitule")));
		CanvasCRUD.getInstance().updateCanvas(update);
		// None of the old components keep translation rows after the update.
		assertEquals(Set.of(), translations(oldIds));
		// fr:Bonjour from the custom view is stored again, and ja is still dropped.
		assertEquals(Set.of("en:Title", "fr:Intitule", "fr:Bonjour"), translations(componentIds(canvasId)));
	}

	@Test
	void deleteRemovesTheTranslations() throws Exception {
		Long canvasId = create("Translated delete", 803L, TRANSLATED).getCanvasId();
		// Ids are gathered before the delete, because customViewId cannot find the view
		// afterwards.
		List<Object> ids = componentIds(canvasId);
		assertTrue(CanvasCRUD.getInstance().deletedCanvas(canvasId));
		assertEquals(Set.of(), translations(ids));
	}
}
