package sorcer.vfe;

import java.io.Serializable;

/** SORCER stand-in: a named filter that passes a value through the filter it wraps. */
public class Filter implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Filter filter;

	public Filter(String name, Filter filter) {
		this.name = name;
		this.filter = filter;
	}

	public String getName() {
		return name;
	}

	public Object filter(Object value) {
		return filter == null ? value : filter.filter(value);
	}
}
