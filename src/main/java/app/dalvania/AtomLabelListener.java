package app.dalvania;

/**
 * Interface to be used by clients of AtomLabelDialog to get notified,
 * when a user has made a choice.
 * 
 */
public interface AtomLabelListener {
	/**
	 * called by AtomLabelDialog to notify clients about user choices.
	 */
	public void labelChosen(int label);
}
