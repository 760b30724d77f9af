package sorcer.core.exertion;

import java.lang.reflect.InvocationTargetException;

import sorcer.core.context.model.explore.ParametricContext;
import sorcer.core.context.model.var.ParametricModel;
import sorcer.service.ContextException;
import sorcer.service.ExertionException;
import sorcer.service.Signature;

/**
 * SORCER stand-in: exerting it builds the model with the strategy's builder signature, hands the
 * model this task's context, calls builderInit, then the selector of the task's signature on the
 * model, and puts what that returns at the context's result path.
 */
public class ParametricTask {
	private final Signature signature;
	private final ParametricContext context;
	private String name;

	public ParametricTask(Signature signature, ParametricContext context) {
		this.signature = signature;
		this.context = context;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParametricContext getContext() {
		return context;
	}

	public ParametricTask exert() throws ExertionException {
		try {
			Signature builder = ((ParametricModel.Strategy) context.getValue(ParametricContext.STRATEGY)).getBuilder();
			ParametricModel model = (ParametricModel) builder.getServiceType().getMethod(builder.getSelector()).invoke(null);
			model.setInputContext(context);
			model.builderInit();
			Object result = model.getClass().getMethod(signature.getSelector()).invoke(model);
			context.putValue((String) context.getValue(ParametricContext.RESULT), result);
			return this;
		} catch (InvocationTargetException e) {
			throw new ExertionException(name, e.getCause());
		} catch (ReflectiveOperationException | ContextException e) {
			throw new ExertionException(name, e);
		}
	}
}
