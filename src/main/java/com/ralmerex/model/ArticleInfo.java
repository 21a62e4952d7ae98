/*
 * Article record read through getters. Only content has a setter, so it is the one field callers
 * can replace after loading.
 */
package com.ralmerex.model;

public class ArticleInfo {

	private int articleId;
	private String ctitle;
	private String content;
	private String create_time;
	private String url;

	public int getArticleId() {
		return articleId;
	}

	public String getCtitle() {
		return ctitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUrl() {
		return url;
	}
}
