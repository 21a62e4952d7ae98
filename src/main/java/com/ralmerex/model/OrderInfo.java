/*
 * Empty class with no fields or methods; it only names a type.
 */
package com.ralmerex.model;

public class OrderInfo {
}
