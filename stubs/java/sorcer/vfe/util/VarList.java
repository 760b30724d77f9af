package sorcer.vfe.util;

import java.util.ArrayList;

import sorcer.vfe.Var;

/** SORCER stand-in: a list of vars. */
public class VarList extends ArrayList<Var<?>> {
	private static final long serialVersionUID = 1L;
}
