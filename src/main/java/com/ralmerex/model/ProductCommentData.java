/*
 * PageData typed to ProductComment2, adding no members of its own.
 */
package com.ralmerex.model;

public class ProductCommentData extends PageData<ProductComment2> {
}
