package engineering.fesystem.provider;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sorcer.service.Context;
import sorcer.service.ContextException;

/**
 * The remote operation that runs a parametric table through FESystem then ZEUS.
 */
public interface FesystemRemoteParametricInterface extends Remote {
	Context<?> executeFesystemZeusParamGENGAF(Context<?> context) throws RemoteException, ContextException;
}
