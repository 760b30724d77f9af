package engineering.zeus.provider;

import sorcer.core.requestor.SorcerRequestor;
import sorcer.service.ContextException;
import sorcer.vfe.util.VarList;

/**
 * This class builds the ParametricModel for a ZEUS GENGAF parametric model.
 */
public class ZeusGENGAFBuilder extends SorcerRequestor {
	/**
	 * Does nothing.
	 */
	@Override
	protected void run(String... args) throws Exception {
		logger.info("run - Does nothing");
	}

	/**
	 * This method creates a parametric model with empty variable lists.
	 */
	public static ZeusParametricModel getParametricModel() throws ContextException {
		logger.info("getParametricModel - This method creates and returns a ZEUS parametric model that generates GAFs");
		ZeusParametricModel pmodel = new ZeusParametricModel();
		pmodel.putInputVars(new VarList());
		pmodel.putOutputVars(new VarList());
		return pmodel;
	}
}
