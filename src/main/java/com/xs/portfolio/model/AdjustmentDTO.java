package com.xs.portfolio.model;

/**
 * 调仓列表的一项
 */
public class AdjustmentDTO {
}
