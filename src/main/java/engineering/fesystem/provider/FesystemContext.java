package engineering.fesystem.provider;

import engineering.core.context.EngineeringContext;

/**
 * The context of a FESystem run, and of a parametric FESystem then ZEUS run.
 */
public class FesystemContext extends EngineeringContext {
	private static final long serialVersionUID = 1L;
}
