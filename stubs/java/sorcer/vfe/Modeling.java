package sorcer.vfe;

/** SORCER stand-in: how the rows of a parametric model are run. */
public interface Modeling {
	enum ParType {
		SEQ, PAR
	}
}
