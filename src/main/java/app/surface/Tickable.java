package app.surface;

/**
 * A tickable object accepts a long
 * number of milliseconds as the time
 * since the last tick. It can use
 * that value to animate an agent.
 */
public interface Tickable {
	/**
	 * <p>The tickable will use the provided
	 * {@code long} as the time since its last tick,
	 * typically, in milliseconds.</p>
	 *
	 * @param tick the {@code long} to update by.
	 */
	void update (long tick);
}
