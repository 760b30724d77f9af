package sorcer.service;

/** SORCER stand-in: a failure while a var or an evaluator computes its value. */
public class EvaluationException extends ContextException {
	private static final long serialVersionUID = 1L;

	public EvaluationException(String message, Throwable cause) {
		super(message, cause);
	}
}
