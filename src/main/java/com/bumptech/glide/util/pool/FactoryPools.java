package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that wrap a pool so an empty acquire falls back to a factory, and every release
 * goes through a resetter first.
 */
public final class FactoryPools {
   private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
      public void reset(Object object) {
      }
   };

   private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
      return build(pool, factory, emptyResetter());
   }

   private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      return new FactoryPool<>(pool, factory, resetter);
   }

   private static <T> Resetter<T> emptyResetter() {
      // The unchecked cast holds because the shared resetter never reads its argument.
      return (Resetter<T>) EMPTY_RESETTER;
   }

   public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, Factory<T> factory) {
      return build(new Pools.SynchronizedPool<T>(size), factory);
   }

   public static <T> Pools.Pool<List<T>> threadSafeList() {
      // The default capacity is 20.
      return threadSafeList(20);
   }

   public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
      return build(new Pools.SynchronizedPool<List<T>>(size), new Factory<List<T>>() {
         public List<T> create() {
            return new ArrayList<>();
         }
      }, new Resetter<List<T>>() {
         public void reset(List<T> list) {
            // Lists are cleared on release, so a list taken from the pool always starts empty.
            list.clear();
         }
      });
   }

   private static final class FactoryPool<T> implements Pools.Pool<T> {
      private final Pools.Pool<T> pool;
      private final Factory<T> factory;
      private final Resetter<T> resetter;

      FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
         this.pool = pool;
         this.factory = factory;
         this.resetter = resetter;
      }

      public boolean release(T instance) {
         // Calls getVerifier().setRecycled(true) here and getVerifier().setRecycled(false) on
         // acquire; the two calls must stay paired.
         if (instance instanceof Poolable) {
            ((Poolable)instance).getVerifier().setRecycled(true);
         }

         // The reset runs before the instance goes back to the wrapped pool.
         this.resetter.reset(instance);
         return this.pool.release(instance);
      }

      public T acquire() {
         T instance = this.pool.acquire();
         // A null from the wrapped pool means nothing is pooled. A new instance is then built and
         // logged at VERBOSE under FactoryPools.
         if (instance == null) {
            instance = this.factory.create();
            if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
               StringBuilder message = new StringBuilder();
               message.append("Created new ");
               message.append(instance.getClass());
               Log.v("FactoryPools", message.toString());
            }
         }

         if (instance instanceof Poolable) {
            ((Poolable)instance).getVerifier().setRecycled(false);
         }

         return instance;
      }
   }

   public interface Poolable {
      StateVerifier getVerifier();
   }

   public interface Resetter<T> {
      void reset(T object);
   }

   public interface Factory<T> {
      T create();
   }
}
