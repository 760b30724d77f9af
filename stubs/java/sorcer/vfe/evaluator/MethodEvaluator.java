package sorcer.vfe.evaluator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import sorcer.service.EvaluationException;
import sorcer.vfe.ServiceEvaluator;
import sorcer.vfe.Var;
import sorcer.vfe.util.VarList;

/**
 * SORCER stand-in: evaluates its args, then calls the selector on the target with the values of
 * the parameter vars, in their order; its value is what the method returns.
 */
public class MethodEvaluator extends ServiceEvaluator<Object> {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Object target;
	private final String selector;
	private final VarList parameters;

	public MethodEvaluator(String name, Object target, String selector, VarList parameters) {
		this.name = name;
		this.target = target;
		this.selector = selector;
		this.parameters = parameters;
	}

	public void addArgs(VarList list) {
		args.addAll(list);
	}

	@Override
	public Object evaluate() throws EvaluationException, RemoteException {
		for (Var<?> arg : args)
			arg.getValue();
		Object[] values = new Object[parameters.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = parameters.get(i).getValue();
		try {
			for (Method method : target.getClass().getMethods())
				if (method.getName().equals(selector) && method.getParameterCount() == values.length)
					return value = method.invoke(target, values);
			throw new NoSuchMethodException(selector);
		} catch (InvocationTargetException e) {
			throw new EvaluationException(name, e.getCause());
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new EvaluationException(name, e);
		}
	}
}
