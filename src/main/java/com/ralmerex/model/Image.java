/*
 * Holds one image or video record tied to a goods id, with several picture URL variants plus data
 * for a local upload: a file path, its Base64 text and an int video flag. The class only stores
 * these values; it does no encoding, loading or checking itself.
 */
package com.ralmerex.model;

public class Image {
	
	/**
	 * Id of this image record, separate from goods_id, which links it to its goods.
	 */
	private int gimage_id;
	private int goods_id;
	private int ctype;
	private String small_pic;
	private String big_pic;
	private String original_pic;
	private String app_pic;
	private String img_name;
	private String source_pic;
	//文件路径
	private String pathStr;
	//base64字符串
	private String base64Str;
	
	//是不是视频
	private int isVideo;
	
	public int getGimage_id() {
		return gimage_id;
	}
	public void setGimage_id(int gimage_id) {
		this.gimage_id = gimage_id;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public String getSmall_pic() {
		return small_pic;
	}
	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}
	public String getBig_pic() {
		return big_pic;
	}
	public void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}
	public String getOriginal_pic() {
		return original_pic;
	}
	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}
	/**
	 * Returns the Base64 text exactly as set; the whole encoding is held in memory in this one
	 * string, so a large file makes a large object.
	 */
	public String getBase64Str() {
		return base64Str;
	}
	public void setBase64Str(String base64Str) {
		this.base64Str = base64Str;
	}
	public String getApp_pic() {
		return app_pic;
	}
	public void setApp_pic(String app_pic) {
		this.app_pic = app_pic;
	}
	public String getImg_name() {
		return img_name;
	}
	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}
	public String getSource_pic() {
		return source_pic;
	}
	public void setSource_pic(String source_pic) {
		this.source_pic = source_pic;
	}
	/**
	 * Local path as set; nothing here checks that the file exists.
	 */
	public String getPathStr() {
		return pathStr;
	}
	public void setPathStr(String pathStr) {
		this.pathStr = pathStr;
	}
	/**
	 * Int flag rather than boolean, returned as stored with no range check, so callers compare it
	 * to numbers.
	 */
	public int getIsVideo() {
		return isVideo;
	}
	public void setIsVideo(int isVideo) {
		this.isVideo = isVideo;
	}
}
