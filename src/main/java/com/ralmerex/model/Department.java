/*
 * Holds one department name, dept_name, with a getter only.
 */
package com.ralmerex.model;

public class Department {

	private String dept_name;

	public String getDept_name() {
		return dept_name;
	}
}
