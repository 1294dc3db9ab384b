/*
 * Checked exception with a single message constructor; CanvasKeyValidationTest parses that message
 * back as JSON.
 */
package com.zoho.canvas.process;

import com.zoho.common.standards.ClassInfo;

/**
 * Raised when a canvas is refused. The message is the reason, or the JSON error object that the
 * validators build.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class CanvasException extends Exception {

	public CanvasException(String message) {
		super(message);
	}
}
