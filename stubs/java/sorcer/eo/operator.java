package sorcer.eo;

import sorcer.core.context.model.explore.ParametricContext;
import sorcer.core.context.model.var.ParametricModel;
import sorcer.core.exertion.ParametricTask;
import sorcer.service.Context;
import sorcer.service.ExertionException;
import sorcer.service.Signature;

/** SORCER stand-in: the operators that build and exert a parametric task. */
public class operator {

	public static Signature sig(String selector, Class<?> serviceType) {
		return new Signature(selector, serviceType);
	}

	/** The selector to call on what the inner signature builds. */
	public static Signature outerSig(String selector, Signature inner) {
		return new Signature(selector, inner.getServiceType());
	}

	public static ParametricTask parametricTask(Signature signature, Context<?> context) {
		return new ParametricTask(signature, (ParametricContext) context);
	}

	/** A parametric context from tables, data, a result path and a strategy. */
	public static Context<?> context(Object... items) {
		ParametricContext context = new ParametricContext();
		for (Object item : items) {
			if (item instanceof Entry) {
				context.putValue(((Entry) item).path, ((Entry) item).value);
			} else if (item instanceof sorcer.vo.operator.Table[]) {
				context.putValue(ParametricContext.PARAMETRIC_TABLE, ((sorcer.vo.operator.Table[]) item)[0]);
				context.putValue(ParametricContext.RESPONSE_TABLE, ((sorcer.vo.operator.Table[]) item)[1]);
			} else if (item instanceof ParametricModel.Strategy) {
				context.putValue(ParametricContext.STRATEGY, item);
			} else {
				throw new IllegalArgumentException("Not a context item: " + item);
			}
		}
		return context;
	}

	public static Entry data(Object value) {
		return new Entry(ParametricContext.DATA, value);
	}

	public static Entry result(String path) {
		return new Entry(ParametricContext.RESULT, path);
	}

	public static ParametricTask exert(ParametricTask task) throws ExertionException {
		return task.exert();
	}

	/** A value for a path of the context being built. */
	public static class Entry {
		private final String path;
		private final Object value;

		Entry(String path, Object value) {
			this.path = path;
			this.value = value;
		}
	}
}
