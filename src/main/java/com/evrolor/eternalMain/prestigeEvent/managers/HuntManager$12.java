/*
 * A scheduler task that makes the enclosing HuntManager call updateHunt each time it runs. run
 * passes the outer instance to site0. On first use, site0 builds a call site through
 * bootstrapHandle and $$indy_bootstrap, records the outcome in the Linkage cells, then makes the
 * call. Cell 0 holds the call-site outcome and cell 1 the bootstrap handle. Each cell is set at
 * most once per class, so later runs skip the lookup work.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.scheduler.BukkitRunnable;

class HuntManager$12 extends BukkitRunnable {
   /**
    * Outer manager captured at construction; every run acts on this same instance.
    */
   final HuntManager this$0;

   HuntManager$12(HuntManager outer) {
      this.this$0 = outer;
   }

   public void run() {
      site0(this.this$0);
   }

   // Each char is XORed with the key and its own index
   private static String decrypt(String text, int key) {
      char[] chars = text.toCharArray();

      for(int index = 0; index < chars.length; ++index) {
         // XOR is its own inverse, so applying the same key twice restores the text. For example,
         // 'A' (0x41) at index 2 with key 5 gives 0x41^5^2 = 0x46, 'F'. Only the low 16 bits of
         // the result survive the cast to char, and an empty input yields an empty string.
         int value = chars[index] ^ key ^ index;
         chars[index] = (char)value;
      }

      return new String(chars);
   }

   /**
    * Resolves a method handle from three encoded strings and wraps it in a ConstantCallSite. The
    * name argument is not used; key decodes owner, member and descriptor alike.
    */
   public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String owner, String member, String descriptor, int opcode, int key) {
      try {
         String ownerName = decrypt(owner, key);
         String memberName = decrypt(member, key);
         String descriptorText = decrypt(descriptor, key);
         // Passing true initializes the owner class, and the lookup class's loader is used for
         // both the class and the descriptor's types.
         Class ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
         MethodType memberType = MethodType.fromMethodDescriptorString(descriptorText, lookup.lookupClass().getClassLoader());
         MethodHandle found;
         // opcode of the original invoke instruction
         switch (opcode) {
            // 182 and 185 both resolve to a virtual lookup, 183 to a special lookup bound to this
            // class, and 184 to a static lookup.
            case 182 -> found = lookup.findVirtual(ownerClass, memberName, memberType);
            case 183 -> found = lookup.findSpecial(ownerClass, memberName, memberType, lookup.lookupClass());
            case 184 -> found = lookup.findStatic(ownerClass, memberName, memberType);
            case 185 -> found = lookup.findVirtual(ownerClass, memberName, memberType);
            // Any other opcode throws Error, which the catch below wraps like every other failure.
            default -> throw new Error();
         }

         MethodHandle handle = found;
         // asType adapts the handle to the caller's requested type and throws if the two are
         // incompatible.
         return new ConstantCallSite(handle.asType(type));
      } catch (Throwable thrown) {
         // Every failure becomes a RuntimeException here, which Linkage.site then rewraps as
         // BootstrapMethodError.
         throw new RuntimeException(thrown);
      }
   }

   // Resolves the call site once and caches it
   private static void site0(HuntManager target) {
      // Only a call that finds cell 0 still empty builds the site. The arguments follow
      // bootstrapType's order: lookup, name, type, three encoded strings, opcode and key.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0,
                  Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", site0Type(),
                  "\u4c04\u4c09\u4c08\u4c4a\u4c0e\u4c07\u4c13\u4c0f\u4c00\u4c1d\u4c19\u4c09\u4c19\u4c44\u4c0c\u4c1c\u4c12\u4c04\u4c1b\u4c15\u4c1f\u4c3f\u4c10\u4c19\u4c11\u4c50\u4c0d\u4c0e\u4c1e\u4c09\u4c0d\u4c11\u4c20\u4c23\u4c00\u4c32\u4c26\u4c2c\u4c35\u4c6e\u4c22\u4c2f\u4c23\u4c2d\u4c2c\u4c2f\u4c3b\u4c3b\u4c79\u4c3a\u4c39\u4c1d\u4c3f\u4c3e\u4c3d\u4c19\u4c16\u4c32\u4c14\u4c30\u4c37\u4c36\u4c35\u4c34",
                  "\u4c14\u4c03\u4c09\u4c01\u4c00\u4c16\u4c31\u4c0c\u4c0e\u4c17\u4c08\u4c1e\u4c18\u4c2c\u4c06\u4c1a\u4c26\u4c03\u4c10\u4c07\u4c07\u4c01",
                  "\u4c4f\u4c4f\u4c33", 182, 19559), null);
         } catch (LinkageError error) {
            // A LinkageError from linking is stored in cell 0 rather than thrown, so execution
            // continues to the call below.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // Whatever this throws, checked or not, is rethrown unchanged by pass.
         target.updateHunt();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to $$indy_bootstrap. A failed lookup is stored too, so every
      // later call rethrows the same error from get.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup().findStatic(HuntManager$12.class, "$$indy_bootstrap", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Must match $$indy_bootstrap's parameters exactly; otherwise findStatic throws
      // NoSuchMethodException, which failure turns into NoSuchMethodError.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
            String.class, int.class, int.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType site0Type() {
      // Linkage.site compares the built call site's target type against this (HuntManager) -> void
      // type.
      Class<?>[] parameters = {HuntManager.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Holds the outcome for one cell, either a value or an error; the array has two slots for the
    * two cells used here.
    */
   private static final class Linkage {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs only into an empty cell, so the first writer wins. Reading the
         // cell back makes racing callers all get that same Linkage.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] is the caller's MethodType. The result must be a CallSite whose target has
       * exactly that type.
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
            // Errors pass through untouched; any other throwable becomes BootstrapMethodError, a
            // LinkageError that site0's catch stores.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only a bootstrap whose first parameter is a Lookup and that takes at least
            // two parameters. The result goes through an identity handle for the class in
            // arguments[2], which fails if the result does not fit that class.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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
         // A LinkageError cause is returned as is. Otherwise the exception type picks the error,
         // for example NoSuchMethodException becomes NoSuchMethodError, with the cause set to the
         // original exception when it has none.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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
         // T is erased, so the cast is not checked and the throwable propagates as-is. The
         // RuntimeException return type lets callers write throw pass(...).
         throw (T)thrown;
      }
   }
}
