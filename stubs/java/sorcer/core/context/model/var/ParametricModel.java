/*
 * The input context supplies the parametric and response tables. evaluateResponseTable reads the
 * first as a header of input var names, then one row per design point. For each row it sets each
 * named input var to its cell, converted through the valueOf method of its current value's class
 * (or kept as text when that value is null or a String). It then re-evaluates the output vars and
 * rewrites the whole response table under data.root.dir. A header name with no input var gives
 * EvaluationException.
 */
package sorcer.core.context.model.var;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import sorcer.core.context.model.explore.ParametricContext;
import sorcer.service.ContextException;
import sorcer.service.EvaluationException;
import sorcer.service.Signature;
import sorcer.util.GenericUtil;
import sorcer.util.Sorcer;
import sorcer.vfe.Var;
import sorcer.vfe.util.VarList;
import sorcer.vo.operator;

/**
 * SORCER stand-in: a model of input and output vars that evaluates a parametric table, one design
 * point a row, into a response table.
 */
public abstract class ParametricModel implements Serializable {
	private static final long serialVersionUID = 1L;

	protected static final Logger logger = Logger.getLogger(ParametricModel.class.getName());

	private ParametricContext inputContext;
	private final Map<String, VarList> vars = new HashMap<String, VarList>();

	/** Puts the model's vars, once the input context is set. */
	public abstract void builderInit() throws ContextException;

	public ParametricContext getInputContext() {
		return inputContext;
	}

	public void setInputContext(ParametricContext inputContext) {
		this.inputContext = inputContext;
	}

	public VarList getInputVars() {
		return vars.get("input");
	}

	public void putInputVars(VarList list) {
		vars.put("input", list);
	}

	public void putOutputVars(VarList list) {
		vars.put("output", list);
	}

	public void putConstantVars(VarList list) {
		vars.put("constant", list);
	}

	public void putInvariantVars(VarList list) {
		vars.put("invariant", list);
	}

	public void putLinkedVars(VarList list) {
		vars.put("linked", list);
	}

	public void putWatchableVars(VarList list) {
		vars.put("watchable", list);
	}

	public void putObjectiveVars(VarList list) {
		vars.put("objective", list);
	}

	public void putConstraintVars(VarList list) {
		vars.put("constraint", list);
	}

	/**
	 * Reads the parametric table (a header of input var names, then a design point a line), gives
	 * the named input vars each row's values, converted to the type of their current values,
	 * evaluates the output vars afresh and writes the response table after each row.
	 */
	public List<String> evaluateResponseTable() throws ContextException, RemoteException {
		operator.Table in = (operator.Table) inputContext.getValue(ParametricContext.PARAMETRIC_TABLE);
		operator.Table out = (operator.Table) inputContext.getValue(ParametricContext.RESPONSE_TABLE);
		List<String> rows = new ArrayList<String>();
		try (InputStream stream = new URL(in.url).openStream()) {
			for (String row : new String(stream.readAllBytes()).split("\\R"))
				if (!row.isBlank())
					rows.add(row);
		} catch (IOException e) {
			throw new ContextException("Parametric table " + in.url, e);
		}
		String[] names = rows.get(0).split(Pattern.quote(in.separator));
		VarList all = new VarList();
		all.addAll(getInputVars());
		all.addAll(vars.get("output"));
		List<String> response = new ArrayList<String>();
		response.add(join(all, out.separator, true));
		for (String row : rows.subList(1, rows.size())) {
			String[] cells = row.split(Pattern.quote(in.separator));
			for (int i = 0; i < names.length; i++) {
				Var<?> var = inputVar(names[i].trim());
				var.setValue(convert(cells[i].trim(), var.getValue()));
			}
			for (Var<?> var : vars.get("output"))
				var.valueChanged();
			response.add(join(all, out.separator, false));
			logger.info("Response: " + response.get(response.size() - 1));
			try {
				GenericUtil.setFileContents(new File(Sorcer.getProperty("data.root.dir", "."), new URL(out.url).getPath()), response);
			} catch (IOException e) {
				throw new ContextException("Response table " + out.url, e);
			}
		}
		return response;
	}

	private Var<?> inputVar(String name) throws EvaluationException {
		for (Var<?> var : getInputVars())
			if (var.getName().equals(name))
				return var;
		throw new EvaluationException("No input var " + name, null);
	}

	private static Object convert(String cell, Object current) throws EvaluationException {
		if (current == null || current instanceof String)
			return cell;
		try {
			return current.getClass().getMethod("valueOf", String.class).invoke(null, cell);
		} catch (ReflectiveOperationException e) {
			throw new EvaluationException(cell + " is no " + current.getClass().getSimpleName(), e);
		}
	}

	private static String join(VarList list, String separator, boolean names) throws EvaluationException, RemoteException {
		StringBuilder sb = new StringBuilder();
		for (Var<?> var : list)
			sb.append(sb.length() == 0 ? "" : separator).append(names ? var.getName() : var.getValue());
		return sb.toString();
	}

	/** How the model is built and its rows run; the stand-in runs the rows in order. */
	public static class Strategy implements Serializable {
		private static final long serialVersionUID = 1L;

		private sorcer.service.Strategy.Flow flow;
		private final List<operator.Pool> pools = new ArrayList<operator.Pool>();
		private Signature builder;

		public void setFlow(sorcer.service.Strategy.Flow flow) {
			this.flow = flow;
		}

		public List<operator.Pool> getPools() {
			return pools;
		}

		public Signature getBuilder() {
			return builder;
		}

		public void setBuilder(Signature builder) {
			this.builder = builder;
		}
	}
}
