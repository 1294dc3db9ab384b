// Stand-in for the host's persistence API, part of a small in-memory row store: a set of rows,
// remembering which were added and which updated, for Persistence.update.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DataObject {

	final List<Row> rows = new ArrayList<>();
	final List<Row> added = new ArrayList<>();
	final List<Row> updated = new ArrayList<>();

	public void addRow(Row row) {
		rows.add(row);
		added.add(row);
	}

	public void updateRow(Row row) {
		if (!rows.contains(row)) {
			rows.add(row);
		}
		updated.add(row);
	}

	public void merge(DataObject other) throws DataAccessException {
		rows.addAll(other.rows);
		added.addAll(other.added);
		updated.addAll(other.updated);
	}

	public Iterator<Row> getRows(String tableName) {
		return rows.stream().filter(row -> row.getTableName().equals(tableName)).collect(Collectors.toList()).iterator();
	}

	public Row getRow(String tableName) {
		return getFirstRow(tableName);
	}

	public Row getFirstRow(String tableName) {
		Iterator<Row> tableRows = getRows(tableName);
		return tableRows.hasNext() ? tableRows.next() : null;
	}

	public List<String> getTableNames() {
		return rows.stream().map(Row::getTableName).distinct().collect(Collectors.toList());
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}
}
