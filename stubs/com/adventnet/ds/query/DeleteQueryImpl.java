// Stand-in for the host's query API, part of a small in-memory row store: a delete on one table,
// of at most limit rows when a limit is set (0, the default, sets none).
package com.adventnet.ds.query;

public class DeleteQueryImpl implements DeleteQuery {

	private final String tableName;
	private Criteria criteria;
	private int limit;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void addSortColumn(SortColumn sortColumn) {
	}

	public String getTableName() {
		return tableName;
	}

	public Criteria getCriteria() {
		return criteria;
	}
}
