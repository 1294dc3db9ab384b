/*
 * Exercises CanvasCRUD end to end against the stored tables: create, get by id and by name,
 * filtered listing, update with and without a new tree, and single and bulk delete. The static
 * helpers create a canvas with fixed layout, creator and module, read the raw rows of a table by
 * one column, and count every row a canvas leaves behind. CanvasTranslationTest and
 * HostHandlerTest reuse these helpers. Each test uses its own tab id, so the tab-filtered listing
 * of one test does not pick up canvases of another, and loadConfig must run before any CRUD call.
 */
package com.zoho.canvas.crud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CanvasCRUDTest {

	// With the shipped CanvasTranslations feature a get gives each named component its
	// translated_values, empty where it has none.
	static final String CHILDREN = "[{\"type\":\"field\",\"theme\":\"Text\",\"uniqueid\":\"u1\",\"ui\":{\"value\":{\"name\":\"Title\",\"translated_values\":[]}},\"children\":[]},"
			+ "{\"type\":\"section\",\"theme\":\"Box\",\"uniqueid\":\"u2\",\"ui\":{\"value\":{\"name\":\"Box\",\"translated_values\":[]}},\"children\":["
			+ "{\"type\":\"field\",\"theme\":\"Text\",\"uniqueid\":\"u3\",\"ui\":{\"value\":{\"name\":\"Inner\",\"translated_values\":[]}},\"children\":[]}]},"
			+ "{\"type\":\"component\",\"theme\":\"Flex Layout\",\"uniqueid\":\"u4\",\"ui\":{\"value\":{\"name\":\"Flex\",\"translated_values\":[]}},\"children\":["
			+ "{\"type\":\"field\",\"theme\":\"Text\",\"uniqueid\":\"u5\",\"ui\":{\"value\":{\"name\":\"Street\",\"translated_values\":[]}},\"children\":[]}]}]";

	final CanvasCRUD crud = CanvasCRUD.getInstance();

	@BeforeAll
	static void loadConfig() throws Exception {
		// Runs once before the first test, because every CRUD call resolves its handler through
		// this config.
		CanvasConfig.populateHandlerInfo("conf/", CanvasConstants.CANVAS_HANDLER_XML_CONFIG_FILE);
	}

	static CanvasDetails create(String name, long tabId, String children) throws Exception {
		CanvasDetails details = new CanvasDetails(name);
		details.setTabId(tabId);
		details.setLayoutId(7L);
		details.setCreatedBy(3L);
		details.setCanvasProps(new JSONObject().put("module", "Leads"));
		details.setUiDetails(new JSONObject().put("value", new JSONObject().put("name", name)));
		details.setChildrenInfo(new JSONArray(children));
		// The returned details carry the new canvas id, and CanvasTranslationTest reads
		// componentid values from their children.
		return CanvasCRUD.getInstance().createCanvas(details);
	}

	static List<Row> rows(String table, String column, Object value) throws Exception {
		SelectQuery sq = new SelectQueryImpl(Table.getTable(table));
		sq.setCriteria(new Criteria(Column.getColumn(table, column), value, 0));
		List<Row> rows = new ArrayList<>();
		// Copies the rows into a list so that callers can count them and index into them.
		PersistenceUtil.getPersistenceHandle().get(sq).getRows(table).forEachRemaining(rows::add);
		return rows;
	}

	static Long customViewId(Long canvasId) throws Exception {
		// Takes the first view whose RELATIONID is the canvas. A CHILDREN canvas has exactly one
		// such view; for a canvas built from "[]", get(0) throws IndexOutOfBoundsException.
		return (Long) rows("CrmViewSettings", "RELATIONID", canvasId).get(0).get("CONFIGID");
	}

	static CanvasParameters byId(Long canvasId) {
		CanvasParameters params = new CanvasParameters();
		params.setCanvasIds(Arrays.asList(canvasId));
		params.setIncludeChild(true);
		return params;
	}

	// Every row of the canvas, its custom-component views and their components.
	static int rowsLeft(Long canvasId, Long customViewId) throws Exception {
		// For one CHILDREN canvas this is 1 settings row, plus 1 custom view, plus 5 component
		// rows, plus 2 in the custom view. That gives the 9 expected of the kept canvas in
		// deleteRemovesEveryRowOfTheCanvas.
		return rows("CrmViewSettings", "CONFIGID", canvasId).size() + rows("CrmViewSettings", "RELATIONID", canvasId).size()
				+ rows("CrmViewComponents", "CONFIGID", canvasId).size() + rows("CrmViewComponents", "CONFIGID", customViewId).size();
	}

	@Test
	void createStoresSettingsAndComponentRows() throws Exception {
		CanvasDetails details = new CanvasDetails("Parsed");
		details.setTabId(100L);
		details.setUiDetails(new JSONObject("{\"value\":{}}"));
		details.setChildrenInfo(new JSONArray(CHILDREN));
		// parseNeed makes the create also fill getParsedJson, which is checked at the end.
		details.setParseNeed(true);
		crud.createCanvas(details);

		Long canvasId = details.getCanvasId();
		assertNotNull(canvasId);
		Row settings = rows("CrmViewSettings", "CONFIGID", canvasId).get(0);
		// The canvas is stored with TYPE 0. Its Flex Layout component gets a view of its own, with
		// TYPE 10 and the canvas as RELATIONID.
		assertEquals(0, settings.get("TYPE"));
		List<Row> custom = rows("CrmViewSettings", "RELATIONID", canvasId);
		assertEquals(1, custom.size());
		assertEquals(10, custom.get(0).get("TYPE"));
		// root, three children and the inner field; the custom component's own view holds its root and child
		assertEquals(5, rows("CrmViewComponents", "CONFIGID", canvasId).size());
		assertEquals(2, rows("CrmViewComponents", "CONFIGID", custom.get(0).get("CONFIGID")).size());
		// One entry per component u1 to u5, the first being u1; the root has no uniqueid.
		assertEquals(5, details.getZcanvasidVsUniqueidInfo().length());
		assertEquals("u1", details.getZcanvasidVsUniqueidInfo().getJSONObject(0).getString("uniqueid"));
		// The parsed JSON keeps the three top-level children.
		assertEquals(3, details.getParsedJson().getJSONArray("children").length());
	}

	@Test
	void getReturnsTheCreatedTree() throws Exception {
		CanvasDetails details = create("Get me", 200L, CHILDREN);

		JSONObject view = crud.getCanvasView(byId(details.getCanvasId()));
		assertEquals("Get me", view.getString("name"));
		assertEquals("Leads", view.getString("module"));
		// tab_id comes back as a string, like the ids in listings.
		assertEquals("200", view.getString("tab_id"));
		assertEquals(1, view.getInt("canvas_enabled"));
		assertTrue(details.getUiDetails().similar(view.getJSONObject("ui")));
		// similar ignores key order, so the whole tree, including uniqueid and the empty
		// translated_values, must come back as sent.
		assertTrue(details.getChildrenInfo().similar(view.getJSONArray("children")));
		// The third child is the Flex Layout component; its child u5 was read from the component's
		// own view.
		JSONObject flex = view.getJSONArray("children").getJSONObject(2);
		assertEquals("u5", flex.getJSONArray("children").getJSONObject(0).getString("uniqueid"));

		CanvasParameters byName = new CanvasParameters();
		byName.setNames(Arrays.asList("Get me"));
		byName.setIncludeChild(true);
		// The parsed form of a name lookup must give the same children as the id lookup. With the
		// new parser, the view's type becomes pagecomponent.
		byName.setParsed(true);
		assertTrue(view.getJSONArray("children").similar(crud.getCanvasView(byName).getJSONArray("children")));
		byName.setIsNewParser(true);
		assertEquals("pagecomponent", crud.getCanvasView(byName).getString("type"));

		// An unknown name gives null rather than an empty view.
		byName.setNames(Arrays.asList("No such canvas"));
		assertNull(crud.getCanvasView(byName));
	}

	@Test
	void getAllFiltersByParameters() throws Exception {
		Long first = create("List one", 300L, "[]").getCanvasId();
		Long second = create("List two", 300L, "[]").getCanvasId();
		// The third canvas is deactivated so that the status filter has something to drop.
		CanvasDetails disabled = create("List three", 300L, "[]");
		CanvasDetails update = new CanvasDetails(disabled.getCanvasId());
		update.setStatus(CanvasConstants.DEACTIVATE);
		crud.updateCanvas(update);

		CanvasParameters params = new CanvasParameters();
		params.setTabId(300L);
		// Without a status filter, all three are listed, including the deactivated one.
		assertEquals(3, crud.getAllCanvasViews(params).getJSONArray("canvas_views").length());
		params.setStatus(true);
		JSONArray enabled = crud.getAllCanvasViews(params).getJSONArray("canvas_views");
		// The enabled listing keeps creation order, first then second, with ids as strings.
		assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)),
				Arrays.asList(enabled.getJSONObject(0).getString("id"), enabled.getJSONObject(1).getString("id")));
		params.setRange(new Range(2, 5));
		assertEquals(1, crud.getAllCanvasViews(params).getJSONArray("canvas_views").length());
		params.setUserId(4L);
		params.setCategory(CanvasConstants.VIEW_CREATEDBYME);
		// All three canvases were created by user 3, so user 4's created-by-me listing finds none
		// and returns null.
		assertNull(crud.getAllCanvasViews(params));
	}

	@Test
	void updateReplacesTheTreeOrOnlyTheSettings() throws Exception {
		CanvasDetails details = create("Before", 400L, CHILDREN);
		Long canvasId = details.getCanvasId();
		Long oldCustomView = customViewId(canvasId);

		// With no ui or children, only the settings change: name and status are updated, while
		// module and tree stay as created.
		CanvasDetails settingsOnly = new CanvasDetails(canvasId);
		settingsOnly.setCanvasName("Renamed");
		settingsOnly.setStatus(CanvasConstants.DEACTIVATE);
		crud.updateCanvas(settingsOnly);
		JSONObject view = crud.getCanvasView(byId(canvasId));
		assertEquals("Renamed", view.getString("name"));
		assertEquals(0, view.getInt("canvas_enabled"));
		assertEquals("Leads", view.getString("module"));
		assertTrue(details.getChildrenInfo().similar(view.getJSONArray("children")));

		CanvasDetails newTree = new CanvasDetails(canvasId);
		newTree.setCanvasProps(new JSONObject().put("module", "Deals"));
		newTree.setStatus(CanvasConstants.ACTIVATE);
		newTree.setUiDetails(new JSONObject("{\"value\":{\"name\":\"After\"}}"));
		newTree.setChildrenInfo(new JSONArray("[{\"type\":\"field\",\"theme\":\"Text\",\"uniqueid\":\"n1\",\"ui\":{\"value\":{\"name\":\"New\",\"translated_values\":[]}},\"children\":[]}]"));
		// Setting ui and children replaces the tree. Only the root plus one field remain, 2 rows,
		// and the old Flex Layout view and its components are gone.
		crud.updateCanvas(newTree);
		view = crud.getCanvasView(byId(canvasId));
		assertEquals("Deals", view.getString("module"));
		assertEquals(1, view.getInt("canvas_enabled"));
		assertEquals("After", view.getJSONObject("ui").getJSONObject("value").getString("name"));
		assertTrue(newTree.getChildrenInfo().similar(view.getJSONArray("children")));
		assertEquals(2, rows("CrmViewComponents", "CONFIGID", canvasId).size());
		assertEquals(0, rows("CrmViewSettings", "RELATIONID", canvasId).size());
		assertEquals(0, rows("CrmViewComponents", "CONFIGID", oldCustomView).size());
	}

	@Test
	void deleteRemovesEveryRowOfTheCanvas() throws Exception {
		Long canvasId = create("Delete me", 500L, CHILDREN).getCanvasId();
		Long otherId = create("Keep me", 500L, CHILDREN).getCanvasId();
		Long customView = customViewId(canvasId);

		// deletedCanvas returns true. None of this canvas's settings, custom view or component
		// rows remain, while the other canvas on the same tab keeps all 9.
		assertTrue(crud.deletedCanvas(canvasId));
		assertEquals(0, rowsLeft(canvasId, customView));
		assertEquals(9, rowsLeft(otherId, customViewId(otherId)));
	}

	@Test
	void bulkDeleteRemovesEveryRowOfEachCanvas() throws Exception {
		Long first = create("Bulk one", 600L, CHILDREN).getCanvasId();
		Long second = create("Bulk two", 600L, CHILDREN).getCanvasId();
		Long firstCustom = customViewId(first);
		Long secondCustom = customViewId(second);

		// The static bulk delete takes a list of ids and removes every row of both canvases.
		assertTrue(CanvasCRUD.deleteCanvasViews(Arrays.asList(first, second)));
		assertEquals(0, rowsLeft(first, firstCustom) + rowsLeft(second, secondCustom));
	}
}
