/*
 * Keeps one process-wide instance. It holds a default Persistence and a map that creates one
 * Persistence per zgid on first request.
 */
package com.zoho.canvas.handler;

import com.adventnet.persistence.Persistence;
import com.zoho.common.standards.ClassInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the store: one default, and one of its own for each zgid.
 */
@ClassInfo(layer = ClassInfo.Layer.BUSINESS)
public class PersistenceHandler {

	private static final PersistenceHandler INSTANCE = new PersistenceHandler();
	private final Persistence defaultPersistence = new Persistence();
	private final Map<Long, Persistence> zgidVsPersistence = new ConcurrentHashMap<>();

	public static PersistenceHandler getInstance() {
		return INSTANCE;
	}

	public Persistence getPersistenceHandle() {
		return defaultPersistence;
	}

	public Persistence getPersistenceHandle(Long zgid) {
		// computeIfAbsent on a ConcurrentHashMap yields one Persistence per zgid even when threads
		// race. A null zgid throws NullPointerException, because the map refuses null keys.
		return zgidVsPersistence.computeIfAbsent(zgid, id -> new Persistence());
	}
}
