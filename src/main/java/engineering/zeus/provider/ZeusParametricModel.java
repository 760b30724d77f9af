/*
 * Builds a parametric model whose inputs are the FESystem model's independent vars and whose
 * outputs come from a ZEUS NetTask evaluated at each design point. builderInit takes the
 * ZeusContext from the input context, adds the independent vars, then builds the task, its
 * evaluator and the output vars. Both output vars share one evaluator and each filters one path
 * from the task's result context. A deck var, added as an argument of that evaluator, writes each
 * point into the cloned context's deck through ZeusInp.updateThis.
 */
package engineering.zeus.provider;

import engineering.fesystem.provider.FesystemParametricModel;

import sorcer.core.context.model.var.ParametricModel;
import sorcer.core.exertion.NetTask;
import sorcer.core.signature.NetSignature;
import sorcer.service.ContextException;
import sorcer.service.SignatureException;
import sorcer.util.ObjectCloner;
import sorcer.vfe.Filter;
import sorcer.vfe.ParametricModeling;
import sorcer.vfe.Var;
import sorcer.vfe.Variability;
import sorcer.vfe.evaluator.ExertionEvaluator;
import sorcer.vfe.evaluator.MethodEvaluator;
import sorcer.vfe.filter.ExertionFilter;
import sorcer.vfe.util.VarList;

/**
 * Runs one ZEUS task a design point. The inputs are FesystemParametricModel's independent vars;
 * the mode file URLs and the input archive come from the request's context. The outputs are the
 * ZEUS analysis directory URL and state.
 */
public class ZeusParametricModel extends ParametricModel implements ParametricModeling {

	private static final long serialVersionUID = 1L;

	@Override
	public void builderInit() throws ContextException {
		logger.info("Setting independent and dependent variables based on ZEUS context");
		// The input context's data must be a ZeusContext; any other type fails the cast.
		ZeusContext zC = (ZeusContext) getInputContext().getData();
		FesystemParametricModel.getIndependentVars(this, zC);
		// SignatureException is wrapped so builderInit keeps ContextException as its only checked
		// exception.
		try {
			getDependentVars(zC);
		} catch (SignatureException e) {
			throw new ContextException(e);
		}
	}

	private void getDependentVars(ZeusContext zC) throws ContextException, SignatureException {
		// The clone keeps the mode and archive changes below, and the per-point deck edits, out of
		// the caller's context.
		ZeusContext context = (ZeusContext) ObjectCloner.clone(zC);
		// Per-point runs use mode 1 and make no output archive.
		context.setMode(1);
		context.setOutputArchive(false);
		NetTask task = new NetTask("Run ZEUS task", "Task to run ZEUS",
				new NetSignature("executeZeus", ZeusRemoteInterface.class));
		// Access and flow come from the request context, PUSH and SEQ unless they were changed.
		task.getControlContext().setAccessType(zC.getccAccess());
		task.getControlContext().setFlowType(zC.getccFlow());
		task.setContext(context);
		ExertionEvaluator evaluator = task.getEvaluator();
		evaluator.setName("ZEUSEvaluator");

		// The deck takes each design point before ZEUS runs.
		Var<ZeusInp> zeusInputFileObjectV = new Var<ZeusInp>("zeusInputFileObjectV");
		zeusInputFileObjectV.setType(Variability.Type.OUTPUT);
		zeusInputFileObjectV.addKind(Variability.Type.DESIGN);
		// updateThis is called on the clone's deck, the one the task sends to ZEUS, with the input
		// vars as its arguments.
		MethodEvaluator zeusInputFileObjectE = new MethodEvaluator("ZeusInputFileEvaluator", context.getInputFile(),
				"updateThis", getInputVars());
		zeusInputFileObjectE.addArgs(getInputVars());
		zeusInputFileObjectV.setEvaluator(zeusInputFileObjectE);
		evaluator.addArg(zeusInputFileObjectV);

		VarList dVL = new VarList();
		dVL.add(outputVar("ZeusAnalysisDirectory", task, ZeusContext.getAnalysisDataDirURL_ContextPath(), evaluator));
		dVL.add(outputVar("ZeusState", task, ZeusContext.getState_ContextPath(), evaluator));
		putOutputVars(dVL);
	}

	private static Var<Object> outputVar(String name, NetTask task, String path, ExertionEvaluator evaluator) {
		// The ExertionFilter picks the value at the given path from the result of the task with
		// this name.
		Filter filter = new Filter(name, new ExertionFilter(task.getName(), path));
		Var<Object> var = new Var<Object>(name, new Filter[] { filter });
		var.setEvaluator(evaluator);
		var.setType(Variability.Type.OUTPUT);
		return var;
	}
}
