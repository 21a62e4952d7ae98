/*
 * PageData typed to SupplierOrder, adding no members of its own.
 */
package com.ralmerex.model;

public class SupplierOrderData extends PageData<SupplierOrder> {
}
