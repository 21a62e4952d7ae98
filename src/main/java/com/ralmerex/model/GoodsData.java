/*
 * A page of Goods rows, with no members of its own.
 */
package com.ralmerex.model;

public class GoodsData extends PageData<Goods> {
}
