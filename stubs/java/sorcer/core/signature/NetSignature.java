package sorcer.core.signature;

import sorcer.service.Signature;

/** SORCER stand-in: a signature served by a remote provider that implements its type. */
public class NetSignature extends Signature {
	private static final long serialVersionUID = 1L;

	public NetSignature(String selector, Class<?> serviceType) {
		super(selector, serviceType);
	}
}
