// Stand-in for the Baidu wallet SDK's PayRequest (payment service, not served by the registry): a pay request and its marketing solution.
package com.baidu.wallet.paysdk.datamodel;

public class PayRequest {
    private Object mktSolution;

    public void setMktSolution(Object mktSolution) {
        this.mktSolution = mktSolution;
    }

    public void clearMktSolution() {
        mktSolution = null;
    }
}
