// Stand-in for the host's persistence API, part of a small in-memory row store: one row of a table.
// A table of the data dictionary takes only its own columns.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void set(String columnName, Object value) {
		if (!DataAccess.hasColumn(tableName, columnName)) {
			throw new IllegalArgumentException(tableName + " has no column " + columnName);
		}
		values.put(columnName, value);
	}

	public Object get(String columnName) {
		return values.get(columnName);
	}

	Row copy() {
		Row copy = new Row(tableName);
		copy.values.putAll(values);
		return copy;
	}
}
