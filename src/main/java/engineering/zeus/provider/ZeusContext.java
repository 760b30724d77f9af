package engineering.zeus.provider;

import engineering.core.context.EngineeringContext;

/**
 * The context of a ZEUS run, and of a parametric ZEUS run.
 */
public class ZeusContext extends EngineeringContext {
	private static final long serialVersionUID = 1L;
}
