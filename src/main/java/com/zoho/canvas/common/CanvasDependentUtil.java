package com.zoho.canvas.common;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.zoho.canvas.constants.CanvasConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reaches the translation class only by name and reflection, so this code builds without it. Each
 * hook acts only for features enabled in the config.
 */
public class CanvasDependentUtil {

    public static final Logger LOGGER = Logger.getLogger(CanvasDependentUtil.class.getName());
    private static CanvasConstants constants = CanvasConstants.getInstance();

    // Add logic here to able to hook multiple components with Canvas   
    // Drops the feature specific entries of the given canvas view
    public static void componentsDependencyDeletionHook(Long canvasViewId) {

        // Runs when a canvas view is dropped. A failure is logged at INFO and not rethrown, so the
        // rest of the delete goes on.
        for (CanvasFeature feature : CanvasConfig.canvasSupportedFeatures) {

            switch (feature) {
                
                case CanvasTranslations:

                    try {
                        Class<?> translationClass = Class.forName("com.zoho.canvas_translator.CanvasTranslationCRUD"); //No I18N
                        Method translationRemover = translationClass.getMethod("deleteCanvasSpecificTranslationEntries", Long.class); //No I18N
                        translationRemover.invoke(null, canvasViewId);                       
                    } catch (Exception e) {
                        LOGGER.log(Level.INFO, ":::Error occured while dropping the translation related entries ::::", e); //No I18N
                        break;
                    }
                    break;
                
                
                default:
                    break;
            }

        }

    }

    // Add logic here to able to hook multiple components with Canvas  
    // Adds the feature specific rows for a component associated with canvas
    public static void addComponentDependentRows(DataObject customDataObject, JSONObject componentJSON) {

        // A reflective failure is logged and swallowed, so the caller's data object is still used
        // without the translation rows.
        for (CanvasFeature feature : CanvasConfig.canvasSupportedFeatures) {

            switch (feature) {
                
                case CanvasTranslations:
                    
                    try {
                        Class<?> translationClass = Class.forName("com.zoho.canvas_translator.CanvasTranslationCRUD");//No I18N
                        Method translationCreator = translationClass.getMethod("CreateCanvasTranslationsRow",DataObject.class , JSONObject.class);//No I18N
                        translationCreator.invoke(null,customDataObject,componentJSON);
                    }
                    catch (Exception e) {
                        LOGGER.log(Level.SEVERE, ":::: Exception while adding the translation related entries ::::", e); //No I18N
                    }
                    break;
                
                default:
                    break;
            }
        }

    }

    // Add logic here to able to hook multiple components with Canvas 
    // Adds the feature specific joins to the canvas select query
    public static void addDependentJoinsOrCriteria(SelectQuery canvasSelectQuery) {

        // The join is added to the caller's query in place. If the lookup fails, the query runs
        // without translation columns.
        for (CanvasFeature feature : CanvasConfig.canvasSupportedFeatures) {

            switch (feature) {
                
                case CanvasTranslations:
                    
                    try {
                        Class<?> translationClass = Class.forName("com.zoho.canvas_translator.CanvasTranslationCRUD");//No I18N
                        Method joinAdder = translationClass.getMethod("addJoinToCanvasGetSelectQuery", SelectQuery.class);//No I18N
                        joinAdder.invoke(null,canvasSelectQuery);
                    }
                    catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "::: Exception occured while adding translation related join's ::::", e); //No I18N
                }
                break;

                default:
                    break;

            }
        }

    }

    // Add logic here to able to hook multiple components with Canvas
    // This method travels inside canvas JSON & add dependent entries to canvas JSON
    public static void addDependentEntriesToCanvasJSON(Long viewComponentId, DataObject canvasCoreDataObject, JSONObject currentComponentJSON){

        for (CanvasFeature feature : CanvasConfig.canvasSupportedFeatures) {

            switch (feature) {
                
                case CanvasTranslations:    
                    
                    // Stays the shared static empty array if the lookup fails. That instance then
                    // goes into the component JSON, so it must not be written to later.
                    JSONArray translationsArray = CanvasConstants.EMPTYJSONARRAY;
                    String defaultLocale = null;

                    try {
                        Class<?> translationClass = Class.forName("com.zoho.canvas_translator.CanvasTranslationCRUD");//No I18N
                        Method translationGetter = translationClass.getMethod("getCurrentComponentTranslation", Long.class, DataObject.class);//No I18N
                        translationsArray =  (JSONArray) translationGetter.invoke(null, viewComponentId, canvasCoreDataObject);
                        // Read as a public static field holding this thread's locale. It stays null
                        // when the lookup fails, which skips the translated-value step below.
                        Field localeGetter = translationClass.getField("default_locale");//No I18N
                        defaultLocale = ((ThreadLocal<String>)localeGetter.get(null)).get();
                    } 
                    catch (Exception e) {
                        LOGGER.log(Level.SEVERE, ":::: Exception occured while getting the Dependent DO ::::", e);//No I18N
                    }

                    // Expects the component JSON to carry ui and its value object. optJSONObject
                    // returns null when a key is absent.
                    JSONObject componentsValueObject = currentComponentJSON.optJSONObject(constants.ui).optJSONObject(constants.VALUE);

                    // Only components that have a name or value key get translations attached.
                    if(componentsValueObject.has(constants.name) || componentsValueObject.has(constants.VALUE)){

                        componentsValueObject.put(constants.TRANSLATION_VALUES, translationsArray);

                        String componentTheme = currentComponentJSON.optString(constants.theme);

                        if(defaultLocale != null){
                            String translatedValue = null;
                            try {
                                Class<?> translationClass = Class.forName("com.zoho.canvas_translator.CanvasTranslationCRUD");//No I18N
                                Method getDefaultTranslatedValue = translationClass.getMethod("getLocaleBasedTranslationValue", Long.class, DataObject.class, String.class);//No I18N
                                translatedValue = (String)getDefaultTranslatedValue.invoke(null, viewComponentId, canvasCoreDataObject, defaultLocale);
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, ":::: Exception occured while getting the Dependent DO ::::", e);//No I18N

                            }
                            // Static Text components keep their visible text under value. Every
                            // other theme keeps it under name.
                            if(translatedValue != null && constants.static_text.equals(componentTheme)){
                                componentsValueObject.put(constants.VALUE, translatedValue);
                            }else if(translatedValue != null){
                                componentsValueObject.put(constants.name, translatedValue);
                            }

                        }
                    }
                    break;
                
                default:
                    break;
            }

        }

    }

}
