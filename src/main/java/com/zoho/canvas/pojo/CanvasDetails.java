/*
 * Holds one canvas view's configuration and turns it into JSON. The Row constructor copies a
 * configuration row's columns into the fields and parses the CONFIGPROPS text into canvasProps.
 * When asked, it also loads the view's ui block and children through
 * CanvasViewUtil.getCustomizationJSON. The name and id constructors set only that one value; every
 * other field keeps its default until a setter fills it. convertToJSON builds the base view object
 * from id, children, ui and feature name. constructConfigPropDetails adds the row metadata and
 * every canvasProps entry onto an object the caller passes in, so it can extend the result of
 * convertToJSON.
 */
package com.zoho.canvas.pojo;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.util.CanvasViewUtil;
import com.zoho.common.standards.ClassInfo;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasDetails {

	private String canvasName;
	private Long canvasId;
	private String featureName;
	private boolean isParsed;
	private JSONArray childrenInfo;
	private JSONObject uiDetails;
	private Long createdBy;
	private Long createdTime;
	private Long modifiedBy;
	private Long modifiedTime;
	/**
	 * fromRange and toRange are filled only through their setters; no constructor reads them.
	 */
	private Integer fromRange;
	private Integer toRange;
	/**
	 * The Row constructor always leaves this non-null, storing an empty object for missing,
	 * unparsable or type-10 props. The name and id constructors leave it null, which
	 * constructConfigPropDetails checks for.
	 */
	private JSONObject canvasProps;
	private DataObject dataObject;
	private DataObject dependentDO;
	private JSONObject parserConfig;
	private boolean isRTLUser;
	private boolean isParseNeed;
	private boolean isNewParser;
	private JSONObject dependentFeatureInfo;
	private JSONArray zcanvasidVsUniqueidInfo;
	private JSONObject parsedJson;
	private Long tabId;
	private int featureType;
	private Long layoutId;
	private Integer status;
	private Integer source;
	private String currentLocale;
	
	private static final Logger LOGGER = Logger.getLogger(CanvasDetails.class.getName());
	
	private static CanvasConstants constants = CanvasConstants.getInstance();

	/**
	 * Only canvasName is set here; featureType reads 0, and childrenInfo, uiDetails and
	 * canvasProps stay null.
	 */
	public CanvasDetails(String canvasName) {
		this.canvasName = canvasName;
	}
	
	public CanvasDetails(Long canvasId) {
		this.canvasId = canvasId;
	}
	/**
	 * Reads columns by name from a configuration row. TYPE must be non-null, because it is unboxed
	 * into the int featureType. Each column must hold the cast type, or a ClassCastException
	 * escapes; a null in the nullable Long columns just leaves that field null. isSubChild is only
	 * passed on to getCustomizationJSON.
	 */
	public CanvasDetails(Row configRow, boolean isSubChild, boolean isChildNeeded) throws Exception {
		JSONObject viewObj = null;
		this.canvasId = (Long) configRow.get("CONFIGID");
		this.canvasName = (String) configRow.get("VIEWNAME");
		this.featureType = (Integer) configRow.get("TYPE");
		this.tabId = (Long) configRow.get("TABID");
		this.createdBy = configRow.get("CREATEDBY") != null ? (Long) configRow.get("CREATEDBY") : null;
		this.createdTime = configRow.get("CREATEDTIME") != null ? (Long) configRow.get("CREATEDTIME") : null;
		this.modifiedBy = configRow.get("LASTMODIFIEDBY") != null ? (Long) configRow.get("LASTMODIFIEDBY") : null;
		this.modifiedTime = configRow.get("LASTMODIFIEDTIME") != null ? (Long) configRow.get("LASTMODIFIEDTIME") : null;
		this.status=(Integer) configRow.get("STATUS");
		this.layoutId = configRow.get("RELATIONID") != null ? (Long) configRow.get("RELATIONID") : null;
		this.source=(Integer) configRow.get("SOURCE");
		try {
			// Feature type 10 never parses CONFIGPROPS and gets an empty object. For other types,
			// a non-String value or text that is not valid JSON throws, and the catch stores an
			// empty object instead, so a bad props column never fails construction.
			this.canvasProps = configRow.get("CONFIGPROPS") != null && this.featureType != 10 ? new JSONObject((String) configRow.get("CONFIGPROPS")) : new JSONObject();
			this.setCanvasProps(this.canvasProps);
		} catch(Exception e) {
			this.setCanvasProps(new JSONObject());
		}
		this.setCanvasId(this.canvasId);
		this.setCanvasName(this.canvasName);
		this.setFeatureType(this.featureType);
		this.setCreatedBy(this.createdBy);
		this.setModifiedBy(this.modifiedBy);
		this.setCreatedTime(this.createdTime);
		this.setModifiedTime(this.modifiedTime);
		this.setStatus(this.status);
		this.setSource(this.source);
		this.setTabId(this.tabId);
		if (this.featureType != 10) {
			this.setLayoutId(this.layoutId);
		}
		// With children requested, a failure or null result from the lookup propagates out of the
		// constructor. optJSONObject and optJSONArray return null when the key is missing or holds
		// another type, so uiDetails and childrenInfo can still end up null. Without children,
		// childrenInfo is an empty array and uiDetails stays null.
		if (isChildNeeded) {
			viewObj = CanvasViewUtil.getCustomizationJSON(this.canvasId , this.featureType, isSubChild);
			this.setUiDetails(viewObj.optJSONObject("ui"));
			JSONArray children = viewObj.optJSONArray("children") ;
			this.childrenInfo = children;
		} else {
			this.childrenInfo = new JSONArray();
		}
		
	}

	public String getCanvasName() {
		return canvasName;
	}

	public void setCanvasName(String canvasName) {
		this.canvasName = canvasName;
	}

	public Long getCanvasId() {
		return canvasId;
	}

	public void setCanvasId(Long canvasId) {
		this.canvasId = canvasId;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public JSONObject getDependentFeatureInfo() {
		return dependentFeatureInfo;
	}

	public void setDependentFeatureInfo(JSONObject relatedTo) {
		this.dependentFeatureInfo = relatedTo;
	}

	public JSONArray getZcanvasidVsUniqueidInfo() {
		return zcanvasidVsUniqueidInfo;
	}

	public void setZcanvasidVsUniqueidInfo(JSONArray zcanvasidVsUniqueidInfo) {
		this.zcanvasidVsUniqueidInfo = zcanvasidVsUniqueidInfo;
	}

	public boolean isParsed() {
		return isParsed;
	}

	public void setParsed(boolean isParsed) {
		this.isParsed = isParsed;
	}

	public JSONArray getChildrenInfo() {
		return childrenInfo;
	}

	public void setChildrenInfo(JSONArray childrenInfo) {
		this.childrenInfo = childrenInfo;
	}

	public JSONObject getUiDetails() {
		return uiDetails;
	}

	public void setUiDetails(JSONObject uiDetails) {
		this.uiDetails = uiDetails;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	public Long getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(Long updatedBy) {
		this.modifiedBy = updatedBy;
	}

	public Long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Long updatedTime) {
		this.modifiedTime = updatedTime;
	}

	public Integer getFromRange() {
		return fromRange;
	}

	public void setFromRange(Integer fromRange) {
		this.fromRange = fromRange;
	}

	public Integer getToRange() {
		return toRange;
	}

	public void setToRange(Integer toRange) {
		this.toRange = toRange;
	}

	public JSONObject getCanvasProps() {
		return canvasProps;
	}

	public void setCanvasProps(JSONObject canvasProps) {
		this.canvasProps = canvasProps;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	public JSONObject getParserConfig() {
		return parserConfig;
	}

	public void setParserConfig(JSONObject parserConfig) {
		this.parserConfig = parserConfig;
	}

	public boolean isRTLUser() {
		return isRTLUser;
	}

	public void setRTLUser(boolean isRTLUser) {
		this.isRTLUser = isRTLUser;
	}

	public boolean isParseNeed() {
		return isParseNeed;
	}

	public void setParseNeed(boolean isParseNeed) {
		this.isParseNeed = isParseNeed;
	}

	public Long getTabId() {
		return tabId;
	}

	public void setTabId(Long tabId) {
		this.tabId = tabId;
	}
	

	public int getFeatureType() {
		return this.featureType;
	}

	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status=status;
		
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source=source;
	}

	public String getCurrentLocale() {
		return currentLocale;
	}

	public void setCurrentLocale(String locale) {
		this.currentLocale = locale;
	}

	public boolean getIsNewParser() {
		return isNewParser;
	}

	public void setIsNewParser(boolean isNewParser) {
		this.isNewParser = isNewParser;
	}

	public DataObject getDependentDO() {
		return dependentDO;
	}

	public void setDependentDO(DataObject dependentDO) {
		this.dependentDO = dependentDO;
	}

	public JSONObject getParsedJson() {
		return parsedJson;
	}

	public void setParsedJson(JSONObject parsedJson) {
		this.parsedJson = parsedJson;
	}

	/**
	 * org.json's put removes the key when the value is null, so a null children, ui or feature
	 * leaves that key out. A null canvasId still appears, as the string "null", through
	 * String.valueOf; canvasId 42 gives "id":"42". Any exception is logged and yields an empty
	 * object.
	 */
	public JSONObject convertToJSON() {
		try {
			JSONObject viewJson = new JSONObject();
			viewJson.put("id", String.valueOf(this.getCanvasId()) );
			viewJson.put("children", this.getChildrenInfo());
			viewJson.put("ui", this.getUiDetails());
			viewJson.put("type" ,"view");
			viewJson.put("feature", this.getFeatureName());
			
			return viewJson;
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasDetails : Exception occured while converting into json", e);
			return new JSONObject();
		}
	}
	/**
	 * Writes into and returns the caller's object rather than a copy. layout_id and tab_id are
	 * left out when null. The created and modified fields go through String.valueOf unchecked, so
	 * a missing creator is written as "null". A null status or source drops canvas_enabled or
	 * source. On any exception, including a null viewJson, the caller gets a new empty object
	 * while viewJson may keep the keys already written.
	 */
	public JSONObject constructConfigPropDetails(JSONObject viewJson) {
		try {
			viewJson.put("name", this.getCanvasName());
			viewJson.put("layout_id", this.getLayoutId() != null ? String.valueOf(this.getLayoutId()) : null);
			viewJson.put("created_by", String.valueOf(this.getCreatedBy()));
			viewJson.put("modified_by", String.valueOf(this.getModifiedBy()));
			viewJson.put("created_time", String.valueOf(this.getCreatedTime()));
			viewJson.put("modified_time", String.valueOf(this.getModifiedTime()));
			viewJson.put("tab_id", this.getTabId() != null ? String.valueOf(this.getTabId()) : null);
			viewJson.put("canvas_enabled", this.getStatus());
			viewJson.put("source", this.getSource());
			viewJson.put("feature_type", this.getFeatureType());
			// Props are copied last, so a props key that matches one set above overwrites it:
			// props {"name":"X"} leaves name as "X" whatever canvasName holds.
			JSONObject props  = this.getCanvasProps();
			if(props != null) {
				Set<String> keys = props.keySet();
				for(Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					viewJson.put(key, props.get(key));
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "CanvasDetails : Exception occured while inserting extra config details to main json", e);
			return new JSONObject();
		}
		return viewJson;
	}
}
