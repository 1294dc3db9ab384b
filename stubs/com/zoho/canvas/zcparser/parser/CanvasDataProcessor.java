// Stand-in for the renderer's data processor, which is not rebuilt here: it only lets
// CanvasEnhancedFlexParser be built.
package com.zoho.canvas.zcparser.parser;

public class CanvasDataProcessor {
}
