/*
 * Service evaluator that turns an integer mode variable into a mode file name; for example, a mode
 * value of 3 gives MODE3.MOD. evaluate stores that name as its value. update marks the value
 * changed and forwards the updates to the provider when the provider is Updatable, otherwise
 * returning false.
 */
package engineering.zeus.provider;

import java.rmi.RemoteException;

import sorcer.service.EvaluationException;
import sorcer.service.Updatable;
import sorcer.vfe.ServiceEvaluator;
import sorcer.vfe.Var;

public class ZeusModeFileNameEvaluator extends ServiceEvaluator<Object>
	implements Updatable {

	private static final long serialVersionUID = 1L;
	
    // Variable names of file name and the mode
    protected Object fileName;
    /**
     * Must be a Var holding an Integer, since evaluate casts to both.
     */
    protected Object mode;
    
    public ZeusModeFileNameEvaluator(Object fileName, Object mode) {
    	this.fileName = fileName;
    	this.mode = mode;
    }
    
	/*
	 *  (non-Javadoc)
	 * @see sorcer.vfe.ServiceEvaluator#evaluate()
	 */
	@Override
	public Object evaluate() throws EvaluationException, RemoteException {

		// Get file name 
		String modeFileName = "MODE" + ((Integer) ((Var)this.mode).getValue()).toString() + ".MOD";
		
		this.value = modeFileName;
		return this.value;
	}

	/*
	 *  (non-Javadoc)
	 * @see sorcer.service.Updatable#update(java.lang.Object[])
	 */
	@Override
	public boolean update(Object[] updates) throws EvaluationException,
			RemoteException {
		valueChanged();
		if (provider instanceof Updatable) {
			return ((Updatable)provider).update(updates);
		}
		return false;
	}

}
