package engineering.zeus.provider;

import com.sun.jini.start.LifeCycle;

import engineering.core.provider.EngineeringProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import sorcer.core.SorcerConstants;
import sorcer.service.Context;
import sorcer.service.ContextException;
import sorcer.service.ExertionException;
import sorcer.util.GenericUtil;

/**
 * This class represents a ZEUS provider that is used in SORCER: it computes generalized
 * aerodynamic forces from a ZEUS input deck and mode files.
 */
public class ZeusProviderImpl extends EngineeringProvider implements ZeusRemoteInterface, SorcerConstants {
	/**
	 * Instantiates the <code> ZeusProviderImpl </code> object
	 * 
	 * @param  configArgs - The arguments passed by a ServiceStarter
	 * @param  lifeCycle - The lifecycle manager
	 * @throws Exception 
	 */
	public ZeusProviderImpl(String[] configArgs, LifeCycle lifeCycle) throws Exception {
		super(configArgs, lifeCycle);
	}

	/**
	 * Runs ZEUS on the deck, the unpacked input archive and the mode files downloaded from the
	 * context's URLs. Failures are reported into the returned context.
	 */
	@Override
	public Context<?> executeZeus(Context<?> context) throws RemoteException, ContextException {
		logger.info("executeZeus - Starting Execution of ZEUS");
		ZeusContext zc = (ZeusContext) context;
		AnalysisDataDirectory analysisDataDirectory = new AnalysisDataDirectory(zc, "ZEUS");
		File dir = analysisDataDirectory.getAnalysisDataDir();
		try {
			ZeusInp inp = zc.getInputFile();
			zc.downloadAndUnpackInputArchive(dir);
			for (URL modeFileURL : zc.getModeFileURLArray()) {
				try (InputStream in = modeFileURL.openStream()) {
					Files.copy(in, new File(dir, new File(modeFileURL.getPath()).getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				}
			}
			runZeus(zc, inp, dir);
			if (zc.getOutputArchive()) {
				File archive = new File(dir, "zeusOutputArchive.jar");
				List<File> files = new ArrayList<File>();
				for (File file : dir.listFiles())
					if (file.isFile() && !file.equals(archive))
						files.add(file);
				GenericUtil.createArchive(files, archive);
				zc.setOutputArchiveURL(new URL(analysisDataDirectory.getAnalysisDataDirURL() + "/" + archive.getName()));
			}
		} catch (IOException e) {
			context.reportException("[IOException]", e);
			e.printStackTrace();
		}
		return zc;
	}

	/**
	 * Runs the context's parametric table through ZEUS alone.
	 */
	@Override
	public Context<?> executeZeusParamGENGAF(Context<?> context) throws RemoteException, ContextException {
		logger.info("executeZeusParamGENGAF - Starting Parametric Analysis");
		ZeusContext zc = (ZeusContext) context;
		AnalysisDataDirectory analysisDataDirectory = new AnalysisDataDirectory(zc, "ZEUS");
		try {
			parametricAnalysis(zc, analysisDataDirectory.getAnalysisDataDirURL(), ZeusGENGAFBuilder.class,
					"ZEUS Parametric Model Context");
		} catch (IOException e) {
			throw new ContextException("[IOException]", e);
		} catch (ExertionException e) {
			throw new ContextException("[ExertionException]", e);
		}
		return zc;
	}

	/**
	 * Runs the ZEUS executable through a generated execution script. The executable path, the
	 * number of CPUs and the submission method are taken from the provider properties.
	 */
	private void runZeus(ZeusContext zc, ZeusInp inp, File dir) throws ContextException {
		logger.info("runZeus - Running the ZEUS executable");
		if (!dir.equals(inp.getPath().getParentFile()))
			inp.setPath(new File(dir, inp.getPath().getName()));
		String providerHostname = getProperty("provider.host").trim();
		inp.setCPU(new Integer(getProperty(providerHostname + ".zeus.CPU", getProperty("zeus.CPU", "2"))));
		ZeusExecutionScript zes = new ZeusExecutionScript(dir, "ZeusExecution");
		zes.executable = new File(getProperty(providerHostname + ".zeus.path",
				getProperty("zeus.path", System.getenv("HOME") + "/workspace/Zeus/bin/zeus.exe")));
		// Only exactly "PBS" or "SLURM" select a scheduler, as for FESystem.
		String submissionMethod = getProperty(providerHostname + ".submissionMethod", "COMMANDLINE").trim();
		zes.submissionMethod = submissionMethod.matches("PBS|SLURM")
				? ZeusExecutionScript.SubmissionMethod.valueOf(submissionMethod)
				: ZeusExecutionScript.SubmissionMethod.COMMANDLINE;
		zes.inp = inp;
		try {
			// Under PBS and SLURM createScript sets the CPU count from the queue, so the deck is
			// written after it.
			zes.createScript();
			inp.writeFile();
			int analState = zes.run();
			zes.cleanup();
			zc.setState(analState);
		} catch (Exception err) {
			zc.reportException("Exception: Executing ZEUS run script", err);
			err.printStackTrace();
			throw new ContextException();
		}
	}
}
