/*
 * Checks a component JSON tree against a JSON definition file and throws a CanvasException, whose
 * message is a JSON object of error details, at the first problem found. canvasValidation loads
 * the definition and walks the root, and validateJson recurses through nested objects and arrays.
 * Each key is checked in turn by keyValidation, by specialKeyValidation with typeValidation, and
 * by pathValidation, while custom_style values go to customStyleKeysValidation. All state is
 * static, so canvasValidation must run before the other methods that read it. Error locations come
 * from getActualPath searching the root and are prefixed with $.canvas_view[0].
 */
package com.zoho.canvas.process;

import com.zoho.canvas.common.ImmutableJSONObject;
import com.zoho.canvas.common.JSONPath;
import com.zoho.common.standards.ClassInfo;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasKeyValidation {
	
	public static final Logger LOGGER = Logger.getLogger(CanvasKeyValidation.class.getName());
	/**
	 * Parsed definition file, rebuilt on each validation run. It maps each known key to an object
	 * whose "value" is a regex or a marker word, whose "type" is reported in errors and whose
	 * optional "$path" limits where the key may appear.
	 */
	private static  JSONObject definition = null;
	/**
	 * Component that path checks are made relative to. canvasValidation sets it to the root or to
	 * each child, and validateJson swaps it while it walks a children array.
	 */
	private static JSONObject inputCompObj = null;
	/**
	 * Only the getter and setter below touch this field; validation never reads it.
	 */
	private static JSONObject canvasjson;
	/**
	 * Root of the current input, searched by getActualPath to build the json_path of every error.
	 */
	private static  JSONObject initialJson = null;
	
	/**
	 * Key prefixes that let a key skip the type check; see duplicateKeyValidation.
	 */
	private static  List<String> value = null;
	/**
	 * CSS keywords accepted as whole values by the css_color_prop check, compared exactly and
	 * case-sensitively.
	 */
	private static  List<String> property = null;
	/**
	 * CSS property names, written with underscores, that custom_style "default" entries may use;
	 * the whole list is also returned as supported_values in errors.
	 */
	private static List<String> customProperty = null;
	private static List<String> paths = new ArrayList<>();
	
	/**
	 * Used with find, so one match anywhere is enough: up to four integer digits and four fraction
	 * digits followed by px, at the start or after a space or comma, or NaNpx. For example, "1px
	 * 2.5px" passes because "1px" is found at the start. The ^$ branch lets an empty string
	 * through.
	 */
	private static final PatternMatcherWrapper PX_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}px|NaNpx");
	private static final PatternMatcherWrapper RGB_REGEX = new PatternMatcherWrapper("^$|rgb\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?\\)");
	private static final PatternMatcherWrapper RGBA_REGEX = new PatternMatcherWrapper("^$|rgba\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+(\\.\\d+)?\\s?\\)");
	private static final PatternMatcherWrapper PERCENT_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}%");
	/**
	 * Used with matches, so the whole trimmed value must consist of these characters before any
	 * other CSS check runs.
	 */
	private static final PatternMatcherWrapper EXTRA_ALLOW_REGEX = new PatternMatcherWrapper("^$|[a-zA-Z0-9_\\-,\\s\\.#()%!/&${}\\:\\?\\/=]+");
	/**
	 * Accepts a var(--name) reference anywhere in the value.
	 */
	private static final PatternMatcherWrapper THEME_REGEX = new PatternMatcherWrapper("^$|var\\(\\-\\-[a-zA-Z0-9-\\_]*\\)");
	private static final PatternMatcherWrapper URL_REGEX = new PatternMatcherWrapper("^$|url\\([\\:?\\/a-zA-Z0-9-\\_\\.\\?\\%#$&*-=_+ ]+[\\.png]?[\\.jpg]?\\)|url\\(\\$Image\\{[0-9]+\\}\\)");
	private static final PatternMatcherWrapper ZCANVAS_REGEX = new PatternMatcherWrapper("zcanvas_[a-zA-Z0-9\\_\\s?]+");
	/**
	 * matches needs the whole key, so only all-digit keys, and the empty key, match.
	 */
	private static final PatternMatcherWrapper LONG_REGEX = new PatternMatcherWrapper("[0-9]*");
	private static final PatternMatcherWrapper SRC_REGEX = new PatternMatcherWrapper("([\\:?\\/a-zA-Z0-9-\\_\\.\\?\\%#$&*-=_+ ]+[\\.png]?[\\.jpg]?)|(\\$Image\\{[0-9]+\\})");
	/**
	 * Full match, so index_1 to index_5 pass, while index_6 or index_10 must be in the definition
	 * itself.
	 */
	private static final PatternMatcherWrapper INDEX_REGEX = new PatternMatcherWrapper("index_[1-5]");
	private static final PatternMatcherWrapper HEXA_REGEX = new PatternMatcherWrapper("[#[0-9a-zA-Z]*]");
	
	/**
	 * Reads the whole file into a String using the platform default charset and parses it. It
	 * throws if the file can't be read or isn't a JSON object, and it replaces the definition and
	 * all three lookup lists on every call.
	 */
	private static void loadDefinition(String filePath) throws Exception {
		JSONTokener jsonTokener = new JSONTokener(new String( Files.readAllBytes(Paths.get(filePath))));
		definition = new JSONObject(jsonTokener);
		definition = new ImmutableJSONObject(definition);
		value = new ArrayList<>(Arrays.asList("zcanvas_"));
		value = Collections.unmodifiableList(value);
		property = new ArrayList<>(Arrays.asList("none","0","transparent","auto","contain","cover","null","initial"));
		property = Collections.unmodifiableList(property);	
		customProperty = new ArrayList<>(Arrays.asList("align_content", "align_items", "align_self", "all", "aspect_ratio", "background_attachment", "background_blend_mode", "background_clip", "background_color", "background_image", "backface_visibility", "block_size", "border", "border_block", "border_block_color", "border_block_end_color", "border_block_end_style", "border_block_end_width", "border_block_start_color", "border_block_start_style", "border_block_start_width", "border_block_style", "border_block_width", "border_bottom", "border_bottom_color", "border_bottom_style", "border_bottom_width", "border_collapse", "border_color", "border_image", "border_inline", "border_inline_color", "border_inline_end_color", "border_inline_end_style", "border_inline_end_width", "border_inline_start_color", "border_inline_start_style", "border_inline_start_width", "border_inline_style", "border_inline_width", "border_left", "border_left_color", "border_left_style", "border_left_width", "border_right", "border_right_color", "border_right_style", "border_right_width", "border_spacing", "border_style", "border_top", "border_top_color", "border_top_style", "border_top_width", "border_width", "box_decoration_break", "box_reflect", "box_shadow", "box_sizing", "break_after", "break_before", "break_inside", "caption_side", "caret_color", "clear", "clip", "color", "column_count", "column_fill", "column_gap", "column_rule", "column_rule_color", "column_rule_style", "column_rule_width", "column_span", "column_width", "columns", "content", "cursor", "direction", "display", "flex", "flex_basis", "flex_direction", "flex_flow", "flex_grow", "flex_shrink", "flex_wrap", "float", "font", "font_size", "font_size_adjust", "font_stretch", "font_style", "font_variant", "font_variant_caps", "font_weight", "gap", "grid", "grid_area", "grid_auto_columns", "grid_auto_flow", "grid_auto_rows", "grid_column", "grid_column_end", "grid_column_gap", "grid_column_start", "grid_gap", "grid_row", "grid_row_end", "grid_row_gap", "grid_row_start", "grid_template", "grid_template_areas", "grid_template_columns", "grid_template_rows", "inline_size", "inset", "inset_block", "inset_block_end", "inset_block_start", "inset_inline", "inset_inline_end", "inset_inline_start", "justify_content", "justify_items", "justify_self", "letter_spacing", "line_height", "list_style", "list_style_image", "list_style_position", "list_style_type", "margin", "margin_block", "margin_block_end", "margin_block_start", "margin_bottom", "margin_inline", "margin_inline_end", "margin_inline_start", "margin_left", "margin_right", "margin_top", "mask_image", "mask_mode", "mask_origin", "mask_position", "mask_repeat", "mask_size", "max_height", "max_width", "min_height", "min_width", "mix_blend_mode", "object_fit", "object_position", "offset", "offset_anchor", "offset_distance", "offset_path", "offset_rotate", "opacity", "order", "outline", "outline_color", "outline_offset", "outline_style", "outline_width", "overflow", "overflow_anchor", "overflow_wrap", "overflow_x", "overflow_y", "overscroll_behavior", "overscroll_behavior_block", "overscroll_behavior_inline", "overscroll_behavior_x", "overscroll_behavior_y", "padding", "padding_block", "padding_block_end", "padding_block_start", "padding_bottom", "padding_inline", "padding_inline_end", "padding_inline_start", "padding_left", "padding_right", "padding_top", "perspective", "perspective_origin", "place_content", "place_items", "place_self", "pointer_events", "position", "resize", "rotate", "row_gap", "scale", "scroll_behavior", "scroll_margin", "scroll_margin_block", "scroll_margin_block_end", "scroll_margin_block_start", "scroll_margin_bottom", "scroll_margin_inline", "scroll_margin_inline_end", "scroll_margin_inline_start", "scroll_margin_left", "scroll_margin_right", "scroll_margin_top", "scroll_padding", "scroll_padding_block", "scroll_padding_block_end", "scroll_padding_block_start", "scroll_padding_bottom", "scroll_padding_inline", "scroll_padding_inline_end", "scroll_padding_inline_start", "scroll_padding_left", "scroll_padding_right", "scroll_padding_top", "scroll_snap_align", "scroll_snap_stop", "scroll_snap_type", "text_align", "text_align_last", "text_decoration", "text_decoration_color", "text_decoration_line", "text_decoration_style", "text_decoration_thickness", "text_emphasis", "text_indent", "text_justify", "text_orientation", "text_overflow", "text_shadow", "text_transform", "transform", "transform_origin", "transform_style", "transition", "transition_delay", "transition_duration", "transition_property", "transition_timing_function", "translate", "vertical_align", "visibility", "white_space", "word_break", "word_spacing", "word_wrap", "writing_mode", "z_index", "clip_path", "align_tracks", "animation_composition", "animation_range", "animation_range_end", "animation_range_start", "animation_timeline", "appearance", "backdrop_filter", "border_block_end", "border_block_start", "border_inline_end", "border_inline_start", "box_align", "box_direction", "box_flex", "box_flex_group", "box_lines", "box_ordinal_group", "box_orient", "box_pack", "caret", "caret_shape", "clip_rule", "color_scheme", "contain", "contain_intrinsic_size", "contain_intrinsic_block_size", "contain_intrinsic_height", "contain_intrinsic_inline_size", "contain_intrinsic_width", "content_visibility", "counter_increment", "counter_reset", "counter_set", "dominant_baseline", "empty_cells", "field_sizing", "filter", "font_family", "font_feature_settings", "font_kerning", "font_language_override", "font_optical_sizing", "font_palette", "font_variation_settings", "font_smooth", "font_synthesis", "font_synthesis_position", "font_synthesis_small_caps", "font_synthesis_style", "font_synthesis_weight", "font_variant_alternates", "font_variant_east_asian", "font_variant_ligatures", "font_variant_numeric", "font_variant_position", "forced_color_adjust", "hanging_punctuation", "hyphenate_character", "hyphenate_limit_chars", "hyphens", "image_orientation", "image_rendering", "image_resolution", "ime_mode", "initial_letter", "initial_letter_align", "input_security", "isolation", "justify_tracks", "line_break", "line_clamp", "line_height_step", "margin_trim", "mask", "mask_border", "mask_border_mode", "mask_border_outset", "mask_border_repeat", "mask_border_slice", "mask_border_source", "mask_border_width", "mask_clip", "mask_composite", "mask_type", "masonry_auto_flow", "math_depth", "math_shift", "math_style", "max_block_size", "max_inline_size", "max_lines", "min_block_size", "min_inline_size", "offset_position", "orphans", "overflow_block", "overflow_clip_box", "overflow_clip_margin", "overflow_inline", "overlay", "page", "page_break_after", "page_break_before", "page_break_inside", "print_color_adjust", "quotes", "ruby_align", "ruby_merge", "ruby_position", "scrollbar_color", "scrollbar_gutter", "scrollbar_width", "scroll_snap_coordinate", "scroll_snap_destination", "scroll_snap_points_x", "scroll_snap_points_y", "scroll_snap_type_x", "scroll_snap_type_y", "scroll_timeline", "scroll_timeline_axis", "scroll_timeline_name", "shape_image_threshold", "shape_margin", "shape_outside", "tab_size", "table_layout", "text_combine_upright", "text_decoration_skip", "text_decoration_skip_ink", "text_emphasis_color", "text_emphasis_position", "text_emphasis_style", "text_rendering", "text_size_adjust", "text_spacing_trim", "text_underline_offset", "text_underline_position", "text_wrap", "text_wrap_mode", "text_wrap_style", "timeline_scope", "touch_action", "transform_box", "transition_behavior", "unicode_bidi", "user_select", "view_timeline", "view_timeline_axis", "view_timeline_inset", "view_timeline_name", "view_transition_name", "white_space_collapse", "widows", "will_change", "zoom"));
		customProperty = Collections.unmodifiableList(customProperty);	
	   }
		/**
		 * The root must hold both children and ui. A view validates only ui.value and then each
		 * child, with inputCompObj set to that child, while any other type is validated as a
		 * whole.
		 */
		public static void canvasValidation(JSONObject compObj,String filePath) throws Exception {
			// All state is static, so each call overwrites the definition, the current component
			// and the paths list shared with other calls, which it empties.
			loadDefinition(filePath);
			paths.clear();
			inputCompObj = compObj;
			initialJson=compObj;
			
			if(compObj.keySet().contains("children") && compObj.keySet().contains("ui"))
			{
				if(compObj.has("type") && compObj.get("type").equals("view"))
				{
					JSONObject ui=compObj.getJSONObject("ui");
					JSONObject value=ui.has("value")?ui.getJSONObject("value"):null;
					if(value!=null) {
						validateJson(value);
					}
					JSONArray children=compObj.getJSONArray("children");
					int len=children.length();
					for(int i=0;i<len;i++)
					{
						// Set before the child is validated, so pathValidation finds the child's
						// keys relative to the child and not to the root.
						inputCompObj = children.getJSONObject(i);
						validateJson(children.getJSONObject(i));
					}
				}
				else
				{
					validateJson(compObj);
				}
			}
			else
			{
				JSONObject errorDetails = new JSONObject();
				// When both keys are missing, children is the one reported.
				String missing_key = compObj.keySet().contains("children") ? "ui" : "children";
			    // compObj.get throws if the root has no componentid, and getPath searches
			    // inputCompObj, which is the root at this point.
			    String path = getPath("componentid", compObj.get("componentid"));
			    errorDetails.put("api_name", missing_key);
			    // Takes the componentid segment off the found path so that it points at the
			    // component itself.
			    errorDetails.put("json_path", path.replaceAll(".componentid", ""));
			    errorDetails.put("mandate_key", true);
				throw new CanvasException(errorDetails.toString());
			}
		}
		/**
		 * Each key is skipped, or checked for being known, for custom_style content, for type, and
		 * then for path, and object and array values are walked recursively. The first failure
		 * throws, so one call reports at most one error.
		 */
		private static void validateJson(JSONObject compObj) throws Exception {
			 Iterator<String> keys = compObj.keys();
		    while(keys.hasNext())
		    {
		        String currentKey = keys.next();
		        // Skipped keys are not checked, and their values are not walked either.
		        if(LONG_REGEX.matches(currentKey) || currentKey.equals("commonfield") || currentKey.equals("rows") || currentKey.equals("layoutstyles"))
		        {
		        	continue;
		        }
		        boolean isValidKey = keyValidation(currentKey);	
		        // The value and the key the input holds are kept before an index_N key is renamed, and
		        // the errors report them.
		        Object currentValue = compObj.get(currentKey);
		        String inputKey = currentKey;
		        // every index_N key is checked against the index_1 definition
		        if(currentKey.startsWith("index_"))
		        {
		        	currentKey="index_1";
		        }
		        // customStyleKeysValidation returns true or throws, so a custom_style key never
		        // reaches the checks below, whatever keyValidation returned for it.
		        if(currentKey.equals("custom_style")&&customStyleKeysValidation(compObj.get(currentKey)))
		        {
		        	continue;
		        }
		        if(isValidKey)
				{
		        	// The || short-circuits, so a key with a prefix from value, here zcanvas_,
		        	// skips typeValidation. Every other key must pass typeValidation, which throws
		        	// if the key is missing from the definition.
		        	if(duplicateKeyValidation(currentKey) || typeValidation(currentKey,currentValue))
					{
		        		if(pathValidation(currentKey,currentValue))
		        		{
		        			
		        			// Nested objects are walked with the same inputCompObj, so their path
		        			// checks stay relative to the enclosing component.
		        			if(currentValue instanceof JSONObject)
		        			{
		        				validateJson((JSONObject) currentValue);
		        					
		        			} 
		        			else if(currentValue instanceof JSONArray)
		        			{
		        				 JSONArray arr = (JSONArray)currentValue;
		        				 int arr_len = arr.length();
		        				 // Saved and restored after the loop, so the keys that follow the
		        				 // array are again checked relative to the enclosing component.
		        				 JSONObject parentCompObj = inputCompObj;
				                 for(int i=0;i<arr_len;i++)
				                 {
				                	
				                	 if(currentKey.equals("children"))
				                	 {
				                		 // A child's later path checks are made relative to that
				                		 // child, until the walk is done. getJSONObject throws if a
				                		 // child entry is not an object.
				                		 inputCompObj = arr.getJSONObject(i);
				                	 }
				                	 // Array items that are not objects, such as strings or
				                	 // numbers, are not checked.
				                	 if(arr.get(i) instanceof JSONObject)
				                	 {
				                		 
				                		 validateJson(arr.getJSONObject(i));
				                	 }
				                 }
				                 inputCompObj = parentCompObj;
		        			}
		        		} else
		        		{	
		        			// paths is emptied on each call. The last entry is the last place
		        			// this key occurs anywhere in the input, in key-iteration order, so it
		        			// need not be the spot that failed. The key must occur somewhere in
		        			// initialJson, or get(size-1) throws.
		        			getActualPath(initialJson, inputKey, "" ,paths);
		        			JSONObject errorDetails = new JSONObject();
		        			errorDetails.put("api_name", inputKey);
		        			errorDetails.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
		        			errorDetails.put("invalid_path", true);
		        			String errorMsg = "::: Canvas Key Validation ::: key -> " + inputKey + " ::: value -> "
		        					+ currentValue + " :::";
		        			// The failing key is removed from the caller's object before the
		        			// exception is thrown.
		        			compObj.remove(inputKey);
		        			LOGGER.log(Level.WARNING, errorMsg);
		        			throw new CanvasException(errorDetails.toString());
		        		}    
					} else
					{
						getActualPath(initialJson, inputKey, "" ,paths);
	        			JSONObject errorDetails = new JSONObject();
	        			// expected_data_type is read from the definition under the checked key,
	        			// which is index_1 for any index_N.
	        			String expected_type = definition.getJSONObject(currentKey).getString("type");
	        			errorDetails.put("api_name", inputKey);
	        			errorDetails.put("expected_data_type", expected_type);
	        			errorDetails.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
	        			errorDetails.put("invalid_value", true);
	        			String errorMsg = "::: Canvas Key Validation ::: key -> " + inputKey + " ::: value -> "
	        					+ currentValue + " :::";
	        			compObj.remove(inputKey);
	        			LOGGER.log(Level.WARNING, errorMsg);
	        			throw new CanvasException(errorDetails.toString());
					}
				}
		        else
		        {   
		        	// Unlike the type and path failures, an unknown key is left in the object.
		        	getActualPath(initialJson, inputKey, "" ,paths);
        			JSONObject errorDetails = new JSONObject();
        			errorDetails.put("api_name", inputKey);
        			errorDetails.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
        			errorDetails.put("invalid_key", true);
        			String errorMsg = "::: Canvas Key Validation ::: key -> " + inputKey + " ::: value -> "
        					+ currentValue + " :::";
		        	LOGGER.log(Level.WARNING, errorMsg);
		        	throw new CanvasException(errorDetails.toString());       
		        }
		    }  
		}
		/**
		 * A key is known if it fully matches the zcanvas_ pattern, is index_1 to index_5, or is
		 * present in the definition. For example, index_7 is known only when the definition has an
		 * index_7 entry.
		 */
		private static boolean keyValidation(String currentKey) {
			
			boolean isValidkey=Boolean.TRUE;
			if(currentKey.startsWith("zcanvas_")&&ZCANVAS_REGEX.matches(currentKey)) {
				return isValidkey;
			}
			
			if(currentKey.startsWith("index_")&&INDEX_REGEX.matches(currentKey))
			{
				return isValidkey;
			}
			if(definition.opt(currentKey)==null)
			{
				isValidkey=Boolean.FALSE;
			}
			return isValidkey;
		}
		
		/**
		 * specialKeyValidation picks either a regex or a marker word. jsonarray and jsonobject
		 * only test the value's Java type, css_color_prop runs the CSS checks, and any other
		 * result is used as a full-match regex.
		 */
		private static boolean typeValidation(String key, Object value) throws CanvasException {
			
			boolean valid=Boolean.TRUE;
			// getJSONObject throws when the key is absent, so custom_style property names passed
			// in from customStyleKeysValidation must also be present in the definition.
			definition.getJSONObject(key);
			String regexPattern = specialKeyValidation(key, value);
			if(regexPattern.equals("jsonarray"))
			{
				valid = value instanceof JSONArray ? valid : Boolean.FALSE;
			}
			else if(regexPattern.equals("jsonobject"))
			{
				valid = value instanceof JSONObject ? valid : Boolean.FALSE;
			}
			else if(regexPattern.equals("css_color_prop")) 
			{
				String val = value.toString().trim();
				if(EXTRA_ALLOW_REGEX.matches(val))
				{	
					if(key.equals("src"))
					{
						// src is accepted when SRC_REGEX is found anywhere in the value; the other
						// CSS checks are not applied to it.
						if(!SRC_REGEX.find(val))
						{
							return Boolean.FALSE;
						}
					}
					else
					{
						// With no px, rgb, rgba, %, url or # marker, the value passes if it is
						// empty, contains var(--...), is a listed keyword, or consists only of
						// letters and underscores. For example, "bold" passes, and so does
						// "inherit" through the letters rule, while "12" fails.
						if(!val.contains("px") && !val.contains("rgba(") && !val.contains("rgb(") && !val.contains("%")
								&& !val.contains("url(") && !val.contains("#"))
						{
							if(val.equals(""))
							{
								return valid;
							}
							else if(THEME_REGEX.find(val))
							{
								return valid;
							}
							else if(cssPropertyValidation(val))
							{
								return valid;
							}
							else
							{
								regexPattern = "[a-zA-Z_]*";
								PatternMatcherWrapper m = new PatternMatcherWrapper(regexPattern);
								if(!m.matches(value.toString()))
								{
									return Boolean.FALSE;
								}
								else
								{
									return Boolean.TRUE;
								}
							}
						}
						else if((val.contains("px") && !(PX_REGEX.find(val)))
								||(val.contains("rgba(") && !(RGBA_REGEX.find(val))) 
								||(val.contains("rgb(") && !(RGB_REGEX.find(val))) 
								||(val.contains("%") && !(val.contains("url(")) && !(PERCENT_REGEX.find(val))) 
								||(val.contains("url(") && !(URL_REGEX.find(val))) 
								||(val.contains("#") && !(HEXA_REGEX.find(val))))
						{
							return Boolean.FALSE;
						}
					}

				}
				else 
				{
					return Boolean.FALSE;
				}
			
				
				
			}
			else
			{
				// A value key that reaches this branch is accepted without any pattern check.
				if(key.equals("value"))
				{
					return valid;
				}
				else if(key.equals("name") || key.equals("static_id") || key.equals("class"))
				{
					String keyval = value.toString().trim();
					if(keyval.contains("&lt;")||keyval.contains("&gt;"))
					{
						return Boolean.FALSE;
					}
					else
					{
						return valid;
					}
				}
				// The definition pattern has to match the whole string form of the value, and it
				// is compiled again on each call.
				PatternMatcherWrapper m = new PatternMatcherWrapper(regexPattern);
					if(!m.matches(value.toString())) {
						valid=Boolean.FALSE;
					}
			}
			return valid;
		}
		
		/**
		 * zcanvas_ keys and keys with no $path in the definition always pass. Otherwise the key's
		 * location inside inputCompObj is looked up, and the key passes when the definition's
		 * $path text contains that location.
		 */
		private static boolean pathValidation(String key, Object value) {
			
			 boolean validPath = Boolean.TRUE;
			 if(key.startsWith("zcanvas_")) {
					return validPath;
				}
			JSONObject keyObj = definition.getJSONObject(key);
			if(keyObj.opt("$path")!=null)
			{
				 String originalPath = keyObj.getString("$path");
				 try
				 {
					 String inputPath = JSONPath.findPath(inputCompObj, key, value);
					 // Any location that runs through a zcanvas_ key is accepted.
					 if(inputPath.contains("zcanvas_"))
					 {
						 return validPath;
					 }
					 else
					 {
						 // The path is cut at its first '[' and the key is appended, so a string
						 // such as x.inner[2].y.color becomes x.inner.color and is compared
						 // without its index.
						 if(((inputPath.contains("inner")) && (inputPath.contains("[")) || (inputPath.contains("breakpoint_")) || inputPath.contains("style_elements")))
						 {
							 inputPath = inputPath.substring(0,inputPath.indexOf('['))+"."+key;
						 }
						 // Containment, not equality, so a location that is any substring of $path
						 // passes.
						 if(!originalPath.contains(inputPath))
						 {
							 validPath = Boolean.FALSE;
						 }	
						 return validPath;
					 }		
				 }
				 catch(Exception e)
				 {
					 // Any exception from the lookup or from the trimming, such as a breakpoint_
					 // path with no '[', is logged, and the key is treated as valid.
					 LOGGER.log(Level.SEVERE, " ::: Canvas Path Validation ::: ", e);
				 }
			}
			return validPath;
		}
		
		/**
		 * Returns null when the lookup throws; the error is only logged.
		 */
		private static String getPath(String key, Object value) {
		   
			String path = null;
			try {
								
			     path = JSONPath.findPath(inputCompObj, key, value);	
			} catch(Exception e) {
				
			     LOGGER.log(Level.SEVERE, " ::: Canvas Get Path ::: ", e);
			}
			return path;
		}

		public static JSONObject getCanvasjson() {
			return canvasjson;
		}

		public static void setCanvasjson(JSONObject canvasjson) {
			CanvasKeyValidation.canvasjson = canvasjson;
		}
		
		/**
		 * Returns true when the key starts with any prefix in value. It needs loadDefinition to
		 * have run first, since value is null until then.
		 */
		public static boolean duplicateKeyValidation(String key) {
			
			boolean valid=Boolean.FALSE;
			int length=value.size();
			for(int i=0;i<length;i++) {
				String field=value.get(i);
				if(key.startsWith(field)) {
					valid=Boolean.TRUE;
				}
			}
			return valid;
			
		}
		
		/**
		 * Exact, case-sensitive comparison, so "Auto" is rejected where "auto" passes.
		 */
		public static boolean cssPropertyValidation(String value) {
			
			boolean valid=Boolean.FALSE;
			int length=property.size();
			for(int i=0;i<length;i++) {
				String style=property.get(i);
				if(value.equals(style)) {
					valid=Boolean.TRUE;
				}
			}
			return valid;
			
		}
		
		/**
		 * Starts from the definition's "value" for the key and overrides it for certain keys,
		 * based on the value's Java type. getJSONObject throws if the key is not in the
		 * definition.
		 */
		public static String specialKeyValidation(String key, Object value) throws CanvasException {
			
			JSONObject keyObj = definition.getJSONObject(key);
			String regexPattern = keyObj.getString("value");	
			if(key.equals("value"))
			{
				if(!(value instanceof JSONObject))
				{
					regexPattern = "[a-zA-Z0-9_\\-,\\s\\.!@#$%^&=+-{}(){}*:<>/;\"' ]*";
				}
			}
			else if(key.equals("icon") || key.equals("disabled"))
			{
				if(!(value instanceof JSONObject))
				{
					regexPattern = "[a-zA-Z0-9_\\- ]*";
				}
			}
			else if(key.equals("class") || key.equals("default") || key.equals("hover") || key.equals("active")) 
			{
				 // For these keys, object and array values are only type-checked, while strings
				 // keep the definition's pattern.
				 if(value instanceof JSONObject)
				 {					
					 regexPattern = "jsonobject";
				 }
				 else if(value instanceof JSONArray)
				 {
					 regexPattern = "jsonarray";
				 }
			}
			else if(key.equals("row") || key.equals("$classstyle") || 
					key.equals("table_cell_label") || key.equals("table_cell_value"))
			{
				if(value instanceof JSONArray)
				{
					regexPattern = "jsonarray";
				}			
			}
			else if(key.equals("width") || key.equals("height"))
			{  
			     // If width or height fully matches its definition pattern, that pattern is
			     // returned and matches again in typeValidation. Otherwise the value gets a second
			     // chance through the CSS checks, so a value like 100px may pass that way.
			     PatternMatcherWrapper pattern = new PatternMatcherWrapper(regexPattern);
			     if(!pattern.matches(value.toString()))
			     {
			          regexPattern = "css_color_prop";
			     }
			}
			return regexPattern;
		}
		
		/**
		 * Depth-first search that appends, in keySet iteration order, the dotted path of every
		 * occurrence of targetKey. For {"a":{"k":1},"b":[{"k":2}]} and target k, it adds "a.k" and
		 * then "b[0].k", while arrays inside arrays are not searched.
		 */
		public static void getActualPath(JSONObject actualJson, String targetKey, String currentPath ,List<String> paths) {
            for (String key : actualJson.keySet()) {
               	String newPath;
              	if (currentPath.isEmpty()) {
                    newPath = key;
                } else {
                    newPath = currentPath + "." + key;
                }
            	if(key.equals(targetKey))
                {
                    // Added before descending, so a match comes before any match nested under it.
                    paths.add(newPath);
                }
                Object value = actualJson.get(key);
                if (value instanceof JSONObject) {
                    getActualPath((JSONObject) value ,targetKey , newPath, paths);
                    
                } else if (value instanceof JSONArray) {
                    	JSONArray array = (JSONArray) value;
                        for (int i = 0; i < array.length(); i++) {
                            Object arrayItem = array.get(i);
                            if (arrayItem instanceof JSONObject) {
                            	
                            		getActualPath((JSONObject) arrayItem, targetKey, newPath+"["+i+"]", paths );
                            }
                        }
                    }
            }
		}
		
		/**
		 * The value's string form must be a JSON object. Its optional "default" array may hold at
		 * most 25 {key, value} entries, and each key must be a listed CSS property, pass
		 * typeValidation and appear only once. The method returns true or throws.
		 */
		public static boolean customStyleKeysValidation(Object value) throws Exception {			
			boolean isvalid = Boolean.TRUE;
			JSONArray keys = new JSONArray();
			String customObject=value.toString();
			// A string form that is empty or not an object is invalid data.
			if(customObject.startsWith("{")) {
				JSONObject customStyle = new JSONObject(customObject);
			    List<String> usedKeys = new ArrayList<>();
				if(customStyle.has("default"))
				{
		             keys=customStyle.getJSONArray("default");
		             int len=keys.length();
		             // With 26 entries, the limit error is thrown before any entry is checked.
		             if(len>25)
		             {
		            	 JSONObject errorDetails = new JSONObject();
		            	 JSONObject details = new JSONObject();
		            	 details.put("max limit", 25);
		 				 errorDetails.put("details", details);
		 				 errorDetails.put("limit_reached", true);
		 				 String errorMsg = "::: Canvas Custom property limit  Exceeded :::";
		 				 LOGGER.log(Level.WARNING, errorMsg);
		 				 throw new CanvasException(errorDetails.toString());
		             }
		            for(int i=0;i<len;i++) {
		             // getJSONObject, getString and get throw when an entry is not an object or
		             // lacks key or value.
		             JSONObject currKey=keys.getJSONObject(i);
		             String key =currKey.getString("key");
		             Object keyValue=currKey.get("value");
		             if(!(customProperty.contains(key)))
		             {
	 				    // The reported path is the last "key" found anywhere in the input, which
	 				    // need not be this entry.
	 				    getActualPath(initialJson, "key", "" ,paths);
		            	JSONObject errorDetails = new JSONObject();
		 			    errorDetails.put("api_name", key);
		 				errorDetails.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
		 				errorDetails.put("invalid_css_key", true);
		 				errorDetails.put("supported_values", customProperty);
		 				String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> "
		 						+ keyValue + " :::";
		 				LOGGER.log(Level.WARNING, errorMsg);
		 			    throw new CanvasException(errorDetails.toString());
		             }
		             else if(!typeValidation(key, keyValue))
		             {
		            	 getActualPath(initialJson, "key", "" ,paths);
		            	 JSONObject errorDetails = new JSONObject();
		            	 errorDetails.put("api_name", "value");
				 		 // The value's path is derived from the key's path by replacing its last
				 		 // segment "key" with "value".
				 		 errorDetails.put("json_path", ("$.canvas_view[0]."+paths.get(paths.size()-1)).replaceAll("key$", "value"));
						 errorDetails.put("dependent_mismatch", true);
						 JSONObject dependee = new JSONObject();
						 dependee.put("api_name", "key");
						 dependee.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
						 errorDetails.put("dependee", dependee);
						 String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> "
								 + keyValue + " :::";
						 LOGGER.log(Level.WARNING, errorMsg);
						 throw new CanvasException(errorDetails.toString());
		             }
		             else if(usedKeys.contains(key))
		             {
		            	    getActualPath(initialJson, "key", "" ,paths);
			                JSONObject errorDetails = new JSONObject();
			 			    errorDetails.put("api_name", "key");
			 				errorDetails.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
			 				errorDetails.put("already_used", true);
			 				JSONObject existIn = new JSONObject();
			 				existIn.put("api_name", "key");
			 				// size-2 is the second-last "key" path in the input. A duplicate means
			 				// at least two "key" entries exist, so the index stays in range.
			 				existIn.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-2));
			 				errorDetails.put("exists_in", existIn);
			 				String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> "
			 						+ keyValue + " :::";
			 				LOGGER.log(Level.WARNING, errorMsg);
			 				throw new CanvasException(errorDetails.toString());
		             }
		             else
		             {
		            	 usedKeys.add(key);
		             }
		            }
		     }
			}
			else
			{
				// Reached when the string form does not start with "{", which includes an empty
				// string and an array.
				getActualPath(initialJson, "custom_style", "" ,paths);
				JSONObject errorDetails = new JSONObject();
				JSONObject details = new JSONObject();
				details.put("expected_data_type", "jsonobject");
				details.put("api_name", "custom_style");
				details.put("json_path", "$.canvas_view[0]."+paths.get(paths.size()-1));
				errorDetails.put("details", details);
				errorDetails.put("invalid_data", true);
				String errorMsg = "::: Canvas Custom property Type Invalid:::";
				LOGGER.log(Level.WARNING, errorMsg);
				throw new CanvasException(errorDetails.toString());
			}
			return isvalid;
		}
	
}
