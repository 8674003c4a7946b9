package com.xs.portfolio.model;

/**
 * 分页数据的基类, T 为每页的元素类型
 */
public class PageDataDTO<T> {
}
