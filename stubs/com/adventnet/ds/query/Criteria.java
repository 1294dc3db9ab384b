// Stand-in for the host's query API, part of a small in-memory row store: a condition on a row's
// columns. Comparators: 0 equal, 8 in (the value is an array); conditions combine with and/or.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Objects;

public class Criteria {

	private final Column column;
	private final Object value;
	private final int comparator;
	private final Criteria left;
	private final Criteria right;
	private final boolean isAnd;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, null, null, false);
	}

	private Criteria(Column column, Object value, int comparator, Criteria left, Criteria right, boolean isAnd) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.left = left;
		this.right = right;
		this.isAnd = isAnd;
	}

	public Criteria and(Criteria other) {
		return new Criteria(null, null, -1, this, other, true);
	}

	public Criteria or(Criteria other) {
		return new Criteria(null, null, -1, this, other, false);
	}

	public boolean matches(Row row) {
		if (left != null) {
			return isAnd ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
		}
		Object rowValue = row.get(column.getColumnName());
		switch (comparator) {
			case 0:
				return Objects.equals(rowValue, value);
			case 8:
				return Arrays.asList((Object[]) value).contains(rowValue);
			default:
				throw new IllegalArgumentException("Unsupported comparator " + comparator);
		}
	}
}
