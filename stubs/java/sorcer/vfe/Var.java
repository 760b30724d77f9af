package sorcer.vfe;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import sorcer.service.EvaluationException;
import sorcer.vfe.persist.ContextPersister;

/**
 * SORCER stand-in: a named variable. With an evaluator, its value is the evaluator's, passed
 * through its filters in order and then handed to its persister.
 */
public class Var<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private Object value;
	private ServiceEvaluator<?> evaluator;
	private Filter[] filters = new Filter[0];
	private ContextPersister persister;
	private Variability.Type type;
	private final List<Variability.Type> kinds = new ArrayList<Variability.Type>();

	public Var(String name) {
		this.name = name;
	}

	public Var(String name, Filter[] filters) {
		this.name = name;
		this.filters = filters;
	}

	public String getName() {
		return name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public T getValue() throws EvaluationException, RemoteException {
		if (evaluator != null) {
			Object v = evaluator.evaluate();
			for (Filter filter : filters)
				v = filter.filter(v);
			value = v;
			if (persister != null)
				persister.persist(v);
		}
		return (T) value;
	}

	public void setEvaluator(ServiceEvaluator<?> evaluator) {
		this.evaluator = evaluator;
	}

	/** Makes the filter the only one. */
	public void setFilter(Filter filter) {
		this.filters = new Filter[] { filter };
	}

	public void setPersister(ContextPersister persister) {
		this.persister = persister;
	}

	public void setType(Variability.Type type) {
		this.type = type;
	}

	public void addKind(Variability.Type kind) {
		kinds.add(kind);
	}

	/** Tells the evaluator, and what it depends on, that its value is stale. */
	public void valueChanged() {
		if (evaluator != null)
			evaluator.valueChanged();
	}
}
