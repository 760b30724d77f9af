package engineering.fesystem.provider;

import com.sun.jini.start.LifeCycle;

import engineering.core.provider.EngineeringProvider;
import engineering.zeus.provider.ZeusExecutionScript;
import engineering.zeus.provider.ZeusInp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.transaction.TransactionException;

import sorcer.core.SorcerConstants;
import sorcer.core.context.node.ContextNodeException;
import sorcer.service.ContextException;
import sorcer.service.EvaluationException;
import sorcer.service.ExertionException;
import sorcer.service.SignatureException;
import sorcer.util.GenericUtil;

/**
 * This class represents a FESystem provider that is used in SORCER.
 */
public class FesystemProviderImpl extends EngineeringProvider implements FesystemRemoteExecuteInterface, FesystemRemoteParametricInterface,
		SorcerConstants {
	/**
	 * Instantiates the <code> FesystemProviderImpl </code> object
	 * 
	 * @param  configArgs - The arguments passed by a ServiceStarter
	 * @param  lifeCycle - The lifecycle manager
	 * @throws Exception 
	 */
	public FesystemProviderImpl(String[] configArgs, LifeCycle lifeCycle) throws Exception {
		super(configArgs, lifeCycle);
	}
	
	/**
	 * Runs the FESystem executable
	 * 
	 * @param  context - a <code> Context </code> which must be cast to a <code> FesystemContext </code>
	 * @return The FesystemContext after it has been updated
	 */
	@Override
	public sorcer.service.Context<?> executeFesystem(sorcer.service.Context<?> context) throws ContextException {
		logger.info("executeFesystem - Starting Execution of FESystem");
		
		// A fresh holder per call keeps per-request directory and input state separate between
		// calls.
		FesystemProviderData fpd = new FesystemProviderData();
		fpd.context = (FesystemContext)context;
		
		createWorkDirectory(fpd);
		
		// Failures here are reported into the returned context instead of thrown, so callers must
		// check the context for errors. Steps after the failing one are skipped.
		try {
			extractInputFromContext(fpd);
			runFesystem(fpd);
			createModeFiles(fpd);
			archiveResults(fpd);
		} catch (IOException e) {
			context.reportException("[IOException]", e);
			e.printStackTrace();
		} catch (ContextNodeException e) {
			context.reportException("[ContextNodeException]", e);
			e.printStackTrace();
		} //end try-catch
		
		return fpd.context;
	} // end executeFesystem
	
	/**
	 * Runs a parametric analysis using FESystem and ZEUS
	 * 
	 * @param  context - a <code> Context </code> which must be cast to a <code> FesystemContext </code>
	 * @return The FesystemContext after it has been updated. 
	 */
	@Override
	public sorcer.service.Context<?> executeFesystemZeusParamGENGAF(sorcer.service.Context<?> context) throws RemoteException, ContextException {
		logger.info("executeFesystemZeusParamGENGAF - Starting Parametric Analysis");
		FesystemProviderData fpd = new FesystemProviderData();
		fpd.context = (FesystemContext)context;
		
		createWorkDirectory(fpd);
		
		// Unlike executeFesystem, every failure here is rethrown as a ContextException.
		try {
			extractInputFromContext(fpd);
			fesystemZeusParametricAnalysis(fpd);
		} catch (IOException e) {
			throw new ContextException("[IOException]", e);
		} catch (ContextNodeException e) {
			throw new ContextException("[ContextNodeException]", e);
		} catch (SignatureException e) {
			throw new ContextException("[SignatureException]", e);
		} catch (ExertionException e) {
			throw new ContextException("[ExertionException]", e);
		} catch (TransactionException e) {
			throw new ContextException("[TransactionException]", e);
		} //end try-catch	
			
		return fpd.context;
	} // end executeFesystemZeusParamGENGAF
	
	/** 
	 * This method creates a directory (the path to which will be stored in the fpd) in which the ZEUS input file and
	 * any other input arrived from the context will be copied. Most of the processus for running FESystem will be 
	 * executed out of this directory. The path and URL of the directory are stored in the fpd.
	 * 
	 * @param fpd
	 */
	private void createWorkDirectory(FesystemProviderData fpd) throws ContextException {
		logger.info("createWorkDirectory - Creating analysis directory and obtaining the directory's path and URL");
		
		// Directory and URL are taken from the same object so files written under the directory
		// can be addressed by the URL.
		AnalysisDataDirectory analysisDataDirectory = new AnalysisDataDirectory(fpd.context, "FESystem");
		fpd.analysisDataDir = analysisDataDirectory.getAnalysisDataDir();
		fpd.analysisDataURL = analysisDataDirectory.getAnalysisDataDirURL();
	} //end createWorkDirectory
	
	/**
	 * Extracts information from the context and stores it in the provider data object. First, the provider obtain the
	 * ZEUS input file and stores it in the fpd.inp object. Second, the input archive is downloaded and inflated
	 * into the analysis directory. 
	 * 
	 * @param fpd
	 * @throws ContextException
	 * @throws IOException
	 * @throws ContextNodeException 
	 */
	private void extractInputFromContext(FesystemProviderData fpd) throws ContextException, IOException, ContextNodeException {
		logger.info("extractInputFromContext - This method extracts the provide input from the context\n" +
				"and place information the provider data object or the analysis directory");
		
		// Save Zeus Input File
		fpd.inp = fpd.context.getInputFile();
		
		// Download input and unpack the files
		fpd.context.downloadAndUnpackInputArchive(fpd.analysisDataDir);
	} //end extractInputFromContext
	
	
	/**
	 * Runs the FESystem executable through a generated execution script. The executable path, the number of CPUs
	 * and the submission method are taken from the provider properties.
	 * 
	 * @param fpd
	 * @throws IOException 
	 * @throws ContextException 
	 * @throws ContextNodeException 
	 */
	private void runFesystem(FesystemProviderData fpd) throws ContextException, IOException, ContextNodeException {
		logger.info("runFesystem - Running the FESystem executable");
		
		// Update the Zeus Input File Path
		if (!fpd.analysisDataDir.equals(fpd.inp.getPath().getParentFile())) {
			System.out.println("[WARNING] The ZEUS input file is not local. Changing path [WARNING]");
			fpd.inp.setPath(new File(fpd.analysisDataDir, fpd.inp.getPath().getName()));
		} //end if
		
		// Create the execution script
		String providerHostname = getProperty("provider.host").trim();
		// Per-host keys take precedence over the generic key, and the generic key over the
		// built-in default: "<host>.zeus.CPU", then "zeus.CPU", then 2.
		fpd.inp.setCPU(new Integer(getProperty(providerHostname + ".zeus.CPU",getProperty("zeus.CPU", "2"))));
		ZeusExecutionScript fes = new ZeusExecutionScript(fpd.analysisDataDir,"FESystemExecution");
		fes.executable = new File(getProperty(providerHostname + ".fesystem.path",
				getProperty("fesystem.path",System.getenv("HOME") + "/workspace/Fesystem/bin/fesystem.exe")));
		String submissionMethod = getProperty(providerHostname + ".submissionMethod", "COMMANDLINE").trim();
		// matches() needs the whole string to match, so only exactly "PBS" or "SLURM" select a
		// scheduler. Any other value, including a different case, falls back to the command line.
		if (submissionMethod.matches("PBS")) {
			fes.submissionMethod = ZeusExecutionScript.SubmissionMethod.PBS;
		} else if (submissionMethod.matches("SLURM")) {
			fes.submissionMethod = ZeusExecutionScript.SubmissionMethod.SLURM;
		} else {
			fes.submissionMethod = ZeusExecutionScript.SubmissionMethod.COMMANDLINE;
		} //end if
		fes.inp = fpd.inp;
		File modeFile = new File(fpd.analysisDataDir, fpd.inp.getFEM());
		// Lookup order for the modes file is the name in the input file, then OLDMODES.MOD, then
		// the first name containing ".MOD". listFiles gives no ordering, so with several
		// candidates the pick is not fixed. If none is found, OLDMODES.MOD is kept even though it
		// does not exist.
		File tempFile = new File(fpd.analysisDataDir, "OLDMODES.MOD");
		if (modeFile.exists()) {
			/* If the modes file exists, associate it with the ZEUS input script */
			tempFile = modeFile;
		} else { 
			/* If the modes file does not exist, check to see if the default modes file
			 * name is correct. If not, then the first modes file
			 * found in the directory will be used. */
			if (!tempFile.exists()) {
				File fl[] = fpd.analysisDataDir.listFiles();
				for (int i = 0; i < fl.length; ++i) {
					if (fl[i].getName().contains(".MOD")) {
						tempFile = fl[i];
						break;
					} //end if
				}// end for
			} //end if
			// The FEM name is rewritten only when a fallback was chosen, and before writeFile, so
			// the script reads the name actually present.
			fes.inp.setFEM(tempFile.getName());
		} //end if
		// The input file is written after all path, CPU and FEM changes so the script sees the
		// final values.
		fpd.inp.writeFile();
		
		// Execute FESystem
		try {
			int analState = 0;
			fes.createScript();
			analState = fes.run();
			// After the run, the FEM name goes back to the one given in the input.
			fpd.inp.setFEM(modeFile.getName());
			fes.cleanup();
			
			// ASSIGN VALUES IN THE CONTEXT
			fpd.context.setState(analState);
		} catch (Exception err) {
			fpd.context.reportException("Exception: Executing FESystem run script",err);
			err.printStackTrace();
			// This exception carries no message or cause; the details reach the caller only
			// through reportException above.
			throw new ContextException();
		} // end try-catch
	} //end runFesystem
	
	/**
	 * This method obtains the modes generated by FESystem from MODES.MOD and creates mode files
	 * 
	 * @param fpd
	 * @throws IOException 
	 * @throws ContextException 
	 */
	private void createModeFiles(FesystemProviderData fpd) throws IOException, ContextException {
		logger.info("createModeFiles - Creating mode files from MODES.MOD");
		File modesFile = new File(fpd.analysisDataDir,"MODES.MOD");
		List<String> modesCont = null;
		
		int lidx = 0;
		int cidx = 0;
		Integer numPoints=0;
		Integer numModes=0;
		String line=null;
		String lineCont[]=null;
		// With no MODES.MOD nothing is written and the context gets no mode URLs.
		if (modesFile.exists()) {
			modesCont = GenericUtil.getFileContents(modesFile);
			
			// Read in the number of grid points and number of modes generated
			line = modesCont.get(lidx).trim();
			lineCont = line.split(" ");
			cidx=0;
			cidx=findNonEmptyIndex(lineCont,cidx);
			numPoints = new Integer(lineCont[cidx].trim());
			cidx++;
			cidx=findNonEmptyIndex(lineCont,cidx);
			numModes = new Integer(lineCont[cidx].trim());
			lidx++;
			
			// Read in the finite element model
			List<FemNode> nodes = new ArrayList<FemNode>();
			for (int i = 0; i < numPoints; ++i) {
				FemNode node = new FemNode();
				line = modesCont.get(lidx).trim();
				lineCont = line.split(" ");
				cidx=0;
				cidx=findNonEmptyIndex(lineCont,cidx);
				node.id = new Integer(lineCont[cidx].trim());
				cidx++;
				cidx=findNonEmptyIndex(lineCont,cidx);
				node.x = new Double(lineCont[cidx].trim());
				cidx++;
				cidx=findNonEmptyIndex(lineCont,cidx);
				node.y = new Double(lineCont[cidx].trim());
				cidx++;
				cidx=findNonEmptyIndex(lineCont,cidx);
				node.z = new Double(lineCont[cidx].trim());
				nodes.add(node);
				lidx++;
			} //end for
			
			// Read in the modes
			List<FemMode> modes = new ArrayList<FemMode>();
			for (int j = 0; j < numModes; ++j) {
				// The per-point arrays are sized from the header count, so each mode holds exactly
				// numPoints entries.
				FemMode mode = new FemMode(numPoints);
				line = modesCont.get(lidx).trim();
				lineCont = line.split(" ");
				cidx=0;
				cidx=findNonEmptyIndex(lineCont,cidx);
				mode.freq = new Double(lineCont[cidx].trim());
				cidx++;
				cidx=findNonEmptyIndex(lineCont,cidx);
				mode.genm = new Double(lineCont[cidx].trim());
				lidx++;
				
				for (int i = 0; i < numPoints; ++i) {
					line = modesCont.get(lidx).trim();
					lineCont = line.split(" ");
					cidx=0;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.id[i] = new Integer(lineCont[cidx].trim());
					cidx++;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.t1[i] = new Double(lineCont[cidx].trim());
					cidx++;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.t2[i] = new Double(lineCont[cidx].trim());
					cidx++;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.t3[i] = new Double(lineCont[cidx].trim());
					cidx++;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.r1[i] = new Double(lineCont[cidx].trim());
					cidx++;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.r2[i] = new Double(lineCont[cidx].trim());
					cidx++;
					cidx=findNonEmptyIndex(lineCont,cidx);
					mode.r3[i] = new Double(lineCont[cidx].trim());
					lidx++;
				} //end for
				
				/* Add Mode to List */
				modes.add(mode);
			} //end for
			
			URL modeFileURLs[] = new URL[numModes];
			// Mode files are numbered from 1: index 0 becomes MODE1.MOD. Each URL is formed by
			// appending the file name to the directory URL, matching the file written into that
			// directory.
			for (int j = 0; j < numModes; ++j) { 
				File modeFile = new File(fpd.analysisDataDir,"MODE"+(j+1)+".MOD");
				URL modeURL = new URL(fpd.analysisDataURL.toString()+"/"+modeFile.getName());
				List<String> modeCont = new ArrayList<String>();
				// Each output file holds a single mode: header "numPoints 1", the node lines, one
				// freq/genm line and numPoints displacement lines, i.e. 2 + 2*numPoints lines.
				modeCont.add(numPoints + " 1");
				for (int i = 0; i < numPoints; ++i) {
					modeCont.add(nodes.get(i).id + " " + nodes.get(i).x + " " + nodes.get(i).y + " " + nodes.get(i).z);
				} //end for
				modeCont.add(modes.get(j).freq + " " + modes.get(j).genm);
				for (int i = 0; i < numPoints; ++i) { 
					modeCont.add(modes.get(j).id[i] + " " + modes.get(j).t1[i] + " " + modes.get(j).t2[i] + " " + modes.get(j).t3[i]
							+ " " + modes.get(j).r1[i] + " " + modes.get(j).r2[i] + " " + modes.get(j).r3[i]);
				} //end for
				GenericUtil.setFileContents(modeFile, modeCont);
				modeFileURLs[j] = modeURL;
			} //end for
			
			fpd.context.setModeFileURLArray(modeFileURLs);
		} //end if
	} //end createModeFiles
	
	/**
	 * This method archives the results into an outputArchive and loads the context with the results
	 * 
	 * @param fpd
	 * @throws ContextException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	private void archiveResults(FesystemProviderData fpd) throws FileNotFoundException, IOException, ContextException {
		// Archiving happens only when the context asks for an output archive.
		if (fpd.context.getOutputArchive()) {
			logger.info("archiveResults - Archiving results");
			fpd.outputArchivePath = new File(fpd.analysisDataDir,"fesystemOutputArchive.jar");
			fpd.outputArchiveURL = new URL(fpd.analysisDataURL.toString()+"/"+fpd.outputArchivePath.getName());
			String fesystemOutputFileNames[] = fpd.analysisDataDir.list();
			List<File> fesystemOutputFilePaths = new ArrayList<File>();
			for (int i = 0; i < fesystemOutputFileNames.length; ++i) {
				File file = new File(fpd.analysisDataDir,fesystemOutputFileNames[i]);
				// Subdirectories are skipped, and the archive itself is excluded so an archive
				// left from an earlier run is not packed into the new one.
				if (file.isFile() && !file.equals(fpd.outputArchivePath)) {
					fesystemOutputFilePaths.add(file);
				} //end if
			} //end for i
			GenericUtil.createArchive(fesystemOutputFilePaths, fpd.outputArchivePath);
			
			// Set the output file URL
			fpd.context.setOutputArchiveURL(fpd.outputArchiveURL);
		} //end if
	} // end archiveResults
	
	/**
	 * This method finds the next non-empty entry in a string array, starting at the given index.
	 * 
	 * @param strarr String Array
	 * @param index Initial index value
	 * @return Position of the first non-empty element at or after index
	 */
	private int findNonEmptyIndex(String strarr[], int index) {
		// split(" ") leaves empty strings between repeated spaces, e.g. "1  2.5" gives ["1", "",
		// "2.5"], so each field is found by skipping empties. The caller must ensure another
		// non-empty field follows.
		while(strarr[index].isEmpty() && (index < strarr.length)) {
			index++;
		}
		return index;
	} //end findNonEmptyIndex
	
	/**
	 * Runs a generates results for a parametric design space using ZEUS and FESystem
	 * 
	 * @param fpd
	 * @throws EvaluationException
	 * @throws MalformedURLException
	 * @throws ContextException
	 * @throws ContextNodeException
	 * @throws RemoteException 
	 * @throws SignatureException 
	 * @throws ExertionException 
	 * @throws TransactionException 
	 */
	private void fesystemZeusParametricAnalysis(FesystemProviderData fpd) throws EvaluationException,
			MalformedURLException, ContextException, ContextNodeException, SignatureException, RemoteException, ExertionException,
			TransactionException {
		logger.info("fesystemZeusParametricAnalysis - Parametric analysis using FESystem and ZEUS");
		
		parametricAnalysis(fpd.context, fpd.analysisDataURL, FesystemZeusGENGAFBuilder.class, "FESystem Parametric Model Context");
	} //end fesystemZeusParametricAnalysis
	
	/**
	 * Holds one request's state as it moves through the steps; fields are null until the matching
	 * step fills them.
	 */
	private class FesystemProviderData {
		FesystemContext context;
		File analysisDataDir;
		URL analysisDataURL;
		ZeusInp inp;
		File outputArchivePath;
		URL outputArchiveURL;
		public FesystemProviderData() {
			context = null;
			analysisDataDir = null;
			analysisDataURL = null;
			inp = null;
			outputArchivePath = null;
			outputArchiveURL = null;
		} //end FesystemProviderData
	} // end FesystemProviderData

	public class FemNode {
		public Integer id;
		public Double x;
		public Double y;
		public Double z;
		public FemNode() {
			id = -1;
			x = 0.0;
			y = 0.0;
			z = 0.0;
		} //end FemNode
		@Override
		public String toString() {
			return id+" "+x+" "+y+" "+" "+z+"\n";
		} //end toString
	} //end FemNode
	
	public class FemMode {
		public Integer ngrids;
		public Double freq;
		public Double genm;
		public Integer id[];
		public Double t1[];
		public Double t2[];
		public Double t3[];
		public Double r1[];
		public Double r2[];
		public Double r3[];
		public FemMode() {
			freq = 0.0;
			genm = 0.0;
			id = null;
			t1 = null;
			t2 = null;
			t3 = null;
			r1 = null;
			r2 = null;
			r3 = null;
		} //end FemMode
		public FemMode(int _ngrids) {
			ngrids = _ngrids;
			freq = 0.0;
			genm = 0.0;
			id = new Integer[ngrids];
			t1 = new Double[ngrids];
			t2 = new Double[ngrids];
			t3 = new Double[ngrids];
			r1 = new Double[ngrids];
			r2 = new Double[ngrids];
			r3 = new Double[ngrids];
		} //end FemMode
		public void resize(int _ngrids) {
			ngrids = _ngrids;
			id = new Integer[ngrids];
			t1 = new Double[ngrids];
			t2 = new Double[ngrids];
			t3 = new Double[ngrids];
			r1 = new Double[ngrids];
			r2 = new Double[ngrids];
			r3 = new Double[ngrids];
		} //end resize
	} //end FemMode
} //end FesystemProviderImpl
