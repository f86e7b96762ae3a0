package app.statistics;

import app.bookstore.api.Callback2;

/**
 * 后台统计 基类
 */
public abstract class StatisticsBase extends Callback2.StatusCallback {
}
