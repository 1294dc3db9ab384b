package com.zoho.canvas.constants;

import com.zoho.common.standards.ClassInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields hold JSON keys and are reached through getInstance. Static fields are shared
 * constants.
 */
@ClassInfo(layer=ClassInfo.Layer.BUSINESS)
public class CanvasConstants{

    public final String module="module";//No I18N
    public final String sectionId="sectionId";//No I18N
    public final String grid_size="grid_size";//No I18N
    public final String layout_id="layout_id";//No I18N
    public final String position ="position";//No I18N
    public final String styles ="styles";//No I18N
    public final String endX = "endX";//No I18N
    public final String width = "width";//No I18N
    public final String startY = "startY";//No I18N
    public final String startX = "startX";//No I18N
    public final String height = "height";//No I18N
    public final String color = "color";//No I18N
    public final String shape = "shape";//No I18N
    public final String visibility = "visibility";//No I18N
    public final String background_color= "background_color";//No I18N
    public final String font_size = "font_size";//No I18N
    public final String icon = "icon";//No I18N
    /**
     * The key string is spelled exactly as stored JSON expects. Changing it changes the key that
     * is read and written.
     */
    public final String lable = "lable";//No I18N
    public final String bold = "bold";//No I18N
    public final String align = "align";//No I18N
    public final String italic= "italic";//No I18N
    public final String row_size = "row_size"; //No I18N
    public final String desc = "desc";//No I18N
    public final String iconclass = "iconclass";//No I18N
    public final String outbound  = "outbound";//No I18N
    public final String key= "key";//No I18N
    public final String isSortable="isSortable";//No I18N
    /**
     * The key with a leading underscore and merge_type below are different keys.
     */
    public final String underscore_mergetype="_merge_type";//No I18N
    public final String singleCellWidth="singleCellWidth";//No I18N
    public final String singleCellHeight = "singleCellHeight";//No I18N
    public final String imageWidth = "imageWidth";//No I18N
    public final String left = "left";//No I18N
    public final String outerpaddingtop ="outer_padding_top";//No I18N
    public final String outerpaddingbottom ="outer_padding_bottom";//No I18N
    public final String outerpaddingright ="outer_padding_right";//No I18N
    public final String outerpaddingleft="outer_padding_left";//No I18N
    public final String padding ="padding";//No I18N
    public final String paddingtop="padding_top";//No I18N
    public final String paddingbottom="padding_bottom";//No I18N
    public final String paddingright="padding_right";//No I18N
    public final String paddingleft="padding_left";//No I18N
    public final String text_transform = "text_transform";//No I18N
    /**
     * The value is camelCase "borderRadius". KeyTypes.border_radius is "border_radius", a
     * different string.
     */
    public final String border_radius = "borderRadius";//No I18N
    public final String line_through="line_through";//No I18N
    public final String fontstyle="font_style";//No I18N
    public final String labelalign= "labelAlign";//No I18N
    public final String mergetype ="merge_type";//No I18N
    public final String faviconurl="faviconurl";//No I18N
    public final int canViewManageLimit=26;
    public final int canvasReusableViewLimit=25;
    public final int canView_lv_limit = 51;
    public final String allowedUsers="allowedUsers";//No I18N
    public final String selectedAccessObj="selectedAccessObj";//No I18N
    public final String canClone="canClone";//No I18N
    public final String canModify="canModify";//No I18N
    public final String thumbnail_id="thumbnail_id";
    public final String rowId = "rowId";
    public final String customization = "Customization";
    public final int maximum_favourites = 10;
    public final String id = "id";//No I18N
    public final String name = "name";//No I18N
    public final String children = "children";//No I18N
    public final String theme = "theme";//No I18N
    public final String ui = "ui";//No I18N
    public final String underscore_type ="_type";//No I18N
    public final String type="type";//No I18N
    public final String view = "view";//No I18N
    public final String feature = "feature";//No I18N
    public final String feature_type = "feature_type";//No I18N
    public final String canvas_enabled = "canvas_enabled";//No I18N
    public final String canvas_props = "canvas_props";//No I18N
    public final String created_by = "created_by";//No I18N
    public final String modified_by = "modified_by";//No I18N
    public final String createdby_name = "createdby_name";//No I18N
    public final String modifiedby_name = "modifiedby_name";//No I18N
    public final String created_time = "created_time";//No I18N
    public final String modified_time =  "modified_time";//No I18N
    public final String tab_id = "tab_id";//No I18N
    public final String source = "source";//No I18N
    /**
     * The theme value that makes CanvasDependentUtil put translated text under value instead of
     * name.
     */
    public final String static_text = "Static Text";
    public static final String EMPTYSTRING = "";
    /**
     * Shared mutable instances. Anything put into them changes them for every caller.
     */
    public static final JSONArray EMPTYJSONARRAY = new JSONArray();
    public static final JSONObject EMPTYJSONOBJECT = new JSONObject();
    public static final String VIEW_CREATEDBYME = "CreatedByMe";
    public static final String VIEW_SHAREDWITHME = "SharedWithMe";
    public final String component = "component";
    public final String components = "components";
    public final String component_id = "componentid";
    public final String customcomponent = "CustomComponent";
    public final List<String> theme_list = Arrays.asList("Custom Layout","Flex Layout", "Grid Layout","Canvas Button Group","Canvas Carousel");
    public static final String CANVAS_HANDLER_XML_CONFIG_FILE = "CanvasHandler.xml";
    public static final int CANVAS_DEFAULT_RANGE = 25;
	public static final int CANVAS_ENABLED = 1;
	/**
	 * Standard HTTP status codes.
	 */
	public static final int BAD_REQUEST = 400;
	public static final int ACTIVATE = 1;
    public static final int DEACTIVATE = 0;
	public static final int NO_CONTENT = 204;
	public static final int REQUEST_ENTITY_TOO_LARGE = 413;
	public static final int UNSUPPORTED_MEDIA_TYPE = 415;
	public static final int INTERNAL_SERVER_ERROR = 500;
    /**
     * Key under which CanvasDependentUtil stores a component's translations array.
     */
    public static final String TRANSLATION_VALUES = "translated_values"; //No I18N 
    public static final String LOCALE = "locale";//No I18N
    public static final String LANGUAGE = "language";//No I18N
    public static final String VALUE = "value";//No I18N


    /**
     * A non-static inner class, so it needs an enclosing CanvasConstants. key_ins supplies one per
     * instance.
     */
    public class KeyTypes{
        public final String jsonobject = "jsonobject";//No I18N
        public final String jsonarray = "jsonarray";//No I18N
        public final String text = "text";//No I18N
        public final String double_str = "double";//No I18N
        public final String boolean_str= "boolean";//No I18N
        public final String integer ="integer";//No I18N
        public final String background_color= "background_color";//No I18N
        public final String color ="color";//No I18N
        public final String font_family = "font_family";//No I18N
        public final String font_size="font_size";//No I18N
        public final String border = "border";//No I18N
        public final String border_radius = "border_radius";//No I18N
    }

    public final KeyTypes key_ins = new KeyTypes();
    public static final List<String> SUPPORTED_FILES_FORMATS = Arrays.asList("jpeg", "jpg", "png", "webp");
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, the size limit for one file.
     */
    public static final int SIZEPERFILE = 2 * 1024 * 1024;
    /**
     * Returns a new object on each call. All fields are final, so any two instances hold the same
     * values.
     */
    public static CanvasConstants getInstance(){
        return new CanvasConstants();
    }
}
