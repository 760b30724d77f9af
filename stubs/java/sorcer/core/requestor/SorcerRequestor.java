package sorcer.core.requestor;

import java.util.logging.Logger;

/** SORCER stand-in: a requestor, a program that asks providers for work. */
public abstract class SorcerRequestor {
	protected static final Logger logger = Logger.getLogger(SorcerRequestor.class.getName());

	protected abstract void run(String... args) throws Exception;
}
