package sorcer.vfe.filter;

import sorcer.core.exertion.NetTask;
import sorcer.vfe.Filter;

/** SORCER stand-in: picks the value at a path out of an exerted task's context. */
public class ExertionFilter extends Filter {
	private static final long serialVersionUID = 1L;

	private final String exertionName;
	private final String path;

	public ExertionFilter(String path) {
		this(null, path);
	}

	public ExertionFilter(String exertionName, String path) {
		super(path, null);
		this.exertionName = exertionName;
		this.path = path;
	}

	@Override
	public Object filter(Object value) {
		NetTask task = (NetTask) value;
		if (exertionName != null && !exertionName.equals(task.getName()))
			throw new IllegalArgumentException(path + " is filtered from " + exertionName + ", not " + task.getName());
		return task.getContext().getValue(path);
	}
}
