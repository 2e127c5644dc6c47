/**
 * Base of the lists that sort their entries: subclasses tell by compare() which of two entries
 * must come after the other.
 */
public abstract class ArraySorter {

    /**
     * True when a must come after b.
     */
    public abstract boolean compare(Object a, Object b);

    /**
     * Exchange sort of a[from..to): each position takes the first entry that no later one must
     * precede.
     */
    public static void sortRange(Object[] a, int from, int to, ArraySorter by) {
        for (int i = from; i < to - 1; i++) {
            for (int j = i + 1; j < to; j++) {
                if (by.compare(a[i], a[j])) {
                    Object t = a[i];
                    a[i] = a[j];
                    a[j] = t;
                }
            }
        }
    }
}
