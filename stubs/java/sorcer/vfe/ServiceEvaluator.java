package sorcer.vfe;

import java.io.Serializable;
import java.rmi.RemoteException;

import sorcer.service.EvaluationException;
import sorcer.vfe.util.VarList;

/**
 * SORCER stand-in: computes a var's value. value caches the last result where a subclass keeps
 * it; args are the vars the evaluator depends on.
 */
public abstract class ServiceEvaluator<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected T value;
	protected Object provider;
	protected final VarList args = new VarList();

	public abstract T evaluate() throws EvaluationException, RemoteException;

	/** Drops the cached value, and those of the args. */
	public void valueChanged() {
		value = null;
		for (Var<?> arg : args)
			arg.valueChanged();
	}
}
