package com.bumptech.glide.util.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that wrap a pool so an empty acquire falls back to a factory, and every release
 * goes through a resetter first.
 */
public final class a {
   private static final g<Object> a = new g<Object>() {
      public void a(Object object) {
      }
   };

   private static <T extends f_2> androidx.core.util.Pools.Pool<T> a(androidx.core.util.Pools.Pool<T> pool, d_2<T> factory) {
      return b(pool, factory, c());
   }

   private static <T> androidx.core.util.Pools.Pool<T> b(androidx.core.util.Pools.Pool<T> pool, d_2<T> factory, g<T> resetter) {
      return new e_2<>(pool, factory, resetter);
   }

   private static <T> g<T> c() {
      // The unchecked cast holds because the shared resetter never reads its argument.
      return (g<T>) a;
   }

   public static <T extends f_2> androidx.core.util.Pools.Pool<T> d(int size, d_2<T> factory) {
      return a(new androidx.core.util.Pools.SynchronizedPool(size), factory);
   }

   public static <T> androidx.core.util.Pools.Pool<List<T>> e() {
      // The default capacity is 20.
      return f(20);
   }

   public static <T> androidx.core.util.Pools.Pool<List<T>> f(int size) {
      return b(new androidx.core.util.Pools.SynchronizedPool(size), new d_2<List<T>>() {
         public List<T> a() {
            return new ArrayList();
         }
      }, new g<List<T>>() {
         public void a(List<T> list) {
            // Lists are cleared on release, so a list taken from the pool always starts empty.
            list.clear();
         }
      });
   }

   private static final class e_2<T> implements androidx.core.util.Pools.Pool<T> {
      private final androidx.core.util.Pools.Pool<T> c;
      private final d_2<T> a;
      private final g<T> b;

      e_2(androidx.core.util.Pools.Pool<T> pool, d_2<T> factory, g<T> resetter) {
         this.c = pool;
         this.a = factory;
         this.b = resetter;
      }

      public boolean release(T instance) {
         // Calls j().setRecycled(true) here and j().setRecycled(false) on acquire; the two calls must
         // stay paired.
         if (instance instanceof f_2) {
            ((f_2)instance).j().setRecycled(true);
         }

         // The reset runs before the instance goes back to the wrapped pool.
         this.b.a(instance);
         return this.c.release(instance);
      }

      public T acquire() {
         Object acquired = this.c.acquire();
         Object instance = acquired;
         // A null from the wrapped pool means nothing is pooled. A new instance is then built and
         // logged at VERBOSE (2) under FactoryPools.
         if (acquired == null) {
            instance = this.a.a();
            if (Log.isLoggable("FactoryPools", 2)) {
               StringBuilder message = new StringBuilder();
               message.append("Created new ");
               message.append(instance.getClass());
               Log.v("FactoryPools", message.toString());
            }
         }

         if (instance instanceof f_2) {
            ((f_2)instance).j().setRecycled(false);
         }

         return (T) (instance);
      }
   }

   public interface f_2 {
      com.bumptech.glide.util.pool.StateVerifier j();
   }

   public interface g<T> {
      void a(T object);
   }

   public interface d_2<T> {
      T a();
   }
}
