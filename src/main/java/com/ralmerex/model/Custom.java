/*
 * Read-only record of one customize entry. It holds the entry's id and serial, the order_id it
 * refers to, an intro, a state name, a creation time string and a list of CustomImage entries, all
 * with getters only.
 */
package com.ralmerex.model;

import java.util.List;

public class Custom {

	private int customize_id;
	private String customize_sn;
	private int order_id;
	private String intro;
	private String cstate_name;
	private String create_time;
	private List<CustomImage> img_files;

	public int getCustomize_id() {
		return customize_id;
	}

	public String getCustomize_sn() {
		return customize_sn;
	}

	public int getOrder_id() {
		return order_id;
	}

	public String getIntro() {
		return intro;
	}

	public String getCstate_name() {
		return cstate_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public List<CustomImage> getImg_files() {
		return img_files;
	}
}
