package sorcer.service;

/** SORCER stand-in: a signature that names no operation of its service type. */
public class SignatureException extends Exception {
	private static final long serialVersionUID = 1L;

	public SignatureException(String message) {
		super(message);
	}
}
