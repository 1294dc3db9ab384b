// Stand-in for the host's query API, part of a small in-memory row store: a select on one table.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void setCriteria(Criteria criteria);

	void setRange(Range range);

	void addJoin(Join join);

	String getTableName();

	Criteria getCriteria();

	Range getRange();

	List<Join> getJoins();
}
