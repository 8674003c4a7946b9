package com.xs.portfolio.model;

/**
 * 组合列表的一项
 */
public class ProtofilioDTO {
}
