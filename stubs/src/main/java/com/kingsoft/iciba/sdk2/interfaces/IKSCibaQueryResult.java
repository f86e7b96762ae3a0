// Replacement for the Kingsoft iCiba dictionary SDK's result callback (com.kingsoft.iciba, not served by the
// registry; see KSCibaEngine): the answer to a lookup, as the SDK's JSON text.
package com.kingsoft.iciba.sdk2.interfaces;

public interface IKSCibaQueryResult {
    void searchResult(String result);
}
