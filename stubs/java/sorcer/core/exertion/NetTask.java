package sorcer.core.exertion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sorcer.core.provider.ServiceProvider;
import sorcer.core.signature.NetSignature;
import sorcer.service.Context;
import sorcer.service.ExertionException;
import sorcer.service.SignatureException;
import sorcer.service.Strategy;
import sorcer.util.ObjectCloner;
import sorcer.vfe.evaluator.ExertionEvaluator;

/**
 * SORCER stand-in: a task for the provider that implements its signature's type. Exerting it hands
 * a copy of its context to that provider and returns the exerted task, which holds the returned
 * context; this task keeps its own context.
 */
public class NetTask {
	private final String name;
	private final String description;
	private final NetSignature signature;
	private final Method operation;
	private final ControlContext controlContext = new ControlContext();
	private Context<?> context;
	private ExertionEvaluator evaluator;

	public NetTask(String name, String description, NetSignature signature) throws SignatureException {
		this.name = name;
		this.description = description;
		this.signature = signature;
		try {
			operation = signature.getServiceType().getMethod(signature.getSelector(), Context.class);
		} catch (NoSuchMethodException e) {
			throw new SignatureException(signature.getServiceType().getName() + " has no " + signature.getSelector());
		}
	}

	public String getName() {
		return name;
	}

	public Context<?> getContext() {
		return context;
	}

	public void setContext(Context<?> context) {
		this.context = context;
	}

	public ControlContext getControlContext() {
		return controlContext;
	}

	/** The evaluator whose value is this task, exerted. */
	public ExertionEvaluator getEvaluator() {
		if (evaluator == null)
			evaluator = new ExertionEvaluator(this);
		return evaluator;
	}

	public NetTask exert() throws ExertionException {
		Object provider = ServiceProvider.lookup(signature.getServiceType());
		if (provider == null)
			throw new ExertionException(name + ": no provider of " + signature.getServiceType().getName(), null);
		try {
			NetTask done = new NetTask(name, description, signature);
			done.context = (Context<?>) operation.invoke(provider, ObjectCloner.clone(context));
			return done;
		} catch (InvocationTargetException e) {
			throw new ExertionException(name, e.getCause());
		} catch (ReflectiveOperationException | SignatureException e) {
			throw new ExertionException(name, e);
		}
	}

	/** How the task is reached and run; the stand-in runs every task at once, in this JVM. */
	public static class ControlContext {
		private Strategy.Access accessType = Strategy.Access.PUSH;
		private Strategy.Flow flowType = Strategy.Flow.SEQ;

		public void setAccessType(Strategy.Access accessType) {
			this.accessType = accessType;
		}

		public void setFlowType(Strategy.Flow flowType) {
			this.flowType = flowType;
		}
	}
}
