/*
 * Holds one spec with specName, specvalue, an int spectype and a select flag; only specName and
 * select have setters, so only they can change through these methods.
 */
package com.ralmerex.model;

public class Specification {

	private String specName;
	private String specvalue;
	private int spectype;
	private boolean select;

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getSpecvalue() {
		return specvalue;
	}

	public int getSpectype() {
		return spectype;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
