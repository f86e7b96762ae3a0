/*
 * Turns raw MotionEvents into tap, double-tap, long-press, scroll and fling callbacks for several
 * pointers at once. onTouchEvent keeps one TouchPoint per pointer id in activeTouches and posts
 * delayed messages to GestureHandler, keyed by pointer id, for show-press, long-press and
 * single-tap timeouts. A released tap moves into a slot of deferredTouches. The next down either
 * finds it and reports a double tap, or the DOUBLE_TAP_DEFERRED message later confirms it as a
 * single tap. Both lists are static, so every detector instance and its handler share them.
 */
package app.gesture2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class GestureDetector2{
  /**
   * Indexed by pointer id. A lifted pointer leaves a null in its slot instead of being removed, so
   * the ids of the other pointers still match their indexes.
   */
  public static List<TouchPoint> activeTouches = new ArrayList<>(10); // 多点触控列表活跃的触摸点列表（支持多指触控）
  /**
   * Slots hold released taps that are waiting for a second tap. Null marks a free slot, and the
   * slot index is the payload that DOUBLE_TAP_DEFERRED messages carry.
   */
  public static List<TouchPoint> deferredTouches = new ArrayList<>(5); // 延迟处理的触摸点（用于双击检测）
  /**
   * These three timeouts are read once, in the static initializer, from the system defaults in
   * milliseconds.
   */
  public static final int LONG_PRESS_TIMEOUT; //长按超时时间（系统默认）

  public static final int TAP_TIMEOUT; // 点击超时时间（区分单击和拖动）
  public static final int DOUBLE_TAP_TIMEOUT; // 双击最大时间间隔
  public final GestureDetector2.GestureHandler handler; // 消息处理（用于超时检测）
  public final GestureDetector2.OnGestureListener listener; // 监听器
  public int doubleTapSlopSquare; // 双击有效距离阈值（平方）
  public int touchSlopSquare; // 触摸有效移动距离（平方），超过则不算点击
  public GestureDetector2.OnDoubleTapListener doubleTapListener;// 监听
  /**
   * Measured in squared pixels: 400 means a finger that drifts more than 20 px from its down point
   * can no longer be the first tap of a double tap.
   */
  public int pressSlop = 400; // 移动距离（平方）超过该值后不再作为双击候选
  public int maxFlingVelocity;//最大(快速)滑动速度
  public int minFlingVelocity; // 最小滑动速度
  public boolean longPressEnabled; // 是否启用长按功能
  /**
   * Obtained lazily on the first event, then recycled and nulled on the final ACTION_UP or on
   * cancel.
   */
  public VelocityTracker velocityTracker; //速度计算器， 用于计算手指移动速度（滑动速度）

  /**
   * Ids can grow the list by only one slot. An id equal to the size appends, a smaller id
   * overwrites its slot, and a larger id is not stored at all, so that pointer gets no move or up
   * handling.
   */
  public final void trackPointer(GestureDetector2.TouchPoint touch) {
    int id = TouchPoint.getCurrentEvent(touch).getPointerId();
    if (id < activeTouches.size()) {
      activeTouches.set(TouchPoint.getCurrentEvent(touch).getPointerId(), touch);
    } else if (id == activeTouches.size()) {
      activeTouches.add(touch);
    }

  }

  /**
   * A deferred tap matches the new down only if three things hold: it never drifted past
   * pressSlop, the new down comes within DOUBLE_TAP_TIMEOUT of the release stored as its
   * downEvent, and it lands inside the double-tap slop of the first down point. Example: a 100 px
   * slop squares to 10000, and points 60 and 70 px apart give 3600+4900=8500, a match.
   */
  public final boolean isDoubleTapCandidate(GestureDetector2.TouchPoint touch, GestureDetector2.PointerEvent current) {
    if (!TouchPoint.isMoveTracked(touch)) {
      return false;
    } else if (current.getEventTime() - TouchPoint.getDownEvent(touch).getEventTime() > (long)DOUBLE_TAP_TIMEOUT) {
      return false;
    } else {
      int deltaX = (int)TouchPoint.getCurrentEvent(touch).getX() - (int)current.getX();
      int deltaY = (int)TouchPoint.getCurrentEvent(touch).getY() - (int)current.getY();
      return deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
    }
  }


  /**
   *  触摸点放到延迟队列
   */
  public final int addDeferredTouch(GestureDetector2.TouchPoint touch) {
    // Reuses the first freed slot before growing the list. It returns the index so the caller can
    // post it as the message payload.
    for(int index = 0; index < deferredTouches.size(); ++index) {
      if (deferredTouches.get(index) == null) {
        deferredTouches.set(index, touch);
        return index;
      }
    }
    deferredTouches.add(touch);
    return deferredTouches.size() - 1;
  }

  public final GestureDetector2.TouchPoint findDeferredTouch(GestureDetector2.PointerEvent current) {
    if (deferredTouches.isEmpty()) {
      return null;
    } else {
      for(int idx = 0; idx < deferredTouches.size(); ++idx) {
        GestureDetector2.TouchPoint touch = deferredTouches.get(idx);
        if (touch != null && this.isDoubleTapCandidate(touch, current)) {
          // Freeing the slot and removing its DOUBLE_TAP_DEFERRED message stops the single-tap
          // confirmation for the first tap. removeMessages matches the payload by reference, and
          // Integer.valueOf returns the same cached object for small values, as the autoboxing in
          // obtainMessage does.
          deferredTouches.set(idx, null);
          this.handler.removeMessages(GestureHandler.DOUBLE_TAP_DEFERRED, Integer.valueOf(idx));
          return touch;
        }
      }
      return null;
    }
  }

  /**
   * Reached from the LONG_PRESS message. Setting doubleTapped makes later moves of this pointer
   * end the move loop and makes its release skip tap and fling handling. The pending single-tap
   * timeout is dropped so that no tap is confirmed.
   */
  public final void dispatchLongPress(GestureDetector2.TouchPoint touch, int id) {
    this.handler.removeMessages(GestureHandler.DOUBLE_TAP_TIMED_OUT, Integer.valueOf(id));
    TouchPoint.setDoubleTapped(touch, true);
    this.listener.onLongPress(TouchPoint.getCurrentEvent(touch));
  }

  /**
   * velocityTracker must be non-null; inside onTouchEvent it always is. Pending
   * DOUBLE_TAP_DEFERRED messages are removed along with the slots they point to.
   */
  public final void cancelAll() {
    // All four message kinds are removed whatever their payload, and both static lists are emptied
    // for every instance.
    this.handler.removeMessages(GestureHandler.DOUBLE_TAP_DEFERRED);
    this.handler.removeMessages(GestureHandler.SHOW_PRESS);
    this.handler.removeMessages(GestureHandler.LONG_PRESS);
    this.handler.removeMessages(GestureHandler.DOUBLE_TAP_TIMED_OUT);
    this.velocityTracker.recycle();
    this.velocityTracker = null;
    this.activeTouches.clear();
    this.deferredTouches.clear();
  }

  /**
   * Nulls the slot rather than removing it, so later pointer ids keep their indexes.
   */
  public final void clearActive(int id) {
    if (id <= this.activeTouches.size() && id >= 0) {
      this.activeTouches.set(id, null);
    }
  }

  /**
   * Feeds every event to the velocity tracker first, then dispatches on the masked action. The
   * result is the OR of the listener returns for this event.
   */
  public boolean onTouchEvent(MotionEvent ev) {
    // 初始化速度追踪器
    if (this.velocityTracker == null) {
      this.velocityTracker = VelocityTracker.obtain();
    }

    //记录当前触摸位置（用于计算滑动）
    this.velocityTracker.addMovement(ev);

    // 提取触摸动作类型  和触摸点id
    int action = ev.getAction();
    // For ACTION_MOVE the action index is 0, so this is the first pointer's id, and the move loop
    // uses each pointer's own id instead.
    int pointerId = ev.getPointerId(ev.getActionIndex());
    boolean handled = false;
    dispatch:
    switch(action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: {
        // Stores a copy because the framework may reuse ev once this call returns. The copy stays
        // as the touch's currentEvent, its down point, for the whole gesture.
        TouchPoint touch = new TouchPoint(MotionEvent.obtain(ev));
        trackPointer(touch);  // 保存触摸点
        // 处理双击
        if (this.doubleTapListener != null) {
          GestureDetector2.PointerEvent currentEvt = new GestureDetector2.PointerEvent(ev);
          // 检查是否有延迟双击
          if (this.handler.hasMessages(GestureHandler.DOUBLE_TAP_DEFERRED)) {
            // A pending deferred tap means a first tap was released recently. If the new down
            // matches it, the new touch is marked handled, and its later moves and its release go
            // to onDoubleTapEvent.
            GestureDetector2.TouchPoint downTouch = this.findDeferredTouch(currentEvt);
            // 触发双击事件
            if (downTouch != null) {
              TouchPoint.setHandled(touch, true);
              // onDoubleTap receives the first tap's down copy, and onDoubleTapEvent receives the
              // current down.
              boolean tap = this.doubleTapListener.onDoubleTap(TouchPoint.getCurrentEvent(downTouch));
              handled = tap | this.doubleTapListener.onDoubleTapEvent(currentEvt);
            }
          }

          // 未触发双击
          if (!TouchPoint.isHandled(touch)) {
            // Only a touch that did not complete a double tap gets the single-tap timeout. If that
            // timeout is still pending at release, the release turns the touch into a deferred
            // tap.
            this.handler.sendMessageDelayed(this.handler.obtainMessage(GestureHandler.DOUBLE_TAP_TIMED_OUT, pointerId), (long)DOUBLE_TAP_TIMEOUT);
          }
        }

        // 记录初始位置
        TouchPoint.setLastX(touch, TouchPoint.getCurrentEvent(touch).getX());
        TouchPoint.setLastY(touch, TouchPoint.getCurrentEvent(touch).getY());
        // 启动长按计时器（如果启用）
        if (this.longPressEnabled) {
          // Any earlier long press posted for the same pointer id is dropped first. The new one
          // fires LONG_PRESS_TIMEOUT after the show-press point: with a 100 ms tap timeout and a
          // 500 ms long-press timeout, a down at T fires at T+600.
          this.handler.removeMessages(GestureHandler.LONG_PRESS, pointerId);
          this.handler.sendMessageAtTime(this.handler.obtainMessage(GestureHandler.LONG_PRESS, pointerId), TouchPoint.getCurrentEvent(touch).getEventTime() + (long)TAP_TIMEOUT + (long)LONG_PRESS_TIMEOUT);
        }

        // 启动按下反馈计时器
        this.handler.sendMessageAtTime(this.handler.obtainMessage(GestureHandler.SHOW_PRESS, pointerId), TouchPoint.getCurrentEvent(touch).getEventTime() + (long)TAP_TIMEOUT);
        // 触发按下事件
        handled |= this.listener.onDown(TouchPoint.getCurrentEvent(touch));
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP: {
        GestureDetector2.PointerEvent evt = new GestureDetector2.PointerEvent(ev);
        // Ids that trackPointer never stored are ignored, and a null slot means the pointer was
        // already cleared.
        if (pointerId < activeTouches.size()) {

          // 取出对应的触摸点
          GestureDetector2.TouchPoint touch = activeTouches.get(evt.getPointerId());
          if (touch == null) {
            break;
          }

          // 标记触摸点为非活跃
          TouchPoint.setActive(touch, false);
          // 双击进行中
          if (TouchPoint.isHandled(touch)) {
            // The second touch of a double tap reports its release to onDoubleTapEvent only.
            handled = false | this.doubleTapListener.onDoubleTapEvent(evt);
          } else if (TouchPoint.isDoubleTapped(touch)) {
            // A long press already fired for this pointer, so its single-tap timeout is dropped
            // and nothing else is reported.
            this.handler.removeMessages(GestureHandler.DOUBLE_TAP_TIMED_OUT, pointerId);
            TouchPoint.setDoubleTapped(touch, false);
          } else if (TouchPoint.isLongPressEnabled(touch)) {
            // The finger stayed within the touch slop, so this is a tap. If the single-tap timeout
            // is still pending, it is replaced by a deferred entry. The release copy becomes
            // downEvent, and DOUBLE_TAP_DEFERRED fires DOUBLE_TAP_TIMEOUT after the original down,
            // not after the release. A tap released after that timeout ran gets onSingleTapUp with
            // no later confirmation.
            if (this.handler.hasMessages(GestureHandler.DOUBLE_TAP_TIMED_OUT, pointerId)) {
              this.handler.removeMessages(GestureHandler.DOUBLE_TAP_TIMED_OUT, pointerId);
              TouchPoint.setDownEvent(touch, new PointerEvent(MotionEvent.obtain(ev)));
              int index = this.addDeferredTouch(touch);
              this.handler.sendMessageAtTime(this.handler.obtainMessage(GestureHandler.DOUBLE_TAP_DEFERRED, index), TouchPoint.getCurrentEvent(touch).getEventTime() + (long)DOUBLE_TAP_TIMEOUT);
            }

            handled |= this.listener.onSingleTapUp(evt);
          } else {
            // The finger moved beyond the touch slop. Velocities are in pixels per second, capped
            // at maxFlingVelocity, and read for this pointer id.
            float vX;
            float vY;
            float max;
            // 已移出点击范围，检测快速滑动
            this.velocityTracker.computeCurrentVelocity(1000, (float)this.maxFlingVelocity);
            // 获取X轴Y轴的速率
            vX = this.velocityTracker.getXVelocity(pointerId);
            vY = this.velocityTracker.getYVelocity(pointerId);
            max = Math.max(Math.abs(vX), Math.abs(vY));
            // onFling runs only when the larger axis speed exceeds minFlingVelocity. Example: with
            // min 50, vX -30 and vY 120, the max is 120 > 50, so onFling gets the down copy and
            // this release.
            if (!(max > (float)this.minFlingVelocity) && !(Math.abs(vX) > (float)this.minFlingVelocity)) {
              handled = false;
            } else {
              handled |= this.listener.onFling(TouchPoint.getCurrentEvent(touch), evt, vX, vY);
            }
          }

          // This is an exact comparison. ACTION_UP carries no pointer-index bits, so only the last
          // pointer's release recycles the tracker, and the next event obtains a fresh one.
          if (action == MotionEvent.ACTION_UP) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
          }

          // 重置双击状态并清除该触摸点
          TouchPoint.setHandled(touch, false);
          // Whichever branch ran, pending show-press and long-press messages for this pointer are
          // dropped. The touch itself lives on only if it was put into deferredTouches.
          this.handler.removeMessages(GestureHandler.SHOW_PRESS, Integer.valueOf(pointerId));
          this.handler.removeMessages(GestureHandler.LONG_PRESS, Integer.valueOf(pointerId));
          this.clearActive(evt.getPointerId());
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL:
        cancelAll();
        break;
      case MotionEvent.ACTION_MOVE: {
        handled = false;
        int index = 0;

        while(true) {
          /**
           * 处理多指触摸
           *  // 处理每个触控点的 onScroll 事件
           */
          if (index >= ev.getPointerCount()) {
            break dispatch;
          }

          GestureDetector2.PointerEvent evt = new GestureDetector2.PointerEvent(ev, index);
          // An untracked id, an empty slot or a fired long press ends the whole loop, so pointers
          // at later indexes get no scroll for this event.
          if (evt.getPointerId() >= this.activeTouches.size()) {
            break dispatch;
          }
          GestureDetector2.TouchPoint touch = this.activeTouches.get(evt.getPointerId());
          if (touch == null || TouchPoint.isDoubleTapped(touch)) {
            break dispatch;
          }

          float x = evt.getX();
          float y = evt.getY();
          // Deltas run from the last reported position to the current one, so positive values mean
          // the finger moved right or down.
          float deltaX = x - TouchPoint.getLastX(touch);
          float deltaY = y - TouchPoint.getLastY(touch);
          if (TouchPoint.isHandled(touch)) {
            handled |= this.doubleTapListener.onDoubleTapEvent(evt);
          } else if (TouchPoint.isLongPressEnabled(touch)) {
            // Distance here is measured from the down point, not from the last position. Example:
            // a touch slop of 8 squares to 64, and a move of 6 px on each axis gives 72 > 64. The
            // first scroll then fires with the full offset, and long press, show press and the
            // single-tap timeout for this pointer are cancelled.
            int xx = (int)(x - TouchPoint.getCurrentEvent(touch).getX());
            int yy = (int)(y - TouchPoint.getCurrentEvent(touch).getY());
            int distance = xx * xx + yy * yy;
            if (distance > this.touchSlopSquare) {
              handled |= this.listener.onScroll(TouchPoint.getCurrentEvent(touch), evt, deltaX, deltaY);
              TouchPoint.setLastX(touch, evt.getX());
              TouchPoint.setLastY(touch, evt.getY());
              TouchPoint.setLongPressEnabled(touch, false);
              pointerId = evt.getPointerId();
              this.handler.removeMessages(GestureHandler.LONG_PRESS, pointerId);
              this.handler.removeMessages(GestureHandler.SHOW_PRESS, pointerId);
              this.handler.removeMessages(GestureHandler.DOUBLE_TAP_TIMED_OUT, pointerId);
            }

            // Beyond 400 squared pixels from the down point, the touch is no longer a double-tap
            // candidate.
            if (distance > this.pressSlop) {
              TouchPoint.setMoveTracked(touch, false);
            }
          } else if (Math.abs(deltaX) >= 1.0F || Math.abs(deltaY) >= 1.0F) {
            // Once scrolling, moves under 1 px on both axes are skipped without updating lastX and
            // lastY, so small steps add up until one reaches a pixel.
            handled |= this.listener.onScroll(TouchPoint.getCurrentEvent(touch), evt, deltaX, deltaY);
            TouchPoint.setLastX(touch, x);
            TouchPoint.setLastY(touch, y);
          }

          ++index;
        }
      }
      default:
        break;
    }

    return handled;
  }

  /**
   * Without a Context, the unscaled static ViewConfiguration values are used and the double-tap
   * slop is a fixed 64 px; with one, the display-scaled values are used. Long press is always
   * switched on here. Squaring lets distances be compared without a root: a touch slop of 8 gives
   * touchSlopSquare 64.
   */
  public final void configure(Context context) {
    if (this.listener == null) {
      throw new NullPointerException("OnGestureListener must not be null");
    } else {
      this.longPressEnabled = true;
      int touchSlop;
      int doubleTapSlop;
      if (context == null) {
        touchSlop = ViewConfiguration.getTouchSlop();
        doubleTapSlop = 64;
        this.minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
        this.maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
      } else {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
      }

      this.touchSlopSquare = touchSlop * touchSlop;
      this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }
  }

  /**
   * With a Handler, messages run on that handler's Looper. Without one, the handler binds to the
   * calling thread's Looper, so that thread needs one. A listener that also implements
   * OnDoubleTapListener is registered for double taps automatically.
   */
  public GestureDetector2(Context context,GestureDetector2.OnGestureListener listener,Handler handler) {
    if (handler != null) {
      this.handler = new GestureDetector2.GestureHandler(handler);
    } else {
      this.handler = new GestureDetector2.GestureHandler();
    }

    this.listener = listener;
    if (this.listener instanceof GestureDetector2.OnDoubleTapListener) {
      this.setDoubleTapListener((GestureDetector2.OnDoubleTapListener)this.listener);
    }

    this.configure(context);
  }


  public void setDoubleTapListener(GestureDetector2.OnDoubleTapListener onDoubleTapListener) {
    this.doubleTapListener = onDoubleTapListener;
  }


  public GestureDetector2(Context context,GestureDetector2.OnGestureListener listener) {
    this(context, listener, (Handler)null);
  }

  static {
    LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
  }


  /**
   * Every message must carry an Integer payload, because handleMessage unboxes it before
   * switching. The payload is the pointer id for the first three kinds and a deferredTouches slot
   * index for DOUBLE_TAP_DEFERRED. An unknown what throws.
   */
  public class GestureHandler extends Handler {
    public static final int SHOW_PRESS = 1;
    public static final int LONG_PRESS = 2;
    public static final int DOUBLE_TAP_TIMED_OUT = 3;
    public static final int DOUBLE_TAP_DEFERRED = 4;

    public GestureHandler() {
    }

    public GestureHandler(Handler handler) {
      super(handler.getLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      int id = (Integer)msg.obj;
      switch(msg.what) {
        case SHOW_PRESS:
          // The slot may have been cleared or reused since posting, so each lookup is checked for
          // bounds and null.
          if (id < GestureDetector2.getActiveTouches().size()) {
            TouchPoint touch = (TouchPoint)GestureDetector2.getActiveTouches().get(id);
            if (touch != null) {
              GestureDetector2.getListener(GestureDetector2.this).onShowPress(TouchPoint.getCurrentEvent(touch));
            }
          }
          break;
        case LONG_PRESS:
          if (id < GestureDetector2.getActiveTouches().size()) {
            TouchPoint touch = (TouchPoint)GestureDetector2.getActiveTouches().get(id);
            if (touch != null) {
              triggerLongPress(GestureDetector2.this, touch, id);
            }
          }
          break;
        case DOUBLE_TAP_TIMED_OUT:
          if (id < GestureDetector2.getActiveTouches().size()) {
            TouchPoint touch = (TouchPoint)GestureDetector2.getActiveTouches().get(id);
            // Confirms a single tap only for a touch that has already been released.
            if (touch != null && GestureDetector2.getDoubleTapListener(GestureDetector2.this) != null && !TouchPoint.isActive(touch)) {
              GestureDetector2.getDoubleTapListener(GestureDetector2.this).onSingleTapConfirmed(TouchPoint.getCurrentEvent(touch));
            }
          }
          break;
        // The double-tap window ran out; frees the slot and confirms the single tap.
        case DOUBLE_TAP_DEFERRED:
          if (id < GestureDetector2.getDeferredTouches().size() && (TouchPoint)GestureDetector2.getDeferredTouches().get(id) != null) {
            TouchPoint touch = (TouchPoint)GestureDetector2.getDeferredTouches().get(id);
            GestureDetector2.getDeferredTouches().set(id, null);
            if (GestureDetector2.getDoubleTapListener(GestureDetector2.this) != null) {
              GestureDetector2.getDoubleTapListener(GestureDetector2.this).onSingleTapConfirmed(TouchPoint.getCurrentEvent(touch));
            }
          }
          break;
        default:
          throw new RuntimeException("Unknown message " + msg);
      }

    }
  }

  /**
   * Per-pointer gesture state. currentEvent is the down copy and is never replaced, while
   * downEvent is set only when a tap is deferred and then holds the release copy. handled marks
   * the second touch of a double tap, doubleTapped marks a fired long press, longPressEnabled
   * means the finger is still inside the touch slop, and moveTracked means it stayed within
   * pressSlop.
   */
  public class TouchPoint {
    public PointerEvent downEvent;
    public PointerEvent currentEvent;

    /**
     * The position last passed to onScroll, starting at the down point.
     */
    public float lastX;
    public float lastY;

    /**
     * Cleared on release; DOUBLE_TAP_TIMED_OUT confirms only inactive touches.
     */
    public boolean active;

    public boolean doubleTapped;
    public boolean longPressEnabled;
    public boolean moveTracked;

    public boolean handled;

    public void recycle() {
      if (currentEvent!=null){
        currentEvent.recycle();
        currentEvent = null;
      }
      if(downEvent!=null){
        downEvent.recycle();
        downEvent = null;
      }
    }

    public TouchPoint(MotionEvent event) {
      this(new PointerEvent(event));

    }

    public TouchPoint(PointerEvent currentEvent) {
      this.currentEvent = currentEvent;
      this.active = true;
      this.doubleTapped = false;
      this.longPressEnabled = true;
      this.moveTracked = true;
      this.handled = false;

    }

    public static PointerEvent getDownEvent(TouchPoint touch) {
      return touch.downEvent;
    }

    public static PointerEvent setDownEvent(TouchPoint touch, PointerEvent event) {
      return touch.downEvent = event;
    }

    public static boolean isHandled(TouchPoint touch) {
      return touch.handled;
    }

    public static boolean setHandled(TouchPoint touch, boolean handled) {
      return touch.handled = handled;
    }

    public static float setLastX(TouchPoint touch, float lastX) {
      return touch.lastX = lastX;
    }

    public static float getLastX(TouchPoint touch) {
      return touch.lastX;
    }

    public static float setLastY(TouchPoint touch, float lastY) {
      return touch.lastY = lastY;
    }

    public static float getLastY(TouchPoint touch) {
      return touch.lastY;
    }

    public static boolean isLongPressEnabled(TouchPoint touch) {
      return touch.longPressEnabled;
    }

    public static boolean setLongPressEnabled(TouchPoint touch, boolean enabled) {
      return touch.longPressEnabled = enabled;
    }

    public static PointerEvent getCurrentEvent(TouchPoint touch) {
      return touch.currentEvent;
    }

    public static boolean isActive(TouchPoint touch) {
      return touch.active;
    }

    public static boolean setActive(TouchPoint touch, boolean active) {
      return touch.active = active;
    }

    public static boolean isDoubleTapped(TouchPoint touch) {
      return touch.doubleTapped;
    }

    public static boolean setDoubleTapped(TouchPoint touch, boolean doubleTapped) {
      return touch.doubleTapped = doubleTapped;
    }

    public static boolean isMoveTracked(TouchPoint touch) {
      return touch.moveTracked;
    }

    public static boolean setMoveTracked(TouchPoint touch, boolean tracked) {
      return touch.moveTracked = tracked;
    }

    @Override
    public void finalize(){
      this.recycle();
    }
  }

  /**
   * Pairs a MotionEvent with one pointer index. The one-argument constructor takes the index from
   * the action's pointer-index bits, so it names the pointer that went down or up. The
   * two-argument form serves ACTION_MOVE, where every index is visited.
   */
  public class PointerEvent {
    public MotionEvent event;
    public int pointerIndex;

    public void recycle(){
      if(event!=null){
        event.recycle();
        event = null;
      }
    }

    public PointerEvent(MotionEvent event) {
      this.event = event;

      int action = event.getAction();
      this.pointerIndex = (MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public PointerEvent(MotionEvent event, int index) {
      this.event = event;
      this.pointerIndex = index;
    }

    public MotionEvent getEvent() {
      return this.event;
    }

    public long getEventTime() {
      return this.event.getEventTime();
    }

    public int getPointerId() {
      return this.event.getPointerId(this.pointerIndex);
    }

    /**
     * Returns a screen coordinate by adding the gap between the first pointer's raw and local
     * positions. Example: with the first pointer at local 30 and raw 130, and this pointer at
     * local 50, the result is 150.
     */
    public float getX() {
      return this.event.getX(this.pointerIndex) + this.event.getRawX() - this.event.getX();
    }

    public float getY() {
      return this.event.getY(this.pointerIndex) + this.event.getRawY() - this.event.getY();
    }
  }

  /**
   * 监听双击
   */
  public interface OnDoubleTapListener {
    /**
     * onSingleTapConfirmed fires when the double-tap window ends with no second down. onDoubleTap
     * gets the first tap's down, and onDoubleTapEvent gets the second touch's down, its moves and
     * its release.
     */
    boolean onSingleTapConfirmed(PointerEvent event);
    boolean onDoubleTap(PointerEvent event);
    boolean onDoubleTapEvent(PointerEvent event);
  }

  /**
   * onDown and onShowPress get the down copy. onScroll and onFling get that copy plus the current
   * event, with scroll distances as current minus last position and fling velocities in pixels per
   * second.
   */
  public interface OnGestureListener {
    // 触摸按下
    boolean onDown(PointerEvent event);
   // 松手
    boolean onSingleTapUp(PointerEvent event);
    // 手指按着未动
    void onShowPress(PointerEvent event);
    // 手指滑动
    boolean onScroll(PointerEvent e1, PointerEvent e2, float distanceX, float distanceY);
    // 手指长按
    void onLongPress(PointerEvent event);
    // 滑动
    boolean onFling(PointerEvent e1, PointerEvent e2, float velocityX, float velocityY);
  }

  /**
   * Static accessors that GestureHandler uses to reach the enclosing detector's members and the
   * shared lists.
   */
  public static void triggerLongPress(GestureDetector2 detector, GestureDetector2.TouchPoint touch, int id) {
    detector.dispatchLongPress(touch, id);
  }

  public static GestureDetector2.OnGestureListener getListener(GestureDetector2 detector) {
    return detector.listener;
  }

  public static GestureDetector2.OnDoubleTapListener getDoubleTapListener(GestureDetector2 detector) {
    return detector.doubleTapListener;
  }

  public static List getActiveTouches() {
    return activeTouches;
  }

  public static List getDeferredTouches() {
    return deferredTouches;
  }

}
