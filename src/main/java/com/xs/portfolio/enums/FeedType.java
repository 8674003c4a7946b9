/*
 * Maps the three feed categories to the integer codes 1, 2 and 3. They can be looked up by code or
 * by name, with the name compared without regard to case, and both lookups return null when the
 * input is null, blank or unmatched.
 */
package com.xs.portfolio.enums;

import com.xs.portfolio.util.StringUtils;

public enum FeedType {
    SOCIAL(1), INFO(2), TRADE(3);
    private Integer value;

    private FeedType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Enum constants are shared by the whole app, so changing a code here changes what
     * parse(Integer) matches for every caller.
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    public static FeedType parse(Integer value) {
        if (value != null) {
            FeedType[] values = FeedType.values();
            for (FeedType entityType : values) {
                // The comparison uses equals rather than ==, so any boxed Integer with the same
                // number matches; for example parse(2) gives INFO and parse(4) gives null.
                if (entityType.value.equals(value)) {
                    return entityType;
                }
            }
            return null;
        }
        return null;
    }

    public static FeedType parse(String name) {
        if (!StringUtils.isBlank(name)) {
            FeedType[] values = FeedType.values();
            for (FeedType entityType : values) {
                if (entityType.name().equalsIgnoreCase(name)) {
                    return entityType;
                }
            }
            return null;
        }
        return null;
    }
}
