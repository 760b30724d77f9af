/*
 * Declares the two service operations a ZEUS provider offers, each taking a SORCER context and
 * returning a context.
 */
package engineering.zeus.provider;

import java.rmi.RemoteException;

import sorcer.service.Context;
import sorcer.service.ContextException;

public interface ZeusInterface {
    Context<?> executeZeus(Context<?> context) throws RemoteException, ContextException, IllegalAccessException;
    Context<?> executeZeusParamGENGAF(Context<?> context) throws RemoteException, ContextException, IllegalAccessException, InstantiationException;
}
