package sorcer.core.provider;

import java.io.FileReader;
import java.io.Reader;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import com.sun.jini.start.LifeCycle;

/**
 * SORCER stand-in: a provider reads the properties file its first argument names, and NetTasks
 * reach it through every interface it implements. A system property of the same name overrides a
 * provider property.
 */
public class ServiceProvider {
	private static final Map<Class<?>, Object> providers = new ConcurrentHashMap<Class<?>, Object>();

	protected Logger logger = Logger.getLogger(getClass().getName());

	private final Properties properties = new Properties();

	public ServiceProvider() throws RemoteException {
	}

	public ServiceProvider(String[] args, LifeCycle lifeCycle) throws Exception {
		try (Reader reader = new FileReader(args[0])) {
			properties.load(reader);
		}
		properties.putIfAbsent("provider.host", InetAddress.getLocalHost().getHostName());
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			register(c.getInterfaces());
		}
		logger.info("Provider started from " + args[0]);
	}

	private void register(Class<?>[] types) {
		for (Class<?> type : types) {
			providers.put(type, this);
			register(type.getInterfaces());
		}
	}

	/** The provider that serves the type, or null. */
	public static Object lookup(Class<?> type) {
		return providers.get(type);
	}

	public String getProperty(String key) {
		return getProperty(key, null);
	}

	public String getProperty(String key, String defaultValue) {
		return System.getProperty(key, properties.getProperty(key, defaultValue));
	}

	public Logger getProviderLogger() {
		return logger;
	}
}
