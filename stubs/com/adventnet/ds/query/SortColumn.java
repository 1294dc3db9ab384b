// Stand-in for the host's query API, part of a small in-memory row store: an ordering on a column.
// Only deletes take one here, and a delete removes every matching row in one pass, so it is not kept.
package com.adventnet.ds.query;

public class SortColumn {

	public SortColumn(Column column, boolean ascending) {
	}
}
