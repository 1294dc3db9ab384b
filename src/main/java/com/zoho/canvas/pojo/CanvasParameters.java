/*
 * Bundles request options as plain fields: user, canvas ids, names, tab, layout, single and listed
 * feature types, statuses, a query Range, several flags, parser config and extra info. Every
 * accessor but one only reads or writes its field with no checks, so unset references read null
 * and unset flags read false or 0. setCurrentLocale is the exception. Besides storing the locale,
 * it pushes it into a thread-local on a translation class, so the call affects later work on the
 * current thread beyond this object.
 */
package com.zoho.canvas.pojo;

import com.adventnet.ds.query.Range;
import com.zoho.common.standards.ClassInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasParameters {

	private static final Logger LOGGER = Logger.getLogger(CanvasParameters.class.getName());

	private Long userId;
	private Range range;
	private List<Long> canvasIds;
	private List<String> names;
	private Long tabId;
	/**
	 * Primitive, so an unset single feature type reads 0. featureTypeList is a separate field, and
	 * neither setter fills the other.
	 */
	private int featureType;
	private List<Integer> featureTypeList;
	private String category;
	private Long layoutId;
	private boolean parsed;
	private boolean includeChild;
	/**
	 * The boolean status and the statusList of Integer codes are independent; setting one leaves
	 * the other unchanged.
	 */
	private boolean status;
	private String feature;
	private boolean isNewParser;
	private JSONObject parserConfig;
	private JSONObject otherInfo;
	private List<Integer> statusList;
	private String currentLocale;

	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Range getRange() {
		return this.range;
	}
	public void setRange(Range range) {
		this.range = range;
	}
	public List<Long> getCanvasIds() {
		return canvasIds;
	}
	public void setCanvasIds(List<Long> canvasIds) {
		this.canvasIds = canvasIds;
	}
	
	public List<String> getNames() {
		return names;
	}
	public void setNames(List<String> names) {
		this.names = names;
	}
	public Long getTabId() {
		return tabId;
	}
	public void setTabId(Long tabId) {
		this.tabId = tabId;
	}
	public int getFeatureType() {
		return featureType;
	}
	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}
	public List<Integer> getFeatureTypeList() {
		return featureTypeList;
	}
	public void setFeatureTypeList(List<Integer> featureTypeList) {
		this.featureTypeList = featureTypeList;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public Long getLayoutId() {
		return layoutId;
	}
	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}
	public boolean isParsed() {
		return parsed;
	}
	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
	public boolean isIncludeChild() {
		return includeChild;
	}
	public void setIncludeChild(boolean includeChild) {
		this.includeChild = includeChild;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getFeature() {
		return feature;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}

	
	public JSONObject getParserConfig() {
		return parserConfig;
	}
	public void setParserConfig(JSONObject parserConfig) {
		this.parserConfig = parserConfig;
	}
	
	public boolean getIsNewParser() {
		return isNewParser;
	}
	public void setIsNewParser(boolean isNewParser) {
		this.isNewParser = isNewParser;
	}
	
	public JSONObject getOtherInfo() {
		return otherInfo;
	}
	public void setOtherInfo(JSONObject otherInfo) {
		this.otherInfo = otherInfo;
	}
	
	public List<Integer> getStatusList() {
		return statusList;
	}
	public void setStatusList(List<Integer> statusList) {
		this.statusList = statusList;
	}
	
	public String getCurrentLocale() {
		return currentLocale;
	}
	/**
	 * Also writes the locale into the public static field default_locale of a translation class
	 * loaded by name. That field holds one locale per thread, so it affects the calls made on this
	 * thread alone. A missing class, a missing or non-public field, or a non-static field (get(null)
	 * then throws) is only logged.
	 */
	public void setCurrentLocale(String locale) {
		try {
			Class<?> translationClass = Class.forName("com.zoho.canvas_translator.CanvasTranslationCRUD");
			// If the field's value is null or is not a ThreadLocal, the cast or set on the next
			// line throws a NullPointerException or ClassCastException. That lands in the same
			// catch and is only logged.
			Field localeSetter = translationClass.getField("default_locale");
			((ThreadLocal<String>) localeSetter.get(null)).set(locale);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, ":::: Exception occured while setting the default locale ::::", e);
		}
		// Stored after the try, so the getter returns the new locale even when the thread-local
		// could not be set. getCurrentLocale reads only this field, never the thread-local.
		this.currentLocale = locale;
	}	
	
}
