/*
 * Exposes the ZEUS operations as a Java RMI remote interface.
 */
package engineering.zeus.provider;

import java.rmi.Remote;

public interface ZeusRemoteInterface extends ZeusInterface, Remote {
	
}
