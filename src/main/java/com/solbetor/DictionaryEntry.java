package com.solbetor;

/**
 * One dictionary row: the term as shown, its normalized form (termNT) and its definition.
 */
public class DictionaryEntry {
	private String term;
	private String termNT;
	private String definition;

	public void setValues(String term, String termNT, String definition) {
		this.term = term;
		this.termNT = termNT;
		this.definition = definition;
	}

	public String getTerm() {
		return term;
	}

	public String getDefinition() {
		return definition;
	}
}
