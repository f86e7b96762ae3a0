/*
 * Controls a scan's lifecycle: start, pause, resume, cancel, stop, clear results and show
 * progress.
 */
package newshelf.callback;

public interface ScanControls {
    void startScan();
    
    void pauseScan();
    
    void resumeScan();
    
    void cancelScan();
    
    void clearScanResults();
    
    void stopScan();
    
    void showScanProgress();
}
