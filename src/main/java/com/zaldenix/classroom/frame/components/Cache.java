/*
 * Keeps at most a set number of key–data pairs and evicts the least recently used pair when full.
 * A Hashtable maps each key to a node in a doubly linked list that runs from the most recently
 * used node (mru, following next) to the least (lru, following previous). add, get and
 * setMaxCapacity must keep the table and the list in step. Reading a key, or adding it again,
 * moves its node to the front.
 */
package com.zaldenix.classroom.frame.components;

import java.util.Hashtable;

public class Cache {

	private static Cache instance;

	/**
	 * Creates one shared cache on the first call, holding up to 50 items.
	 */
	public static Cache Instance() {
		if (instance == null) {
			instance = new Cache(50);
		}

		return instance;
	}

	private final Hashtable<Object, Item> cache;

	private Item mru;
	private Item lru;
	private int max;

	public Cache(int maxCapacity) {
		this.cache = new Hashtable<Object, Item>(maxCapacity * 2);
		this.mru = null;
		this.lru = null;
		this.setMaxCapacity(maxCapacity);
	}

	public void clear() {
		this.cache.clear();

		this.mru = null;
		this.lru = null;
	}

	public int size() {
		return this.cache.size();
	}

	public int getMaxCapacity() {
		return this.max;
	}

	public void setMaxCapacity(int maxCapacity) {
		if (maxCapacity < 0) {
			throw new IllegalArgumentException();
		}

		// Drops nodes from the lru end until the size fits; for example, 5 items with a new max of
		// 3 loops twice.
		for (int index = this.cache.size() - maxCapacity; index > 0; index--) {
			this.cache.remove(this.lru.key);
			if (this.lru.previous != null) {
				this.lru.previous.next = null;
			}
			this.lru = this.lru.previous;
			if (this.lru == null) {
				this.mru = null;
			}
		}

		this.max = maxCapacity;
	}

	public void add(Object key, Object data) {
		if (key == null) {
			throw new IllegalArgumentException();
		}

		// With capacity 0, nothing is stored.
		if (max <= 0)
			return;
		Item newItem = new Item();

		int currentSize = cache.size();

		if (currentSize > max) {
			throw new IllegalStateException();
		}

		// get also moves an existing key to the front, so adding it again only swaps its data.
		Object existingData = this.get(key);
		if (existingData != null) {
			if (existingData != data) {
				Item existingDataItem = cache.get(key);
				existingDataItem.data = data;
			}
			return;
		}

		if (currentSize == max) {
			this.cache.remove(this.lru.key);
			if (this.lru.previous != null) {
				this.lru.previous.next = null;
			}
			this.lru = this.lru.previous;
			// Evicting the only item empties the list, so mru goes too.
			if (this.lru == null) {
				this.mru = null;
			}
		}

		newItem.key = key;
		newItem.data = data;
		newItem.next = this.mru;
		newItem.previous = null;

		// Size 0 also happens with capacity 1 after the only node is evicted, so the new node
		// becomes lru as well.
		if (this.cache.size() == 0) {
			this.lru = newItem;
		} else {
			this.mru.previous = newItem;
		}

		this.mru = newItem;

		this.cache.put(key, newItem);
	}

	public Object get(Object key) {
		if (key == null) {
			throw new IllegalArgumentException();
		}

		Item item = this.cache.get(key);
		if (item == null) {
			return null;
		}

		// A node that is not mru always has a previous node, so item.previous is non-null when it
		// is unlinked; lru moves back one node if this was the tail.
		if (this.mru != item) {
			if (this.lru == item) {
				this.lru = item.previous;
			}

			if (item.next != null) {
				item.next.previous = item.previous;
			}

			item.previous.next = item.next;

			this.mru.previous = item;
			item.previous = null;

			item.next = this.mru;
			this.mru = item;
		}

		return item.data;
	}

	private static final class Item {
		public Object key;
		public Object data;

		public Item next;
		public Item previous;

	}

}
