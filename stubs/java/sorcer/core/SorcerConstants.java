package sorcer.core;

/** SORCER stand-in: the constants providers share; this project reads none of them. */
public interface SorcerConstants {
}
