/**
 * Holds Players in a fixed-capacity array, with a count and a read cursor that hasNext and next
 * walk forward. add drops a player without notice once the array is full. copyFrom reallocates
 * only when the source array is longer than the current one, and reallocating discards the old
 * contents. The list also serves as its own comparator: sort hands the filled range to
 * ArraySorter.sortRange, which calls compare to order players by strength and then colorIndex.
 */
public final class PlayerList extends ArraySorter
{
    public Player[] items;
    public int count;
    public int readIndex;
    
    public PlayerList() {
        // Default capacity is three entries.
        this.items = new Player[3];
        this.clear();
    }
    
    public PlayerList(final PlayerList list) {
        this.copyFrom(list.items, list.count);
    }
    
    public PlayerList(final Player[] array) {
        this.copyFrom(array, array.length);
    }
    
    public final void clear() {
        this.count = 0;
        this.readIndex = 0;
    }
    
    public final void resize(final int n) {
        this.items = null;
        System.gc();
        this.items = new Player[n];
        this.clear();
    }
    
    public final void copyFrom(final Player[] array, final int n) {
        // The capacity check uses the source array's length rather than n, so the copy always
        // fits; both copying constructors arrive here with items still null.
        if (this.items == null || array.length > this.items.length) {
            this.resize(array.length);
        }
        System.arraycopy(array, 0, this.items, 0, n);
        this.count = n;
        this.readIndex = 0;
    }
    
    public final void add(final Player player) {
        // Adds beyond capacity are ignored, with no signal to the caller.
        if (this.count < this.items.length) {
            this.items[this.count++] = player;
        }
    }
    
    public final Player get(final int n) {
        return this.items[n];
    }
    
    public final boolean hasNext() {
        if (this.readIndex < this.count) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns null once the cursor reaches count. clear or copyFrom rewinds it.
     */
    public final Player next() {
        if (this.readIndex == this.count) {
            return null;
        }
        return this.items[this.readIndex++];
    }
    
    public final boolean contains(final Player player) {
        // Matches by reference, not by equals.
        for (int i = 0; i < this.count; ++i) {
            if (this.items[i] == player) {
                return true;
            }
        }
        return false;
    }
    
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.count; ++i) {
            sb.append(this.items[i]).append(' ');
        }
        return sb.toString();
    }
    
    public final void sort(final int n) {
        // Sorts from index n up to count; slots past it are not entries.
        ArraySorter.sortRange(this.items, n, this.count, this);
    }
    
    /**
     * Orders by strength, then by colorIndex on a tie. Equal players are not less than each other.
     */
    public final boolean compare(final Object o, final Object o2) {
        // Example: strength 5 with colorIndex 1 against strength 5 with colorIndex 2 returns true;
        // with the arguments swapped it returns false.
        final Player player = (Player)o;
        final Player player2 = (Player)o2;
        if (player.strength < player2.strength) {
            return true;
        }
        if (player.strength == player2.strength) {
            if (player.colorIndex < player2.colorIndex) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
}
