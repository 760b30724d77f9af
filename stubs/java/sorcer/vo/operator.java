package sorcer.vo;

import java.io.Serializable;

import sorcer.vfe.Modeling;

/** SORCER stand-in: the operators that describe the tables of a parametric task. */
public class operator {

	/** Where rows run; the stand-in runs them all in this JVM. */
	public static class Pool implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Modeling.ParType type;

		public Pool(Modeling.ParType type) {
			this.type = type;
		}
	}

	/** A table at a URL, its cells split by the separator. */
	public static class Table implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String url;
		public final String separator;

		Table(String url, String separator) {
			this.url = url;
			this.separator = separator;
		}
	}

	public static Table parametricTable(String url, String separator) {
		return new Table(url, separator);
	}

	public static Table responseTable(String url, String separator) {
		return new Table(url, separator);
	}

	public static Table[] table(Table parametric, Table response) {
		return new Table[] { parametric, response };
	}
}
