/*
 * Clears an attacker's leggings combo when a scheduled check finds it unchanged. When run, the
 * task compares the attacker's current count in the outer object's leggingsComboCounter map with
 * the count captured at creation. If they match, it removes the entry and, if the player is
 * online, sends a gray chat message. Each library call goes through a static helper that, on first
 * use, links a call site via $$indy_bootstrap and caches the outcome in a CallSiteLink.cells slot,
 * then performs the call directly. Chat text comes from $$drm_decrypt, which caches decoded
 * strings per id.
 */
package com.evrolor.eternalMain.prestigeEvent.listeners;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduler task whose result depends only on the three captured fields and the shared counter map
 * reached through outer.
 */
class ComboResetTask extends BukkitRunnable {
   final Player attacker;
   final int combo;
   /**
    * Source of the shared leggingsComboCounter map, keyed by player UUID; run both reads and
    * removes entries in it.
    */
   final IIIlIlIlIIIlIlI outer;
   /**
    * Decoded strings indexed by id, allocated with 1024 slots on first decode, so ids must lie in
    * 0..1023.
    */
   private static String[] decryptCache;

   /**
    * The combo value is frozen here so that run can later tell whether the streak has advanced
    * since this task was scheduled.
    */
   ComboResetTask(IIIlIlIlIIIlIlI outer, Player attacker, int combo) {
      this.outer = outer;
      this.attacker = attacker;
      this.combo = combo;
   }

   /**
    * If the stored count has moved to any other value, the task does nothing, so an older task
    * cannot clear a streak that has kept growing.
    */
   public void run() {
      Map leggingsComboCounter = this.outer.leggingsComboCounter;
      UUID uuid = uuidOf(this.attacker);
      // the lookup's default value is derived from the hash of an encrypted string
      int seed = hashString($$drm_decrypt(0, ""));
      // getOrDefault supplies the computed default only when the UUID has no entry; a stored null
      // would make unboxInt throw NullPointerException, which is rethrown unchanged.
      int current = unboxInt((Integer) mapGet(leggingsComboCounter, uuid, boxInt(seed ^ (-378204814 ^ 812932854))));
      if (current == this.combo) {
         // The UUID is fetched again through a separate helper, so the same player key is removed
         // that was just read.
         mapRemove(this.outer.leggingsComboCounter, uuidOfPlayer(this.attacker));
         // Offline players still lose their combo entry but get no message.
         if (isActive(this.attacker)) {
            // The message starts with the gray color code and is followed by the text decoded
            // under id 1.
            StringBuilder builder = appendText(new StringBuilder(), colorToString(ChatColor.GRAY));
            sendMessage(this.attacker, buildString(builder.append(decryptString(1, ""))));
         }
      }

   }

   /**
    * Polynomial hash built as h = h * 31 + character, with int overflow wrapping silently; for
    * example "ab" gives 97 * 31 + 98 = 3105.
    */
   private static int $$drm_hash(String s) {
      int h = 0;

      for(int i = 0; i < s.length(); ++i) {
         h = h * 31 + charAt(s, i);
      }

      return h;
   }

   /**
    * Once an id has been decoded, later calls return the cached string and ignore the enc
    * argument, so each id must always be paired with the same input.
    */
   private static String $$drm_decrypt(int id, String enc) {
      if (decryptCache == null) {
         decryptCache = new String[1024];
      }

      String cached = decryptCache[id];
      if (cached != null) {
         return cached;
      } else {
         char[] arr = enc.toCharArray();
         byte[] out = new byte[arr.length];
         int length = arr.length;

         for(int i1 = 0; i1 < length; ++i1) {
            // shift, rotate and offset each character into a single byte
            int shifted = (arr[i1] - 0x8000 - i1 + length) % 256;
            // Rotates the 8-bit value left by five places: the low three bits move to the top and
            // the high five bits move down.
            int rotated = ((shifted << 5) | (shifted >>> 3)) & 0xFF;
            int value = (rotated - i1 * 7 - 13) % 256;
            // Adds 256 to a negative remainder so every output byte lies in 0..255 before the
            // narrowing cast.
            if (value < 0) {
               value += 256;
            }
            out[i1] = (byte)value;
         }

         String result;
         try {
            // The bytes are decoded with a named charset; any exception replaces the result with
            // the empty string, and that result is cached too, so the id is never retried.
            result = new String(out, "");
         } catch (Exception e) {
            result = "";
         }

         decryptCache[id] = result;
         return result;
      }
   }

   /**
    * XORs each character with the seed and its own index; running it twice with the same seed
    * restores the input, because XOR undoes itself.
    */
   private static String indyDecrypt(String enc, int seed) {
      char[] chars = enc.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ seed ^ i);
      }

      return new String(chars);
   }

   /**
    * Decodes the target class, method name and descriptor with the given seed, then resolves a
    * handle with the lookup matching the JVM invoke opcode: 182 virtual, 183 special, 184 static,
    * 185 interface.
    */
   public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String encClass, String encName, String encSig, int opcode, int seed) {
      try {
         String clsName = indyDecrypt(encClass, seed);
         String methodName = indyDecrypt(encName, seed);
         String sig = indyDecrypt(encSig, seed);
         // Class and descriptor resolution use the calling class's loader, so targets must be
         // visible from it.
         Class<?> targetClass = Class.forName(clsName, true, caller.lookupClass().getClassLoader());
         MethodType targetType = MethodType.fromMethodDescriptorString(sig, caller.lookupClass().getClassLoader());
         MethodHandle mh;
         switch(opcode) {
            case 182:
               mh = caller.findVirtual(targetClass, methodName, targetType);
               break;
            case 183:
               mh = caller.findSpecial(targetClass, methodName, targetType, caller.lookupClass());
               break;
            case 184:
               mh = caller.findStatic(targetClass, methodName, targetType);
               break;
            case 185:
               mh = caller.findVirtual(targetClass, methodName, targetType);
               break;
            // Any other opcode throws an Error, which the catch below wraps into a
            // RuntimeException like every other failure.
            default:
               throw new Error();
         }

         // asType adapts the handle to the requested call type, and the constant call site keeps
         // that target fixed once linked.
         return new ConstantCallSite(mh.asType(type));
      } catch (Throwable e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * On first use, links slot 0 as an interface-kind call returning UUID from a Player and stores
    * either the link or the LinkageError. The UUID itself comes from a direct getUniqueId call.
    */
   private static UUID uuidOf(Player player) {
      CallSiteLink linked = CallSiteLink.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidOf(), "", "", "", 185, 30093), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(0, null, error);
         }
      }
      try {
         return player.getUniqueId();
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   /**
    * Slot 1 caches the bootstrap handle; a reflective lookup failure is turned into a LinkageError
    * by failure, stored, and rethrown by get on every later call.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLink linked = CallSiteLink.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(ComboResetTask.class, "", typeBootstrap()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType typeBootstrap() {
      // Matches $$indy_bootstrap's parameters exactly: Lookup, String, MethodType, three Strings
      // and two ints.
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType typeUuidOf() {
      Class<?>[] parameters = new Class[]{Player.class};
      return MethodType.methodType(UUID.class, parameters);
   }

   /**
    * Slot 2 is linked as a static-kind call; the hash itself is computed by $$drm_hash.
    */
   private static int hashString(String s) {
      CallSiteLink linked = CallSiteLink.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashString(), "", "", "", 184, 58428), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(2, null, error);
         }
      }
      try {
         return $$drm_hash(s);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeHashString() {
      Class<?>[] parameters = new Class[]{String.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Slot 3 is linked as a virtual-kind call; unboxing a null Integer throws here.
    */
   private static int unboxInt(Integer value) {
      CallSiteLink linked = CallSiteLink.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxInt(), "", "", "", 182, 39377), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(3, null, error);
         }
      }
      try {
         return value.intValue();
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeUnboxInt() {
      Class<?>[] parameters = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Slot 4, interface kind; the default is returned only when the key has no mapping.
    */
   private static Object mapGet(Map map, Object key, Object defaultValue) {
      CallSiteLink linked = CallSiteLink.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeMapGet(), "", "", "", 185, 61367), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(4, null, error);
         }
      }
      try {
         return map.getOrDefault(key, defaultValue);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeMapGet() {
      Class<?>[] parameters = new Class[]{Map.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 5, static kind; the boxed Integer is used as the default argument of mapGet.
    */
   private static Integer boxInt(int value) {
      CallSiteLink linked = CallSiteLink.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt(), "", "", "", 184, 25086), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(5, null, error);
         }
      }
      try {
         return Integer.valueOf(value);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeBoxInt() {
      Class<?>[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Slot 6, interface kind; returns the previous value, or null if the key was absent.
    */
   private static Object mapRemove(Map map, Object key) {
      CallSiteLink linked = CallSiteLink.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeMapRemove(), "", "", "", 185, 27314), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(6, null, error);
         }
      }
      try {
         return map.remove(key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeMapRemove() {
      Class<?>[] parameters = new Class[]{Map.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 7 reuses the Player-to-UUID type of uuidOf, but it occupies its own cache slot and seed.
    */
   private static UUID uuidOfPlayer(Player player) {
      CallSiteLink linked = CallSiteLink.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidOf(), "", "", "", 185, 5109), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(7, null, error);
         }
      }
      try {
         return player.getUniqueId();
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   /**
    * Slot 8, interface kind; run uses this result to decide whether to send the chat message.
    */
   private static boolean isActive(Player player) {
      CallSiteLink linked = CallSiteLink.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsActive(), "", "", "", 185, 31814), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(8, null, error);
         }
      }
      try {
         return player.isOnline();
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeIsActive() {
      Class<?>[] parameters = new Class[]{Player.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Slot 9, virtual kind; returns the same builder so appends can be chained.
    */
   private static StringBuilder appendText(StringBuilder sb, String text) {
      CallSiteLink linked = CallSiteLink.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendText(), "", "", "", 182, 14823), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(9, null, error);
         }
      }
      try {
         return sb.append(text);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeAppendText() {
      Class<?>[] parameters = new Class[]{StringBuilder.class, String.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Slot 10, virtual kind; yields the color code string that starts the chat message.
    */
   private static String colorToString(ChatColor color) {
      CallSiteLink linked = CallSiteLink.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeColorToString(), "", "", "", 182, 11464), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(10, null, error);
         }
      }
      try {
         return color.toString();
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeColorToString() {
      Class<?>[] parameters = new Class[]{ChatColor.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 11, interface kind, with a void return type.
    */
   private static void sendMessage(Player player, String message) {
      CallSiteLink linked = CallSiteLink.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(11, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage(), "", "", "", 185, 10693), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(11, null, error);
         }
      }
      try {
         player.sendMessage(message);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeSendMessage() {
      Class<?>[] parameters = new Class[]{Player.class, String.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Slot 12, virtual kind; turns the finished builder into the message text.
    */
   private static String buildString(StringBuilder sb) {
      CallSiteLink linked = CallSiteLink.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(12, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuildString(), "", "", "", 182, 55996), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(12, null, error);
         }
      }
      try {
         return sb.toString();
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeBuildString() {
      Class<?>[] parameters = new Class[]{StringBuilder.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 13, static kind; delegates to $$drm_decrypt, so it shares that method's per-id cache.
    */
   private static String decryptString(int id, String enc) {
      CallSiteLink linked = CallSiteLink.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(13, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDecryptString(), "", "", "", 184, 60022), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(13, null, error);
         }
      }
      try {
         return $$drm_decrypt(id, enc);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeDecryptString() {
      Class<?>[] parameters = new Class[]{Integer.TYPE, String.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 14, virtual kind; called once per character by $$drm_hash, and an index out of range
    * throws StringIndexOutOfBoundsException, which propagates.
    */
   private static char charAt(String s, int i) {
      CallSiteLink linked = CallSiteLink.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLink.keep(14, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCharAt(), "", "", "", 182, 22091), null);
         } catch (LinkageError error) {
            linked = CallSiteLink.keep(14, null, error);
         }
      }
      try {
         return s.charAt(i);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodType typeCharAt() {
      Class<?>[] parameters = new Class[]{String.class, Integer.TYPE};
      return MethodType.methodType(Character.TYPE, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; cells has 15 slots, indexed
    * 0 through 14 by the helpers above.
    */
   private static final class CallSiteLink {
      static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(15);
      final Object value;
      final LinkageError error;

      CallSiteLink(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first writer fill a slot; the returned link may therefore be
       * one stored by another thread, not the one just built.
       */
      static CallSiteLink keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteLink(value, error));
         return cells.get(index);
      }

      /**
       * A stored error is thrown again on every call, so a failed link fails the same way each
       * time it is read.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args[2] is the requested MethodType, so the bootstrap must return a CallSite whose target
       * has exactly that type; Errors pass through unchanged and other throwables become
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)site).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // Rejects bootstrap handles that have fewer than two parameters or do not take a
            // Lookup first.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // Passing the result through an identity handle for the class in args[2] converts
               // it to that type.
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is; otherwise the exception maps to
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, with
       * IncompatibleClassChangeError as the fallback.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError ex = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               ex = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               ex = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               ex = new NoSuchFieldError(e.getMessage());
            }

            // Keeps the original cause, or the reflective exception itself when it has none, so
            // the root of the failure is not lost.
            ex.initCause(e.getCause() != null ? e.getCause() : e);
            return ex;
         }
      }

      // rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
         // The cast is erased at runtime, so the original throwable, checked or not, propagates
         // unchanged; the RuntimeException return type only lets callers write throw pass(...).
         throw (T) e;
      }
   }
}
