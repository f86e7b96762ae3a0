package app.touch;

import android.view.MotionEvent;

/**
 * 外部监听的 listener
 */
public interface TouchListener {
    /**
     * 容器是否要拦截这次手势事件的分发
     */
    boolean onInterceptTouch(MotionEvent ev);

    /**
     * 容器自身对这次手势事件进行处理
     */
    boolean onTouchEvent(MotionEvent event);
}
