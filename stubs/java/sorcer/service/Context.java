package sorcer.service;

import java.io.Serializable;

/**
 * SORCER stand-in: a service context holds values at paths, such as "analysis/state".
 */
public interface Context<T> extends Serializable {
	Object getValue(String path);

	Object putValue(String path, Object value);

	/** Records a failure in the context, so that the requestor sees it in the returned context. */
	void reportException(String message, Throwable t);
}
