package sorcer.service;

import java.io.Serializable;

/** SORCER stand-in: names an operation (the selector) of a service type. */
public class Signature implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String selector;
	private final Class<?> serviceType;

	public Signature(String selector, Class<?> serviceType) {
		this.selector = selector;
		this.serviceType = serviceType;
	}

	public String getSelector() {
		return selector;
	}

	public Class<?> getServiceType() {
		return serviceType;
	}
}
