/*
 * Shrinks a world's border step by step while a hunt is running, and cancels itself once the hunt
 * ends. Each run reads the hunt's active flag, then reads and sets the border size through small
 * static helpers. Before making its plain Bukkit call, each helper links a call site and caches it
 * in its own slot of a shared six-slot table. Linking goes through a bootstrap method found by
 * reflection, which turns key-encoded class, method and descriptor strings into a method handle.
 * The first result or error stored for a slot is kept for all later calls.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.scheduler.BukkitRunnable;

class BorderShrinkTask extends BukkitRunnable {

  /**
   * The hunt's active flag gates every run, and the world supplies the border that is shrunk.
   */
  private final HuntManager hunt;
  private final World world;

  BorderShrinkTask(HuntManager hunt, World world) {
    this.hunt = hunt;
    this.world = world;
  }

  @Override
  public void run() {
    // The flag is checked before the border is touched, so once the hunt ends the task is
    // cancelled and the border keeps its last size.
    if (!hunt.huntActive) { cancelSelf(this); return; }
    WorldBorder border = borderOf(world);
    double s = borderSize(border);
    if (s > 100) {
      // Bukkit's setSize(double, long) takes the time in seconds, so each step eases 5 blocks off
      // over 30 seconds. For example, 120 goes to 115. A size of 103 goes to 98, and after that
      // the check above stops further shrinking.
      setBorderSize(worldBorderOfWorld(world), s - 5, 30L);
    }
  }

  // Each char is XORed with the key and its own index.
  private static String decrypt(String input, int key) {
    char[] chars = input.toCharArray();
    // XOR is its own inverse, so applying the same key to the output restores the input. For
    // example, 'A' (65) with key 3 at index 1 gives 65^3^1 = 67, which is 'C'.
    for (int i = 0; i < chars.length; i++) chars[i] = (char)(chars[i] ^ key ^ i);
    return new String(chars);
  }

  // Looked up by name in bootstrapHandle().
  public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String method, MethodType type, String encClazz, String encName, String encSig, int invKind, int keyHint) {
    try {
      String clazz = decrypt(encClazz, keyHint);
      String name  = decrypt(encName, keyHint);
      String sig   = decrypt(encSig, keyHint);

      // The owner class is loaded and initialised with the caller's class loader, and the
      // descriptor is parsed with the same loader.
      Class<?> owner = Class.forName(clazz, true, caller.lookupClass().getClassLoader());
      MethodType mt = MethodType.fromMethodDescriptorString(sig, caller.lookupClass().getClassLoader());

      MethodHandle target;
      // invKind follows the JVM reference kinds: 184 static, 183 special (bound to the caller
      // class), 185 interface and 182 virtual. Interface and virtual both use findVirtual. Any
      // other value throws, and like every failure here it leaves wrapped in a RuntimeException.
      switch (invKind) {
        case 184 -> target = caller.findStatic(owner, name, mt);
        case 183 -> target = caller.findSpecial(owner, name, mt, caller.lookupClass());
        case 185 -> target = caller.findVirtual(owner, name, mt);
        case 182 -> target = caller.findVirtual(owner, name, mt);
        default -> throw new Error();
      }
      // asType adapts the found handle to the requested type, which Linkage.link later compares
      // against. A ConstantCallSite keeps that target fixed.
      return new ConstantCallSite(target.asType(type));
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  private static void cancelSelf(BorderShrinkTask task) {
    // Slot 0 is filled at most once. When it is empty a call site is built, or a LinkageError is
    // stored instead, so later runs do not try again; the task is then cancelled directly.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", cancelType(), "\u46b1\u46bc\u46bd\u46ff\u46bb\u46b2\u46a6\u46ba\u46b5\u46a8\u46ac\u46bc\u46ac\u46f1\u46b9\u46a9\u46a7\u46b1\u46ae\u46a0\u46aa\u468a\u46a5\u46ac\u46a4\u46e5\u46b8\u46bb\u46ab\u46bc\u46b8\u46a4\u4695\u4696\u46b5\u4687\u4693\u4699\u4680\u46db\u4697\u469a\u4696\u4698\u4699\u469a\u468e\u468e\u46cc\u468f\u468c\u468d\u468a\u468b\u46ad\u46ac\u46a3\u46a2\u46a1\u4685\u46a7\u4683\u4680\u4681", "\u46b1\u46b2\u46be\u46b2\u46b3\u46bb", "\u46fa\u46fa\u4686", 182, 18130), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    try {
      task.cancel();
    } catch (Throwable t) {
      // pass rethrows the original throwable unchanged; the throw keyword only satisfies the
      // compiler, since pass never returns.
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 caches the handle to $$indy_bootstrap. A lookup failure is stored as a LinkageError,
    // and get() rethrows it on this and every later call. The other helpers' catch blocks then
    // store that error in their own slots.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BorderShrinkTask.class, "$$indy_bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Must match $$indy_bootstrap's parameters exactly, or findStatic fails: lookup, name, type,
    // three encoded strings, the kind and the key.
    return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class});
  }

  private static MethodType cancelType() {
    // The task appears as an explicit first parameter; the bootstrap's asType converts the found
    // handle to this shape.
    return MethodType.methodType(void.class, new Class<?>[]{BorderShrinkTask.class});
  }

  private static double borderSize(WorldBorder border) {
    // Slot 2 follows the same link-once pattern, then reads the size directly.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", borderSizeType(), "\ucf2f\ucf33\ucf25\ucf6d\ucf26\ucf30\ucf2d\ucf2c\ucf21\ucf3d\ucf64\ucf1c\ucf23\ucf3f\ucf22\ucf2b\ucf12\ucf3e\ucf20\ucf37\ucf31\ucf27", "\ucf27\ucf24\ucf36\ucf10\ucf2d\ucf3f\ucf23", "\ucf68\ucf68\ucf06", 185, 53056), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    try {
      return border.getSize();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType borderSizeType() {
    return MethodType.methodType(double.class, new Class<?>[]{WorldBorder.class});
  }

  private static WorldBorder borderOf(World w) {
    // Slots 3 and 4 link with the same type and return the same world's border. run reads through
    // this helper and writes through worldBorderOfWorld.
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", worldBorderType(), "\u84d7\u84cb\u84dd\u8495\u84de\u84c8\u84d5\u84d4\u84d9\u84c5\u849c\u84e4\u84db\u84c7\u84da\u84d3", "\u84df\u84dc\u84ce\u84ec\u84d3\u84cf\u84d2\u84db\u84f2\u84de\u84c0\u84d7\u84d1\u84c7", "\u8490\u8490\u84f6\u84d4\u84ce\u84da\u8491\u84dd\u84c5\u84da\u84d9\u84da\u84c0\u849a\u84e1\u84d8\u84da\u84c5\u84ce\u84e9\u84c3\u84df\u84ca\u84ca\u84d2\u849a", 185, 33976), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      return w.getWorldBorder();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType worldBorderType() {
    return MethodType.methodType(WorldBorder.class, new Class<?>[]{World.class});
  }

  private static WorldBorder worldBorderOfWorld(World w) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", worldBorderType(), "\u2aa3\u2abf\u2aa9\u2ae1\u2aaa\u2abc\u2aa1\u2aa0\u2aad\u2ab1\u2ae8\u2a90\u2aaf\u2ab3\u2aae\u2aa7", "\u2aab\u2aa8\u2aba\u2a98\u2aa7\u2abb\u2aa6\u2aaf\u2a86\u2aaa\u2ab4\u2aa3\u2aa5\u2ab3", "\u2ae4\u2ae4\u2a82\u2aa0\u2aba\u2aae\u2ae5\u2aa9\u2ab1\u2aae\u2aad\u2aae\u2ab4\u2aee\u2a95\u2aac\u2aae\u2ab1\u2aba\u2a9d\u2ab7\u2aab\u2abe\u2abe\u2aa6\u2aee", 185, 10956), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    try {
      return w.getWorldBorder();
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static void setBorderSize(WorldBorder border, double size, long time) {
    // Slot 5 follows the same pattern, then sets the size directly with the given seconds.
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", setSizeType(), "\u4c51\u4c4d\u4c5b\u4c13\u4c58\u4c4e\u4c53\u4c52\u4c5f\u4c43\u4c1a\u4c62\u4c5d\u4c41\u4c5c\u4c55\u4c6c\u4c40\u4c5e\u4c49\u4c4f\u4c59", "\u4c4d\u4c5a\u4c48\u4c6e\u4c53\u4c41\u4c5d", "\u4c16\u4c7b\u4c76\u4c14\u4c6c", 185, 19518), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      border.setSize(size, time);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType setSizeType() {
    return MethodType.methodType(void.class, new Class<?>[]{WorldBorder.class, double.class, long.class});
  }

  // Lazily linked call sites, one slot each, remembering any linkage error.
  private static final class Linkage {
    /**
     * Six slots, indexed 0 to 5 by the helpers above; a null slot means not linked yet.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
    final Object value;
    final LinkageError error;
    Linkage(Object v, LinkageError e) { this.value = v; this.error = e; }
    /**
     * compareAndSet lets only the first writer fill a slot. A thread that loses the race gets the
     * winner's entry back, so every caller sees one value or one error per slot.
     */
    static Linkage keep(int i, Object v, LinkageError e) { cells.compareAndSet(i, null, new Linkage(v, e)); return cells.get(i); }
    /**
     * A stored error is thrown again on each get, not only the first.
     */
    Object get() { if (error != null) throw error; return value; }
    static Object link(MethodHandle bootstrap, Object... args) {
      try {
        // args[2] is the MethodType the helper passed, so the check ensures the site's target has
        // exactly that type. Errors pass through as they are; other throwables become
        // BootstrapMethodError.
        Object cs = bootstrap.invokeWithArguments(args);
        if (!(cs instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) cs).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        return cs;
      } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
    }
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // Requires a bootstrap with a Lookup as its first parameter and at least two parameters.
        // args[2] is read as a Class, and the bootstrap's result goes through identity for that
        // class, which casts it.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
    }
    static LinkageError failure(ReflectiveOperationException e) {
      // A LinkageError cause is returned as it is. Otherwise the exception kind picks the error:
      // for example, a NoSuchMethodException becomes a NoSuchMethodError with the same message,
      // and any other kind an IncompatibleClassChangeError.
      if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
      LinkageError out = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
      // The new error's cause is the original exception's cause when there is one, else the
      // exception itself.
      out.initCause(e.getCause() == null ? e : e.getCause());
      return out;
    }
    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
  }
}
