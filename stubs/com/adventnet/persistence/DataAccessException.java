// Stand-in for the host's persistence API, part of a small in-memory row store: a store failure.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	public DataAccessException(String message) {
		super(message);
	}
}
