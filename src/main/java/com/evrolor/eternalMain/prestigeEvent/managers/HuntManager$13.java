/*
 * A scheduler task that ticks a hunt's greedy player while the hunt lasts. Each run first reads
 * the outer HuntManager's huntActive flag. When it is false, the task cancels itself through
 * site0. When it is true, the task looks up greedyPlayer through site1, and if the player is found
 * and site2 reports them online, hands them to tickGreedyPlayer through site3. Each siteN method
 * builds its call site once through bootstrapHandle and $$indy_bootstrap and stores the outcome in
 * its own Linkage cell: cells 0, 2, 3 and 4 for site0 to site3, and cell 1 for the bootstrap
 * handle.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class HuntManager$13 extends BukkitRunnable {
   /**
    * Outer manager whose huntActive and greedyPlayer fields are read on every run.
    */
   final HuntManager this$0;

   HuntManager$13(HuntManager outer) {
      this.this$0 = outer;
   }

   public void run() {
      // An inactive hunt stops the task. cancel prevents future runs, and this run ends without
      // touching any player.
      if (!this.this$0.huntActive) {
         site0(this);
      } else {
         // Bukkit.getPlayer returns null when no online player has this UUID, so the result can be
         // absent between ticks.
         Player target = site1(this.this$0.greedyPlayer);
         // The null test comes first and short-circuits, so site2 is never handed a null player;
         // tickGreedyPlayer only sees players that are found and online.
         if (target != null && site2(target)) {
            site3(this.this$0, target);
         }

      }
   }

   // Each char is XORed with the key and its own index
   private static String decrypt(String text, int key) {
      char[] chars = text.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         // Same scheme as its counterpart elsewhere: the value is XORed with key and index, and
         // the cast keeps 16 bits. For example, key 3 and index 1 turn 'a' (0x61) into 0x61^3^1 =
         // 0x63, 'c'.
         int value = chars[index] ^ key ^ index;
         chars[index] = (char)value;
      }

      return new String(chars);
   }

   /**
    * Decodes owner, member and descriptor with key, then finds a handle of the kind chosen by
    * opcode. The handle is adapted to the caller's type and fixed in a ConstantCallSite.
    */
   public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String owner, String member, String descriptor, int opcode, int key) {
      try {
         String ownerName = decrypt(owner, key);
         String memberName = decrypt(member, key);
         String descriptorText = decrypt(descriptor, key);
         // The owner class is initialized while loading, through the loader of the lookup class.
         Class ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
         MethodType memberType = MethodType.fromMethodDescriptorString(descriptorText, lookup.lookupClass().getClassLoader());
         MethodHandle found;
         // opcode of the original invoke instruction
         switch (opcode) {
            case 182 -> found = lookup.findVirtual(ownerClass, memberName, memberType);
            case 183 -> found = lookup.findSpecial(ownerClass, memberName, memberType, lookup.lookupClass());
            case 184 -> found = lookup.findStatic(ownerClass, memberName, memberType);
            case 185 -> found = lookup.findVirtual(ownerClass, memberName, memberType);
            // An unrecognised opcode throws Error, which the catch below wraps.
            default -> throw new Error();
         }

         MethodHandle handle = found;
         return new ConstantCallSite(handle.asType(type));
      } catch (Throwable thrown) {
         // Every failure, including a missing member, leaves this method as RuntimeException.
         throw new RuntimeException(thrown);
      }
   }

   // Resolves the call site once and caches it
   private static void site0(HuntManager$13 task) {
      // The site is built only while cell 0 is empty; after a success or a stored error, this
      // block is skipped.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0,
                  Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", site0Type(),
                  "\u9efb\u9ef6\u9ef7\u9eb5\u9ef1\u9ef8\u9eec\u9ef0\u9eff\u9ee2\u9ee6\u9ef6\u9ee6\u9ebb\u9ef3\u9ee3\u9eed\u9efb\u9ee4\u9eea\u9ee0\u9ec0\u9eef\u9ee6\u9eee\u9eaf\u9ef2\u9ef1\u9ee1\u9ef6\u9ef2\u9eee\u9edf\u9edc\u9eff\u9ecd\u9ed9\u9ed3\u9eca\u9e91\u9edd\u9ed0\u9edc\u9ed2\u9ed3\u9ed0\u9ec4\u9ec4\u9e86\u9ee0\u9ec6\u9ec7\u9ee5\u9ec1\u9ee7\u9ee6\u9ecc\u9ecd\u9ece\u9ecf\u9ec8\u9eec\u9eef\u9eee",
                  "\u9efb\u9ef8\u9ef4\u9ef8\u9ef9\u9ef1", "\u9eb0\u9eb0\u9ecc", 182, 40600), null);
         } catch (LinkageError error) {
            // The linking error is kept in the cell rather than thrown, and cancel still runs
            // below.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // cancel is called on the task passed in, which run supplies as itself.
         task.cancel();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup().findStatic(HuntManager$13.class, "$$indy_bootstrap", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      // Returns the cached handle or throws the stored error, so a failed lookup fails the same
      // way every time.
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
            String.class, int.class, int.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType site0Type() {
      // The task class itself is the single parameter, matching site0's target.
      Class<?>[] parameters = {HuntManager$13.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static Player site1(UUID id) {
      // Cell 2 is reserved for this lookup; the same once-only pattern as site0 applies.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2,
                  Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", site1Type(),
                  "\u5edc\u5ec0\u5ed6\u5e9e\u5ed5\u5ec3\u5ede\u5edf\u5ed2\u5ece\u5e97\u5efa\u5eca\u5ed5\u5ed6\u5ed5\u5ed7",
                  "\u5ed4\u5ed7\u5ec5\u5ee0\u5edb\u5ed7\u5ecc\u5ed1\u5ec9",
                  "\u5e9b\u5efe\u5edb\u5ed1\u5ec1\u5ed7\u5e9a\u5ec1\u5ecf\u5ed3\u5ed5\u5e97\u5eea\u5eeb\u5ef4\u5ef8\u5e98\u5e8b\u5eed\u5ecf\u5ed5\u5ec1\u5e8a\u5ec6\u5ede\u5ec1\u5ec2\u5ec1\u5edb\u5e81\u5ec8\u5ec2\u5ee7\u5efb\u5ee5\u5ee9\u5eb8\u5ec6\u5ef9\u5ef5\u5ee2\u5eff\u5eeb\u5ea3",
                  184, 24243), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         // Any throwable from the lookup reaches run unchanged through pass.
         return org.bukkit.Bukkit.getPlayer(id);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType site1Type() {
      Class<?>[] parameters = {UUID.class};
      return MethodType.methodType(Player.class, parameters);
   }

   private static boolean site2(Player player) {
      // Cell 3 caches the outcome for this isOnline call.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3,
                  Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", site2Type(),
                  "\u98aa\u98b6\u98a0\u98e8\u98a3\u98b5\u98a8\u98a9\u98a4\u98b8\u98e1\u98ab\u98a7\u98bc\u98a2\u98be\u98ac\u98fa\u9887\u98ba\u98b0\u98a9\u98b6\u98a0",
                  "\u98ac\u98b7\u9888\u98a8\u98ad\u98a9\u98ad\u98a7", "\u98ed\u98ed\u989d", 185, 39109), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         // Reports whether this player is online at the moment of the check.
         return player.isOnline();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType site2Type() {
      Class<?>[] parameters = {Player.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static void site3(HuntManager manager, Player player) {
      // Cell 4 caches the outcome for the tickGreedyPlayer call.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4,
                  Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", site3Type(),
                  "\u130f\u1302\u1303\u1341\u1305\u130c\u1318\u1304\u130b\u1316\u1312\u1302\u1312\u134f\u1307\u1317\u1319\u130f\u1310\u131e\u1314\u1334\u131b\u1312\u131a\u135b\u1306\u1305\u1315\u1302\u1306\u131a\u132b\u1328\u130b\u1339\u132d\u1327\u133e\u1365\u1329\u1324\u1328\u1326\u1327\u1324\u1330\u1330\u1372\u1331\u1332\u1316\u1334\u1335\u1336\u1312\u131d\u1339\u131f\u133b\u133c\u133d\u133e\u133f",
                  "\u1304\u1318\u1300\u131b\u132e\u1308\u1303\u1307\u1301\u1301",
                  "\u1344\u1321\u1301\u131d\u130f\u1346\u1308\u131e\u130f\u130e\u130f\u1313\u134f\u1304\u130c\u1317\u1315\u1309\u1307\u1350\u1328\u1315\u131b\u1302\u1311\u1307\u134d\u135e\u1326",
                  182, 4972), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         // Receives the manager and the player that run has already checked as non-null and
         // online.
         manager.tickGreedyPlayer(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType site3Type() {
      // Two parameters in call order, manager first, matching the static helper's signature.
      Class<?>[] parameters = {HuntManager.class, Player.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static final class Linkage {
      final Object value;
      final LinkageError error;
      /**
       * Five cells: one per siteN method plus cell 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // A lost race discards the new Linkage, and the winner is returned to every caller.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * The stored error is rethrown whenever one is present; otherwise the value is returned,
       * which may be null.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The returned object must be a CallSite whose target type equals arguments[2] exactly;
       * otherwise ClassCastException or WrongMethodTypeException is raised and wrapped below.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               // The identity handle for arguments[2] fixes the result's type; a mismatch ends up
               // as BootstrapMethodError.
               Object result = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(result);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // Starts from the general error and replaces it when the exception matches a more
            // specific kind; these kinds are distinct classes, so at most one replacement applies.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      // Rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Erasure makes this cast unchecked, so checked exceptions escape without being declared
         // or wrapped.
         throw (T)thrown;
      }
   }
}
