package sorcer.service;

/** SORCER stand-in: how exertions are reached (access) and run (flow). */
public interface Strategy {
	enum Flow {
		SEQ, PAR
	}

	enum Access {
		PUSH, PULL
	}
}
