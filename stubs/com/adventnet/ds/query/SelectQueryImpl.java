// Stand-in for the host's query API, part of a small in-memory row store: every column of the
// selected rows is read, so select columns are taken and not used.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

	private final String tableName;
	private final List<Join> joins = new ArrayList<>();
	private Criteria criteria;
	private Range range;

	public SelectQueryImpl(Table table) {
		this.tableName = table.getTableName();
	}

	public void addSelectColumn(Column column) {
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public String getTableName() {
		return tableName;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public Range getRange() {
		return range;
	}

	public List<Join> getJoins() {
		return joins;
	}
}
