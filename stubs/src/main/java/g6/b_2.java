// Replacement for SmartRefreshLayout's OnLoadMoreListener (com.scwang.smartrefresh, not served by the
// registry), under its obfuscated name g6.b_2: i(layout) is called when the list is pulled up past its end.
package g6;

import c6.j_2;

public interface b_2 {
    void i(j_2 layout);
}
