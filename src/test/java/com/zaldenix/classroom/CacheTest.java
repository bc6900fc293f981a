package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zaldenix.classroom.frame.components.Cache;

import org.junit.Test;

/** Cache's rules: lru eviction at capacity, refresh on get and on add, shrink from the lru end. */
public class CacheTest {

	@Test
	public void evictsLeastRecentlyUsedAndRefreshesOnGetAndAdd() {
		// Orders below are written from least to most recently used.
		Cache cache = new Cache(3);
		cache.add("a", "A");
		cache.add("b", "B");
		cache.add("c", "C");
		// get makes "a" the most recent, so adding "d" evicts "b"
		assertEquals("A", cache.get("a"));
		cache.add("d", "D");
		assertEquals(3, cache.size());
		// Order now: c, a, d.
		assertNull(cache.get("b"));
		// adding an existing key replaces its data and refreshes it, so "e" evicts "a"
		cache.add("c", "C2");
		cache.add("a", "A2");
		// After re-adding c and a the order is d, c, a, so adding e evicts d.
		cache.add("e", "E");
		assertNull(cache.get("d"));
		assertEquals("C2", cache.get("c"));
		assertEquals("A2", cache.get("a"));
		assertEquals("E", cache.get("e"));
		assertEquals(3, cache.size());
		try {
			cache.add(null, "x");
			fail("a null key is refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void shrinkKeepsTheMostRecentAndZeroStoresNothing() {
		Cache cache = new Cache(4);
		for (String key : new String[] { "a", "b", "c", "d" }) {
			cache.add(key, key.toUpperCase());
		}
		cache.get("a");
		// Before shrinking the order is b, c, d, a; keeping two leaves d, a.
		cache.setMaxCapacity(2);
		assertEquals(2, cache.size());
		assertEquals(2, cache.getMaxCapacity());
		assertNull(cache.get("b"));
		assertNull(cache.get("c"));
		assertEquals("D", cache.get("d"));
		assertEquals("A", cache.get("a"));
		// after shrinking, eviction goes on from the new lru end ("d")
		cache.add("e", "E");
		assertNull(cache.get("d"));
		assertEquals("A", cache.get("a"));

		// Capacity 0 empties the cache, and every later add is dropped.
		cache.setMaxCapacity(0);
		assertEquals(0, cache.size());
		cache.add("f", "F");
		assertNull(cache.get("f"));
		try {
			cache.setMaxCapacity(-1);
			fail("a negative capacity is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
