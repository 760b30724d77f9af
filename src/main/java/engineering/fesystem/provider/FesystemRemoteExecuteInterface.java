package engineering.fesystem.provider;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sorcer.service.Context;
import sorcer.service.ContextException;

/**
 * The remote operation that runs FESystem on a FesystemContext.
 */
public interface FesystemRemoteExecuteInterface extends Remote {
	Context<?> executeFesystem(Context<?> context) throws RemoteException, ContextException;
}
