/*
 * Loads stored canvases in two steps. getCanvasViewDOBasedOnConditions turns the filled fields of
 * a CanvasParameters into ANDed criteria on CrmViewSettings. getCustomizationJSON then rebuilds
 * one view's component tree from its CrmViewComponents rows: it finds the root row and recurses
 * through getChildren, which rescans the same fetched DataObject for the children of each parent.
 * A component recognised as a custom component takes its children from a second fetch of the view
 * whose id it carries, not from rows of this view. All reads go through
 * PersistenceUtil.getPersistenceHandle().
 */
package com.zoho.canvas.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasDependentUtil;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.common.standards.ClassInfo;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads canvases back: their CrmViewSettings rows, and their component tree from CrmViewComponents.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasViewUtil {

	/**
	 * Shared holder of the JSON key names used below (ui, children, type, theme, id) and of the
	 * theme_list that marks custom components.
	 */
	private static CanvasConstants constants = CanvasConstants.getInstance();

	/**
	 * The CrmViewSettings rows that match every parameter given; none given selects every row.
	 */
	public static DataObject getCanvasViewDOBasedOnConditions(CanvasParameters canvasParams) throws Exception {
		// Each parameter that is set is ANDed on through and(). Null lists and ids, a featureType
		// of 0 and a false isStatus each add nothing.
		Criteria criteria = null;
		if (canvasParams.getCanvasIds() != null) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "CONFIGID"), canvasParams.getCanvasIds().toArray(), 8));//No I18N
		}
		if (canvasParams.getNames() != null) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "VIEWNAME"), canvasParams.getNames().toArray(), 8));//No I18N
		}
		if (canvasParams.getTabId() != null) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "TABID"), canvasParams.getTabId(), 0));//No I18N
		}
		// A featureType of 0 adds no condition. When featureTypeList is also set, it adds its own
		// condition on the same TYPE column, and a row must meet both.
		if (canvasParams.getFeatureType() != 0) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), canvasParams.getFeatureType(), 0));//No I18N
		}
		if (canvasParams.getFeatureTypeList() != null) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "TYPE"), canvasParams.getFeatureTypeList().toArray(), 8));//No I18N
		}
		if (canvasParams.getLayoutId() != null) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasParams.getLayoutId(), 0));//No I18N
		}
		// statusList and isStatus both constrain STATUS; when both are set, a row must satisfy
		// each.
		if (canvasParams.getStatusList() != null) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "STATUS"), canvasParams.getStatusList().toArray(), 8));//No I18N
		}
		if (canvasParams.isStatus()) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "STATUS"), CanvasConstants.CANVAS_ENABLED, 0));//No I18N
		}
		// A userId alone adds nothing; it filters CREATEDBY only with the VIEW_CREATEDBYME
		// category. In getAllFiltersByParameters, user 4 with that category matches none of the
		// canvases created by user 3.
		if (canvasParams.getUserId() != null && CanvasConstants.VIEW_CREATEDBYME.equals(canvasParams.getCategory())) {
			criteria = and(criteria, new Criteria(Column.getColumn("CrmViewSettings", "CREATEDBY"), canvasParams.getUserId(), 0));//No I18N
		}
		SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewSettings"));//No I18N
		sq.addSelectColumn(Column.getColumn(null, "*"));//No I18N
		sq.setCriteria(criteria);
		// The range is applied as given; in getAllFiltersByParameters, Range(2, 5) over two
		// enabled rows leaves one.
		sq.setRange(canvasParams.getRange());
		return PersistenceUtil.getPersistenceHandle().get(sq);
	}

	private static Criteria and(Criteria criteria, Criteria next) {
		// Builds a left-deep chain, with each new condition ANDed onto all the earlier ones.
		return criteria == null ? next : criteria.and(next);
	}

	public static DataObject getCanvasViewDOById(Long canvasId) throws Exception {
		CanvasParameters canvasParams = new CanvasParameters();
		canvasParams.setCanvasIds(Arrays.asList(canvasId));
		return getCanvasViewDOBasedOnConditions(canvasParams);
	}

	/**
	 * Rebuilds {"ui":..., "children":[...]} from the CrmViewComponents rows of the view, as
	 * CanvasCRUD.addViewComponents stored them. A custom component takes its children from its own
	 * view.
	 */
	public static JSONObject getCustomizationJSON(Long canvasId, int featureType, boolean isSubChild) throws Exception {
		SelectQuery sq = new SelectQueryImpl(Table.getTable("CrmViewComponents"));//No I18N
		sq.addSelectColumn(Column.getColumn(null, "*"));//No I18N
		// Only this view's rows are fetched, so getChildren never sees rows of another view, and a
		// custom component's children need their own call.
		sq.setCriteria(new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), canvasId, 0));//No I18N
		// Lets dependent features add their joins or criteria before the fetch.
		// addDependentEntriesToCanvasJSON later reads from this same componentDO.
		CanvasDependentUtil.addDependentJoinsOrCriteria(sq);
		DataObject componentDO = PersistenceUtil.getPersistenceHandle().get(sq);
		JSONObject viewJson = new JSONObject();
		Iterator<Row> rows = componentDO.getRows("CrmViewComponents");//No I18N
		while (rows.hasNext()) {
			Row row = rows.next();
			// The root view row is its own parent.
			if (row.get("VIEWCOMPONENTID").equals(row.get("PARENTCOMPONENTID"))) {//No I18N
				// Only the ui object is kept from the root's PROPERTIES; optJSONObject gives null
				// when there is none.
				viewJson.put(constants.ui, new JSONObject((String) row.get("PROPERTIES")).optJSONObject(constants.ui));//No I18N
				viewJson.put(constants.children, getChildren((Long) row.get("VIEWCOMPONENTID"), componentDO, featureType));//No I18N
			}
		}
		// If no row is its own parent, the result is an empty object.
		return viewJson;
	}

	/**
	 * Rescans every fetched row for each parent, so the tree comes out depth-first in the order
	 * the rows are returned.
	 */
	private static JSONArray getChildren(Long parentId, DataObject componentDO, int featureType) throws Exception {
		JSONArray children = new JSONArray();
		Iterator<Row> rows = componentDO.getRows("CrmViewComponents");//No I18N
		while (rows.hasNext()) {
			Row row = rows.next();
			Long componentId = (Long) row.get("VIEWCOMPONENTID");//No I18N
			// Skips rows of other parents and the root row, whose parent is itself, so the
			// recursion cannot loop on the root.
			if (!parentId.equals(row.get("PARENTCOMPONENTID")) || parentId.equals(componentId)) {//No I18N
				continue;
			}
			JSONObject component = new JSONObject((String) row.get("PROPERTIES"));//No I18N
			// The stored COMPONENTUUID comes back under uniqueid, the key the tests send on
			// create.
			component.put("uniqueid", row.get("COMPONENTUUID"));//No I18N
			// A component whose type is component and whose theme is in theme_list, such as Flex
			// Layout in the tests, points at a view of its own. Its children are rebuilt from that
			// view rather than from rows under it here.
			if (constants.component.equals(component.optString(constants.type)) && constants.theme_list.contains(component.optString(constants.theme))) {
				// getString and Long.parseLong throw if the id is missing or not a number.
				JSONObject customView = getCustomizationJSON(Long.parseLong(component.getString(constants.id)), featureType, true);
				component.put(constants.children, customView.optJSONArray(constants.children));
			} else {
				component.put(constants.children, getChildren(componentId, componentDO, featureType));
			}
			// Runs after children are set, so dependent features add their entries to the finished
			// component.
			CanvasDependentUtil.addDependentEntriesToCanvasJSON(componentId, componentDO, component);
			children.put(component);
		}
		return children;
	}
}
