package com.bumptech.glide.r.l;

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

   private static <T extends f_2> c.h.l.e_2<T> a(c.h.l.e_2<T> pool, d_2<T> factory) {
      return b(pool, factory, c());
   }

   private static <T> c.h.l.e_2<T> b(c.h.l.e_2<T> pool, d_2<T> factory, g<T> resetter) {
      return new e_2<>(pool, factory, resetter);
   }

   private static <T> g<T> c() {
      // The unchecked cast holds because the shared resetter never reads its argument.
      return (g<T>) a;
   }

   public static <T extends f_2> c.h.l.e_2<T> d(int size, d_2<T> factory) {
      return a(new c.h.l.g(size), factory);
   }

   public static <T> c.h.l.e_2<List<T>> e() {
      // The default capacity is 20.
      return f(20);
   }

   public static <T> c.h.l.e_2<List<T>> f(int size) {
      return b(new c.h.l.g(size), new d_2<List<T>>() {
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

   private static final class e_2<T> implements c.h.l.e_2<T> {
      private final c.h.l.e_2<T> c;
      private final d_2<T> a;
      private final g<T> b;

      e_2(c.h.l.e_2<T> pool, d_2<T> factory, g<T> resetter) {
         this.c = pool;
         this.a = factory;
         this.b = resetter;
      }

      public boolean a(T instance) {
         // Calls j().b(true) here and j().b(false) on acquire; the two calls must stay paired.
         if (instance instanceof f_2) {
            ((f_2)instance).j().b(true);
         }

         // The reset runs before the instance goes back to the wrapped pool.
         this.b.a(instance);
         return this.c.a(instance);
      }

      public T b() {
         Object acquired = this.c.b();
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
            ((f_2)instance).j().b(false);
         }

         return (T) (instance);
      }
   }

   public interface f_2 {
      c_2 j();
   }

   public interface g<T> {
      void a(T object);
   }

   public interface d_2<T> {
      T a();
   }
}
