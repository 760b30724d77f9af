package sorcer.vfe.evaluator;

import java.rmi.RemoteException;

import sorcer.core.exertion.NetTask;
import sorcer.service.EvaluationException;
import sorcer.service.ExertionException;
import sorcer.vfe.ServiceEvaluator;
import sorcer.vfe.Var;
import sorcer.vfe.util.VarList;

/**
 * SORCER stand-in: its value is its task, exerted once its args are evaluated. The exerted task is
 * kept until valueChanged, so every var that reads it in one row shares one exertion.
 */
public class ExertionEvaluator extends ServiceEvaluator<NetTask> {
	private static final long serialVersionUID = 1L;

	private final NetTask task;
	private String name;

	public ExertionEvaluator(NetTask task) {
		this.task = task;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addArg(Var<?> arg) {
		args.add(arg);
	}

	public void addArgs(VarList list) {
		args.addAll(list);
	}

	@Override
	public NetTask evaluate() throws EvaluationException, RemoteException {
		if (value == null) {
			for (Var<?> arg : args)
				arg.getValue();
			try {
				value = task.exert();
			} catch (ExertionException e) {
				throw new EvaluationException(name, e);
			}
		}
		return value;
	}
}
