package engineering.fesystem.provider;

import sorcer.core.requestor.SorcerRequestor;
import sorcer.service.ContextException;
import sorcer.vfe.util.VarList;

/**
 * This class builds the ParametricModel for a FESystem Zeus GENGAF parametric model. 
 */
public class FesystemZeusGENGAFBuilder extends SorcerRequestor {	
	/**
	 * Does nothing.
	 */
	@Override
	protected void run(String... args) throws Exception {
		logger.info("run - Does nothing");
	} //end run
	
	/**
	 * This method creates a parametric model with empty variable lists.
	 * 
	 * @return parametricModel
	 */
	public static FesystemParametricModel getParametricModel() throws ContextException {
		logger.info("getParametricModel - This method creates and returns a parametic model that generates GAFs");
		
		FesystemParametricModel pmodel = null;
		
		try {
			// Every variable list is set to an empty list rather than left unset.
			pmodel = new FesystemParametricModel();
			pmodel.putInputVars(new VarList());
			pmodel.putOutputVars(new VarList());
			pmodel.putConstantVars(new VarList());
			pmodel.putInvariantVars(new VarList());
			pmodel.putLinkedVars(new VarList());
			pmodel.putWatchableVars(new VarList());
			pmodel.putObjectiveVars(new VarList());
			pmodel.putConstraintVars(new VarList());
		} catch (Exception e) {
			throw new ContextException(e);
		} //end try-catch
		
		return pmodel;
	} //end getParametricModel
} //end FesystemZeusGENGAFBuilder
