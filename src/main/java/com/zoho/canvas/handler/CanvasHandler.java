/*
 * Defines the hook points that CanvasCRUD calls before and after create, update and delete, after
 * a get, and while storing components. Every hook here does nothing, and getSubDataObject hands
 * customDO back unchanged. A host changes behaviour by overriding these in a registered subclass.
 */
package com.zoho.canvas.handler;

import com.adventnet.persistence.DataObject;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;
import com.zoho.common.standards.ClassInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hooks CanvasCRUD calls around each operation. These pass through; a host registers its own
 * subclass under the handler name CanvasHandler in CanvasHandler.xml.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasHandler {

	/**
	 * A new instance of the class that CanvasHandler.xml registers, on every call.
	 */
	public static CanvasHandler getInstance() throws Exception {
		// Resolved through CanvasConfig, so populateHandlerInfo must have run first. The cast
		// throws ClassCastException if the registered class is not a CanvasHandler.
		return (CanvasHandler) CanvasConfig.getServiceHandlerInstance("CanvasHandler");//No I18N
	}

	public void preCanvasCreate(CanvasDetails canvasDetails) throws Exception {
	}

	public void postCanvasCreate(CanvasDetails canvasDetails) throws Exception {
	}

	public void preCanvasUpdate(CanvasDetails canvasDetails) throws Exception {
	}

	public void postCanvasUpdate(CanvasDetails canvasDetails) throws Exception {
	}

	public void preCanvasDelete(Long canvasViewId) throws Exception {
	}

	public void postCanvasDelete(Long canvasViewId) throws Exception {
	}

	public void postCanvasGet(JSONArray viewsList, DataObject canvasViewConfigDO, CanvasParameters canvasParams) throws Exception {
	}

	/**
	 * Returns the rows of the host's own tables to store with the canvas; operation is "create" or
	 * "update".
	 */
	public DataObject getSubDataObject(DataObject canvasViewConfigDO, DataObject customDO, CanvasDetails canvasDetails, JSONObject viewJson, String operation) throws Exception {
		// A subclass may add rows to customDO and return it. HostHandlerTest shows that rows for a
		// host table are stored with the canvas, while a row for CrmViewComponents makes the
		// create fail with CanvasException.
		return customDO;
	}

	public void processCanvasComponentJson(JSONObject componentJson, CanvasDetails canvasDetails, DataObject customDO) throws Exception {
	}
}
