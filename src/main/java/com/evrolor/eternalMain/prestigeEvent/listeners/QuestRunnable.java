/*
 * Runs a quest check for one player against one quest manager: if the player is online and has an
 * active quest whose type equals a string produced by drmDecrypt, it advances that quest by one
 * through progressQuest. Each outside call goes through a small static helper that first tries
 * once to link a call site through findBootstrap and $$indy_bootstrap, storing the result or the
 * LinkageError in its own slot of Linkage.cells, and then makes the call directly. Any throwable
 * from that call is rethrown unchanged through Linkage.pass. The three string helpers share
 * decryptCache, and every linking helper depends on the bootstrap handle held in cell 1.
 */
package com.evrolor.eternalMain.prestigeEvent.listeners;

import com.evrolor.eternalMain.prestigeEvent.managers.llIlllIIlIlllll;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class QuestRunnable extends BukkitRunnable {
   /**
    * Created on the first drmDecrypt call with 1024 slots and indexed by drmDecrypt's int
    * argument, so an index outside 0 to 1023 throws ArrayIndexOutOfBoundsException.
    */
   private static String[] decryptCache;
   final Player player;
   final llIlllIIlIlllll questManager;

   QuestRunnable(Player player, llIlllIIlIlllll questManager) {
      this.player = player;
      this.questManager = questManager;
   }

   @Override
   public void run() {
      // The online check comes first, so an offline player never reaches the quest lookup or
      // progress.
      if (isPlayerValid(this.player)) {
         llIlllIIlIlllll.ActiveQuest activeQuest = getActiveQuest(this.questManager, this.player);
         // A player with no active quest makes this run return without doing anything.
         if (activeQuest == null) {
            return;
         }

         // Only a quest whose type string equals the decoded value goes on; any other type returns
         // here.
         if (!matchesType(activeQuest.type, makeString(0, ""))) {
            return;
         }

         // Progress is advanced by exactly one per run, and progressQuest's boolean result is
         // ignored.
         handleQuest(this.questManager, this.player, buildLabel(1, ""), activeQuest.target, 1);
      }
   }

   /**
    * Uses the same polynomial as String.hashCode and lets int overflow wrap, so an empty string
    * gives 0 and "ab" gives 97 * 31 + 98 = 3105.
    */
   private static int drmHash(String input) {
      int h = 0;

      for (int i = 0; i < lengthOf(input); i++) {
         h = 31 * h + charAt(input, i);
      }

      return h;
   }

   /**
    * Returns the string cached for the index when there is one; otherwise it turns each char of
    * target into one byte, decodes those bytes and caches the result under the index.
    */
   private static String drmDecrypt(int encoded, String target) {
      String[] cache = decryptCache;
      if (cache == null) {
         cache = new String[1024];
         decryptCache = cache;
      }

      String cached = cache[encoded];
      if (cached != null) {
         return cached;
      } else {
         char[] b = target.toCharArray();
         byte[] key = new byte[b.length];
         int n = b.length;

         for (int i = 0; i < n; i++) {
            // The % keeps the sign of its left side, so shifted can be negative, but the & 255
            // below always brings rotated into 0 to 255.
            int shifted = (b[i] - 0x8000 - i + n) % 256;
            // rotate the low byte right by 3
            int rotated = ((shifted >>> 3) | (shifted << 5)) & 255;
            // Since rotated is at most 255, k is at most 242, and the (byte) cast keeps only the
            // low eight bits of k whether or not 256 was added.
            int k = (rotated - i * 7 - 13) % 68527462;
            if (k < 0) {
               k += 256;
            }

            key[i] = (byte)k;
         }

         String result;
         try {
            // The second argument names the charset; any exception from decoding is swallowed, and
            // the fallback value is cached just like a decoded one.
            result = new String(key, "");
         } catch (Exception e) {
            result = "";
         }

         String res = result;
         // The cache key is the index alone, so a later call with the same index returns this
         // string even if it passes a different target.
         cache[encoded] = res;
         return res;
      }
   }

   /**
    * XORs each char with key and with its own position; since XOR undoes itself, applying this
    * twice with the same key gives back the input.
    */
   private static String indyDecrypt(String s, int key) {
      char[] chars = s.toCharArray();

      for (int i = 0; i < chars.length; i++) {
         chars[i] = (char)(chars[i] ^ key ^ i);
      }

      return new String(chars);
   }

   /**
    * Decodes the owner class name, member name and descriptor with the same key, then loads and
    * initializes the class through the caller's class loader. Op 182 or 185 resolves a virtual
    * method, 183 a special method with the caller as the special caller, and 184 a static one; any
    * other op throws Error. The handle is adapted to the call site type and wrapped in a
    * ConstantCallSite, whose target cannot change. Every throwable, that Error included, is
    * wrapped in RuntimeException.
    */
   public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String indyName, MethodType type, String encOwner, String encName, String encDesc, int op, int key) {
      try {
         String owner = indyDecrypt(encOwner, key);
         String name = indyDecrypt(encName, key);
         String desc = indyDecrypt(encDesc, key);
         Class<?> ownerClass = Class.forName(owner, true, caller.lookupClass().getClassLoader());
         MethodType descMt = MethodType.fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());
         MethodHandle mh;
         switch (op) {
            case 182:
               mh = caller.findVirtual(ownerClass, name, descMt);
               break;
            case 183:
               mh = caller.findSpecial(ownerClass, name, descMt, caller.lookupClass());
               break;
            case 184:
               mh = caller.findStatic(ownerClass, name, descMt);
               break;
            case 185:
               mh = caller.findVirtual(ownerClass, name, descMt);
               break;
            default:
               throw new Error();
         }

         // asType throws WrongMethodTypeException when the handle cannot be converted, and the
         // catch below wraps that too.
         mh = mh.asType(type);
         return new ConstantCallSite(mh);
      } catch (Throwable e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Links cell 0 on first use, with op 185 and a Player-to-boolean type, and keeps a LinkageError
    * instead of throwing it; the check itself is a direct isOnline call.
    */
   private static boolean isPlayerValid(Player p) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", playerBooleanType(), "", "", "", 185, 56481), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return p.isOnline();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves the static bootstrap method on this class once and keeps it in cell 1; get() then
    * returns the handle or throws the stored LinkageError on each call, which the callers'
    * LinkageError catches turn into a stored failure for their own cell.
    */
   private static MethodHandle findBootstrap() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(QuestRunnable.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // A ReflectiveOperationException is not a LinkageError, so failure converts it before
            // it is stored.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Matches $$indy_bootstrap's parameters: lookup, name, call site type, three encoded strings,
    * op and key, returning a CallSite.
    */
   private static MethodType bootstrapType() {
      return MethodType.methodType(
         CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class
      );
   }

   private static MethodType playerBooleanType() {
      return MethodType.methodType(boolean.class, Player.class);
   }

   /**
    * Cell 2 with op 182; the result may be null, and run handles that case.
    */
   private static llIlllIIlIlllll.ActiveQuest getActiveQuest(llIlllIIlIlllll quest, Player player) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", questLookupType(), "", "", "", 182, 42240), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return quest.getActiveQuest(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType questLookupType() {
      return MethodType.methodType(llIlllIIlIlllll.ActiveQuest.class, llIlllIIlIlllll.class, Player.class);
   }

   /**
    * A null type makes equals throw NullPointerException, which pass rethrows unchanged.
    */
   private static boolean matchesType(String type, Object expected) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", objectBooleanType(), "", "", "", 182, 51885), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return type.equals(expected);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType objectBooleanType() {
      return MethodType.methodType(boolean.class, String.class, Object.class);
   }

   /**
    * makeString, buildLabel and buildKey all delegate to drmDecrypt through cells 4, 5 and 7, so
    * they share decryptCache and return the same string for the same index.
    */
   private static String makeString(int charCode, String fromStr) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", intStringStringType(), "", "", "", 184, 40833), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return drmDecrypt(charCode, fromStr);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType intStringStringType() {
      return MethodType.methodType(String.class, int.class, String.class);
   }

   private static String buildLabel(int key, String name) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", intStringStringType(), "", "", "", 184, 42101), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return drmDecrypt(key, name);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6 with op 184; the hash is computed by drmHash.
    */
   private static int hashOf(String key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", stringIntType(), "", "", "", 184, 63354), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return drmHash(key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType stringIntType() {
      return MethodType.methodType(int.class, String.class);
   }

   private static String buildKey(int key, String name) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", intStringStringType(), "", "", "", 184, 19901), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return drmDecrypt(key, name);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8 with op 182; forwards all four arguments to progressQuest and returns its result.
    */
   private static boolean handleQuest(llIlllIIlIlllll quest, Player player, String type, String target, int amount) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", questActionType(), "", "", "", 182, 43887), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return quest.progressQuest(player, type, target, amount);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType questActionType() {
      return MethodType.methodType(boolean.class, llIlllIIlIlllll.class, Player.class, String.class, String.class, int.class);
   }

   /**
    * Used by drmHash's loop bound; a null value throws NullPointerException, rethrown as is.
    */
   private static int lengthOf(String value) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", stringIntType(), "", "", "", 182, 10444), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return value.length();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * drmHash keeps index below lengthOf(value), so StringIndexOutOfBoundsException does not arise
    * from that loop.
    */
   private static char charAt(String value, int index) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10,
                  Linkage.site(findBootstrap(), MethodHandles.lookup(), "", stringIntCharType(), "", "", "", 182, 62551), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return value.charAt(index);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType stringIntCharType() {
      return MethodType.methodType(char.class, String.class, int.class);
   }

   // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
   private static final class Linkage {
      /**
       * Eleven slots, 0 to 10, one per helper; null means that helper has not linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first writer fill a slot, and the re-read returns that winner,
       * so racing threads all end up with the same Linkage.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * arguments[2] is the requested MethodType, so the check compares the linked target's type
       * with what the caller asked for. Errors pass through unchanged, and any other throwable,
       * including the ClassCastException and WrongMethodTypeException raised here, becomes a
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap whose first of at least two parameters is a Lookup, treats
       * arguments[2] as a Class, and passes the bootstrap result through that class's identity
       * handle, so a value of the wrong type fails there.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Returns a LinkageError cause as is; otherwise it maps the exception to the matching error
       * type, for example a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
       * cause is that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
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

      // Rethrows any throwable without wrapping it.
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is erased, so the original throwable, even a checked one, propagates
         // unwrapped; the RuntimeException return type only lets callers write throw.
         throw (T)thrown;
      }
   }
}
