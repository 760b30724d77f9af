package sorcer.core.context.node;

/** SORCER stand-in: a failure with a node (a file or URL) held by a context. */
public class ContextNodeException extends Exception {
	private static final long serialVersionUID = 1L;
}
