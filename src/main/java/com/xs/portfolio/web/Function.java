/*
 * Single-method callback that receives one value of type T.
 */
package com.xs.portfolio.web;

public interface Function<T> {
    void apply(T value);
}
