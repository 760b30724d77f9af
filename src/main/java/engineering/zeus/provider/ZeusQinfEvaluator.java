/*
 * Service evaluator computing qinf = 0.5 * rhoinf * uinf squared from two Var inputs that must
 * hold Double values. update marks the value changed and forwards updates to the provider when it
 * is Updatable.
 */
package engineering.zeus.provider;

import java.rmi.RemoteException;

import sorcer.service.EvaluationException;
import sorcer.service.Updatable;
import sorcer.vfe.ServiceEvaluator;
import sorcer.vfe.Var;

public class ZeusQinfEvaluator extends ServiceEvaluator<Object>
	implements Updatable {

	private static final long serialVersionUID = 1L;
	
    // Variable names of rhoinf and uinf
    protected Object rhoinfV;
    protected Object uinfV;
    
    public ZeusQinfEvaluator(Object rhoinfV, Object uinfV) {
    	this.rhoinfV = rhoinfV;
    	this.uinfV = uinfV;
    }
    
	/*
	 *  (non-Javadoc)
	 * @see sorcer.vfe.ServiceEvaluator#evaluate()
	 */
	@Override
	public Object evaluate() throws EvaluationException, RemoteException {

		// Get rhoinf and uinf 
		Double rhoinf = (Double) ((Var)this.rhoinfV).getValue();
		Double uinf = (Double) ((Var)this.uinfV).getValue();

		// Compute qinf 
		Double qinf = 0.5*rhoinf*(uinf*uinf);
		
		// value is qinf
		this.value = qinf;
		// Example: rhoinf 1.225 and uinf 10 give 0.5 * 1.225 * 100 = 61.25, which is kept in value
		// and returned.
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
