package engineering.core.provider;

import com.sun.jini.start.LifeCycle;

import engineering.core.context.EngineeringContext;
import engineering.utils.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.logging.Logger;

import sorcer.core.context.model.var.ParametricModel;
import sorcer.core.exertion.ParametricTask;
import sorcer.core.provider.ServiceProvider;
import sorcer.service.ContextException;
import sorcer.service.ExertionException;
import sorcer.service.Signature;
import sorcer.service.Strategy;
import sorcer.util.GenericUtil;
import sorcer.util.Sorcer;
import sorcer.vfe.Modeling;
import sorcer.vo.operator;

public class EngineeringProvider extends ServiceProvider 
{
	public EngineeringProvider() throws RemoteException 
	{
		super();
	}
	
	
	public EngineeringProvider(String[] args, LifeCycle lifeCycle) throws Exception
	{
		super(args, lifeCycle);
	}
	
	public static void wait_timer(long waitTime_ms)
	{
		GenericUtil.wait_timer(waitTime_ms);
	}

	
	/**
	 * Polls up to numTries times, waiting waitTime_ms after each miss, and returns the final
	 * existence state. If numTries is 0 or less, it checks once and never waits. Example: 3 tries
	 * at 5000 ms wait at most 15 s.
	 */
	public static boolean checkIfFileExist(File file, Logger logger, int numTries, long waitTime_ms)
	{
		// The loop ends early as soon as the file appears, so no wait follows a successful check.
		for(int i = 0; i < numTries && !file.exists(); i++)
		{
			// The wait is logged in whole seconds by integer division, so 1500 ms shows as 1 and
			// 500 ms shows as 0.
			logger.info(
					"[" + file.getAbsolutePath() + "] does not yet exist on the file system.\n"
					+ "This is the "+(i+1)+" of "+numTries+" attempts at checking for the files existence.\n"
					+ "Waiting for " + (waitTime_ms/1000) + " seconds until the next check."
					);
			wait_timer(waitTime_ms);
		}
		// Checks again after the last wait, so a file that appears during the final wait still
		// returns true.
		return file.exists();
	}
	
	/**
	 * Runs the context's parametric table through the parametric model that the builder's
	 * getParametricModel makes, writing the response table to table.txt in the analysis directory.
	 * Used by both providers' parametric operations.
	 */
	protected void parametricAnalysis(EngineeringContext context, URL analysisDataURL, Class<?> builder, String name)
			throws MalformedURLException, ContextException, ExertionException {
		// The response table is written beside the other analysis files, and its URL is stored in
		// the context before the task runs.
		URL outTableURL = new URL(analysisDataURL.toString() + "/table.txt");
		
		// Set the input table context output info
		context.setParamTableGENGAFoutURL(outTableURL);
		
		ParametricModel.Strategy pst = new ParametricModel.Strategy();
		Strategy.Flow flow = context.getccParamFlow();
		Modeling.ParType exec = context.getccParamExec();
		operator.Pool pool = new operator.Pool(exec);
		
		pst.setFlow(flow);
		pst.getPools().add(pool);
		// The builder is referenced by method name, so renaming
		// the builder's getParametricModel breaks this signature.
		Signature msig = sorcer.eo.operator.sig("getParametricModel", builder);
		pst.setBuilder(msig);
		
		// Parametric rows are read from the input table and responses written to the output table,
		// both comma separated. The result lands at "table/out".
		ParametricTask mt = sorcer.eo.operator.parametricTask(sorcer.eo.operator.outerSig("evaluateResponseTable", msig),sorcer.eo.operator.context(
				operator.table(
						operator.parametricTable(context.getParamTableGENGAFURL().toString(), ","), 
						operator.responseTable(outTableURL.toString(), ","))
						,sorcer.eo.operator.data(context), sorcer.eo.operator.result("table/out"), pst));
		
		mt.setName(name);
		sorcer.eo.operator.exert(mt);
		
		// The state is set only after exert returns; exceptions from the task propagate instead.
		context.setState(2);
	}
	
	/**
	 * An inner class, so it needs an enclosing provider instance. It falls back to the engineering
	 * provider log when the provider has no logger.
	 */
	public class AnalysisLogger
	{
		protected Logger logger = null; 
		
		public AnalysisLogger() 
		{
			logger = getProviderLogger();
			if(logger == null) {logger = Log.getEngineeringProviderLog();}
		}
		
		public Logger getLogger() {return logger;}
	}
	
	public class AnalysisDataDirectory
	{
		protected String providerWebsterInterface = null; // The interface address of the provider's webster
		protected File analysisDataDir = null;
		protected URL analysisDataDirURL = null;
		
		public AnalysisDataDirectory(String providerName) throws MalformedURLException
		{
			createDataDir(providerName);
		}
		
		/**
		 * Fills the context with the host, directory and URL. A MalformedURLException is reported
		 * to the context and rethrown as ContextException. The host comes from HOSTNAME first,
		 * then the local host name, then "localhost".
		 */
		public AnalysisDataDirectory(EngineeringContext context, String providerName) throws ContextException
		{
			// Create the new "analysisDataDir".
			try
			{
				createDataDir(providerName);
			}
			catch(MalformedURLException e)
			{
				context.reportException("MalformedURLException: createDataDir(", e);
				e.printStackTrace();
				throw new ContextException();
			}
			
			// Get the hostname of the server executing the task
			String analysisHost = System.getenv("HOSTNAME");
				
			// An empty HOSTNAME is treated like an unset one.
			if(analysisHost != null && !analysisHost.isEmpty())
			{analysisHost = analysisHost.trim();}
			else
			{
				InetAddress addr = null;
				try {addr = InetAddress.getLocalHost();} 
				catch (UnknownHostException e) {e.printStackTrace();}
				String hostname = (addr != null) ? addr.getHostName() : null;
				if(hostname != null && !hostname.isEmpty()) {analysisHost = hostname;}
				else {analysisHost = "localhost";} // The default if we are unable to get a hostname
			}
			
			context.setAnalysisHost(analysisHost);
			context.setAnalysisDataDir(analysisDataDir.getAbsolutePath());
			context.setAnalysisDataDirURL(analysisDataDirURL);
		}
		
		public String getProviderWebsterInterface() {return providerWebsterInterface;}
		public File getAnalysisDataDir() {return analysisDataDir;}
		public URL getAnalysisDataDirURL() {return analysisDataDirURL;}
		
		private void createDataDir(String providerName) throws MalformedURLException
		{
			// Get the provider's webster interface, the webster port, and the directory to store the scratch data
			providerWebsterInterface = Sorcer.getProperty("provider.webster.interface", "127.0.0.1");
			String providerWebsterPort = Sorcer.getProperty("webster.port", "9000");
			File dataRootDir = new File(Sorcer.getProperty("data.root.dir", "."));
			// "." is the default if we are unable to get the appropriate value from Sorcer.getProperty

			// Get the provider's data directory.
			if(!dataRootDir.exists()) {dataRootDir.mkdirs(); } // Create the data root directory, and its parents, if needed
			File providerDataDir = new File(dataRootDir, providerName + "-Scratch"); // Where the name is a sub-directory to hold scratch data
			if(!providerDataDir.exists()) {providerDataDir.mkdir();} // Create the data folder for the provider if needed

			// Note the providerDataDir (The directory where the results for the provider end up)
			Properties property = Sorcer.getEnvProperties();
			// Records the provider directory in the properties returned by
			// Sorcer.getEnvProperties.
			property.setProperty("provider.data.dir", providerDataDir.getAbsolutePath());

			// Generate a new path for the analysisDataDir, make sure that it is an original random path.
			analysisDataDir = new File(providerDataDir, GenericUtil.getUniqueString());
			// Draws new names only while the candidate is an existing directory. A plain file with
			// that name ends the loop.
			while(analysisDataDir.exists() && analysisDataDir.isDirectory()) {analysisDataDir = new File(providerDataDir, GenericUtil.getUniqueString());}
			analysisDataDir.mkdir(); // "GenericUtil.getUniqueString()" is a unique string.

			// Create the webster URL for the provider's data directory.
			// Format: http://Interface:Port/<providerName>-Scratch/<uniqueString>
			URL providerURL = null;
			URL providerDataDirURL = null;
			analysisDataDirURL = null;
			// The URL path uses only the two directory names below data.root.dir, not the local
			// absolute path.
			providerURL = new URL("http://" + providerWebsterInterface + ":" + providerWebsterPort);
			providerDataDirURL = new URL(providerURL.toString() + "/" + providerDataDir.getName());
			analysisDataDirURL = new URL(providerDataDirURL.toString() + "/" + analysisDataDir.getName());
		}
	}
}
