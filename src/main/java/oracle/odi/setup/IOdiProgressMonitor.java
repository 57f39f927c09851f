package oracle.odi.setup;

/**
 * Receives the progress of a long repository operation: a percentage and a message.
 */
public interface IOdiProgressMonitor
{
	int getPercentage();

	/**
	 * The percentage and the message are set by separate calls, so either can change without the
	 * other.
	 */
	void setPercentage(int pPercentage);

	void setMessage(String pMessage);
}
