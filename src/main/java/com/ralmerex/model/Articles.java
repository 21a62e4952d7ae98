/*
 * A page of ArticleInfo rows, with no members of its own.
 */
package com.ralmerex.model;

public class Articles extends PageData<ArticleInfo> {
}
