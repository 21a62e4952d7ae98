/*
 * Holds one version record: a name, content text, a file path, a forciblever value and a verno
 * number, each behind an unchecked getter and setter.
 */
package com.ralmerex.model;

public class Version {
  private String vername;
  private String vercontent;
  private String filepath;
  /**
   * Stored as an int rather than a boolean, with no range check, so callers decide which values
   * count.
   */
  private int forciblever;
  private int verno;

	public int getVerno() {
		return verno;
	}

	public void setVerno(int verno) {
		this.verno = verno;
	}

	public String getVername() {
		return vername;
	}

	public void setVername(String vername) {
		this.vername = vername;
	}

	public String getVercontent() {
		return vercontent;
	}

	public void setVercontent(String vercontent) {
		this.vercontent = vercontent;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getForciblever() {
		return forciblever;
	}

	public void setForciblever(int forciblever) {
		this.forciblever = forciblever;
	}
}
