// Stand-in for the host's persistence API, part of a small in-memory row store: reads the data
// dictionary (data-dictionary.json on the classpath) and hands out new key values.
package com.adventnet.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataAccess {

	static final JSONObject DICTIONARY = loadDictionary();
	private static final AtomicLong NEXT_KEY = new AtomicLong(1);

	private static JSONObject loadDictionary() {
		try (InputStream in = DataAccess.class.getResourceAsStream("/data-dictionary.json")) {
			return new JSONObject(new JSONTokener(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Fills the row's key column, as the data dictionary names it, with a new Long.
	public static void generateValues(Row row) {
		String keyColumn = primaryKey(row.getTableName());
		if (keyColumn != null) {
			row.set(keyColumn, NEXT_KEY.getAndIncrement());
		}
	}

	static String primaryKey(String tableName) {
		JSONObject table = DICTIONARY.optJSONObject(tableName);
		return table == null ? null : table.getString("primary-key");
	}

	// A table that the dictionary does not hold takes any column.
	static boolean hasColumn(String tableName, String columnName) {
		JSONObject table = DICTIONARY.optJSONObject(tableName);
		return table == null || table.getJSONArray("columns").toList().contains(columnName);
	}

	// The foreign keys that refer to the table, each {"table", "column", "references", "on-delete"}.
	static JSONArray foreignKeysTo(String tableName) {
		JSONArray result = new JSONArray();
		for (String name : DICTIONARY.keySet()) {
			JSONArray foreignKeys = DICTIONARY.getJSONObject(name).optJSONArray("foreign-keys");
			for (int i = 0; foreignKeys != null && i < foreignKeys.length(); i++) {
				JSONObject foreignKey = foreignKeys.getJSONObject(i);
				if (foreignKey.getString("references").startsWith(tableName + ".")) {
					result.put(new JSONObject(foreignKey.toMap()).put("table", name));
				}
			}
		}
		return result;
	}
}
