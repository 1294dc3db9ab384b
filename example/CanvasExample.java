/*
 * Walks one canvas through its whole life as a host would. The handler config is loaded first,
 * because CanvasHandler.getInstance resolves the hooks through CanvasConfig. A canvas holding a
 * plain field and a Flex Layout component is then created, read by id, listed by tab, updated and
 * deleted. After createCanvas the canvas id is read back from the same CanvasDetails, and that id
 * drives every later call.
 */
import com.zoho.canvas.common.CanvasConfig;
import com.zoho.canvas.constants.CanvasConstants;
import com.zoho.canvas.crud.CanvasCRUD;
import com.zoho.canvas.pojo.CanvasDetails;
import com.zoho.canvas.pojo.CanvasParameters;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does the host's part: loads the handler config, then creates, gets, lists, updates and deletes
 * a canvas through CanvasCRUD.
 */
public class CanvasExample {

	public static void main(String[] args) throws Exception {
		// Must run before any CRUD call, or the handler lookups have nothing registered.
		CanvasConfig.populateHandlerInfo("conf/", CanvasConstants.CANVAS_HANDLER_XML_CONFIG_FILE);
		CanvasCRUD crud = CanvasCRUD.getInstance();

		CanvasDetails details = new CanvasDetails("Account Canvas");
		details.setTabId(10L);
		details.setLayoutId(20L);
		details.setCreatedBy(1L);
		details.setCanvasProps(new JSONObject().put("module", "Accounts"));
		details.setUiDetails(new JSONObject("{\"value\":{\"name\":\"Account Canvas\"}}"));
		// The tree has a top-level Text field, then a Flex Layout component that holds two Text
		// fields of its own.
		details.setChildrenInfo(new JSONArray("[" 
				+ "{\"type\":\"field\",\"theme\":\"Text\",\"ui\":{\"value\":{\"name\":\"Account Name\"}},\"children\":[]},"
				+ "{\"type\":\"component\",\"theme\":\"Flex Layout\",\"ui\":{\"value\":{\"name\":\"Address\"}},\"children\":["
				+ "{\"type\":\"field\",\"theme\":\"Text\",\"ui\":{\"value\":{\"name\":\"Street\"}}},"
				+ "{\"type\":\"field\",\"theme\":\"Text\",\"ui\":{\"value\":{\"name\":\"City\"}}}]}]"));
		crud.createCanvas(details);
		Long canvasId = details.getCanvasId();
		System.out.println("created canvas " + canvasId + ": " + details.getChildrenInfo());

		// The same byId parameters serve three gets: before the update, after it and after the
		// delete, so the printed results can be compared.
		CanvasParameters byId = new CanvasParameters();
		byId.setCanvasIds(Arrays.asList(canvasId));
		byId.setIncludeChild(true);
		System.out.println("get: " + crud.getCanvasView(byId));

		CanvasParameters byTab = new CanvasParameters();
		byTab.setTabId(10L);
		System.out.println("list: " + crud.getAllCanvasViews(byTab));

		// Carries only the stored id plus the changes. Because children are set here, the stored
		// tree is replaced, as CanvasCRUDTest shows.
		CanvasDetails update = new CanvasDetails(canvasId);
		update.setCanvasName("Account Canvas v2");
		update.setStatus(CanvasConstants.ACTIVATE);
		update.setUiDetails(new JSONObject("{\"value\":{\"name\":\"Account Canvas v2\"}}"));
		update.setChildrenInfo(new JSONArray("[{\"type\":\"field\",\"theme\":\"Text\",\"ui\":{\"value\":{\"name\":\"Phone\"}}}]"));
		crud.updateCanvas(update);
		System.out.println("updated: " + crud.getCanvasView(byId));

		System.out.println("deleted: " + crud.deletedCanvas(canvasId));
		// Reads again after the delete. CanvasCRUDTest shows that no settings or component rows
		// remain for the id.
		System.out.println("get after delete: " + crud.getCanvasView(byId));
	}
}
