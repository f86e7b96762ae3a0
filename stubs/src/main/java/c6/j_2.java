// Replacement for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh, not served by the
// registry), under its obfuscated name c6.j_2: the layout handed to a load-more listener.
package c6;

public interface j_2 {
    /** Ends the load-more that is going on. */
    j_2 m();
}
