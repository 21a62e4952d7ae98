package com.baidu.platform.d;

/**
 * Marker interface for parameter models.
 */
public interface a_2<T> {

}
