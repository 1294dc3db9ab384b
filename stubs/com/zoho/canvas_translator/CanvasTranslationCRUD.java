// Stand-in for the canvas translation module, which this library reaches by name when
// CanvasHandler.xml lists the CanvasTranslations feature. Keeps one row per component and locale in
// its own table, CanvasTranslation (COMPONENTID, LOCALE, VALUE), in the in-memory store.
package com.zoho.canvas_translator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CanvasTranslationCRUD {

	private static final String TABLE = "CanvasTranslation";

	// The locale whose value a get puts in place of a component's name, or of a Static Text's value:
	// one for each thread.
	public static final ThreadLocal<String> default_locale = new ThreadLocal<>();

	// Adds a row for each translated value of the component whose locale is supported.
	public static void CreateCanvasTranslationsRow(DataObject customDO, JSONObject component) {
		JSONObject ui = component.optJSONObject("ui");
		JSONObject value = ui == null ? null : ui.optJSONObject(CanvasConstants.VALUE);
		JSONArray translations = value == null ? null : value.optJSONArray(CanvasConstants.TRANSLATION_VALUES);
		for (int i = 0; translations != null && i < translations.length(); i++) {
			JSONObject translation = translations.getJSONObject(i);
			if (CanvasConfig.translationSupportedLanguages.contains(translation.getString(CanvasConstants.LOCALE))) {
				Row row = new Row(TABLE);
				row.set("COMPONENTID", Long.valueOf(component.getString("componentid")));
				row.set("LOCALE", translation.getString(CanvasConstants.LOCALE));
				row.set("VALUE", translation.getString(CanvasConstants.VALUE));
				customDO.addRow(row);
			}
		}
	}

	public static void addJoinToCanvasGetSelectQuery(SelectQuery canvasSelectQuery) {
		canvasSelectQuery.addJoin(new Join("CrmViewComponents", "VIEWCOMPONENTID", TABLE, "COMPONENTID"));
	}

	public static JSONArray getCurrentComponentTranslation(Long componentId, DataObject dataObject) {
		JSONArray translations = new JSONArray();
		for (Row row : rowsOf(componentId, dataObject)) {
			translations.put(new JSONObject().put(CanvasConstants.LOCALE, row.get("LOCALE")).put(CanvasConstants.VALUE, row.get("VALUE")));
		}
		return translations;
	}

	public static String getLocaleBasedTranslationValue(Long componentId, DataObject dataObject, String locale) {
		for (Row row : rowsOf(componentId, dataObject)) {
			if (locale.equals(row.get("LOCALE"))) {
				return (String) row.get("VALUE");
			}
		}
		return null;
	}

	// Removes the rows of every component of the canvas and of its custom-component views.
	public static void deleteCanvasSpecificTranslationEntries(Long canvasId) throws Exception {
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		List<Object> viewIds = new ArrayList<>(List.of(canvasId));
		viewIds.addAll(column(persistence, "CrmViewSettings", new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasId, 0), "CONFIGID"));
		List<Object> componentIds = column(persistence, "CrmViewComponents", new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewIds.toArray(), 8), "VIEWCOMPONENTID");
		DeleteQueryImpl deleteQuery = new DeleteQueryImpl(TABLE);
		deleteQuery.setCriteria(new Criteria(Column.getColumn(TABLE, "COMPONENTID"), componentIds.toArray(), 8));
		persistence.delete(deleteQuery);
	}

	private static List<Object> column(Persistence persistence, String tableName, Criteria criteria, String columnName) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.setCriteria(criteria);
		List<Object> values = new ArrayList<>();
		persistence.get(query).getRows(tableName).forEachRemaining(row -> values.add(row.get(columnName)));
		return values;
	}

	private static List<Row> rowsOf(Long componentId, DataObject dataObject) {
		List<Row> rows = new ArrayList<>();
		for (Iterator<Row> all = dataObject.getRows(TABLE); all.hasNext();) {
			Row row = all.next();
			if (componentId.equals(row.get("COMPONENTID"))) {
				rows.add(row);
			}
		}
		return rows;
	}
}
