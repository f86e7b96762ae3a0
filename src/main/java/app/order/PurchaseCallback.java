/*
 * No-op purchase result hooks; onSuccess receives 1 chapter, 2 book, 0 download.
 */
package app.order;

public class PurchaseCallback {
    public  void  onFailure(String message){

    };
    public  void  onSuccess(int type){

    };
}
