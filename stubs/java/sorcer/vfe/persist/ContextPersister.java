package sorcer.vfe.persist;

import java.io.Serializable;

import sorcer.service.Context;

/** SORCER stand-in: writes a var's value into a context at a path, while enabled. */
public class ContextPersister implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Context<?> context;
	private final String path;
	private final String mime;
	private final boolean enabled;

	public ContextPersister(Context<?> context, String path, String mime, boolean enabled) {
		this.context = context;
		this.path = path;
		this.mime = mime;
		this.enabled = enabled;
	}

	public void persist(Object value) {
		if (enabled)
			context.putValue(path, value);
	}
}
