/*
 * Lists the kinds of content entity the app handles, and turns a name into a constant by matching
 * it against the constant names without regard to case.
 */
package com.xs.portfolio.enums;

import com.xs.portfolio.util.StringUtils;

/**
 * 信息类别
 * 股票:stock, 个人:user，评论:comment，
 * 日行情:rstocka, 周行情:rstockq, 新闻:news，公告:announce，报告:report，
 * 股票组合:pfolio，推特:twitter, 回收站:tbin，
 * 私募:finvest,
 * 关注:follow
 * 
 */
public enum EntityType {
  stock, 
  user,
  comment,
  rstocka,
  rstockq,
  news,
  report,
  announce,
  pfolio,
  twitter,
  tbin, // trash bin
  finvest,
  follow;

  /**
   * Returns null for a null or blank name and for any name that matches no constant; for example
   * "News" gives news and "tweet" gives null.
   */
  public static EntityType parse(String name) {
    if (!StringUtils.isBlank(name)) {
      EntityType[] values = EntityType.values();
      for (EntityType entityType : values) {
        if (entityType.name().equalsIgnoreCase(name))
          return entityType;
      }
      return null;
    }
    return null;
  }
}
