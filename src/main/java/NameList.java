/**
 * Fixed four-slot answer list. The first name added is the correct one.
 */
public final class NameList extends Question {
	public String[] names;
	private int count;

	public NameList() {
		names = new String[4];
		count = 0;
	}

	public final void add(String name) {
		// A fifth add overflows the four slots and throws.
		names[count++] = name;
		if (count == names.length) {
			shuffleAndLocate();
		}
	}

	// The first name added is the correct one; remember where it ends up after shuffling.
	private void shuffleAndLocate() {
		String name1 = names[0];
		ArrayUtils.shuffle(names);

		for (int i = 0; i < names.length; i++) {
			// Compares by reference, so the same object is located even if another name is equal
			// text.
			if (names[i] == name1) {
				answer = i;
				return;
			}
		}
	}
}
