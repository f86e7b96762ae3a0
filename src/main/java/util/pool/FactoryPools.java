package util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that wrap androidx Pools so acquire never returns null. An empty pool falls back to a
 * Factory, and release runs a Resetter before the instance goes back.
 */
public final class FactoryPools {
  public static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override public void reset(@NonNull Object object) {
          // Do nothing.
        }
      };


  @NonNull
  public static <T extends Poolable> Pool<T> wrapPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory) {
    // Poolable types need no reset of their own. The wrapper still flips their recycled flag on
    // acquire and release.
    return createPool(pool, factory, FactoryPools.<T>noOpResetter());
  }


  @NonNull
  public static <T> Pool<T> createPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }


  @NonNull
  public static<T> Resetter<T> noOpResetter() {
    //noinspection unchecked
    return (Resetter<T>)NO_OP_RESETTER;
  }


  @NonNull
  public static <T extends Poolable> Pool<T> createSimplePool(int maxPoolSize, @NonNull Factory<T> factory) {
    return wrapPool(new SimplePool<T>(maxPoolSize), factory);
  }


  @NonNull
  public static <T extends Poolable> Pool<T> createSynchronizedPool(int maxPoolSize, @NonNull Factory<T> factory) {
    return wrapPool(new SynchronizedPool<T>(maxPoolSize), factory);
  }


  @NonNull
  public static <T> Pool<List<T>> createDefaultListPool() {
    return createListPool(20);
  }

  @NonNull
  public static <T> Pool<List<T>> createListPool(int maxPoolSize) {
    // A SynchronizedPool lets one list pool be shared across threads.
    Pool<List<T>> pool = new SynchronizedPool<>(maxPoolSize);
    Factory<List<T>> factory =
        new Factory<List<T>>() {
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        };
    Resetter<List<T>> resetter =
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            // Every list handed out starts empty. New lists come from the factory, and returned
            // ones are cleared here.
            object.clear();
          }
        };
    return createPool(pool, factory, resetter);
  }

  /**
   * A {@link Pool} implementation that generates new instances using a {@link Factory} when there
   * are none left in the pool.
   *
   * @param <T> The type of object to store in this pool.
   */
  public static final class FactoryPool<T> implements Pool<T> {
    public final Factory<T> factory;
    public final Resetter<T> resetter;
    public final Pool<T> pool;

    public FactoryPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // The androidx pool returns null when it holds nothing, which triggers the factory.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Applies to both pooled and newly created instances, so a handed-out Poolable always reads
      // as not recycled.
      if (result instanceof Poolable) {
        ((Poolable) result).getState().setRecycled(false);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getState().setRecycled(true);
      }
      // The flag is set and the reset is run even when the pool is full. In that case release
      // returns false and the instance is dropped.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * Creates new instances when the pool has none left.
   *
   * @param <T> The type of object to pool.
   */
  public interface Factory<T> {
    /** Returns a new instance of type T. */
    T create();
  }

  /**
   * Resets state and/or clears references to allow for safe object reuse.
   *
   * @param <T> The type of object whose state will be reset.
   */
  public interface Resetter<T> {
    /**
     * Just prior to reuse, resets the state of the given object.
     *
     * @param object The object to be prepared for reuse.
     */
    void reset(@NonNull T object);
  }

  /**
   * Exports whether or not the instance has been pooled.
   *
   */
  public interface Poolable {
    /**
     * Returns the current state of the object.
     */
    @NonNull PoolState getState();
  }
}
