// Stand-in for the host's persistence API: a small in-memory row store. get hands out copies, so a
// change reaches the store only through add or update; delete applies the data dictionary's
// cascades.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Persistence {

	private final Map<String, List<Row>> tables = new HashMap<>();

	public DataObject constructDataObject() {
		return new DataObject();
	}

	public synchronized DataObject add(DataObject dataObject) {
		dataObject.rows.forEach(row -> table(row.getTableName()).add(row.copy()));
		return dataObject;
	}

	// Inserts the rows added to the data object and replaces the updated ones by key.
	public synchronized DataObject update(DataObject dataObject) {
		dataObject.added.forEach(row -> table(row.getTableName()).add(row.copy()));
		for (Row row : dataObject.updated) {
			String keyColumn = DataAccess.primaryKey(row.getTableName());
			table(row.getTableName()).replaceAll(stored -> Objects.equals(stored.get(keyColumn), row.get(keyColumn)) ? row.copy() : stored);
		}
		return dataObject;
	}

	public synchronized DataObject get(SelectQuery query) {
		List<Row> selected = matching(query.getTableName(), query.getCriteria());
		Range range = query.getRange();
		if (range != null) {
			selected = selected.stream().skip(Math.max(range.getStartIndex() - 1, 0)).limit(range.getNumOfObjects()).collect(Collectors.toList());
		}
		DataObject result = new DataObject();
		selected.forEach(row -> result.rows.add(row.copy()));
		for (Join join : query.getJoins()) {
			List<Object> baseValues = selected.stream().map(row -> row.get(join.getBaseColumn())).collect(Collectors.toList());
			for (Row joined : table(join.getJoinedTable())) {
				if (baseValues.contains(joined.get(join.getJoinedColumn()))) {
					result.rows.add(joined.copy());
				}
			}
		}
		return result;
	}

	// Returns the count of rows removed from the query's own table, the first limit matches when the
	// query sets a limit.
	public synchronized int delete(DeleteQuery query) {
		List<Row> removed = matching(query.getTableName(), query.getCriteria());
		if (query.getLimit() > 0 && removed.size() > query.getLimit()) {
			removed = removed.subList(0, query.getLimit());
		}
		table(query.getTableName()).removeAll(removed);
		cascade(query.getTableName(), removed);
		return removed.size();
	}

	private void cascade(String tableName, List<Row> removed) {
		JSONArray foreignKeys = DataAccess.foreignKeysTo(tableName);
		for (int i = 0; i < foreignKeys.length(); i++) {
			JSONObject foreignKey = foreignKeys.getJSONObject(i);
			if ("cascade".equals(foreignKey.optString("on-delete"))) {
				String referenced = foreignKey.getString("references").substring(tableName.length() + 1);
				List<Object> keys = removed.stream().map(row -> row.get(referenced)).collect(Collectors.toList());
				List<Row> dependents = table(foreignKey.getString("table")).stream()
						.filter(row -> keys.contains(row.get(foreignKey.getString("column")))).collect(Collectors.toList());
				table(foreignKey.getString("table")).removeAll(dependents);
				cascade(foreignKey.getString("table"), dependents);
			}
		}
	}

	private List<Row> matching(String tableName, Criteria criteria) {
		return table(tableName).stream().filter(row -> criteria == null || criteria.matches(row)).collect(Collectors.toList());
	}

	private List<Row> table(String tableName) {
		return tables.computeIfAbsent(tableName, name -> new ArrayList<>());
	}
}
