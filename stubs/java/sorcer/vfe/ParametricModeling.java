package sorcer.vfe;

/** SORCER stand-in: marks a model whose vars the builderInit method puts. */
public interface ParametricModeling extends Modeling {
}
