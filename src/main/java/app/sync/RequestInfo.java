/*
 * Exposes a finished request's result code, description and network statistics.
 */
package app.sync;

public interface RequestInfo {
    int getCode();

    String getDesc();

    stats.NetStats getNetStats();
}
