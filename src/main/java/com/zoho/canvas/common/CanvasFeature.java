package com.zoho.canvas.common;

// To add a new feature, add that feature here & register that in [ CanvasHandler.xml ]
public enum CanvasFeature {
    /**
     * Constant names must exactly match the feature name attributes in the handler XML.
     */
    CanvasTranslations,
    CanvasRules,
    CanvasFiles
}
