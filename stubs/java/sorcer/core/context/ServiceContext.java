/*
 * Keeps values by path in first-put order; reportException appends message and cause as text to a
 * list at context/exceptions.
 */
package sorcer.core.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sorcer.service.Context;

/**
 * SORCER stand-in: a context keeping its values at paths in the order they were first put.
 */
public class ServiceContext<T> implements Context<T> {
	private static final long serialVersionUID = 1L;

	public static final String EXCEPTIONS = "context/exceptions";

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	@Override
	public Object getValue(String path) {
		return data.get(path);
	}

	@Override
	public Object putValue(String path, Object value) {
		return data.put(path, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void reportException(String message, Throwable t) {
		data.computeIfAbsent(EXCEPTIONS, p -> new ArrayList<String>());
		((List<String>) data.get(EXCEPTIONS)).add(message + " " + t);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(":\n");
		for (Map.Entry<String, Object> e : data.entrySet()) {
			Object value = e.getValue() instanceof Object[] ? Arrays.toString((Object[]) e.getValue()) : e.getValue();
			sb.append("  ").append(e.getKey()).append(" = ").append(value).append('\n');
		}
		return sb.toString();
	}
}
