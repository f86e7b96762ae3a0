/*
 * Callbacks that MoveGestureDetector fires for drag deltas, pinch scale and flings.
 */
package app.gesture;

public  interface TouchListener {
    void onDrag(float x, float y);

    void onScale(float scaleFactor, float focusX, float focusY);
    //用于判断惯性
    void onFling(float posX, float posY, float velocityX,float velocityY);

}
