/*
 * Declares an empty model class with no fields or methods beyond the default constructor.
 */
package com.ralmerex.model;

public class ProductEntity {
}
