// Stand-in for the host's query API, part of a small in-memory row store: names a table.
package com.adventnet.ds.query;

public class Table {

	private final String tableName;

	private Table(String tableName) {
		this.tableName = tableName;
	}

	public static Table getTable(String tableName) {
		return new Table(tableName);
	}

	public String getTableName() {
		return tableName;
	}
}
