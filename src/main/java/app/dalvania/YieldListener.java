package app.dalvania;

/**
 * Interface to be used by clients of YieldSlider to get notified,
 * when the displayed yield value changes.
 */
public interface YieldListener {
	/**
	 * called by YieldSlider to notify clients about yield changes.
	 */
	public void valueChanged(int value);
}
