/*
 * A page of GoodsOrder rows, with no members of its own.
 */
package com.ralmerex.model;

public class OrderData extends PageData<GoodsOrder> {
}
