/*
 * Animates a particle trail as a repeating Bukkit task that flies in a straight line from 1.5
 * blocks above a player's location toward a target location. The constructor fixes the start
 * point, a unit direction and the path length. Each run() advances the trail 2.5 blocks in three
 * sub-steps, spawning end-rod, spark and purple dust particles and a chime whose pitch rises with
 * progress. Once the path is covered or tick passes 200, it notifies the owning object through
 * trailArrived() and cancels itself. The world and vector calls go through static helpers that
 * first fill a slot of a shared twelve-entry Linkage table, then make the call directly and
 * rethrow any failure unchanged.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class TrailRunnable extends BukkitRunnable
{
   /**
    * Owner to notify when the trail ends; finish() calls trailArrived() on it from the final run,
    * just before cancel().
    */
   final IlllllIllllIIIl outer;
   final Location       playerLoc;
   final Location       cubeLoc;
   final World          world;
   /**
    * Moved in place on every sub-step, because Location.add changes and returns the same Location.
    */
   Location             currentPos;
   /**
    * Unit vector toward cubeLoc at construction time. The normalize and multiply helpers change
    * this same vector in place, so its length is reset on every sub-step.
    */
   final Vector         direction;
   /**
    * Straight-line length from the raised start to cubeLoc. Progress is judged by comparing
    * traveled against it, not by checking the trail's position.
    */
   final double         totalDistance;
   double               traveled;
   /**
    * Blocks covered per tick, applied in three equal parts of about 0.833 each.
    */
   final double         speed;
   /**
    * Counts runs. It also paces the dust (even ticks) and the sound (every fifth tick), and it
    * caps the trail at 201 runs, ticks 0 through 200.
    */
   int                  tick;
   private static String[] drmCache;

   TrailRunnable(final IlllllIllllIIIl outer, final Location playerLoc, final Location cubeLoc, final World world) {
      this.outer = outer;
      this.playerLoc = playerLoc;
      this.cubeLoc = cubeLoc;
      this.world = world;
      // Cloning leaves the caller's playerLoc untouched while the trail starts 1.5 blocks above
      // it.
      this.currentPos = this.playerLoc.clone().add(0.0, 1.5, 0.0);
      this.direction = this.cubeLoc.toVector().subtract(this.currentPos.toVector()).normalize();
      // Location.distance throws IllegalArgumentException when the two locations are in different
      // worlds, so cubeLoc must share playerLoc's world. If the distance is 0, the first run
      // finishes at once.
      this.totalDistance = this.currentPos.distance(this.cubeLoc);
      this.traveled = 0.0;
      this.speed = 2.5;
      this.tick = 0;
   }

   public void run() {
      // Keeps animating only while the path is uncovered and at most 200 ticks have run. Otherwise
      // control falls through to finish and cancel.
      if (!(this.traveled >= this.totalDistance) && this.tick <= 200) {
         // advance the trail in three sub-steps per tick
         for (int step = 0; step < 3; ++step) {
            // normalize must come first, because the previous sub-step's multiply left direction
            // scaled to about 0.833. Without it the step length would compound to 0.833, then
            // 0.694, and so on.
            addVector(this.currentPos, multiply(normalize(this.direction), this.speed / 3.0));
            // Distance is tallied by step size rather than measured, so the trail ends after a
            // fixed number of steps.
            this.traveled += this.speed / 3.0;
            // The break happens before spawning, so the sub-step that reaches or passes the target
            // shows no particles. For example, a 5-block path needs roughly six sub-steps (two
            // ticks); the sixth breaks, and the next run finishes.
            if (this.traveled >= this.totalDistance) {
               break;
            }
            spawnParticle(this.world, Particle.END_ROD, this.currentPos, 1, 0.05, 0.05, 0.05, 0.0);
            spawnSparkParticle(this.world, Particle.ELECTRIC_SPARK, this.currentPos, 1, 0.1, 0.1, 0.1, 0.05);
            // Uses the per-tick counter, so dust appears on all three sub-steps of even ticks and
            // on none during odd ticks.
            if (this.tick % 2 == 0) {
               spawnParticleWithData(this.world, Particle.DUST, this.currentPos, 2, 0.15, 0.15, 0.15, 0.0, new Particle.DustOptions(Color.fromRGB(200, 100, 255), 1.5f));
            }
         }
         if (this.tick % 5 == 0) {
            // Pitch climbs from 1.5 toward 2.0 with progress; halfway gives 1.5 + 0.5 × 0.5 =
            // 1.75. On a tick whose last sub-step overshoots, traveled exceeds totalDistance and
            // the pitch goes slightly above 2.0.
            playSound(this.world, this.currentPos, Sound.BLOCK_AMETHYST_BLOCK_STEP, 0.3f, 1.5f + (float)(this.traveled / this.totalDistance) * 0.5f);
         }
         this.tick += 1;
         // Returning without cancel keeps the task scheduled for the next tick.
         return;
      }
      // The owner is notified before the task cancels itself.
      finish(this.outer);
      this.cancel();
   }

   /**
    * Uses the same h·31 + char recurrence as String.hashCode, with int overflow wrapping. For
    * example, "ab" gives 97 × 31 + 98 = 3105, and an empty string gives 0.
    */
   private static int drmHash(String name) {
      int h = 0;
      for (int i = 0; i < lengthOf(name); ++i) {
         h = h * 31 + name.charAt(i);
      }
      return h;
   }

   /**
    * Results are cached per key in a 1024-slot array created on first use, so key must lie in
    * 0..1023 or the array access throws. A cached entry, including the empty-string fallback, wins
    * over any later data passed with the same key.
    */
   private static String drmDecrypt(int key, final String data) {
      String[] cache = drmCache;
      if (cache == null) {
         cache = new String[1024];
         drmCache = cache;
      }
      final String cached = cache[key];
      if (cached != null) {
         return cached;
      }
      final char[] raw = data.toCharArray();
      final byte[] decoded = new byte[raw.length];
      int length = raw.length;
      // Each char becomes one byte through position-dependent arithmetic and an 8-bit rotation
      // right by 3. After an offset subtraction, a negative remainder is lifted back into 0..255.
      for (int i = 0; i < length; ++i) {
         int mixed = (raw[i] - 0x8000 - i + length) % 256;
         int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
         int value = (rotated - i * 7 - 13) % 256;
         if (value < 0) {
            value += 256;
         }
         decoded[i] = (byte) value;
      }
      String s;
      try {
         s = new String(decoded, "");
      }
      catch (Exception ex) {
         s = "";
      }
      return cache[key] = s;
   }

   static {
      drmCache = null;
   }

   /**
    * XORs each char with the seed and its index, so applying it twice with the same seed restores
    * the input. For example, 'A' (65) at index 2 with seed 5 gives 65 ^ 5 ^ 2 = 70, which is 'F'.
    */
   private static String indyDecrypt(final String input, final int seed) {
      final char[] chars = input.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] ^ seed ^ i);
      }
      return new String(chars);
   }

   /**
    * Recovers the owner class, method name and descriptor through indyDecrypt and loads the owner
    * through the caller's class loader. It then picks the lookup by JVM invoke opcode: 184
    * invokestatic, 182 invokevirtual, 185 invokeinterface, 183 invokespecial. Any failure,
    * including an unknown kind, is rethrown wrapped in a RuntimeException.
    */
   public static CallSite $$indy_bootstrap(final MethodHandles.Lookup caller, final String methodName, final MethodType type, final String encOwner, final String encMethod, final String encDesc, final int encHandleType, final int seed) {
      try {
         final String owner = indyDecrypt(encOwner, seed);
         final String method = indyDecrypt(encMethod, seed);
         final String desc = indyDecrypt(encDesc, seed);
         final Class<?> ownerClass = Class.forName(owner, true, caller.lookupClass().getClassLoader());
         final MethodType mt = MethodType.fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());
         MethodHandle mh = null;
         switch (encHandleType) {
            case 184:
               mh = caller.findStatic(ownerClass, method, mt);
               break;
            case 182:
            case 185:
               mh = caller.findVirtual(ownerClass, method, mt);
               break;
            case 183:
               mh = caller.findSpecial(ownerClass, method, mt, caller.lookupClass());
               break;
            default:
               throw new Error();
         }
         // asType adapts the resolved handle to the call site's declared type, for example when a
         // virtual method's receiver is passed as the leading parameter.
         return new ConstantCallSite(mh.asType(type));
      }
      catch (Throwable t) {
         throw new RuntimeException(t);
      }
   }

   /**
    * Shows the pattern shared by every helper down to lengthOf. The first call for a slot tries to
    * build a call site through linkageHandle and Linkage.site, and records either the site or the
    * LinkageError; later calls skip this step. The work itself is the direct call below, with any
    * throwable rethrown unchanged. Returns the same Location after moving it.
    */
   private static Location addVector(final Location location, final Vector vector) {
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
         try {
            // If linkageHandle fails, the LinkageError stored in slot 1 is thrown by get() and
            // caught here, so slot 0 records that error instead.
            linkage = Linkage.keep(0, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", addVectorType(), "", "", "", 182, 17725), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(0, null, cause);
         }
      }
      try {
         return location.add(vector);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   /**
    * Slot 1 holds the looked-up bootstrap handle or the failure met finding it. Reflective
    * exceptions are converted by failure(), and a stored error is thrown again by get() on every
    * call.
    */
   private static MethodHandle linkageHandle() {
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TrailRunnable.class, "", bootstrapType()), null);
         }
         catch (ReflectiveOperationException error) {
            linkage = Linkage.keep(1, null, Linkage.failure(error));
         }
         catch (LinkageError error) {
            linkage = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linkage.get();
   }
   
   /**
    * Builds the type (Lookup, String, MethodType, String, String, String, int, int) returning
    * CallSite, the same shape as $$indy_bootstrap.
    */
   private static MethodType bootstrapType() {
      final Class<?>[] p = { MethodHandles.Lookup.class, null, MethodType.class, null, null, null, null, null };
      p[1] = String.class;
      p[3] = (p[4] = (p[5] = String.class));
      p[6] = (p[7] = Integer.TYPE);
      return MethodType.methodType(CallSite.class, p);
   }
   
   private static MethodType addVectorType() {
      return MethodType.methodType(Location.class, new Class[] { Location.class, Vector.class });
   }
   
   /**
    * Slot 2. Scales the given vector in place and returns that same vector.
    */
   private static Vector multiply(final Vector vector, final double number) {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(2, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", multiplyType(), "", "", "", 182, 13305), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(2, null, cause);
         }
      }
      try {
         return vector.multiply(number);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType multiplyType() {
      return MethodType.methodType(Vector.class, new Class[] { Vector.class, Double.TYPE });
   }
   
   /**
    * Slot 3. Rescales the given vector to unit length in place.
    */
   private static Vector normalize(final Vector vector) {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(3, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", normalizeType(), "", "", "", 182, 47769), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(3, null, cause);
         }
      }
      try {
         return vector.normalize();
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType normalizeType() {
      return MethodType.methodType(Vector.class, new Class[] { Vector.class });
   }
   
   /**
    * Slot 4, resolved as an interface call (kind 185) on World.
    */
   private static void spawnParticle(final World world, final Particle particle, final Location location, final int number, final double number2, final double number3, final double number4, final double number5) {
      Linkage linkage = Linkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(4, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 185, 62873), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(4, null, cause);
         }
      }
      try {
         world.spawnParticle(particle, location, number, number2, number3, number4, number5);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType spawnParticleType() {
      return MethodType.methodType(Void.TYPE, new Class[] { World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE });
   }
   
   private static int stringToInt(final String string) {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(5, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", intFromStringType(), "", "", "", 184, 17079), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(5, null, cause);
         }
      }
      try {
         return drmHash(string);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType intFromStringType() {
      return MethodType.methodType(Integer.TYPE, new Class[] { String.class });
   }
   
   private static String intToString(final int integer, final String string) {
      Linkage linkage = Linkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(6, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", stringFromIntType(), "", "", "", 184, 17631), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(6, null, cause);
         }
      }
      try {
         return drmDecrypt(integer, string);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType stringFromIntType() {
      return MethodType.methodType(String.class, new Class[] { Integer.TYPE, String.class });
   }
   
   /**
    * Makes the same call as spawnParticle but through its own slot 7 and seed.
    */
   private static void spawnSparkParticle(final World world, final Particle particle, final Location location, final int number, final double number2, final double number3, final double number4, final double number5) {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(7, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 185, 17176), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(7, null, cause);
         }
      }
      try {
         world.spawnParticle(particle, location, number, number2, number3, number4, number5);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   /**
    * Slot 8. For DUST, data carries the DustOptions that set color and size.
    */
   private static void spawnParticleWithData(final World world, final Particle particle, final Location location, final int count, final double offsetX, final double offsetY, final double offsetZ, final double extra, final Object data) {
      Linkage linkage = Linkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(8, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", spawnParticleWithDataType(), "", "", "", 185, 28222), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(8, null, cause);
         }
      }
      try {
         world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType spawnParticleWithDataType() {
      return MethodType.methodType(Void.TYPE, new Class[] { World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Object.class });
   }
   
   /**
    * Slot 9, an interface call on World.
    */
   private static void playSound(final World world, final Location location, final Sound sound, final float number, final float number2) {
      Linkage linkage = Linkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(9, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", playSoundType(), "", "", "", 185, 22331), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(9, null, cause);
         }
      }
      try {
         world.playSound(location, sound, number, number2);
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType playSoundType() {
      return MethodType.methodType(Void.TYPE, new Class[] { World.class, Location.class, Sound.class, Float.TYPE, Float.TYPE });
   }
   
   /**
    * Slot 10, a virtual call on the owner.
    */
   private static void finish(final IlllllIllllIIIl owner) {
      Linkage linkage = Linkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(10, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", finishType(), "", "", "", 182, 21015), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(10, null, cause);
         }
      }
      try {
         owner.trailArrived();
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   private static MethodType finishType() {
      return MethodType.methodType(Void.TYPE, new Class[] { IlllllIllllIIIl.class });
   }
   
   /**
    * Slot 11. It reuses intFromStringType, because String.length fits the same (String)int shape.
    */
   private static int lengthOf(final String string) {
      Linkage linkage = Linkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(11, Linkage.site(linkageHandle(), MethodHandles.lookup(), "", intFromStringType(), "", "", "", 182, 45276), null);
         }
         catch (LinkageError cause) {
            linkage = Linkage.keep(11, null, cause);
         }
      }
      try {
         return string.length();
      }
      catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
   
   /**
    * One immutable record per slot, holding either a resolved value or the LinkageError met while
    * producing it.
    */
   private static final class Linkage
   {
      static final AtomicReferenceArray<Linkage> cells;
      final Object value;
      final LinkageError error;
      
      Linkage(final Object value, final LinkageError error) {
         this.value = value;
         this.error = error;
      }
      
      /**
       * compareAndSet means the first record stored wins when threads race. Every caller gets the
       * winner back, so a slot never changes once set.
       */
      static Linkage keep(final int bsmIndex, final Object value, final LinkageError error) {
         Linkage.cells.compareAndSet(bsmIndex, null, new Linkage(value, error));
         return Linkage.cells.get(bsmIndex);
      }
      
      /**
       * Throws the recorded error on every call, so a failed slot keeps failing the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }
      
      /**
       * args[2] is the expected MethodType, the third bootstrap argument. The result must be a
       * CallSite whose target type matches it exactly. Errors pass through unchanged, and every
       * other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(final MethodHandle bsm, final Object... args) {
         try {
            final Object o = bsm.invokeWithArguments(args);
            if (!(o instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)o).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return o;
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable cause) {
            throw new BootstrapMethodError(cause);
         }
      }
      
      static Object constant(final MethodHandle bsmCandidate, final Object... args) {
         try {
            if (bsmCandidate.type().parameterCount() < 2 || bsmCandidate.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)args[2]).invoke(bsmCandidate.invokeWithArguments(args));
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable cause) {
            throw new BootstrapMethodError(cause);
         }
      }
      
      /**
       * Prefers a LinkageError already present as the cause. Otherwise it maps access, method and
       * field lookup failures to their matching Error type, defaulting to
       * IncompatibleClassChangeError, with the original cause attached.
       */
      static LinkageError failure(final ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            linkageError = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            linkageError = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            linkageError = new NoSuchFieldError(thrown.getMessage());
         }
         linkageError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return linkageError;
      }
      
      /**
       * The cast to T is erased, so the throwable is rethrown as is, even when checked, without a
       * throws clause. The RuntimeException return type only lets callers write throw; the method
       * never returns.
       */
      static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
         throw (T) t;
      }
      
      static {
         // Twelve slots, matching the indices 0–11 used by the helpers.
         cells = new AtomicReferenceArray<Linkage>(12);
      }
   }
}
