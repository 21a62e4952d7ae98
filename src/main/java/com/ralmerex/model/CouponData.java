/*
 * A page of CouponModel rows, with no members of its own.
 */
package com.ralmerex.model;

public class CouponData extends PageData<CouponModel> {
}
