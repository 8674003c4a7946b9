/*
 * Maps the three kinds of stock information to the codes 0, 1 and 2, and maps a code back to its
 * kind.
 */
package com.xs.portfolio.enums;

public enum StockInfoType {
    news(0), announce(1), report(2);
    private Integer value;

    private StockInfoType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Unlike the other parse methods, this one never returns null: a null or unmatched code falls
     * back to news, so parse(7) gives news.
     */
    public static StockInfoType parse(Integer value) {
        StockInfoType[] values = StockInfoType.values();
        for (StockInfoType entityType : values) {
            if (entityType.value.equals(value)) {
                return entityType;
            }
        }
        return StockInfoType.news;
    }
}
