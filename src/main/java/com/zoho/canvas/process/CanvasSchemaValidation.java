/*
 * Validates a canvas JSON document against a JSON schema read from a file, and throws a
 * CanvasException whose message is a JSON error description at the first violation it finds. The
 * constructor loads the schema into static fields, makes a mutable copy, takes out the "#Types"
 * and "#definitions" sections, and resolves "#extends" inheritance by copying base properties into
 * each definition. serialize checks "ui.value" against the UIValue definition and each "children"
 * entry against the Canvas definition. It recurses through serializeValue, which dispatches on the
 * schema "type" to serializeObject, serializeArray or serializePrimitive. Arrays under custom
 * style paths go to customStyleKeyValidation, which checks CSS values with the regex constants and
 * validateCssProperty. The static schema and lists are shared by all instances and replaced by
 * every loadDefinition call.
 */
package com.zoho.canvas.process;

import com.zoho.canvas.common.ImmutableJSONObject;
import com.zoho.common.standards.ClassInfo;
import com.zoho.security.api.wrapper.PatternMatcherWrapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance holds the processed schema and definitions, while serialize overwrites errors and
 * isPresetJson on every call, so concurrent calls on one instance would share those two fields.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasSchemaValidation {

    /**
     * Shared logger that receives a WARNING line with the offending key and value before most of
     * the validation exceptions below are thrown.
     */
    public static final Logger LOGGER = Logger.getLogger(CanvasSchemaValidation.class.getName());
    /**
     * Set by every constructor call to the static schema, so it always holds the schema loaded
     * last, whichever instance set it.
     */
    private static JSONObject originalSchema = null;
    /**
     * Reset to an empty array at construction and at the start of each serialize; its emptiness
     * gives the isValid entry of the result map.
     */
    private JSONArray errors;
    /**
     * Mutable deep copy of the loaded schema with "#Types" and "#definitions" removed, built once
     * per instance.
     */
    private JSONObject processedSchema;
    /**
     * True when the input carries an "isPreset" key; it turns off the missing-mandatory-property
     * check in serializeValue for the whole call.
     */
    private boolean isPresetJson;
    /**
     * The "#Types" section taken out of the schema copy; stays null when the schema has none.
     */
    private JSONObject types;
    /**
     * The "#definitions" section after inheritance is resolved; getDefinition walks it, so a
     * schema without "#definitions" leaves it null and any later lookup fails with a
     * NullPointerException.
     */
    private JSONObject definitions;
    /**
     * CSS property names sent back to the client as "supported_values" when a custom style key is
     * unknown; the StyleProperties definition, not this list, decides which keys are accepted.
     */
    private static List<String> customProperty = null;
    /**
     * Parsed schema shared by all instances; each loadDefinition call replaces it.
     */
    private static JSONObject schema = null;
    private static List<String> value = null;
    /**
     * Keyword values that cssPropertyValidation accepts by exact match, including "0" and the
     * empty string.
     */
    private static List<String> property = null;
    /**
     * Empty, or a number of up to four digits with an optional dot and up to four decimals
     * followed by "px", at the start or after whitespace or a comma, or "NaNpx". It is used with
     * find, so one such occurrence is enough: in "10px solid" the "10px" part satisfies it.
     */
    private static final PatternMatcherWrapper PX_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}px|NaNpx");
    /**
     * rgb() with three digit groups and optional single spaces; the numbers are not range-checked,
     * so "rgb(999,0,0)" is accepted.
     */
    private static final PatternMatcherWrapper RGB_REGEX = new PatternMatcherWrapper("^$|rgb\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?\\)");
    /**
     * rgba() with three digit groups and an alpha that may have a decimal part, such as "rgba(0,
     * 0, 0, 0.5)".
     */
    private static final PatternMatcherWrapper RGBA_REGEX = new PatternMatcherWrapper("^$|rgba\\(\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+\\s?,\\s?\\d+(\\.\\d+)?\\s?\\)");
    /**
     * Same number shape as the px pattern but followed by "%", as in "50%".
     */
    private static final PatternMatcherWrapper PERCENT_REGEX = new PatternMatcherWrapper("^$|(^|\\s|,)\\d{1,4}\\.?\\d{0,4}%");
    /**
     * The set of characters that validateCssProperty requires before any other CSS check runs; a
     * value that fails it is rejected at once.
     */
    private static final PatternMatcherWrapper EXTRA_ALLOW_REGEX = new PatternMatcherWrapper("^$|[a-zA-Z0-9_\\-,\\s\\.#()%!/&${}\\:\\?\\/=]+");
    /**
     * Either url(...) over a limited character set or the placeholder form url($Image{n}) with a
     * numeric n.
     */
    private static final PatternMatcherWrapper URL_REGEX = new PatternMatcherWrapper("^$|url\\([\\:?\\/a-zA-Z0-9-\\_\\.\\?\\%#$&*-=_+ ]+[\\.png]?[\\.jpg]?\\)|url\\(\\$Image\\{[0-9]+\\}\\)");
    private static final PatternMatcherWrapper ZCANVAS_REGEX = new PatternMatcherWrapper("zcanvas_[a-zA-Z0-9\\_\\s?]+");
    private static final PatternMatcherWrapper LONG_REGEX = new PatternMatcherWrapper("[0-9]*");
    /**
     * Applied with find only when the style key is "src"; accepts a path-like string or the
     * $Image{n} placeholder.
     */
    private static final PatternMatcherWrapper SRC_REGEX = new PatternMatcherWrapper("([\\:?\\/a-zA-Z0-9-\\_\\.\\?\\%#$&*-=_+ ]+[\\.png]?[\\.jpg]?)|(\\$Image\\{[0-9]+\\})");
    private static final PatternMatcherWrapper INDEX_REGEX = new PatternMatcherWrapper("index_[1-5]");
    /**
     * Checked with find only when the CSS value contains "#".
     */
    private static final PatternMatcherWrapper HEXA_REGEX = new PatternMatcherWrapper("[#[0-9a-zA-Z]*]");

    /**
     * loadDefinition must run first because preprocessSchema reads the static schema it sets;
     * preprocessSchema also fills types and definitions as side effects. Because loadDefinition is
     * static, constructing a new instance also replaces the schema and lists seen by every
     * existing instance.
     */
    public CanvasSchemaValidation(String filePath) throws Exception {
        this.loadDefinition(filePath);
        CanvasSchemaValidation.originalSchema = schema;
        this.errors = new JSONArray();
        this.processedSchema = this.preprocessSchema(schema);
    }

    /**
     * Reads the whole file into a String with the platform default charset and parses it; a
     * missing file or invalid JSON throws before any static field changes, so the previous values
     * stay. The lists are wrapped with Collections.unmodifiableList so code that reads them cannot
     * change them.
     */
    public static void loadDefinition(String filePath) throws Exception {
        JSONTokener jsonTokener = new JSONTokener(new String(Files.readAllBytes(Paths.get(filePath))));
        CanvasSchemaValidation.schema = new JSONObject(jsonTokener);
        // The parsed object is wrapped in ImmutableJSONObject; preprocessSchema works on a
        // separate copy of it.
        CanvasSchemaValidation.schema = new ImmutableJSONObject(CanvasSchemaValidation.schema);
        CanvasSchemaValidation.value = new ArrayList<>(Arrays.asList("zcanvas_"));
        CanvasSchemaValidation.value = Collections.unmodifiableList(CanvasSchemaValidation.value);
        // Because "" is in this list, an empty value with no other CSS marker passes
        // cssPropertyValidation.
        CanvasSchemaValidation.property = new ArrayList<>(Arrays.asList("none", "0", "transparent", "auto", "contain", "cover", "null", "initial", "unset", "inherit", ""));
        CanvasSchemaValidation.property = Collections.unmodifiableList(CanvasSchemaValidation.property);
        // Only used as the "supported_values" payload of the invalid_css_key error in
        // customStyleKeyValidation.
        CanvasSchemaValidation.customProperty = new ArrayList<>(Arrays.asList("all","background-attachment","background-blend-mode","background-clip","background-color","background-image","block-size",
        "border","border-block","border-block-color","border-block-end-color","border-block-end-style","border-block-end-width",
        "border-block-start-color","border-block-start-style","border-block-start-width","border-block-style","border-block-width","border-bottom","border-bottom-color","border-bottom-style","border-bottom-width",
        "border-color","border-image","border-inline","border-inline-color","border-inline-end-color","border-inline-end-style","border-inline-end-width",
        "border-inline-start-color","border-inline-start-style","border-inline-start-width","border-inline-style","border-inline-width","border-left","border-left-color","border-left-style",
        "border-left-width","border-right","border-right-color","border-right-style","border-right-width","border-style","border-top","border-top-color","border-top-style","border-top-width",
        "border-width","box-decoration-break","box-reflect","box-shadow","box-sizing","break-after","break-before","break-inside","caret-color","clip","color","column-count","column-fill",
        "column-rule","column-rule-color","column-rule-style","column-rule-width","column-span","column-width","columns","cursor","font","font-size","font-size-adjust","font-stretch",
        "font-style","font-variant","font-variant-caps","font-weight","inline-size","inset","inset-block","inset-block-end","inset-block-start","inset-inline",
        "inset-inline-end","inset-inline-start","justify-items","letter-spacing","line-height","mask-image","mask-mode","mask-origin","mask-position","mask-repeat","mask-size",
        "max-height","max-width","min-height","min-width","mix-blend-mode","object-fit","object-position","offset","offset-anchor","offset-distance","offset-path","offset-rotate",
        "outline","outline-color","outline-offset","outline-style","outline-width","overflow","overflow-anchor","overflow-wrap","overflow-x","overflow-y","overscroll-behavior",
        "overscroll-behavior-block","overscroll-behavior-inline","overscroll-behavior-x","overscroll-behavior-y","padding","padding-block","padding-block-end",
        "padding-block-start","padding-bottom","padding-inline","padding-inline-end","padding-inline-start","padding-left","padding-right","padding-top","place-content",
        "place-items","resize","scroll-behavior","scroll-margin","scroll-margin-block","scroll-margin-block-end","scroll-margin-block-start","scroll-margin-bottom",
        "scroll-margin-inline","scroll-margin-inline-end","scroll-margin-inline-start","scroll-margin-left","scroll-margin-right","scroll-margin-top","scroll-padding",
        "scroll-padding-block","scroll-padding-block-end","scroll-padding-block-start","scroll-padding-bottom","scroll-padding-inline","scroll-padding-inline-end",
        "scroll-padding-inline-start","scroll-padding-left","scroll-padding-right","scroll-padding-top","scroll-snap-align","scroll-snap-stop","scroll-snap-type",
        "text-align","text-align-last","text-decoration","text-decoration-color","text-decoration-line","text-decoration-style","text-decoration-thickness","text-emphasis"
        ,"text-indent","text-justify","text-orientation","text-overflow","text-shadow","text-transform","transition","transition-delay","transition-duration","transition-property",
        "transition-timing-function","visibility","white-space","word-break","word-spacing","word-wrap","writing-mode"

        ));
        CanvasSchemaValidation.customProperty = Collections.unmodifiableList(CanvasSchemaValidation.customProperty);
    }

    /**
     * Copies the schema by a toString and parse round trip, so removing sections and merging
     * inheritance never touch the shared static schema. Types are taken before definitions; any
     * JSONException becomes a RuntimeException.
     */
    public JSONObject preprocessSchema(JSONObject schema) {
        JSONObject processed;
        try {
            processed = new JSONObject(schema.toString());
            this.processTypes(processed);
            this.processDefinitions(processed);
        } catch (JSONException e) {
            throw new RuntimeException("Failed to preprocess schema: " + e.getMessage(), e);
        }
        return processed;
    }

    /**
     * Keeps a reference to "#Types" and then removes it from the copy; the field still holds the
     * object after removal.
     */
    public void processTypes(JSONObject schema) {
        try {
            if (schema.has("#Types")) {
                this.types = schema.getJSONObject("#Types");
                schema.remove("#Types");
            }
        } catch (JSONException ex) {
            throw new RuntimeException("Failed to preprocess Types: " + ex.getMessage(), ex);
        }
    }

    /**
     * this.definitions must be assigned before resolveInheritance runs, because
     * resolveSchemaInheritance reads base definitions through getDefinition, which walks this
     * field. The section is removed from the schema copy only after it is resolved.
     */
    public void processDefinitions(JSONObject schema) {
        try {
            if (schema.has("#definitions")) {
                this.definitions = schema.getJSONObject("#definitions");
                this.resolveInheritance(this.definitions, new HashSet<>());
                schema.remove("#definitions");
            }
        } catch (JSONException ex) {
            throw new RuntimeException("Failed to preprocess schema: " + ex.getMessage(), ex);
        }

    }

    /**
     * Visits each top-level definition, marking its name as processed before resolving it, so a
     * definition reached again through a chain of extends is not resolved a second time from here.
     */
    public void resolveInheritance(JSONObject definitions, Set<String> processed) {
        Iterator<String> keys = definitions.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!processed.contains(key)) {
                processed.add(key);
                try {
                    this.resolveSchemaInheritance(definitions.getJSONObject(key), definitions, processed);
                } catch (JSONException ex) {
                    throw new RuntimeException("Failed to preprocess schema: " + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * "#extends" may be one reference string or an array of them. For each base, properties
     * missing from this schema are copied in, so the schema's own properties win over inherited
     * ones and an earlier base wins over a later one. For example, with ["#definitions/A",
     * "#definitions/B"] and both defining "color", A's "color" is kept. Nested property schemas
     * with their own "#extends" are then resolved the same way.
     */
    public void resolveSchemaInheritance(JSONObject schema, JSONObject definitions, Set<String> processed) {
        try {
            if (schema.has("#extends")) {
                Object extensions = schema.get("#extends");
                List<String> extensionList = new ArrayList<>();
                if (extensions instanceof JSONArray) {
                    JSONArray extArray = (JSONArray) extensions;
                    for (int i = 0; i < extArray.length(); ++i) {
                        extensionList.add(extArray.getString(i));
                    }
                } else {
                    extensionList.add(extensions.toString());
                }

                for (String ext : extensionList) {
                    // A reference without "/" throws ArrayIndexOutOfBoundsException here, which
                    // the JSONException handler below does not catch.
                    String baseName = ext.split("/")[1];
                    // The base name is the second path segment, e.g. "#definitions/Base" gives
                    // "Base". The base is resolved recursively only when it is a top-level
                    // definition not yet visited, and copied after that.
                    if (definitions.has(baseName) && !processed.contains(baseName)) {
                        this.resolveSchemaInheritance(definitions.getJSONObject(baseName), definitions, processed);
                    }
                    // Fetched after the recursive call so the copy already holds the base's own
                    // inherited properties; getDefinition returns a fresh copy, so the copied
                    // property schemas do not share objects with the base. The base must have a
                    // "properties" object, or the next lookup throws.
                    JSONObject baseSchema = this.getDefinition(ext);

                    // Lets a definition that only declares "#extends" still receive the inherited
                    // properties.
                    if (!schema.has("properties")) {
                        schema.put("properties", new JSONObject());
                    }

                    JSONObject baseProps = baseSchema.getJSONObject("properties");
                    JSONObject currentProps = schema.getJSONObject("properties");
                    Iterator<String> keys = baseProps.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!currentProps.has(key)) {
                            currentProps.put(key, baseProps.get(key));
                        }
                    }
                }
                // Removing "#extends" makes a second visit to this schema skip the merge, and
                // keeps the key out of schemas used later during serialization.
                schema.remove("#extends");
            }
            if (schema.has("properties") && schema.get("properties") instanceof JSONObject) {
                JSONObject properties = schema.getJSONObject("properties");
                Iterator<String> propKeys = properties.keys();
                while (propKeys.hasNext()) {
                    String ext = propKeys.next();
                    Object propValue = properties.get(ext);
                    if (propValue instanceof JSONObject) {
                        JSONObject baseSchema = (JSONObject) propValue;
                        if (baseSchema.has("#extends")) {
                            this.resolveSchemaInheritance(baseSchema, definitions, processed);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException("Failed to preprocess schema: " + ex.getMessage(), ex);
        }
    }

    /**
     * The path must start with "#definitions/"; every segment after the first is looked up as a
     * nested object. For example, "#definitions/Canvas" splits into ["#definitions", "Canvas"] and
     * returns definitions.Canvas, while "#definitions/A/properties/x" walks three levels down. The
     * result is a deep copy, so callers may change it freely; a missing segment gives
     * IllegalArgumentException.
     */
    public JSONObject getDefinition(String path) {
        if (!path.startsWith("#definitions/")) {
            throw new IllegalArgumentException("Invalid definition reference: " + path);
        }

        try {
            String[] parts = path.split("/");
            JSONObject current = this.definitions;

            for (int i = 1; i < parts.length; ++i) {
                current = current.getJSONObject(parts[i]);
            }

            return new JSONObject(current.toString());
        } catch (JSONException ex) {
            throw new IllegalArgumentException("Invalid schema reference: " + path, ex);
        }

    }

    /**
     * Input must have a "ui" object with a "value" object and a "children" array, or a
     * JSONException is thrown. ui.value is checked first under the key "ui", then each child in
     * order; the first CanvasException stops the whole call, so later children are not checked.
     */
    public void serialize(JSONObject input) throws Exception {
        this.errors = new JSONArray();
        this.isPresetJson = input.has("isPreset");
        JSONObject uiSchema = getDefinition("#definitions/UIValue");
        this.serializeValue(input.getJSONObject("ui").getJSONObject("value"), uiSchema, "ui.value", null, "ui");
        JSONArray children = input.getJSONArray("children");
        int len = children.length();
        JSONArray serializedData = new JSONArray();

        for (int i = 0; i < len; ++i) {
            // Each child gets its own copy of the Canvas definition and a path such as
            // "children[2]", which becomes part of every json_path reported below it.
            JSONObject childSchema = getDefinition("#definitions/Canvas");
            serializedData.put(this.serializeValue(children.get(i), childSchema, "children[" + i + "]", null, ""));
        }

        JSONObject schema = this.processedSchema.getString("properties").startsWith("#") ? this.getDefinition(this.processedSchema.getString("properties")) : this.processedSchema.getJSONObject("properties");
        Map<String, Object> result = new HashMap<>();
        result.put("data", serializedData);
        result.put("errors", this.errors);
        result.put("isValid", this.errors.isEmpty());
    }

    /**
     * A null schema returns the value unchanged; serializeObject relies on this for extra keys
     * accepted by pattern without a "#ref". For a non-null value the declared type is checked
     * first, and a mismatch is reported with a json_path prefixed by "$.canvas_view[0].". The
     * value is then dispatched on type to the object, array or primitive handler.
     */
    public Object serializeValue(Object value, JSONObject schema, String path, Object parent, String key) throws Exception {
        if (schema == null) {
            return value;
        } else {
            String type;
            if (schema.has("type") && value != null) {
                type = (String) schema.get("type");
                boolean isValidType = this.validateType(value, type);
                if (!isValidType) {
                    JSONObject errorDetails = new JSONObject();
                    errorDetails.put("api_name", key);
                    errorDetails.put("expected_data_type", type);
                    errorDetails.put("json_path", "$.canvas_view[0]." + path);
                    errorDetails.put("invalid_value",true);
                    String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                    LOGGER.log(Level.WARNING, errorMsg);
                    throw new CanvasException(errorDetails.toString());
                }
            }

            // A null value only fails when the schema marks it mandatory; otherwise null is
            // returned and callers leave the key out of their result.
            if (value == null) {
                if (schema.has("mandatory") && schema.get("mandatory").equals(true)) {
                    JSONObject errorDetails = new JSONObject();
                    errorDetails.put("api_name", key);
                    errorDetails.put("json_path", path);
                    errorDetails.put("mandate_key",true);
                    throw new CanvasException(errorDetails.toString());
                }

                return null;
            } else {
                // Here the value is non-null, so a schema without "type" throws a JSONException;
                // every schema that can receive a value must declare one.
                type = (String) schema.get("type");
                if ("object".equals(type)) {
                    JSONObject properties = schema.has("properties") ? schema.getJSONObject("properties") : new JSONObject();
                    JSONObject parentData = new JSONObject();
                    boolean allFields = false;
                    // The mandatory-property check is skipped when the enclosing object's "ui" has
                    // "allfieldstabstyle" or "static_id". For example, a parent {"ui":
                    // {"static_id": 5}} lets a child object omit its mandatory fields.
                    if (parent != null) {
                        parentData = new JSONObject(parent.toString());
                        allFields = parentData.has("ui") ? parentData.getJSONObject("ui").has("allfieldstabstyle") || parentData.getJSONObject("ui").has("static_id") : false;
                    }

                    if (properties != null && !allFields) {
                        Iterator<String> keys = properties.keys();
                        String mandatoryKey;
                        while (keys.hasNext()) {
                            mandatoryKey = keys.next();
                            JSONObject field = properties.optJSONObject(mandatoryKey);
                            // Each mandatory property must be present as a key in the value unless
                            // the input is a preset; the first missing one is reported with its
                            // full json_path.
                            if (field != null && field.has("mandatory") && field.getBoolean("mandatory")) {
                                JSONObject valueObject = new JSONObject(value.toString());
                                if (!valueObject.has(mandatoryKey) && !this.isPresetJson) {
                                    JSONObject errorDetails = new JSONObject();
                                    errorDetails.put("api_name", mandatoryKey);
                                    errorDetails.put("json_path", "$.canvas_view[0]." + path + "." + mandatoryKey);
                                    errorDetails.put("mandate_key",true);
                                    throw new CanvasException(errorDetails.toString());
                                }
                            }
                        }
                    }

                    return this.serializeObject(value, schema, path, parent, key);
                } else {
                    return "array".equals(type) ? this.serializeArray(value, schema, path, parent, key) : this.serializePrimitive(value, schema, path, key);
                }
            }
        }
    }

    /**
     * Unknown type names such as "integer" return false, so a schema using one rejects every
     * non-null value. "number" accepts any Number subclass, so 3, 3L and 3.5 all pass.
     */
    public boolean validateType(Object value, String expectedType) {
        switch (expectedType) {
            case "array":
                return value instanceof JSONArray;
            case "object":
                return value instanceof JSONObject;
            case "string":
                return value instanceof String;
            case "number":
                return value instanceof Number;
            case "boolean":
                return value instanceof Boolean;
            default:
                return false;
        }
    }

    /**
     * Checks an object's keys against the schema and returns a new JSONObject holding the
     * serialized value of each key that has a schema. A value that is neither a Map nor a
     * JSONObject gives an error if the schema is mandatory, and otherwise the schema's "fallback"
     * or null.
     */
    public Object serializeObject(Object value, JSONObject schema, String path, Object parent, String originalkey) throws Exception {
        if (!(value instanceof Map) && !(value instanceof JSONObject)) {
            if (schema.has("mandatory") && schema.optBoolean("mandatory", false)) {
                JSONObject errorDetails = new JSONObject();
                errorDetails.put("api_name", originalkey);
                errorDetails.put("expected_data_type","jsonobject");
                errorDetails.put("json_path", "$.canvas_view[0]." + path);
                errorDetails.put("invalid_value",true);
                String errorMsg = "::: Canvas Key Validation ::: key -> " + originalkey + " ::: value -> " + value + " :::";
                LOGGER.log(Level.WARNING, errorMsg);
                throw new CanvasException(errorDetails.toString());
            }
            return schema.has("fallback") ? schema.opt("fallback") : null;
        } else {
            JSONObject result = new JSONObject();

            JSONObject properties;
            // "properties" may be a "#definitions/..." reference, in which case that definition's
            // own "properties" are used; an inline object is used directly, and anything else
            // counts as no properties.
            if (schema.has("properties")) {
                Object propsObj = schema.get("properties");
                if (propsObj instanceof String && ((String) propsObj).startsWith("#definitions/")) {
                    properties = this.getDefinition((String) propsObj).getJSONObject("properties");
                } else if (propsObj instanceof JSONObject) {
                    properties = (JSONObject) propsObj;
                } else {
                    properties = new JSONObject();
                }
            } else {
                properties = new JSONObject();
            }

            // Maps each alias to its primary property name. For example, a property "color" with
            // "alt": ["colour"] makes input key "colour" count as "color". If two properties list
            // the same alias, the one iterated last wins.
            Map<String, String> altKeyMap = new HashMap<>();
            for (String key : properties.keySet()) {
                Object propSchemaObj = properties.get(key);
                if (propSchemaObj instanceof JSONObject) {
                    JSONObject propSchema = (JSONObject) propSchemaObj;
                    if (propSchema.has("alt")) {
                        JSONArray altKeys = propSchema.getJSONArray("alt");
                        for (int i = 0; i < altKeys.length(); i++) {
                            altKeyMap.put(altKeys.getString(i), key);
                        }
                    }
                }
            }

            // Input values re-keyed by primary name; if the input holds both an alias and its
            // primary key, which value survives depends on HashMap iteration order.
            Map<String, Object> normalizedValue = new HashMap<>();
            Map<String, Object> inputMap;
            // A JSONObject input is copied into a HashMap so both input forms go through the same
            // Map-based code below.
            if (value instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) value;
                inputMap = new HashMap<>();
                for (String key : jsonObj.keySet()) {
                    inputMap.put(key, jsonObj.get(key));
                }
            } else {
                inputMap = (Map<String, Object>) value;
            }
            for (Map.Entry<String, Object> entry : inputMap.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                String primaryKey = altKeyMap.getOrDefault(key, key);
                normalizedValue.put(primaryKey, val);
            }

            JSONObject additionalPropsSchema = schema.optJSONObject("additionalProperties");
            for (String key : inputMap.keySet()) {
                String primaryKey = altKeyMap.getOrDefault(key, key);
                // A key is unknown when it is not a property, not an alias and not "related_to".
                // With an additionalProperties "pattern", the whole key must match it, as with
                // pattern "x_.*" and key "x_a"; otherwise, or with no pattern, an invalid_key
                // error is thrown.
                if (!properties.has(primaryKey) && !altKeyMap.containsKey(key)&&!key.equals("related_to")) {
                    if (additionalPropsSchema != null && additionalPropsSchema.has("pattern")) {
                        String pattern = additionalPropsSchema.getString("pattern");
                        Pattern regex = Pattern.compile(pattern);
                        if (regex.matcher(key).matches()) {
                            JSONObject propSchema = null;
                            // A matching extra key is serialized against the #ref definition when
                            // one is given, and passes unchanged otherwise.
                            if (additionalPropsSchema.has("#ref")) {
                                propSchema = this.getDefinition(additionalPropsSchema.getString("#ref"));
                            }

                            String itemPath = path.isEmpty() ? key : path + "." + key;
                            // The current object is passed as the parent, so the allfieldstabstyle
                            // and static_id checks in nested calls look at this object's "ui".
                            Object serialized = this.serializeValue(inputMap.get(key), propSchema, itemPath, value, key);
                            if (serialized != null) {
                                result.put(key, serialized);
                            }
                            // Skips the invalid_key error below; the key is already in the result,
                            // and the second loop skips it because it has no property schema.
                            continue;
                        }

                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", key);
                        errorDetails.put("json_path", "$.canvas_view[0]." + path);
                        errorDetails.put("invalid_key",true);
                        String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                        LOGGER.log(Level.WARNING, errorMsg);
                        throw new CanvasException(errorDetails.toString());
                    } else {
                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", key);
                        errorDetails.put("json_path", "$.canvas_view[0]." + path);
                        errorDetails.put("invalid_key",true);
                        String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                        LOGGER.log(Level.WARNING, errorMsg);
                        throw new CanvasException(errorDetails.toString());
                    }
                }
            }

            // Second pass builds the result. "children" is copied without checks when "ui" has
            // "allfieldstabstyle", "related_to" is dropped, and every other key is serialized
            // against its property schema.
            for (String key : inputMap.keySet()) {
                if (key.equals("children") && normalizedValue.containsKey("ui") && normalizedValue.get("ui") instanceof Map && ((Map<String, Object>) normalizedValue.get("ui")).containsKey("allfieldstabstyle")) {
                    result.put(key, inputMap.get("children"));
                } else if(key.equals("related_to"))
                {
                    // related_to is accepted as-is and left out of the result
                }
                else {
                    // Keys whose property entry is missing or is neither an object nor a
                    // definition reference are skipped by the continue below.
                    Object val = normalizedValue.get(key);
                    Object propSchemaObj = properties.opt(key);

                    JSONObject propSchema;
                    if (propSchemaObj instanceof String && ((String) propSchemaObj).startsWith("#definitions/")) {
                        propSchema = this.getDefinition((String) propSchemaObj);
                    } else if (propSchemaObj instanceof JSONObject) {
                        propSchema = (JSONObject) propSchemaObj;
                        // A "#ref" is resolved to a copy of that definition, and every local key
                        // except "#ref" overrides it. For example, {"#ref": "#definitions/Color",
                        // "mandatory": true} yields the Color schema with "mandatory" set to true.
                        if (propSchema.has("#ref")) {
                            JSONObject refSchema = this.getDefinition(propSchema.getString("#ref"));
                            JSONObject mergedSchema = new JSONObject(refSchema.toString());
                            for (String propKey : propSchema.keySet()) {
                                if (!propKey.equals("#ref")) {
                                    mergedSchema.put(propKey, propSchema.get(propKey));
                                }
                            }
                            propSchema = mergedSchema;
                        }
                    } else {
                        continue;
                    }

                    if (propSchema.has("mandatory") && propSchema.getBoolean("mandatory") && val == null) {
                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", key);
                        errorDetails.put("json_path", path);
                        errorDetails.put("mandate_key",true);
                        throw new CanvasException(errorDetails.toString());
                    }

                    // Nested paths use dots, so key "ui" under "children[0]" becomes
                    // "children[0].ui"; at the root an empty path gives just the key.
                    String itemPath = path.isEmpty() ? key : path + "." + key;
                    Object serialized = this.serializeValue(val, propSchema, itemPath, value, key);
                    // A null result, from an optional null or a null fallback, leaves the key out
                    // entirely.
                    if (serialized != null) {
                        result.put(key, serialized);
                    }
                }
            }

            return result;
        }
    }


    /**
     * Serializes each item against the item schema and returns them in a Java List. A value that
     * is not a JSONArray gives an error when the schema is mandatory, and otherwise the schema's
     * "fallback", or null when there is none.
     */
    public Object serializeArray(Object value, JSONObject schema, String path, Object parent, String key) throws Exception {
        if (!(value instanceof JSONArray)) {
            if (Boolean.TRUE.equals(schema.get("mandatory"))) {
                JSONObject errorDetails = new JSONObject();
                errorDetails.put("api_name", key);
                errorDetails.put("expected_data_type", "jsonarray");
                errorDetails.put("json_path", "$.canvas_view[0]." + path);
                errorDetails.put("invalid_value",true);
                String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                LOGGER.log(Level.WARNING, errorMsg);
                throw new CanvasException(errorDetails.toString());
            }
            return schema.opt("fallback");
        }

        JSONArray inputList = (value instanceof JSONArray) ? new JSONArray(value.toString()) : new JSONArray();
        // A schema with neither "items" nor "properties" throws a JSONException here, so array
        // schemas need one of them.
        Object itemSchema = schema.has("items") ? schema.get("items") : schema.get("properties");
        JSONObject itemSchemaMap = new JSONObject();
        // The item schema is the inline "items" object, else a "properties" reference string
        // resolved through getDefinition, else an inline "properties" object.
        if (schema.has("items")) {
            itemSchemaMap = schema.getJSONObject("items");
        } else if (schema.has("properties")) {
            if (schema.get("properties") instanceof String && schema.getString("properties").startsWith("#definition")) {
                itemSchemaMap = this.getDefinition(schema.getString("properties"));
            } else {
                itemSchemaMap = schema.getJSONObject("properties");
            }
        }
        List<Object> results = new ArrayList<>();
        int len = inputList.length();
        // The match is on a substring of the path, so any nested path containing these names is
        // routed here. Its entries are checked, then returned as they are.
        if (path.contains("custom_style") || path.contains("custom_layoutstyle")) {
            if (len > 0) {
                this.customStyleKeyValidation(inputList, path);
            }
            inputList.forEach(results::add);
        } else {

            // If the item schema declares "string" or "number", each item is checked here first;
            // the error reports the array's key, the array's own type and the array's path, not
            // the item's.
            for (int i = 0; i < len; ++i) {
                Object item = inputList.get(i);
                String itemPath = String.format("%s[%d]", path, i);
                if (itemSchemaMap.has("type")) {
                    String expectedType = (String) itemSchemaMap.get("type");
                    if ("string".equals(expectedType) && !(item instanceof String)) {
                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", key);
                        errorDetails.put("expected_data_type", schema.get("type"));
                        errorDetails.put("json_path", "$.canvas_view[0]." + path);
                        errorDetails.put("invalid_value",true);
                        String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                        LOGGER.log(Level.WARNING, errorMsg);
                        throw new CanvasException(errorDetails.toString());
                    }

                    if ("number".equals(expectedType) && !(item instanceof Number)) {
                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", key);
                        errorDetails.put("expected_data_type", schema.get("type"));
                        errorDetails.put("json_path", "$.canvas_view[0]." + path);
                        errorDetails.put("invalid_value",true);
                        String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                        LOGGER.log(Level.WARNING, errorMsg);
                        throw new CanvasException(errorDetails.toString());
                    }
                }
                // Same parent check as in serializeValue: when the parent's "ui" has
                // "allfieldstabstyle" or "static_id", items are kept as they are without
                // serialization.
                JSONObject parentData = new JSONObject();
                boolean allFields = false;
                if (parent != null) {
                    parentData = new JSONObject(parent.toString());
                    allFields = parentData.has("ui") ? parentData.getJSONObject("ui").has("allfieldstabstyle") || parentData.getJSONObject("ui").has("static_id") : false;
                }

                if (allFields) {
                    results.add(item);
                } else {
                    // Items are serialized with the array's parent and key, so their errors name
                    // the array key; null results are dropped, which can make the returned list
                    // shorter than the input.
                    Object serialized = this.serializeValue(item, itemSchemaMap, itemPath, parent, key);
                    if (serialized != null) {
                        results.add(serialized);
                    }
                }
            }
        }
        return results;

    }

    /**
     * A key named "value" is always returned unchecked, whatever the schema says. Otherwise a
     * schema "value" entry is either the marker "css_color_prop", checked by validateCssProperty,
     * or a regex that must match the whole String.valueOf(value). For example, regex "[0-9]+"
     * accepts 12 because "12" matches. Without a "value" entry the input is returned unchanged.
     */
    public Object serializePrimitive(Object value, JSONObject schema, String path, String key) throws Exception {

        if (key.equals("value")) {
            return value;

        } else if (schema.has("value")) {
            String regex = schema.getString("value");

            if (regex.equals("css_color_prop") && !validateCssProperty(value, key)) {
                JSONObject errorDetails = new JSONObject();
                errorDetails.put("api_name", key);
                errorDetails.put("expected_data_type", schema.get("type"));
                errorDetails.put("json_path", "$.canvas_view[0]." + path);
                errorDetails.put("invalid_value",true);
                String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                LOGGER.log(Level.WARNING, errorMsg);
                throw new CanvasException(errorDetails.toString());
            }

            if (!regex.equals("css_color_prop") && !String.valueOf(value).matches(regex)) {
                JSONObject errorDetails = new JSONObject();
                errorDetails.put("api_name", key);
                errorDetails.put("expected_data_type", schema.get("type"));
                errorDetails.put("json_path", "$.canvas_view[0]." + path);
                errorDetails.put("invalid_value",true);
                String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                LOGGER.log(Level.WARNING, errorMsg);
                throw new CanvasException(errorDetails.toString());
            }
            return value;
        }
        return value;
    }

    /**
     * Allows at most 25 entries, so 26 gives limit_reached. Every entry must be an object with a
     * string "key" and a string "value", the key must be a property of the StyleProperties
     * definition and may appear only once, and the value must satisfy that property's "value"
     * rule.
     */
    public void customStyleKeyValidation(JSONArray customStyle, String path) throws CanvasException {
        int len = customStyle.length();
        int i;

        if (len > 25) {
            JSONObject errorDetails = new JSONObject();
            errorDetails.put("max limit", 25);
            errorDetails.put("limit_reached",true);
            String errorMsg = "::: Canvas Custom property limit  Exceeded :::";
            LOGGER.log(Level.WARNING, errorMsg);
            throw new CanvasException(errorDetails.toString());
        } else {
            JSONObject styleSchema = this.getDefinition("#definitions/StyleProperties");
            List<String> usedKeys = new ArrayList<>();
            for (i = 0; i < len; ++i) {
                String inputPath = String.format("%s[%d]", path, i);
                // An entry that is not a JSONObject throws a JSONException rather than a
                // CanvasException.
                JSONObject style = customStyle.getJSONObject(i);
                if (!style.has("key")) {
                    JSONObject errorDetails = new JSONObject();
                    errorDetails.put("api_name", "key");
                    errorDetails.put("json_path", "$.canvas_view[0]." + path + "[" + i + "].key");
                    errorDetails.put("mandate_key", true);
                    throw new CanvasException(errorDetails.toString());
                }
                if (!style.has("value")) {
                    JSONObject errorDetails = new JSONObject();
                    errorDetails.put("api_name", "value");
                    errorDetails.put("json_path", "$.canvas_view[0]." + path + "[" + i + "].value");
                    errorDetails.put("mandate_key", true);
                    throw new CanvasException(errorDetails.toString());
                }
                Object customKey = style.get("key");
                if (customKey instanceof String) {
                    String key = customKey.toString();
                    Object value = style.get("value");

                    if (!(value instanceof String)) {
                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", "value");
                        errorDetails.put("json_path", "$.canvas_view[0]." + inputPath + ".value");
                        errorDetails.put("dependent_mismatch",true);
                        JSONObject dependee = new JSONObject();
                        dependee.put("api_name","key");
                        dependee.put("json_path","$.canvas_view[0]." + inputPath + ".key");
                        errorDetails.put("dependee",dependee);
                        String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                        LOGGER.log(Level.WARNING, errorMsg);
                        throw new CanvasException(errorDetails.toString());
                    }
                    JSONObject defSchema = styleSchema.getJSONObject("properties").optJSONObject(key);
                    boolean isValid = true;
                    if (defSchema != null) {
                        // Each StyleProperties entry must have a "value" rule, or a JSONException
                        // is thrown.
                        String regex = defSchema.getString("value");

                        // Every entry that gets past this point adds exactly one key, so usedKeys
                        // indexes line up with entry indexes. For example, if entry 2 repeats
                        // entry 1's key, indexOf gives 1 and exists_in points to path[1]. The
                        // duplicate is reported even when the value itself is valid.
                        if (usedKeys.contains(key)) {
                            JSONObject errorDetails = new JSONObject();
                            errorDetails.put("api_name", "key");
                            errorDetails.put("json_path", "$.canvas_view[0]." + inputPath);
                            errorDetails.put("already_used",true);
                            JSONObject existIn = new JSONObject();
                            existIn.put("api_name","key");
                            existIn.put("json_path","$.canvas_view[0]." + String.format("%s[%d]", path,usedKeys.indexOf(key)));
                            errorDetails.put("exists_in",existIn);
                            String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                            LOGGER.log(Level.WARNING, errorMsg);
                            throw new CanvasException(errorDetails.toString());
                        }
                        if (regex.equals("css_color_prop")) {
                            isValid = this.validateCssProperty(value, key);
                        } else if (!String.valueOf(value).matches(regex)) {
                            isValid = false;
                        }
                        usedKeys.add(key);
                        if (!isValid) {
                            JSONObject errorDetails = new JSONObject();
                            errorDetails.put("api_name", "value");
                            errorDetails.put("json_path", "$.canvas_view[0]." + inputPath + ".value");
                            errorDetails.put("dependent_mismatch",true);
                            JSONObject dependee = new JSONObject();
                            dependee.put("api_name","key");
                            dependee.put("json_path","$.canvas_view[0]." + inputPath + ".key");
                            errorDetails.put("dependee",dependee);
                            String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                            LOGGER.log(Level.WARNING, errorMsg);
                            throw new CanvasException(errorDetails.toString());
                        }
                    } else {
                        // Keys not defined in StyleProperties are rejected, and the full
                        // customProperty list is sent back as the supported values.
                        JSONObject errorDetails = new JSONObject();
                        errorDetails.put("api_name", key);
                        errorDetails.put("json_path", "$.canvas_view[0]." + inputPath);
                        errorDetails.put("invalid_css_key",true);
                        errorDetails.put("supported_values", customProperty);
                        String errorMsg = "::: Canvas Key Validation ::: key -> " + key + " ::: value -> " + value + " :::";
                        LOGGER.log(Level.WARNING, errorMsg);
                        throw new CanvasException(errorDetails.toString());

                    }
                } else {
                    JSONObject errorDetails = new JSONObject();
                    errorDetails.put("api_name", "key");
                    errorDetails.put("expected_data_type", "String");
                    errorDetails.put("json_path", "$.canvas_view[0]." + path + "[" + i + "].key");
                    errorDetails.put("invalid_value",true);
                    String errorMsg = "::: Canvas Key Validation ::: key -> " + customKey + " ::: value -> " + value + " :::";
                    LOGGER.log(Level.WARNING, errorMsg);
                    throw new CanvasException(errorDetails.toString());
                }
            }
        }
    }

    /**
     * The trimmed value must first pass the character check. Key "src" then only needs SRC_REGEX.
     * A value without px, rgb(, rgba(, %, url( or # must be a listed keyword or fit a wide
     * character pattern. Otherwise each marker that appears must pass its own pattern. For
     * example, "10px solid rgb(0,0,0)" passes the px and rgb checks and is valid, while "rgb(1,2)"
     * fails RGB_REGEX. A null value throws a NullPointerException.
     */
    public boolean validateCssProperty(Object value, String key) {
        boolean isValid = true;
        String val = value.toString().trim();
        PatternMatcherWrapper m;
        if (EXTRA_ALLOW_REGEX.matches(val)) {
            if (key.equals("src")) {
                if (!SRC_REGEX.find(val)) {
                    isValid = false;
                }
                else {
                    isValid = true;
                }
            } else if (!val.contains("px") && !val.contains("rgba(") && !val.contains("rgb(") && !val.contains("%") && !val.contains("url(") && !val.contains("#")) {
                if (cssPropertyValidation(val)) {
                    isValid = true;
                } else {
                    // This fallback pattern is matched against the untrimmed value, unlike the
                    // other checks, which use the trimmed one.
                    String regex = "[a-zA-Z0-9_\\-,\\s\\.\\!\\@\\#\\$\\%\\&\\=\\+\\-\\(\\)\\*\\:\\/\\;\"\' ]*";
                    m = new PatternMatcherWrapper(regex);
                    if (!m.matches(value.toString())) {
                        isValid = false;
                    }
                }
            } else if (!val.contains("px") || PX_REGEX.find(val)) {
                if (!val.contains("rgba(") || RGBA_REGEX.find(val)) {
                    if (!val.contains("rgb(") || RGB_REGEX.find(val)) {
                        // The percent pattern is applied only when there is no url(, since a URL
                        // may itself contain "%".
                        if (val.contains("%") && !val.contains("url(") && !PERCENT_REGEX.find(val)) {
                            isValid = false;
                        } else if (!val.contains("url(") || URL_REGEX.find(val)) {
                            if (val.contains("#") && !HEXA_REGEX.find(val)) {
                                isValid = false;
                            }
                        } else {
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                } else {
                    isValid = false;
                }
            } else {
                isValid = false;
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Exact, case-sensitive comparison against the keyword list, so "auto" passes and "Auto" does
     * not. The list is set by loadDefinition, so calling this before any schema is loaded throws a
     * NullPointerException.
     */
    public static boolean cssPropertyValidation(String value) {
        boolean valid = false;

        int length = CanvasSchemaValidation.property.size();

        for (int i = 0; i < length; ++i) {
            String style = CanvasSchemaValidation.property.get(i);
            if (value.equals(style)) {
                valid = true;
            }
        }
        return valid;
    }

}
