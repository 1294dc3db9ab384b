// Stand-in for the host's query API, part of a small in-memory row store: names a column. A
// criteria is checked against rows of the query's own table, so only the column name is kept.
package com.adventnet.ds.query;

public class Column {

	private final String columnName;

	private Column(String columnName) {
		this.columnName = columnName;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(columnName);
	}

	public String getColumnName() {
		return columnName;
	}
}
