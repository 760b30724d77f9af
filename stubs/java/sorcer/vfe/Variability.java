package sorcer.vfe;

/** SORCER stand-in: the roles of a var. */
public interface Variability {
	enum Type {
		INPUT, OUTPUT, DESIGN
	}
}
