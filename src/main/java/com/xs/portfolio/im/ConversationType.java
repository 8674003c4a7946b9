/*
 * Two conversation kinds, each carrying the integer stored in a conversation's "type" attribute.
 */
package com.xs.portfolio.im;

public enum ConversationType {
  OneToOne(0), Group(1);
  public static final String KEY_ATTRIBUTE_TYPE = "type";
  int value;

  private ConversationType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
