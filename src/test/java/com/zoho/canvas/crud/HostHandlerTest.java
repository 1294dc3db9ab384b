/*
 * Registers a CanvasHandler subclass from a generated CanvasHandler.xml and checks what becomes of
 * the rows its getSubDataObject adds. The test sets serviceTable before each create to choose
 * which table the added row names. A row for the host's own table is stored with the canvas. A row
 * naming CrmViewComponents makes the create fail and leaves no settings row behind.
 */
package com.zoho.canvas.crud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.handler.CanvasHandler;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.process.CanvasException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A host registers its own CanvasHandler, whose getSubDataObject hands back rows of its own tables.
class HostHandlerTest {

	static String serviceTable;

	public static class ServiceHandler extends CanvasHandler {
		@Override
		public DataObject getSubDataObject(DataObject canvasViewConfigDO, DataObject customDO, CanvasDetails canvasDetails, JSONObject viewJson, String operation) {
			Row row = new Row(serviceTable);
			// Keyed by the canvas id, so the id must already be set when this hook runs.
			row.set("CONFIGID", canvasDetails.getCanvasId());
			customDO.addRow(row);
			return customDO;
		}
	}

	@BeforeAll
	static void registerHandler(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("CanvasHandler.xml"),
				"<canvas><handler name=\"CanvasHandler\" implementation=\"" + ServiceHandler.class.getName() + "\"/></canvas>");
		CanvasConfig.populateHandlerInfo(dir + "/", "CanvasHandler.xml");
	}

	@Test
	void serviceRowsAreStoredWithTheCanvasButNeverInCanvasTables() throws Exception {
		serviceTable = "ServiceRows";
		Long canvasId = CanvasCRUDTest.create("Served", 700L, "[]").getCanvasId();
		assertEquals(1, CanvasCRUDTest.rows("ServiceRows", "CONFIGID", canvasId).size());

		serviceTable = "CrmViewComponents";
		assertThrows(CanvasException.class, () -> CanvasCRUDTest.create("Refused", 701L, "[]"));
		// No CrmViewSettings row exists for tab 701, so the refused create stored nothing.
		assertEquals(0, CanvasCRUDTest.rows("CrmViewSettings", "TABID", 701L).size());
	}
}
