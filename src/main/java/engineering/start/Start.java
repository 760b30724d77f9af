package engineering.start;

import engineering.core.context.EngineeringContext;
import engineering.fesystem.provider.FesystemContext;
import engineering.fesystem.provider.FesystemProviderImpl;
import engineering.fesystem.provider.FesystemRemoteExecuteInterface;
import engineering.fesystem.provider.FesystemRemoteParametricInterface;
import engineering.zeus.provider.ZeusContext;
import engineering.zeus.provider.ZeusInp;
import engineering.zeus.provider.ZeusProviderImpl;
import engineering.zeus.provider.ZeusRemoteInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sorcer.core.exertion.NetTask;
import sorcer.core.signature.NetSignature;
import sorcer.service.Context;
import sorcer.service.ExertionException;
import sorcer.tools.webster.Webster;
import sorcer.util.Sorcer;

/**
 * Does SORCER's part for one request: starts the webster stand-in over data.root.dir (by default
 * target/data), creates both providers from their properties files, builds the context from the
 * files on the command line, exerts the operation as a NetTask and prints the returned context.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: Start executeFesystem|executeZeus|executeFesystemZeusParamGENGAF|executeZeusParamGENGAF"
					+ " DECK ARCHIVE [TABLE] [MODE FILE...] [--output-archive]");
			System.exit(2);
		}
		Webster webster = startProviders();
		try {
			System.out.println(exert(args));
		} catch (ExertionException e) {
			for (Throwable t = e; t != null; t = t.getCause())
				System.out.println(t);
		}
		if (System.console() != null) {
			System.out.println("Webster serves " + Sorcer.getProperty("data.root.dir", ".") + "; press Enter to stop.");
			System.console().readLine();
		}
		webster.terminate();
	}

	/** Starts webster and both providers. */
	public static Webster startProviders() throws Exception {
		System.getProperties().putIfAbsent("data.root.dir", new File("target/data").getAbsolutePath());
		File root = new File(Sorcer.getProperty("data.root.dir", "."));
		root.mkdirs();
		Webster webster = new Webster(Sorcer.getProperty("provider.webster.interface", "127.0.0.1"),
				Integer.parseInt(Sorcer.getProperty("webster.port", "9000")), root);
		new FesystemProviderImpl(new String[] { "config/fesystem.properties" }, null);
		new ZeusProviderImpl(new String[] { "config/zeus.properties" }, null);
		return webster;
	}

	/**
	 * Exerts the operation args[0] on the deck args[1] and the input archive args[2]; for a
	 * parametric operation the next argument is the table. The rest are mode files, and
	 * --output-archive asks for an output archive. Paths or URLs may be given.
	 */
	public static Context<?> exert(String... args) throws Exception {
		String operation = args[0];
		EngineeringContext context = operation.contains("Fesystem") ? new FesystemContext() : new ZeusContext();
		context.setInputFile(new ZeusInp(new File(args[1])));
		context.setInputArchive(url(args[2]));
		List<URL> modeFiles = new ArrayList<URL>();
		for (int i = 3; i < args.length; i++) {
			if (args[i].equals("--output-archive"))
				context.setOutputArchive(true);
			else if (operation.endsWith("ParamGENGAF") && context.getParamTableGENGAFURL() == null)
				context.setParamTableGENGAFURL(url(args[i]));
			else
				modeFiles.add(url(args[i]));
		}
		context.setModeFileURLArray(modeFiles.toArray(new URL[0]));
		Class<?> type = operation.equals("executeFesystem") ? FesystemRemoteExecuteInterface.class
				: operation.equals("executeFesystemZeusParamGENGAF") ? FesystemRemoteParametricInterface.class
						: ZeusRemoteInterface.class;
		NetTask task = new NetTask(operation, "Started from the command line", new NetSignature(operation, type));
		task.setContext(context);
		return task.exert().getContext();
	}

	private static URL url(String name) throws MalformedURLException {
		return name.contains(":") ? new URL(name) : new File(name).toURI().toURL();
	}
}
