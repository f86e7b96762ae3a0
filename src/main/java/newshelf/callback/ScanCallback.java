/*
 * Notifies that a scan has finished or that an upload stop has completed.
 */
package newshelf.callback;

public interface ScanCallback {

    public void onScanFinished();

    public void stopUpLoadComplete();
    
}
