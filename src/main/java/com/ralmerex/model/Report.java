/*
 * Empty class with no fields or methods; it carries nothing but its type.
 */
package com.ralmerex.model;

public class Report {
}
