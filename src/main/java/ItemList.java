/**
 * Keeps a growable array of territories with a public size, where lookup, contains and remove
 * match entries by label string rather than by identity. Storage doubles when full, clear() swaps
 * in a fresh array of capacity 5, and dispose() drops the array, after which the list cannot be
 * used. sort() hands the used range to sortRange with compare() as the order.
 */
public final class ItemList extends ArraySorter {
	private static final int DEFAULT_CAPACITY = 5;
	public Territory[] items;
	public int size;

	public ItemList() {
		size = 0;
		items = new Territory[DEFAULT_CAPACITY];
	}

	/**
	 * The list starts full, with capacity equal to the array length, so the first add() grows it.
	 */
	public ItemList(Territory[] territories) {
		size = 0;
		size = territories.length;
		items = new Territory[size];
		System.arraycopy(territories, 0, items, 0, size);
	}

	private void ensureCapacity(int minCapacity) {
		int oldCapacity = items.length;
		if (minCapacity > oldCapacity) {
			// Example: a full list of 5 grows to 10.
			int newCapacity = Math.max(oldCapacity * 2, minCapacity);
			Territory[] newItems = new Territory[newCapacity];
			System.arraycopy(items, 0, newItems, 0, size);
			items = newItems;
			System.gc();
		}
	}

	public final boolean contains(Territory t) {
		return indexOf(t) != -1;
	}

	private int indexOf(Territory t) {
		for (int i = 0; i < size; i++) {
			// An entry whose label differs only by identity still matches, because labels are
			// compared with equals.
			if (t.label.equals(items[i].label)) {
				return i;
			}
		}

		return -1;
	}

	public final boolean add(Territory t) {
		if (size == items.length) {
			ensureCapacity(size + 1);
		}

		items[size++] = t;
		return true;
	}

	public final Territory remove(Territory t) {
		Territory obj = null;
		int i;
		if ((i = indexOf(t)) != -1) {
			obj = removeAt(i);
		}

		return obj;
	}

	private Territory removeAt(int index) {
		Territory oldValue = items[index];
		size--;
		// Shifts the tail left by one place; removing the last entry needs no copy.
		if (index != size) {
			System.arraycopy(items, index + 1, items, index, size - index);
		}

		items[size] = null;
		System.gc();
		return oldValue;
	}

	public final Territory get(int index) {
		return items[index];
	}

	public final void clear() {
		// Clearing an empty list keeps its current array and capacity.
		if (size > 0) {
			items = null;
			System.gc();
			items = new Territory[DEFAULT_CAPACITY];
			size = 0;
		}
	}

	public final void dispose() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}

		items = null;
		System.gc();
	}

	public final String toString() {
		StringBuffer text = new StringBuffer(getClass().getName());
		String prefix = " [ ";

		for (int i = 0; i < size; i++) {
			text.append(prefix).append(i).append(' ').append(items[i].label).append(']');
		}

		return text.toString();
	}

	public final void sort() {
		sortRange(items, 0, size, this);
	}

	/**
	 * Returns true when the first territory lies strictly further right, so the list runs left to
	 * right. Equal x gives false.
	 */
	public final boolean compare(Object obj1, Object obj2) {
		return ((Territory) obj1).x > ((Territory) obj2).x;
	}
}
