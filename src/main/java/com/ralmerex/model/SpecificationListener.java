/*
 * Callback contract: onItemClick passes a position and its Specification, and onSave takes no
 * arguments.
 */
package com.ralmerex.model;

public interface SpecificationListener {
    void onItemClick(int position, Specification specification);
    void onSave();
}
