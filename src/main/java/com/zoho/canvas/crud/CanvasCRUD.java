/*
 * Creates, reads, updates and deletes canvas views, each stored as a settings row in
 * CrmViewSettings plus a tree of rows in CrmViewComponents. The public create, update and delete
 * calls wrap private workers between CanvasHandler pre and post hooks. Read calls turn settings
 * rows into JSON through CanvasDetails and can run one of two parsers. Writes gather canvas rows
 * in a config DataObject and let CanvasHandler fill a separate custom DataObject; that object is
 * refused if it holds either canvas table, then merged and persisted with the config rows in one
 * add or update call. Custom components inside a canvas are stored as views of their own, linked
 * to the canvas through RELATIONID, so the delete paths clear those related rows and their
 * components too.
 */
package com.zoho.canvas.crud;

import com.adventnet.crm.customization.views.util.CustomizedViewParser;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasDependentUtil;
import com.zoho.canvas.common.ImmutableDataObject;
import com.zoho.canvas.common.PersistenceUtil;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.handler.CanvasHandler;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.canvas.process.CanvasException;
import com.zoho.canvas.util.CanvasViewUtil;
import com.zoho.canvas.zcparser.parser.CanvasDataProcessor;
import com.zoho.canvas.zcparser.parser.CanvasEnhancedFlexParser;
import com.zoho.common.standards.ClassInfo;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xerial.snappy.Snappy;

/**
 * This CanvasCRUD class is used to manage all the CRUD operation of a Canvas 
 * 
 *
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasCRUD {
	
	public static final Logger LOGGER = Logger.getLogger(CanvasCRUD.class.getName());
	/**
	 * Shared constants whose theme_list, together with type "component", decides which JSON nodes
	 * are treated as custom components in addComponentEntry and addViewComponents.
	 */
	private static CanvasConstants constants = CanvasConstants.getInstance();
	
	/**
	 * Returns a fresh instance on every call; the instance holds no state, so callers may use it
	 * once and drop it.
	 */
	public static CanvasCRUD getInstance() {
		return new CanvasCRUD();
	}
	
	/**
	 * @method - for Create Layout/Canvas/custom Component Using this method
	 * @param canvasDetails
	 * @throws Exception
	 */
	public CanvasDetails createCanvas(CanvasDetails canvasDetails) throws Exception {
		// preCanvasCreate runs before anything is stored, and postCanvasCreate runs only if
		// createCanvasView returns without throwing. The same CanvasDetails is filled in along the
		// way (new id, children, unique ids, parsed JSON) and returned.
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		canvasHandler.preCanvasCreate(canvasDetails);
		createCanvasView(canvasDetails);
		canvasHandler.postCanvasCreate(canvasDetails);
		return canvasDetails;
	}
	
	/**
	 * update Canvas View  from CanvasDetails class provide canvas prop
	 * @param canvasDetails
	 * @return
	 * @throws Exception
	 */
	public CanvasDetails updateCanvas(CanvasDetails canvasDetails) throws Exception {
		// There is no try here, so a failure in the pre hook or in updateCanvasView skips
		// postCanvasUpdate and reaches the caller.
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		canvasHandler.preCanvasUpdate(canvasDetails);
		updateCanvasView(canvasDetails);
		canvasHandler.postCanvasUpdate(canvasDetails);
		return canvasDetails;
	}
	
	/**
	 * @param canvasParams
	 * @return
	 * @throws Exception
	 * @Method - to Get specific Canvas View matching the given parameters from this Method
	 */
	public JSONObject getCanvasView(CanvasParameters canvasParams) throws Exception {
		LOGGER.log(Level.INFO, " ::: Inside getCanvasView ::: ");
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		boolean parsed =  canvasParams.isParsed();
		boolean isNewParser = canvasParams.getIsNewParser();

		boolean isChildNeeded = canvasParams.isIncludeChild();
		// Only the first CrmViewSettings row is turned into JSON, even when the conditions match
		// several rows; getAllCanvasViews handles every row.
		DataObject canvasDo = CanvasViewUtil.getCanvasViewDOBasedOnConditions(canvasParams);
		if (canvasDo != null && !canvasDo.isEmpty()) {
			
			CanvasDetails canvasDetails = new CanvasDetails(canvasDo.getRow("CrmViewSettings"), false, isChildNeeded);
			JSONObject canvasJson = canvasDetails.convertToJSON();
			JSONObject viewJson = canvasDetails.constructConfigPropDetails(canvasJson);
			viewJson.put("canvas_enabled", canvasDetails.getStatus());
			JSONArray viewsList = new JSONArray();
			viewsList.put(viewJson);
			Iterator<Row> viewItr = canvasDo.getRows("CrmViewSettings");
			DataObject canvasViewConfigDO = new ImmutableDataObject(viewItr);
			// The hook runs before parsing, so the parser sees any change the hook makes to
			// viewJson. In the old-parser branch the result is a new JSONObject rebuilt from the
			// parser's string output, so viewsList keeps the unparsed object.
			canvasHandler.postCanvasGet(viewsList, canvasViewConfigDO, canvasParams);
			if(parsed){
				if(isNewParser){
					// Only the new parser gets the view retagged as type pagecomponent; the old
					// parser gets it as it is.
					viewJson.put("type", "pagecomponent");
					JSONObject parseConfig = canvasParams.getParserConfig();
					CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(viewJson,new CanvasDataProcessor(),parseConfig);
					viewJson = enParser.parse();
				}
				else{
					JSONObject parseConfig = canvasParams.getParserConfig();
					CustomizedViewParser cvParser = new CustomizedViewParser();
					String viewParsedJson =  cvParser.getCanvasJson(viewJson, false, parseConfig).toString();
					viewJson = new JSONObject(viewParsedJson);
				}
				
			}
			
			return viewJson;
		}
		// Reached when the DataObject is null or empty; callers must handle a null result.
		LOGGER.log(Level.INFO, " ::: Inside canvasDo ::: ");
		return null;
		
	}
	
	
	public JSONObject getAllCanvasViews(CanvasParameters canvasParams) throws Exception {
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		boolean parsed =  canvasParams.isParsed();
		boolean isNewParser = canvasParams.getIsNewParser();
		boolean isChildNeeded = canvasParams.isIncludeChild();
		// Each matching row is converted and parsed on its own, and postCanvasGet then runs once
		// over the finished list, after parsing rather than before as in getCanvasView.
		DataObject canvasDo = CanvasViewUtil.getCanvasViewDOBasedOnConditions(canvasParams);
		if (canvasDo != null && !canvasDo.isEmpty() ) {
			Iterator<Row> rowItr = canvasDo.getRows("CrmViewSettings");
			JSONObject viewsJson = new JSONObject();
			JSONArray viewsList= new JSONArray();
			while (rowItr.hasNext()) {
				Row row = rowItr.next();
				CanvasDetails canvasDetails = new CanvasDetails(row, false, isChildNeeded);
				JSONObject viewObj = canvasDetails.convertToJSON();
				JSONObject canvasJson = canvasDetails.constructConfigPropDetails(viewObj);
				// Rows of feature type 10, the type addComponentEntry gives to custom-component
				// rows, get no canvas_enabled key. All other rows take it from the stored STATUS
				// column.
				if(canvasDetails.getFeatureType() != 10) {
					canvasJson.put("canvas_enabled", row.get("STATUS"));
				}
				if(parsed){
					if(isNewParser){
						canvasJson.put("type", "pagecomponent");
						JSONObject parseConfig = canvasParams.getParserConfig();
						CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(canvasJson,new CanvasDataProcessor(),parseConfig);
						canvasJson = enParser.parse();
					}
					else{
						JSONObject parseConfig = canvasParams.getParserConfig();
						CustomizedViewParser cvParser = new CustomizedViewParser();
						String viewParsedJson =  cvParser.getCanvasJson(canvasJson, false, parseConfig).toString();
						canvasJson = new JSONObject(viewParsedJson);
					}
					
				}
				viewsList.put(canvasJson);
			}
			// A new iterator is needed because rowItr was used up by the loop above.
			Iterator<Row> canvasViewItr = canvasDo.getRows("CrmViewSettings");
			DataObject canvasViewConfigDO = new ImmutableDataObject(canvasViewItr);
			canvasHandler.postCanvasGet(viewsList, canvasViewConfigDO, canvasParams);
			viewsJson.put("canvas_views", viewsList);
			return viewsJson;
		}
		return null;
	}
	
	/**
	 * @param canvasViewId
	 * @return
	 * @throws Exception
	 * @Method - Using for to delete Canvas View by canvasViewId 
	 */
	public boolean deletedCanvas(Long canvasViewId) throws Exception{
		CanvasHandler canvasHandler = CanvasHandler.getInstance();
		// preCanvasDelete always runs. deleteCanvasView turns any failure into false, so a failed
		// delete does not throw here.
		canvasHandler.preCanvasDelete(canvasViewId);
		boolean canvasDeleted = deleteCanvasView(canvasViewId);
		// The post-delete hook runs only for a canvas that was removed.
		if(canvasDeleted) {
			canvasHandler.postCanvasDelete(canvasViewId); 
		}
		return canvasDeleted;
	}
	
	
	/**
	 * @param canvasDetails
	 * @return
	 * @throws Exception 
	 * @Method - Use canvasDetails (CanvasDetails class) to create Canvas View
	 */
	private CanvasDetails createCanvasView(CanvasDetails canvasDetails) throws Exception {
		try {
			LOGGER.log(Level.INFO, " ::: createCanvasView fn Start ::: ");
			// customDO collects rows added by handlers and dependency helpers, and configDO holds
			// the canvas tables. They are kept apart until validateAndMergeDataObject can check
			// customDO.
			DataObject customDO = getDO();
			DataObject configDO = getDO();
			// The settings row is added first, so CONFIGID exists and canvasDetails.getCanvasId is
			// set before custom-component rows use it as their RELATIONID.
			Long canvasViewId = addConfigRow(canvasDetails, configDO, canvasDetails.getCanvasName(), canvasDetails.getFeatureType());

			JSONObject viewJson = canvasDetails.convertToJSON();
			viewJson.put("type", "view");
			// This must come before addViewComponents, which reads each custom component's "id"
			// with Long.parseLong; addComponentEntry is what writes that id.
			addComponentEntry(canvasDetails, configDO, viewJson);
			// Filled by addViewComponents with one {uniqueid} object for each non-view node, in
			// depth-first order.
			JSONArray zcanvasidVsUniqueidInfo = new JSONArray();
			configDO = addViewComponents(canvasViewId, null, viewJson, canvasDetails, configDO, customDO, zcanvasidVsUniqueidInfo);
			
			// Read after addViewComponents, which puts each node's original children back after
			// storing it.
			JSONArray children = viewJson.optJSONArray("children");
			JSONObject canvasUI = viewJson.optJSONObject("ui");
			
			canvasDetails.setZcanvasidVsUniqueidInfo(zcanvasidVsUniqueidInfo);
			// Logs the whole view JSON as Base64 of its Snappy-compressed bytes.
			String compressedJSON = ":::Encrpyted JSON after Compression :   " + Base64.getEncoder().encodeToString(Snappy.compress(viewJson.toString()));
			LOGGER.log(Level.INFO, compressedJSON);
			if(children != null) {
				canvasDetails.setChildrenInfo(children);
				try {
					if(canvasDetails.isParseNeed()) {
						// Parsing works on a deep copy made by a string round trip, so viewJson
						// stays unparsed for getSubDataObject below. The parser's return value is
						// not used; the copy it was given is stored as the parsed JSON.
						JSONObject cloneJson = new JSONObject(viewJson.toString());
						if(canvasDetails.getIsNewParser()){
							CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(cloneJson,new CanvasDataProcessor(),canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
							enParser.parse();
						}else {
							CustomizedViewParser cp = new CustomizedViewParser();
							cp.getCanvasJson(cloneJson, false, canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
						}
						canvasDetails.setParsedJson(cloneJson);
					}
				}catch (RuntimeException rex) {
					LOGGER.log(Level.SEVERE, "::: Exception Occured in while Parsing CanvasView during Canvas Creation ::: ", rex);
					throw new RuntimeException(rex.getMessage());
				}
			}
			if(canvasUI != null) {
				canvasDetails.setUiDetails(canvasUI);
			}
			Iterator<Row> canvasViewItr = configDO.getRows("CrmViewSettings");
			DataObject immuDataObject = new ImmutableDataObject(canvasViewItr);
			customDO = CanvasHandler.getInstance().getSubDataObject(immuDataObject, customDO, canvasDetails, viewJson, "create");
			// The merge must come before the add, and it throws if the handler's rows touch either
			// canvas table.
			validateAndMergeDataObject(customDO,configDO);
			// One add call persists the settings rows, the component rows and the merged custom
			// rows together.
			PersistenceUtil.getPersistenceHandle().add(configDO);
		} catch (CanvasException cex) {
			throw new CanvasException(cex.getMessage());
		} 
		return canvasDetails;
	}

	/**
	 * @param canvasDetails
	 * @return
	 * @throws Exception 
	 * @Method - Use canvasDetails (CanvasDetails class) to update Canvas View
	 *  -> Added JSON and properties updated if JSON is present
	 */
	private CanvasDetails updateCanvasView(CanvasDetails canvasDetails) throws Exception {
		LOGGER.log(Level.INFO, " ::: Inside updateCanvasView ::: ");
		Long canvasViewId = canvasDetails.getCanvasId();
		// Loads the stored canvas by id. The settings row is changed in place and written back by
		// the update call at the end.
		DataObject configDO = CanvasViewUtil.getCanvasViewDOById(canvasViewId);
		DataObject customDO = getDO();
		Row viewRow = configDO.getFirstRow("CrmViewSettings");
		// Name and CONFIGPROPS are overwritten only when supplied. Empty props, such as {}, keep
		// the stored value. STATUS and the modified fields are always overwritten with whatever
		// the details hold.
		if(canvasDetails.getCanvasName() != null) {
			viewRow.set("VIEWNAME", canvasDetails.getCanvasName());
		}
		if(canvasDetails.getCanvasProps() != null && canvasDetails.getCanvasProps().length() > 0) {
			viewRow.set("CONFIGPROPS", canvasDetails.getCanvasProps().toString());
		}
		viewRow.set("STATUS", canvasDetails.getStatus());
		viewRow.set("LASTMODIFIEDBY", canvasDetails.getModifiedBy());
  		viewRow.set("LASTMODIFIEDTIME", canvasDetails.getModifiedTime());
  		// The stored creation fields are copied back so that the returned details carry the
  		// original creator and time.
  		canvasDetails.setCreatedBy((Long) viewRow.get("CREATEDBY"));
  		canvasDetails.setCreatedTime((Long) viewRow.get("CREATEDTIME"));
		configDO.updateRow(viewRow);
		
		JSONObject viewJson = new JSONObject ();
		// Components are rebuilt only when children are supplied. Without them, only the settings
		// row changes and viewJson stays empty.
		if (canvasDetails.getChildrenInfo() != null) {
			viewJson = canvasDetails.convertToJSON();
			viewJson.put("type", "view");
			// Custom components get new settings rows with new CONFIGIDs on every update. The old
			// related rows are removed by deleteComponentDetails below.
			addComponentEntry(canvasDetails, configDO, viewJson);
			JSONArray zcanvasidVsUniqueidInfo = new JSONArray();
			configDO = addViewComponents(canvasViewId, null, viewJson, canvasDetails, configDO, customDO, zcanvasidVsUniqueidInfo);

			JSONArray children = viewJson.optJSONArray("children");
			JSONObject canvasUI = viewJson.optJSONObject("ui");
			
			String compressedJSON = ":::Encrpyted JSON after Compression :   " + Base64.getEncoder().encodeToString(Snappy.compress(viewJson.toString()));
			LOGGER.log(Level.INFO, compressedJSON);
			
			canvasDetails.setZcanvasidVsUniqueidInfo(zcanvasidVsUniqueidInfo);
			if(children != null) {
				canvasDetails.setChildrenInfo(children);
				try {
					if(canvasDetails.isParseNeed()) {
						JSONObject cloneJson = new JSONObject(viewJson.toString());
						if(canvasDetails.getIsNewParser()) {
							CanvasEnhancedFlexParser enParser = new CanvasEnhancedFlexParser(cloneJson,new CanvasDataProcessor(),canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
							enParser.parse();
						}else {
							CustomizedViewParser cp = new CustomizedViewParser();
							cp.getCanvasJson(cloneJson, false, canvasDetails.getParserConfig(), canvasDetails.isRTLUser());
						}
						canvasDetails.setParsedJson(cloneJson);
					}
				}catch (RuntimeException rex) {
					LOGGER.log(Level.SEVERE, "::: Exception Occured in while Parsing CanvasView during Canvas Updation ::: ", rex);
					throw new RuntimeException(rex.getMessage());
				}
			}
			if(canvasUI != null) {
				canvasDetails.setUiDetails(canvasUI);
			}
		}
		Iterator<Row> canvasViewItr = configDO.getRows("CrmViewSettings");
		DataObject immuDataObject = new ImmutableDataObject(canvasViewItr);
		// Called with "update" even when no children were given; viewJson is then an empty object.
		customDO = CanvasHandler.getInstance().getSubDataObject(immuDataObject, customDO, canvasDetails, viewJson, "update");
		// The old rows are deleted straight from the database before the update write.
		// deleteComponentDetails removes the related custom-component settings rows and their
		// components, and deleteViewData removes this canvas's own component tree. The rebuilt
		// rows in configDO carry newly generated ids.
		if(canvasDetails.getChildrenInfo() != null) {
			deleteComponentDetails(canvasViewId);
			deleteViewData(canvasViewId);
		}
		validateAndMergeDataObject(customDO,configDO);
		// Persists the changed settings row, the new component rows and the merged custom rows in
		// one call.
		PersistenceUtil.getPersistenceHandle().update(configDO);
		return canvasDetails;
	}
	
	
	/**
	 * @param canvasViewId
	 * @return
	 * @throws Exception
	 * @Method- Use this canvasViewId (long) to delete this Canvas
	 */
	private  boolean deleteCanvasView(Long canvasViewId) throws Exception {
		try {
			LOGGER.log(Level.INFO, " ::: Inside deleteCanvasView ::: ");
			Persistence persistence = PersistenceUtil.getPersistenceHandle();
			// The dependency hook runs first, before any rows are removed.
			CanvasDependentUtil.componentsDependencyDeletionHook(canvasViewId);

			// viewDelCrt selects the canvas's own settings row and relatedDelCrt selects the
			// custom-component rows linked to it. Their OR is used to delete the settings rows
			// last.
			Criteria viewDelCrt = new Criteria(Column.getColumn("CrmViewSettings","CONFIGID"), canvasViewId, 0);
			Criteria relatedDelCrt = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasViewId, 0);
			Criteria deleteconfigCriteria = viewDelCrt.or(relatedDelCrt);	
		    
		    // The related rows are read first so their CONFIGIDs are known; their component rows
		    // are keyed by those ids and must be removed first.
		    SelectQuery sq =new SelectQueryImpl(Table.getTable("CrmViewSettings"));
		    sq.addSelectColumn(Column.getColumn(null, "*"));
		    sq.setCriteria(relatedDelCrt);
		    DataObject dobj=persistence.get(sq);
		    Iterator<Row> componentRows=dobj.getRows("CrmViewSettings");
		    List<Long> componentList=new ArrayList<>();  
		    while(componentRows.hasNext())
		    {
		        Row componentRow=componentRows.next();
		        Long compId=(Long)componentRow.get("CONFIGID");
		        if(compId!=null)
		        {
		            componentList.add(compId);
		        }
		    }
		    
			// componentList holds only the related rows' ids. Component rows are deleted before
			// the settings rows that own them.
			Criteria deleteCompCrt = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), componentList.toArray(), 8);
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents",persistence, deleteCompCrt);
			PersistenceUtil.deleteRowsInBatch("CrmViewSettings",persistence,deleteconfigCriteria);
			
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Canvas View : Exception while deleting view ::: ", e);
			return false;
		}
		
	}	
	
	/**
	 * @param canvasIds
	 * @return
	 * @Method- Use these canvasIds to delete the Canvases in bulk
	 */
	public static  boolean deleteCanvasViews(List<Long> canvasIds) {
		// Does the same work as deleteCanvasView for a list of ids, but does not call
		// componentsDependencyDeletionHook. Any failure is logged and returned as false.
		try { 
			LOGGER.log(Level.INFO, " ::: Inside bulk deleteCanvasView ::: ");
			Persistence persistence = PersistenceUtil.getPersistenceHandle();

			Criteria viewDelCrt = new Criteria(Column.getColumn("CrmViewSettings","CONFIGID"), canvasIds.toArray(), 8);
			Criteria relatedDelCrt = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), canvasIds.toArray(), 8);
			Criteria deleteconfigCriteria = viewDelCrt.or(relatedDelCrt);	
		    
		    SelectQuery sq =new SelectQueryImpl(Table.getTable("CrmViewSettings"));
		    sq.addSelectColumn(Column.getColumn(null, "*"));
		    sq.setCriteria(relatedDelCrt);
		    DataObject dobj=persistence.get(sq);
		    Iterator<Row> componentRows=dobj.getRows("CrmViewSettings");
		    List<Long> componentList=new ArrayList<>();  
		    while(componentRows.hasNext())
		    {
		        Row componentRow=componentRows.next();
		        Long compId=(Long)componentRow.get("CONFIGID");
		        if(compId!=null)
		        {
		            componentList.add(compId);
		        }
		    }
		    
			Criteria deleteCompCrt = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), componentList.toArray(), 8);
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents",persistence, deleteCompCrt);
			PersistenceUtil.deleteRowsInBatch("CrmViewSettings",persistence,deleteconfigCriteria);
			
			return true;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Canvas View : Exception while deleting bulk canvas views ::: ", e);
			return false;
		}
		
	}	
	
	
	/**
	 * @return
	 * @throws Exception
	 * @Method- Method is used to create New DataObject
	 */
	private DataObject getDO() throws Exception {
		// Each call returns a new, empty DataObject from the persistence handle.
		return PersistenceUtil.getPersistenceHandle().constructDataObject();
	}

	
	/**
	 * @param canvasDetails
	 * @param configDO
	 * @param viewName
	 * @param featureType
	 * @return canvasViewId(Long)
	 * @Method- Method is used to add Canvas / layout View entry to CrmViewSettings Table
	 */
	private Long addConfigRow( CanvasDetails canvasDetails, DataObject configDO, String viewName, int featureType) throws Exception {
		Long canvasViewId = null;
		try {
			Row viewRow = new Row("CrmViewSettings");
			// Stored as an empty string for type-10 rows or when props are absent or empty, and as
			// the props JSON text otherwise.
			viewRow.set("CONFIGPROPS", (featureType != 10 &&  (canvasDetails.getCanvasProps() != null && canvasDetails.getCanvasProps().length() != 0))? canvasDetails.getCanvasProps().toString() : "");
			viewRow.set("VIEWNAME", viewName);
			viewRow.set("TABID", canvasDetails.getTabId());
			viewRow.set("TYPE", featureType);
			viewRow.set("CREATEDBY", canvasDetails.getCreatedBy());
			viewRow.set("LASTMODIFIEDBY", canvasDetails.getCreatedBy());
			// STATUS defaults to enabled when the caller gives none.
			viewRow.set("STATUS", (canvasDetails.getStatus() != null ? canvasDetails.getStatus().intValue() : CanvasConstants.CANVAS_ENABLED));
			viewRow.set("SOURCE", canvasDetails.getSource());
	  		viewRow.set("CREATEDTIME", canvasDetails.getCreatedTime());
	  		viewRow.set("LASTMODIFIEDTIME", canvasDetails.getModifiedTime());
	  		// A type-10 custom-component row points to the current canvas id. Any other row points
	  		// to the layout id.
	  		if( featureType == 10) {
	  			viewRow.set("RELATIONID", canvasDetails.getCanvasId());
		  	}else {
		  		viewRow.set("RELATIONID", canvasDetails.getLayoutId());
		  	}
			// The CONFIGID is generated before the row is added, so it can be returned and written
			// into the JSON. Example: the canvas row gets 501 and canvasId becomes 501; a custom
			// component then gets row 502 with RELATIONID 501.
			DataAccess.generateValues(viewRow);
			canvasViewId = (Long) viewRow.get("CONFIGID");
			// canvasId is left alone for type-10 rows, so every custom component found later still
			// links to the canvas, not to another custom component.
			if( featureType != 10) {
				canvasDetails.setCanvasId(canvasViewId);
			}
			configDO.addRow(viewRow);
			return canvasViewId;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "CustomizationException in addConfigRow method ::: while adding a view entry in CRMVIEWSETTINGS table",e);
			// The failure is passed on after logging, so no row is stored.
			throw e;
		}
	}
	
	/**
	 * @param canvasDetails
	 * @param configDO
	 * @param componentObj
	 * @Method - Method is used to addd Component entry to CrmViewSettings Table for Custom Component which has an equivalent Canvas view 
	 */
	private void addComponentEntry(CanvasDetails canvasDetails,DataObject configDO, JSONObject componentObj) throws Exception {
		try{ 
			// its Custom Component which has an equivalent Canvas view do here
			String type = componentObj.optString("type");
			String theme = componentObj.optString("theme");
			if (constants.theme_list.contains(theme)) {
				
				if ("component".equals(type)) {
					
					// add row to get custom Component Id
					String viewname = null;
					int featureType = 10;
					

					Long customCompId = addConfigRow(canvasDetails, configDO, viewname, featureType);
					componentObj.put("id", customCompId.toString());

				}
			}

			JSONArray children = componentObj.optJSONArray("children");
			// A node without children ends the recursion on that branch.
			int componentLength = (children == null) ? 0 : children.length();

			for (int i = 0; i < componentLength; i++) {
				JSONObject compObj = children.optJSONObject(i);
				addComponentEntry(canvasDetails, configDO, compObj);
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"CustomizationException in addComponentEntry method ::: while adding a component entry", e);
			throw e;
		}
		
	}
	
	
	/**
	 * @param viewId
	 * @param parentId
	 * @param componentObj
	 * @param canvasDetails 
	 * @param customDO 
	 * @param zcanvasidVsUniqueidInfo 
	 * @return
	 * @throws Exception
	 * @Method - Method is used to create canvas Components Recursively and add Component entry to crmViewcomponents table
	 */
	private DataObject addViewComponents(Long viewId,Long parentId, JSONObject componentObj, CanvasDetails canvasDetails, DataObject configDO, DataObject customDO,  JSONArray zcanvasidVsUniqueidInfo) throws Exception {
		Long componentId = null;
		// type and theme are captured on entry. The checks after the row is stored use these
		// captured values, not the type changed at 536 and 540.
		String type =  componentObj.optString("type");
		String theme = componentObj.optString("theme");
		
		// A nested custom component also has its whole subtree stored as a separate view under its
		// own id. It is passed with parentId null and type "view" for that pass, then set back to
		// "component" so its row in this canvas records that type.
		if (parentId != null) {
			if (constants.theme_list.contains(theme)) {
				
				if ("component".equals(type)) {
					
					// store the custom component as a view of its own
					Long customCompId = Long.parseLong(componentObj.optString("id"));

					componentObj.put("type", "view");
					componentObj.put("id", customCompId.toString());

					addViewComponents(customCompId, null, componentObj, canvasDetails, configDO, customDO, zcanvasidVsUniqueidInfo);
					componentObj.put("type", "component");
				}
			}
		}
		
		// The original children are held in a local variable and put back at 610 after this node's
		// row is built.
		JSONArray children = componentObj.optJSONArray("children");
		if(children == null) {
			componentObj.put("children", new JSONArray());
		}
		String compType = componentObj.optString("type");
		
		Row componentRow = new Row("CrmViewComponents");
		componentRow.set("CONFIGID", viewId);
		if (parentId != null) {
			componentRow.set("PARENTCOMPONENTID", parentId);
		}
		componentRow.set("COMPONENTTYPE", compType);
		if (componentId == null) {
			DataAccess.generateValues(componentRow);
			componentId = (Long) componentRow.get("VIEWCOMPONENTID");
		}
		
		// The root of a view points to itself. Example: root row 900 gets PARENTCOMPONENTID 900,
		// and its children are stored with parent 900.
		if(parentId == null && "view".equals(componentObj.optString("type"))) {
			parentId = componentId;
			componentRow.set("PARENTCOMPONENTID", parentId);
		}
		String uniqueId;
		// A given non-empty uniqueid is kept, and an empty or null one is replaced by a random
		// UUID. The key is removed so it is not saved in PROPERTIES, then written back at 611.
		if (componentObj.has("uniqueid")) {
			String uuid = componentObj.optString("uniqueid", null);
			if (uuid == null || uuid.length() <= 0) {
				uuid = UUID.randomUUID().toString();
			}
			uniqueId = uuid;
			componentRow.set("COMPONENTUUID", uniqueId);
			// once set remove form value from properties
			componentObj.remove("uniqueid");
		} 
		else {
			// no unique id given, so create a new one
			uniqueId = UUID.randomUUID().toString();
			componentRow.set("COMPONENTUUID", uniqueId);
		}
		// Record the unique id of every non-view component
		if(!type.equals("view")) {
			JSONObject zcanvasInfo = new JSONObject();
			zcanvasInfo.put("uniqueid", uniqueId);	
			zcanvasidVsUniqueidInfo.put(zcanvasInfo);
		}
		componentObj.put("componentid", componentId.toString());
		// PROPERTIES stores only this node, with its children replaced by an empty array, because
		// each child gets its own row.
		if(componentObj.optJSONArray("children") != null) {
			componentObj.put("children", new JSONArray());
		}
		
		// CRMCOMPONENTID is the numeric id with any "_profileimage" text removed; for example
		// "12345_profileimage" gives 12345. A missing or non-numeric id ends in the catch and
		// leaves it null.
		String idStr = componentObj.optString("id",null);
		Long crmid = null;
		try {
			if(idStr.contains("_profileimage")) {
				idStr = idStr.replaceAll("_profileimage", "");
			}
			crmid = Long.valueOf(idStr);
		}
		catch(Exception e) {
			crmid = null;
		}
		// These run before PROPERTIES is serialized, so any change they make to componentObj is
		// stored. Any rows they add go to customDO.
		CanvasHandler.getInstance().processCanvasComponentJson(componentObj, canvasDetails, customDO);
		CanvasDependentUtil.addComponentDependentRows(customDO, componentObj);
		componentRow.set("CRMCOMPONENTID", crmid);
		componentRow.set("PROPERTIES", componentObj.toString());
		
		configDO.addRow(componentRow);
		componentObj.put("children", children);
		componentObj.put("uniqueid", uniqueId);
		int componentLength = (children == null) ? 0 : children.length();
		// The children of a nested custom component are skipped here, because the pass at 539
		// already stored them under that component's own view id.
		for(int i=0; i < componentLength; i++) {
			JSONObject compObj = children.optJSONObject(i);
			if (parentId != null) {
				if (constants.theme_list.contains(theme)) {
					if ("component".equals(type)) {
						continue;
					}
				}
			}
			addViewComponents(viewId,componentId, compObj, canvasDetails, configDO, customDO,zcanvasidVsUniqueidInfo);
		}
		return configDO;
	}
	
	
	/**
	 * @param viewId
	 * @throws Exception
	 * @Method - using theis function to delete components record During canvas Updation
	 */
	private void deleteComponentDetails(Long viewId) throws Exception {
		// Collects the CONFIGIDs of custom-component settings rows whose RELATIONID is viewId.
		// Their component rows are deleted, then those settings rows. The canvas's own settings
		// row does not match and is kept.
		LOGGER.log(Level.INFO, " ::: Inside deleteComponentDetails ::: ", viewId);
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		 SelectQuery sq =new SelectQueryImpl(Table.getTable("CrmViewSettings"));
		    sq.addSelectColumn(Column.getColumn(null, "*"));
		    Criteria c = new Criteria(Column.getColumn("CrmViewSettings", "RELATIONID"), viewId, 0);
		    sq.setCriteria(c);
		    DataObject dobj=persistence.get(sq);
		    Iterator<Row> componentRows=dobj.getRows("CrmViewSettings");
		    List<Long> componentList=new ArrayList<>();  
		    while(componentRows.hasNext())
		    {
		        Row componentRow=componentRows.next();
		        Long compId=(Long)componentRow.get("CONFIGID");
		        if(compId!=null)
		        {
		            componentList.add(compId);
		        }
		    }
		// The dependency hook runs after the related ids are read and before any rows are deleted.
		CanvasDependentUtil.componentsDependencyDeletionHook(viewId);
		Criteria deleteCrt = new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), componentList.toArray(), 8);
		if(deleteCrt != null) {
			PersistenceUtil.deleteRowsInBatch("CrmViewComponents",persistence, deleteCrt);
		}
		PersistenceUtil.deleteRowsInBatch("CrmViewSettings",persistence, c);
	}
	
	/**
	 * Removes every component row stored under the canvas's own CONFIGID, which is its own
	 * component tree, and leaves the settings rows alone.
	 */
	public static void deleteViewData(Long viewId) throws Exception {
		String logmessage = "Deleting the existing view components table with viewId"+viewId;
		LOGGER.log(Level.WARNING, logmessage);
		Persistence persistence = PersistenceUtil.getPersistenceHandle();
		PersistenceUtil.deleteRowsInBatch("CrmViewComponents",persistence,
				new Criteria(Column.getColumn("CrmViewComponents", "CONFIGID"), viewId, 0));
	}
	
	public static void validateAndMergeDataObject(DataObject customDO, DataObject configDO) throws CanvasException, DataAccessException  {
		
		// Throws when the custom DataObject holds either canvas table. Otherwise its rows are
		// merged into configDO, so one persistence call writes both. An empty customDO merges
		// nothing.
		List tableList =  customDO.getTableNames();
		int table_len = tableList.size();
		
		for(int i = 0; i < table_len; i++) {
			if(tableList.get(i).equals("CrmViewSettings") || tableList.get(i).equals("CrmViewComponents")) {
				throw new CanvasException("Canvas Tables used in the service team DataObject");
			}
		}
		configDO.merge(customDO);
		return;
	}
}
