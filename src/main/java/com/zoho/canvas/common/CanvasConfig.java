/*
 * Reads an XML configuration file and keeps its contents in static state that the rest of the code
 * reads. populateHandlerInfo maps each handler name to an implementation class name, records the
 * listed features that match a CanvasFeature constant, and reads a comma-separated language list
 * when translations are enabled. getServiceHandlerInstance and isFeatureAvailable then answer from
 * that state, so populateHandlerInfo must run first, and only once.
 */
package com.zoho.canvas.common;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.common.standards.ClassInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasConfig {
	
	/**
	 * Handler name to fully qualified class name, filled by populateHandlerInfo and then replaced
	 * with a read-only view.
	 */
	private static Map<String,String> canvasservicehandlervsImplInfo = new HashMap<>();
	public static List<CanvasFeature> canvasSupportedFeatures = new ArrayList<>();
	public static List<String> translationSupportedLanguages = new ArrayList<>();
	
	public static void populateHandlerInfo(String basePath, String fileName) throws Exception{

		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();//No I18N
		Document handler = docBuilder.parse(new File(basePath + fileName));
        Element handlerelem = handler.getDocumentElement();
        NodeList handlers = handlerelem.getElementsByTagName("handler");//No I18N
        int len = handlers.getLength();
		for (int i = 0; i < len; i++) {
        	Element node = (Element) handlers.item(i);
        	String handlerName = node.getAttributeNode("name").getValue();//No I18N
        	String implPath = node.getAttributeNode("implementation").getValue();//No I18N
            canvasservicehandlervsImplInfo.put(handlerName, implPath);
            
		}
		
		// From here on the map rejects writes, so a second populateHandlerInfo call throws
		// UnsupportedOperationException at its first handler.
		canvasservicehandlervsImplInfo = Collections.unmodifiableMap(canvasservicehandlervsImplInfo);
		
		NodeList optedFeatures = handlerelem.getElementsByTagName("feature");//No I18N
		
		// Populate canvas supported feature info
		Set<String> featureNames = Arrays.stream(CanvasFeature.values()).map(Enum::name).collect(Collectors.toSet());
		int featuresLength = optedFeatures.getLength();
		
		for (int feature = 0; feature < featuresLength; feature++) {
			Element node = (Element) optedFeatures.item(feature);
			String featureName = node.getAttributeNode("name").getValue();//No I18N
			// Only exact, case-sensitive enum names pass, so "canvasrules" is skipped and valueOf
			// below cannot fail; a name listed twice is added twice.
			if (featureName != null && !featureName.trim().isEmpty() && featureNames.contains(featureName)) {
				canvasSupportedFeatures.add(CanvasFeature.valueOf(featureName));
			}

		}
		
		// Populate translations supported languages info
		if (canvasSupportedFeatures.contains(CanvasFeature.CanvasTranslations)) {
			Node supportedLanguagesNode = handlerelem.getElementsByTagName("supported-languages").item(0);//No I18N
			String supportedLanguages = supportedLanguagesNode.getTextContent().trim();
			// Entries are not trimmed one by one, so "en, fr" yields "en" and " fr".
			translationSupportedLanguages = Arrays.asList(supportedLanguages.split(",")); //No I18N
		}
		
	}

	public static Object getServiceHandlerInstance(String handler) throws Exception{ 
		String classpath = canvasservicehandlervsImplInfo.get(handler);
		// A new instance on every call; an unregistered handler name gives a null class name and
		// the lookup throws instead of returning null.
		return Class.forName(classpath).newInstance();
	}

	// Will return true if the feature is available
	public static Boolean isFeatureAvailable(CanvasFeature feature) {
		return canvasSupportedFeatures.contains(feature);
	}

}
