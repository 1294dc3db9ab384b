// Stand-in for the host's query API, part of a small in-memory row store: brings along the rows of
// joinedTable whose joinedColumn equals baseColumn of a selected row of the query's own table,
// baseTable.
package com.adventnet.ds.query;

public class Join {

	private final String baseColumn;
	private final String joinedTable;
	private final String joinedColumn;

	public Join(String baseTable, String baseColumn, String joinedTable, String joinedColumn) {
		this.baseColumn = baseColumn;
		this.joinedTable = joinedTable;
		this.joinedColumn = joinedColumn;
	}

	public String getBaseColumn() {
		return baseColumn;
	}

	public String getJoinedTable() {
		return joinedTable;
	}

	public String getJoinedColumn() {
		return joinedColumn;
	}
}
