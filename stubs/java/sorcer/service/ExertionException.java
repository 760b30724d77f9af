package sorcer.service;

/** SORCER stand-in: an exertion that could not be done; the cause says why. */
public class ExertionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExertionException(String message, Throwable cause) {
		super(message, cause);
	}
}
