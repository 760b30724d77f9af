package engineering.fesystem.provider;

import engineering.core.context.EngineeringContext;
import engineering.zeus.provider.ZeusContext;
import engineering.zeus.provider.ZeusInp;
import engineering.zeus.provider.ZeusModeFileNameEvaluator;
import engineering.zeus.provider.ZeusQinfEvaluator;
import engineering.zeus.provider.ZeusRemoteInterface;

import java.net.MalformedURLException;
import java.net.URL;

import sorcer.core.context.model.explore.ParametricContext;
import sorcer.core.context.model.var.ParametricModel;
import sorcer.core.exertion.NetTask;
import sorcer.core.signature.NetSignature;
import sorcer.service.ContextException;
import sorcer.service.EvaluationException;
import sorcer.service.SignatureException;
import sorcer.util.ObjectCloner;
import sorcer.vfe.Filter;
import sorcer.vfe.ParametricModeling;
import sorcer.vfe.Var;
import sorcer.vfe.Variability;
import sorcer.vfe.evaluator.ExertionEvaluator;
import sorcer.vfe.evaluator.MethodEvaluator;
import sorcer.vfe.filter.ExertionFilter;
import sorcer.vfe.persist.ContextPersister;
import sorcer.vfe.util.VarList;

/**
 * Chains a FESystem task into a ZEUS task. There are eight design inputs, and the outputs are the
 * analysis directory URL and state of each task.
 */
public class FesystemParametricModel extends ParametricModel implements ParametricModeling
{

	private static final long serialVersionUID = 1L;

	// Accessor objects for context classes
	FesystemContext fC = null;
	
	
	//this method is where we define our dependent and independent variables and create our parametric model
	//it prepares the context for ParametricModel
	@Override
	public void builderInit() throws ContextException
	{
		// Independent vars must be put before dependent ones, because getDependentVars reads
		// model.getInputVars(). The input context data must be a FesystemContext, or the cast
		// fails.
		logger.info("Setting independent and dependent variables based on FESystem context");
		
		//This is the list of parameterized input variables we pass in parametric context. We need the values of this as input to our parametric model.
		ParametricContext pmC = getInputContext();
		logger.info("DEBUG: Displaying the parametric model context pmC");

		//contexts are stored/used as accessor objects, depending upon the kind of analysis we want to perform.
		//for example, this is a fesystem analysis so we are using the FesystemContext class
		/**
		 * The analysis context is the context used by the specific engineering method. (Fesystem for example) 
		 * The analysis context specifies the input files, specific to the analysis, as well as the analysis method specific metadata or parameters needed from the analysis method 
		 */
		fC = (FesystemContext) pmC.getData();//fC is the data from the parametric context that the model consumes
		
		//set the independent variables of the model from the fC input context
		getIndependentVars(this, fC);
		
		//here we call the getDependentVars method, and put our dependent vars and their dependencies into the model object
		try {
			// Any checked exception from wiring the dependent vars is wrapped in a
			// ContextException.
			getDependentVars(this, fC);
		} catch (Exception e) {
			throw new ContextException(e);
		}
			
	}
	
	/**
	 * The values set here are fixed defaults and are not read from fC. The ZEUS parametric model
	 * takes the same independent vars.
	 */
	public static void getIndependentVars(ParametricModel model, EngineeringContext fC) throws EvaluationException
	{
		logger.info("getIndependentVars - This method is obtaining the independent variables of the parametric analysis");
		
		//First, declare and initialize customized Vars (to variables)
		Var<?> modeV = new Var<Object>("mode");
		Var<?> machV = new Var<Object>("mach");
		Var<?> freqV =new Var<Object>("freq");
		Var<?> alphaV = new Var<Object>("alpha"); 
		Var<?> rhoinfV = new Var<Object>("rhoinf");
		Var<?> uinfV = new Var<Object>("uinf");
		Var<?> modeFileNameV = new Var<Object>("modeFileName");
		Var<?> qinfV = new Var<Object>("qinf");//dependent upon rhoinfV and uinfV
		
		// Second, set values for input vars
		modeV.setValue(1);
		machV.setValue(0.61);
		freqV.setValue(0.01);
		alphaV.setValue(0.5);
		rhoinfV.setValue(0.10125);
		uinfV.setValue(358.0);
		// This is only a starting value. qinfE recomputes qinf from rhoinf and uinf on evaluation.
		qinfV.setValue(1.23);//initial value; computed by its evaluator from rhoinf and uinf
		modeFileNameV.setValue("TestMode.MOD");//note the upper case!
		
		// Third, create customized Evaluators for input vars and set them
		
		//Creating an evaluator for qinfV. The input variables to the evaluator are rhoinfV and uinfV, their values are used to combine to produce the value of qinf
		ZeusQinfEvaluator qinfE = new ZeusQinfEvaluator(rhoinfV, uinfV);
		qinfV.setEvaluator(qinfE); // add qinf evaluator
		
		// The file name evaluator takes its own var along with modeV, so a change of mode can
		// change the file name.
		ZeusModeFileNameEvaluator modeFileNameE = new ZeusModeFileNameEvaluator(modeFileNameV, modeV);
		modeFileNameV.setEvaluator(modeFileNameE);

		// Fourth, create a varList for the independent variables
		VarList iVL = new VarList();
		
		// Fifth, add all of the customized independent Vars into the VarList
		iVL.add(modeV);
		iVL.add(machV);
		iVL.add(freqV);
		iVL.add(alphaV);
		iVL.add(rhoinfV);
		iVL.add(uinfV);
		// qinf and modeFileName are also marked INPUT and DESIGN, even though their values come
		// from evaluators.
		iVL.add(qinfV);
		iVL.add(modeFileNameV);

		//Sixth, set all input variables to type Variability.Type.INPUT and to kind Variability.Type.DESIGN
		for(int i = 0; i < iVL.size(); i++)
		{
			iVL.get(i).setType(Variability.Type.INPUT);
			iVL.get(i).addKind(Variability.Type.DESIGN);
		}

		//Seventh, put all of the input variables into the parametric model
		model.putInputVars(iVL);

	}

	

	//this method identifies the dependent variables of the parametric analysis
	/*also identifies the dependencies between the elements of the independent and dependent vars (to calculate the elements of dependent vars)
	 */
	private static void getDependentVars(ParametricModel model, FesystemContext fC) throws ContextException, MalformedURLException, InstantiationException, IllegalAccessException
	{
		logger.info(
				"getDependentVars - This method identifies the dependent variables of the parametric analysis and\n" +
				 " their dependencies");
		
		// First, create the, generic for all passes and states, read-only templates
		FesystemContext context1 = (FesystemContext) sorcer.util.ObjectCloner.clone(fC);
		context1.setMode(1);
		context1.setOutputArchive(false);
		ZeusContext context2 = new ZeusContext();//create zeuscontext obj from scratch
		// The ZEUS context starts from the FESystem input file, and its archive and mode file
		// inputs are filled in later by the persisters.
		context2.setInputFile(context1.getInputFile());
		context2.setMode(1);
		context2.setOutputArchive(false);
		
		NetSignature method1 = new NetSignature("executeFesystem", FesystemRemoteExecuteInterface.class);
		NetSignature method2 = new NetSignature("executeZeus", ZeusRemoteInterface.class);
        NetTask task1 = null;
        NetTask task2 = null;

        try {
            task1 = new NetTask("Run FESystem task", "Task to run FESystem", method1);
            task2 = new NetTask("Run ZEUS task", "Task to run ZEUS", method2);

        } catch (SignatureException e) {
            throw new ContextException(e);
        }
        // Both tasks take their access and flow types from the input context.
        task1.getControlContext().setAccessType(fC.getccAccess());
        task2.getControlContext().setAccessType(fC.getccAccess());
        task1.getControlContext().setFlowType(fC.getccFlow());
        task2.getControlContext().setFlowType(fC.getccFlow());

        task1.setContext(context1);
        task2.setContext(context2);
        
		// Second, get the evaluators for each of the above tasks
        ExertionEvaluator evaluator1 = task1.getEvaluator();
        ExertionEvaluator evaluator2 = task2.getEvaluator();

        evaluator1.setName("FESystemEvaluator");
        evaluator2.setName("ZEUSEvaluator");

		// Third, Set the inputArchive and modeFileURLArray for the fesystem and zeus tasks
		
		// Set the inputArchive of the evaluator1 and modeFileURLArray of context2---dependent var of evaluator 1.
		Var<URL> inputArchiveV = new Var<URL>("InputArchive"); // Create the var
		Var<URL> modeFileURLArrayV = new Var<URL>("ModeFileURLArray");
		
		// Set an initial valid value for the inputArchiveV and modeFileURLArrayV (to pass the validity checks that they exist)
		inputArchiveV.setValue(new URL("http://NOTVALID")); 
		modeFileURLArrayV.setValue(new URL("http://NOTVALID"));
		
		// Set the evaluator for inputArchiveV to come from evaluator1, the same thing for modeFileURLArrayV (since it is also a dependent var)
		inputArchiveV.setEvaluator(evaluator1);
		modeFileURLArrayV.setEvaluator(evaluator1);
		
		// Create "filter models" for the dependent variables
		inputArchiveV.setFilter(new ExertionFilter(FesystemContext.getInputArchive_ContextPath()));

		modeFileURLArrayV.setFilter(new ExertionFilter(FesystemContext.getModeFileURLArray_ContextPath()));
		
		//set the output of evaluator of fesystem so it can be used as input for the zeus context
		//Create the ContextPersisters for the dependent variables.
		ContextPersister inputArchiveCP = new ContextPersister(context2, ZeusContext.getInputArchive_ContextPath(), ZeusContext.getInputArchive_MIME(), true);
		ContextPersister modeFileURLArrayCP = new ContextPersister(context2, ZeusContext.getModeFileURLArray_ContextPath(), ZeusContext.getModeFileURLArray_MIME(), true);
		
		
		inputArchiveV.setPersister(inputArchiveCP);//persist the input archive into the zeus context
		modeFileURLArrayV.setPersister(modeFileURLArrayCP);//persist the mode file URL array into the zeus context
		
		// Create the new zesfe:output of the FesystemContext
		Var<ZeusInp> zeusInputFileObjectV = new Var<ZeusInp>("zeusInputFileObjectV");
		
		// Set this var as an output and as a design variable.
		zeusInputFileObjectV.setType(Variability.Type.OUTPUT);
		zeusInputFileObjectV.addKind(Variability.Type.DESIGN);

		//create an evaluator that takes independent variables as its input and returns zeusInput file as its output
		MethodEvaluator zeusInputFileObjectE = new MethodEvaluator("ZeusInputFileEvaluator", context1.getInputFile(), "updateThis", model.getInputVars());
		
		//pass the input variables of the model to the method evaluator as arguments
		zeusInputFileObjectE.addArgs(model.getInputVars());
		//set the method evaluator on the var
		zeusInputFileObjectV.setEvaluator(zeusInputFileObjectE);
		
		// Fourth, add the declared dependent variables into a VarList
		VarList varList = new VarList();
		varList.add(inputArchiveV);
		varList.add(modeFileURLArrayV);
		varList.add(zeusInputFileObjectV);

		// The FESystem evaluator depends on the input file var, so design changes are applied
		// before FESystem runs. The ZEUS evaluator depends on all three vars, so evaluating it
		// pulls the FESystem outputs first.
		evaluator1.addArg(zeusInputFileObjectV);// fesystem evaluator depends on the zeus input file var
		//this establishes the dependency 
		evaluator2.addArgs(varList);//zeus evaluator depends on fesystem evaluator
		
		// Fifth, create the dependent variables for each specific task (for variables that are in the model of each task)
		
		// Fesystem Create the dependent variable (analysis data directory) for this task.
		ExertionFilter analDir1EF = new ExertionFilter(task1.getName(), FesystemContext.getAnalysisDataDirURL_ContextPath()); 
		Filter analDir1F = new Filter("FesystemAnalysisDirectory", analDir1EF); 
		Var<URL> analDir1V = new Var<URL>(analDir1F.getName(), new Filter[]{analDir1F});
		
		// Set an initial value for this var
		analDir1V.setValue(new URL("http://NotValidURL"));
		
		// Now set the evaluator that the analDir will retrieve its values from (basically how the element gets its dependencies)
		analDir1V.setEvaluator(evaluator1);
		
		// Now update the filter model for this particular var
		analDir1V.setFilter(analDir1F);
		
		// Now set this var to type OUTPUT to indicate that this is a dependent variable.
		analDir1V.setType(Variability.Type.OUTPUT);
		
		// Zeus Create the dependent variable (analysis data directory) for this task.
		ExertionFilter analDir2EF = new ExertionFilter(task2.getName(), ZeusContext.getAnalysisDataDirURL_ContextPath());
		Filter analDir2F = new Filter("ZeusAnalysisDirectory", analDir2EF);
		Var<URL> analDir2V = new Var<URL>(analDir2F.getName(), new Filter[]{analDir2F});


		// Set an initial value for this var
		analDir2V.setValue(new URL("http://NotValidURL"));
		
		// Now set the evaluator that the analDir will retrieve its values from (basically how the element gets its dependencies)
		analDir2V.setEvaluator(evaluator2);
		
		// Now update the filter model for this particular var
		analDir2V.setFilter(analDir2F);
		
		// Now set this var to type OUTPUT to indicate that this is a dependent variable.
		analDir2V.setType(Variability.Type.OUTPUT);

		
		// Fesystem State
		ExertionFilter state1EF = new ExertionFilter(task1.getName(), FesystemContext.getState_ContextPath());
		Filter state1F = new Filter("FesystemState", state1EF);
		Var<Integer> state1V = new Var<Integer>(state1F.getName(), new Filter[]{state1F});
		
		// Set this var to have an default value other then null
		state1V.setValue(new Integer(0));
		
		// Now set the evaluator that the state will retrieve its values from (basically how the element gets its dependencies)
		state1V.setEvaluator(evaluator1);
		
		// Now update the filter model for this particular var
		state1V.setFilter(state1F);
		
		// Now set this var to type OUTPUT to indicate that this is a dependent variable.
		state1V.setType(Variability.Type.OUTPUT);
		
		// Zeus State
		ExertionFilter state2EF = new ExertionFilter(task2.getName(), ZeusContext.getState_ContextPath());
		Filter state2F = new Filter("ZeusState", state2EF);
		Var<Integer> state2V = new Var<Integer>(state2F.getName(), new Filter[]{state2F});
		
		// Set this var to have an default value other then null
		state2V.setValue(new Integer(0));
		
		// Now set the evaluator that the state will retrieve its values from (basically how the element gets its dependencies)
		state2V.setEvaluator(evaluator2);
		
		// Now update the filter model for this particular var
		state2V.setFilter(state2F);
		
		// Now set this var to type OUTPUT to indicate that this is a dependent variable.
		state2V.setType(Variability.Type.OUTPUT);
        
		// Create the varList of dependent variables for this task, and then load them into the model.
		VarList dVL = new VarList();
		// Only these four vars are model outputs. The archive, mode file and input file vars are
		// reached only through the evaluators' arguments.
		dVL.add(analDir1V);
		dVL.add(analDir2V);
		dVL.add(state1V);
		dVL.add(state2V);

		//putOutputVars dependent vars, which represent the variables whose value is dependent upon the independent vars
		model.putOutputVars(dVL);

	}

}
