/*
 * Gives the handler hooks a DataObject that is filled once from an iterator of rows. After that,
 * its addRow, updateRow and merge all throw UnsupportedOperationException.
 */
package com.zoho.canvas.common;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.common.standards.ClassInfo;

import java.util.Iterator;

/**
 * A DataObject of the given rows, handed to the handler hooks: reads answer, writes refuse.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class ImmutableDataObject extends DataObject {

	public ImmutableDataObject(Iterator<Row> rows) {
		while (rows.hasNext()) {
			// Goes to super.addRow because this class's own addRow always throws. The constructor
			// is the only place rows get in.
			super.addRow(rows.next());
		}
	}

	@Override
	public void addRow(Row row) {
		throw new UnsupportedOperationException("ImmutableDataObject refuses addRow");//No I18N
	}

	@Override
	public void updateRow(Row row) {
		throw new UnsupportedOperationException("ImmutableDataObject refuses updateRow");//No I18N
	}

	@Override
	public void merge(DataObject dataObject) {
		throw new UnsupportedOperationException("ImmutableDataObject refuses merge");//No I18N
	}
}
