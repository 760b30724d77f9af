package sorcer.util;

import java.util.Properties;

/** SORCER stand-in: the environment's settings are the JVM's system properties. */
public class Sorcer {
	private static final Properties envProperties = new Properties();

	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static Properties getEnvProperties() {
		return envProperties;
	}
}
