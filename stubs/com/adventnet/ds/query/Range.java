// Stand-in for the host's query API, part of a small in-memory row store: a window of the selected
// rows, startIndex counting from 1.
package com.adventnet.ds.query;

public class Range {

	private final int startIndex;
	private final int numOfObjects;

	public Range(int startIndex, int numOfObjects) {
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getNumOfObjects() {
		return numOfObjects;
	}
}
