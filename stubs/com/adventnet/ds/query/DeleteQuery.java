// Stand-in for the host's query API, part of a small in-memory row store: a delete on one table,
// of at most limit rows when a limit is set.
package com.adventnet.ds.query;

public interface DeleteQuery {

	void setCriteria(Criteria criteria);

	void setLimit(int limit);

	int getLimit();

	String getTableName();

	Criteria getCriteria();
}
