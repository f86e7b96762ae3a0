// Replacement for RxBus's EventThread (com.hwangjr.rxbus, not served by the registry): the thread a subscriber runs on.
package com.hwangjr.rxbus.thread;

public enum EventThread {
    MAIN_THREAD
}
