/*
 * Holds one advertising image for a home-page module: the image address, a link, width and height
 * values, and a source picture string. The two-argument constructor fills only img and url,
 * leaving the sizes at 0 and source_pic null. The no-argument constructor leaves every field unset
 * for the setters to fill.
 */
package com.ralmerex.model;

/*
 * 首页模块下广告图片数据
 */
public class AdverImage {

	private String img;						//图片地址
	private String url;						//链接
	private int app_width;
	private int app_height;		
	private String source_pic;
	
	public AdverImage(String img, String url) {
		this.img = img;
		this.url = url;
	}
	
	public AdverImage() {
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getApp_width() {
		return app_width;
	}

	public void setApp_width(int app_width) {
		this.app_width = app_width;
	}

	public int getApp_height() {
		return app_height;
	}

	public void setApp_height(int app_height) {
		this.app_height = app_height;
	}

	public String getSource_pic() {
		return source_pic;
	}

	public void setSource_pic(String source_pic) {
		this.source_pic = source_pic;
	}
	
}
