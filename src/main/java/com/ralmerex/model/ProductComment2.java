/*
 * Read-only holder of one comment: avatar, memberName and reviewContent strings, plus a list of
 * ProductCommentImage2 entries that each carry one imageFile string.
 */
package com.ralmerex.model;

import java.util.List;

public class ProductComment2 {

	private String avatar;
	private String memberName;
	private String reviewContent;
	private List<ProductCommentImage2> commentImageList;

	public String getAvatar() {
		return avatar;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public List<ProductCommentImage2> getCommentImageList() {
		return commentImageList;
	}
}
