package com.ralmerex.myview;

/**
 * Type of GoodsActivity's designerDialog field, which nothing builds or calls.
 */
public class DesignerDialog {
}
