package sorcer.service;

/** SORCER stand-in: a failure in a context or in the work done on it. */
public class ContextException extends Exception {
	private static final long serialVersionUID = 1L;

	public ContextException() {
		super();
	}

	public ContextException(Throwable cause) {
		super(cause);
	}

	public ContextException(String message, Throwable cause) {
		super(message, cause);
	}
}
