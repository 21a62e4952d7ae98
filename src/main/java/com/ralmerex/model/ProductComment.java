/*
 * Holds one product comment as a bean: the review, its reply, a follow-up and its reply, plus
 * display strings and attached images, each reached through a plain getter and setter with no
 * logic between them. Raw values and their Desc text versions are stored separately, so the code
 * that fills the object must keep each pair in step.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductComment {

	private int commentid;
	
	private int productid;
	
	private int memberid;
	
	private String membername;
	
	/**
	 * An int score stored as given; reviewmarkDesc is its separate text form and is not derived
	 * from it.
	 */
	private int reviewmark;
	
	/**
	 * Kept as text and not parsed; reviewtimeDesc, appendtimeDesc, replytimeDesc and
	 * replyappendtimeDesc are further strings set by the caller.
	 */
	private String reviewtime;
	
	private String reviewcontent;
	
	private String replycontent;
	
	private String appendcontent;//追评
	
	private String replyappendcontent;//追评回复
	
	private String reviewmarkDesc;
	
	private String replytimeDesc;
	
	private String replyappendtimeDesc;
	
	private String reviewtimeDesc;
	
	private String appendtimeDesc;
	
	/**
	 * An int flag that reads 0 until set; ishiddenDesc holds its text form independently.
	 */
	private int ishidden;
	
	private String ishiddenDesc;
	
	/**
	 * Null until set, and when set it is the caller's own list rather than a copy.
	 */
	private List<ProductCommentImage> productcommentimageList;
	
	private String avatar;

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public int getMemberid() {
		return memberid;
	}

	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public int getReviewmark() {
		return reviewmark;
	}

	public void setReviewmark(int reviewmark) {
		this.reviewmark = reviewmark;
	}

	public String getReviewtime() {
		return reviewtime;
	}

	public void setReviewtime(String reviewtime) {
		this.reviewtime = reviewtime;
	}

	public String getReviewcontent() {
		return reviewcontent;
	}

	public void setReviewcontent(String reviewcontent) {
		this.reviewcontent = reviewcontent;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}

	public String getAppendcontent() {
		return appendcontent;
	}

	public void setAppendcontent(String appendcontent) {
		this.appendcontent = appendcontent;
	}

	public String getReplyappendcontent() {
		return replyappendcontent;
	}

	public void setReplyappendcontent(String replyappendcontent) {
		this.replyappendcontent = replyappendcontent;
	}

	public String getReviewmarkDesc() {
		return reviewmarkDesc;
	}

	public void setReviewmarkDesc(String reviewmarkDesc) {
		this.reviewmarkDesc = reviewmarkDesc;
	}

	public String getReplytimeDesc() {
		return replytimeDesc;
	}

	public void setReplytimeDesc(String replytimeDesc) {
		this.replytimeDesc = replytimeDesc;
	}

	public String getReplyappendtimeDesc() {
		return replyappendtimeDesc;
	}

	public void setReplyappendtimeDesc(String replyappendtimeDesc) {
		this.replyappendtimeDesc = replyappendtimeDesc;
	}

	public String getReviewtimeDesc() {
		return reviewtimeDesc;
	}

	public void setReviewtimeDesc(String reviewtimeDesc) {
		this.reviewtimeDesc = reviewtimeDesc;
	}

	public String getAppendtimeDesc() {
		return appendtimeDesc;
	}

	public void setAppendtimeDesc(String appendtimeDesc) {
		this.appendtimeDesc = appendtimeDesc;
	}

	public int getIshidden() {
		return ishidden;
	}

	public void setIshidden(int ishidden) {
		this.ishidden = ishidden;
	}

	public String getIshiddenDesc() {
		return ishiddenDesc;
	}

	public void setIshiddenDesc(String ishiddenDesc) {
		this.ishiddenDesc = ishiddenDesc;
	}

	public List<ProductCommentImage> getProductcommentimageList() {
		return productcommentimageList;
	}

	/**
	 * Stores the list reference directly, so edits made to that list afterwards are visible
	 * through getProductcommentimageList.
	 */
	public void setProductcommentimageList(
			List<ProductCommentImage> productcommentimageList) {
		this.productcommentimageList = productcommentimageList;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Avatar text is stored as given; the class does not fill it from memberid or membername.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
}
