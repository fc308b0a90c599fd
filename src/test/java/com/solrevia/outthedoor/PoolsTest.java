/*
 * Checks Glide's FactoryPools over AndroidX Pools.Pool: the factory runs only while the pool is
 * empty, and a released object is handed back by the next acquire. Released Poolable objects are
 * flagged as recycled through their StateVerifier until they are acquired again, and a pooled list
 * comes back empty.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.StateVerifier;
import com.bumptech.glide.util.pool.FactoryPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    /**
     * The smallest Poolable: it owns one StateVerifier, which the pool marks on release and clears
     * on acquire.
     */
    static class Poolable implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void anEmptyPoolBuildsFromTheFactoryAndAReleasedOneComesBack() {
        // A one-element array, so the factory lambda can count its calls; a plain int local would
        // have to be effectively final.
        int[] built = {0};
        Pools.Pool<Poolable> pool = FactoryPools.threadSafe(2, () -> {
            built[0]++;
            return new Poolable();
        });

        Poolable first = pool.acquire();
        Poolable second = pool.acquire();
        assertNotSame(first, second);
        // Two acquires on an empty pool cost two factory calls.
        assertEquals(2, built[0]);
        assertTrue(pool.release(first));
        assertSame(first, pool.acquire());
        // Still 2, because the acquire took the released object instead of calling the factory.
        assertEquals(2, built[0]);
    }

    @Test
    public void releaseMarksAPoolableRecycledAndAcquireClearsIt() {
        Pools.Pool<Poolable> pool = FactoryPools.threadSafe(1, Poolable::new);
        Poolable item = pool.acquire();
        item.verifier.throwIfRecycled();

        pool.release(item);
        // Once released, the verifier reports the object as recycled, so using it throws.
        assertThrows(IllegalStateException.class, item.verifier::throwIfRecycled);
        // Acquiring from the pool again clears the recycled flag, so this check passes.
        pool.acquire().verifier.throwIfRecycled();
    }

    @Test
    public void aReleasedListComesBackEmpty() {
        // The list pool needs no factory argument, and the test adds one element to show that
        // release empties it.
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList();
        List<String> list = pool.acquire();
        list.add("x");

        pool.release(list);
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }
}
