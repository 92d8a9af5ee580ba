package z.action;

/**
 * 异常
 */
public class ActionError extends RuntimeException {
	/**
	 * Unchecked, so action code and reflective instance creation can throw it without declaring
	 * it.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ActionError
	 */
	public ActionError() {
		super();
	}
	/**
	 * ActionError
	 * @param message
	 */
	public ActionError(String message) {
		super(message);
	}
	/**
	 * ActionError
	 * @param cause
	 */
	public ActionError(Throwable cause) {
		super(cause);
	}
	/**
	 * ActionError
	 * @param message
	 * @param cause
	 */
	public ActionError(String message, Throwable cause) {
		super(message, cause);
	}
}
