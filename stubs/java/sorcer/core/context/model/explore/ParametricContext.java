package sorcer.core.context.model.explore;

import sorcer.core.context.ServiceContext;

/**
 * SORCER stand-in: the context of a parametric task: its tables, its data (the analysis context),
 * the path of its result and its strategy.
 */
public class ParametricContext extends ServiceContext<Object> {
	private static final long serialVersionUID = 1L;

	public static final String DATA = "data";
	public static final String RESULT = "result";
	public static final String STRATEGY = "strategy";
	public static final String PARAMETRIC_TABLE = "table/parametric";
	public static final String RESPONSE_TABLE = "table/response";

	public Object getData() {
		return getValue(DATA);
	}
}
