package sorcer.service;

import java.rmi.RemoteException;

/** SORCER stand-in: an object that takes updates. */
public interface Updatable {
	boolean update(Object[] updates) throws EvaluationException, RemoteException;
}
