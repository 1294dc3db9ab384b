// Stand-in for the host's class annotation: marks the layer a class belongs to, nothing more.
package com.zoho.common.standards;

public @interface ClassInfo {

	Layer layer();

	enum Layer {
		BUSINESS
	}
}
