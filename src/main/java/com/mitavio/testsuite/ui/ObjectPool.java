/*
 * A fixed-capacity stack of reusable objects. release and releaseAll push onto the top of the
 * array, and acquire pops the most recently released one, so objects come back in last-in,
 * first-out order.
 */
package com.mitavio.testsuite.ui;

public class ObjectPool<T> {
    public final Object[] pool;
    /**
     * The number of filled slots: slots 0 to size - 1 hold pooled objects, and every slot from
     * size upward is null.
     */
    public int size;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxSize];
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        // An empty pool returns null rather than creating an object.
        if (size > 0) {
            final Object pooled = pool[--size];
            pool[size] = null;
            return (T) pooled;
        }
        return null;
    }

    /**
     * len is clamped to the array length, and elements beyond capacity are dropped without notice.
     * For example, a pool of capacity 2 keeps only the first two of three elements.
     */
    public void releaseAll(T[] elements, int len) {
        if (len > elements.length) {
            len = elements.length;
        }
        for (int x = 0; x < len; x++) {
            T element = elements[x];
            if (size < pool.length) {
                pool[size++] = element;
            }
        }
    }

    /**
     * When the pool is full, this returns false and keeps nothing.
     */
    public boolean release(T element) {
        if (size < pool.length) {
            pool[size++] = element;
            return true;
        }
        return false;
    }
}
