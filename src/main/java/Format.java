/**
 * Stopwatch that adds up milliseconds between successive tick calls, with helpers that render
 * millisecond counts as text.
 */
public final class Format {
	private long lastTick;
	public long elapsed;
	
	public final void reset() {
		elapsed = 0;
		lastTick = System.currentTimeMillis();
	}
	
	public final long elapsed() {
		// A gap of a second or more since the previous tick is dropped rather than added, so
		// pauses and stalls never count toward elapsed.
		if(System.currentTimeMillis() - lastTick >= 1000) {
			lastTick = System.currentTimeMillis();
		} else {
			elapsed += System.currentTimeMillis() - lastTick;
			lastTick = System.currentTimeMillis();
		}
			
		return elapsed;
	}
	
	public final String toString() {
		return Long.toString(elapsed);
	}
	
	public final String formatSince(long diff) {
		long seconds;
		
		// Whole seconds between diff and elapsed, truncated by integer division: diff 10000 with
		// elapsed 5001 gives 4.
		seconds = (diff - elapsed) / 1000;
		
		return Long.toString(seconds);
	}
	
	/*
	 * static routine that formats milliseconds as seconds eg 1200 becomes 1.20, 2500 becomes 2.50 etc
	 */
	public static final String formatMillis(long millis) {
		String total = Long.toString(millis);
		String seconds;
		String tenths;
		
		if(total.length() >= 4) {
			seconds = total.substring(0, total.length() - 3);
			
			// Keeps two digits after the point and drops the last one without rounding, so 12345
			// becomes 12.34.
			tenths = total.substring(total.length() - 3, total.length() - 1);
		} else {
			seconds = "0";
			tenths = ("00" + total).substring(total.length() - 1, total.length() + 1);
		}
		
		return seconds + "." + tenths;
	}
};
