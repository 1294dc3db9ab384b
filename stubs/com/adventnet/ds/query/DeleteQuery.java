// Stand-in for the host's query API, part of a small in-memory row store: a delete on one table.
package com.adventnet.ds.query;

public interface DeleteQuery {

	void setCriteria(Criteria criteria);

	String getTableName();

	Criteria getCriteria();
}
