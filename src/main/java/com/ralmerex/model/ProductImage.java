/*
 * Describes one product image as a bean of paths, a type code and sizes, with plain getters and
 * setters and no logic. Several path strings sit side by side, and none is built from another
 * here, so each must be filled separately.
 */
package com.ralmerex.model;

public class ProductImage {
	
	private int pdtimageId;

    private String imagePath;

    private String imageUrl;
    
    private String imagesrc;//图片全路径
    
    private int imageType;
    
    private String imageZoom;//图片小全路径
    
    private String imageList;//列表图片地址
    
    /**
     * Its accessors are isPost() and setPost(), so JavaBeans introspection names this property
     * post.
     */
    private boolean isPost;
    
    /**
     * Width and height are plain ints that read 0 until set.
     */
    private int imageWidth;
    
    private int imageHeight;//高度
    
    private String imageMobile;//移动端图片
    
    /**
     * The mobile size pair is separate from imageWidth and imageHeight; setting one pair leaves
     * the other unchanged.
     */
    private int mobileWidth;
    
    private int mobileHeight;
    
    private String imageName;

	public int getPdtimageId() {
		return pdtimageId;
	}

	public void setPdtimageId(int pdtimageId) {
		this.pdtimageId = pdtimageId;
	}

	public String getImageMobile() {
		return imageMobile;
	}

	public void setImageMobile(String imageMobile) {
		this.imageMobile = imageMobile;
	}

	public int getMobileWidth() {
		return mobileWidth;
	}

	public void setMobileWidth(int mobileWidth) {
		this.mobileWidth = mobileWidth;
	}

	public int getMobileHeight() {
		return mobileHeight;
	}

	public void setMobileHeight(int mobileHeight) {
		this.mobileHeight = mobileHeight;
	}

	/**
	 * Returns the raw type code; an unset image reports 0.
	 */
	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	/**
	 * Returns the stored string as is; it is not assembled from imagePath or imageUrl.
	 */
	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getImageList() {
		return imageList;
	}

	public void setImageList(String imageList) {
		this.imageList = imageList;
	}

	public String getImageZoom() {
		return imageZoom;
	}

	public void setImageZoom(String imageZoom) {
		this.imageZoom = imageZoom;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
    
}
