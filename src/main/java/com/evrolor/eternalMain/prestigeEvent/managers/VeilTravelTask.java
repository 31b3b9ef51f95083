/*
 * Drives a short particle animation around a location as a repeating scheduler task. While tick is
 * below veilDuration, run draws a rotating, breathing ring of dust and spark particles plus
 * crying-obsidian block particles, with a chime every fifth run. At tick equal to veilDuration it
 * plays a charge sound once and hands a raised copy of the location to the owning CubeManager.
 * Once tick reaches the value returned by totalDuration, the task cancels itself. Each platform or
 * library call goes through a private static wrapper that first records, in the shared
 * Linkage.cells array, the outcome of linking a call site through $$indy_bootstrap, and then makes
 * the call directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each instance keeps its own tick counter, so one instance belongs to one animation; the static
 * linkage cells and decryptCache are shared by all instances.
 */
class VeilTravelTask extends BukkitRunnable {
	/**
	 * Counts completed runs; run increments it at the end of every pass except the one that
	 * cancels, so the cancelling pass leaves it at the limit.
	 */
	int tick = 0;
	/**
	 * Runs 0 to 29 draw the veil and run 30 starts the travel effect; changing this shifts both
	 * the veil length and the moment the travel effect fires.
	 */
	final int veilDuration = 30;
	final int travelDuration = 40;
	/**
	 * Never moved by this class, because every offset is applied to a clone; Location.add changes
	 * the object it is called on.
	 */
	final org.bukkit.Location playerLoc;
	final org.bukkit.World world;
	final org.bukkit.Particle.DustOptions purpleDust;
	final org.bukkit.Particle.DustOptions bluePurpleDust;
	/**
	 * Receives the single spawnTravelingParticlesToCube call made when the veil ends.
	 */
	final CubeManager owner;
	/**
	 * Shared lazily created table of 1024 decoded strings, indexed by the caller-supplied idx; it
	 * stays null until the first call to decryptString(int, String).
	 */
	private static String[] decryptCache;

	/**
	 * Stores the given references as they are, so later changes the caller makes to playerLoc or
	 * the dust options show up in the following runs.
	 */
	VeilTravelTask(CubeManager owner, org.bukkit.Location playerLoc, org.bukkit.World world, org.bukkit.Particle.DustOptions purpleDust, org.bukkit.Particle.DustOptions bluePurpleDust) {
		this.owner = owner;
		this.playerLoc = playerLoc;
		this.world = world;
		this.purpleDust = purpleDust;
		this.bluePurpleDust = bluePurpleDust;
	}

	@Override
	public void run() {
		// The three branches are tested in order, so the cancel check is only reached once tick is
		// past veilDuration; the veil and travel steps therefore both run before the task can
		// stop.
		if (tick < veilDuration) {
			// VEIL ANIMATION PHASE - Beautiful particle effects around player
			org.bukkit.Location center = cloneLocation(playerLoc).add(0, 1, 0);

			// Spiraling particle ring
			for (int point = 0; point < 12; point++) {
				// Spaces the 12 points 30 degrees apart and turns the whole ring 0.2 radians per
				// run; for example point 3 at tick 0 sits at angle PI/2, and at tick 1 at PI/2 +
				// 0.2.
				double angle = (point / 12.0) * Math.PI * 2 + tick * 0.2;
				// Radius swings between 0.9 and 1.5 blocks as sin(tick * 0.3) moves from -1 to 1,
				// so the ring breathes in and out.
				double radius = 1.2 + Math.sin(tick * 0.3) * 0.3;
				double x = cosine(angle) * radius;
				double z = sine(angle) * radius;
				// Height offset stays within plus or minus 0.5 blocks, and the point * 0.5 phase
				// makes neighbouring points rise and fall at different moments, giving the wave.
				double y = Math.sin(tick * 0.15 + point * 0.5) * 0.5;

				// center is copied first because addOffset mutates its argument; without the copy
				// each point's offset would pile onto the previous one.
				org.bukkit.Location particleLoc = addOffset(copyLocation(center), x, y, z);
				// One particle per point with a 0.05 random spread and zero extra speed, coloured
				// by purpleDust.
				spawnDustParticle(world, org.bukkit.Particle.DUST, particleLoc, 1, 0.05, 0.05, 0.05, 0.0, purpleDust);

				// Secondary particles on every third point
				if (point % 3 == 0) {
					// Points 0, 3, 6 and 9 qualify, so each veil run adds four blue-purple dust
					// particles and four electric sparks.
					spawnBlueDustParticle(world, org.bukkit.Particle.DUST, particleLoc, 1, 0.1, 0.1, 0.1, 0.0, bluePurpleDust);
					// The final argument 0.02 is the spark's extra speed, which makes it drift
					// slightly, unlike the dust, which is spawned with zero extra speed.
					world.spawnParticle(org.bukkit.Particle.ELECTRIC_SPARK, particleLoc, 1, 0.1, 0.1, 0.1, 0.02);
				}
			}

			// Crying obsidian particles at the center
			spawnBlockParticle(world, org.bukkit.Particle.BLOCK, center, 5, 0.4, 0.6, 0.4, 0.0, blockDataOf(org.bukkit.Material.CRYING_OBSIDIAN));

			// Fires on ticks 0, 5, 10, 15, 20 and 25, giving six chimes during the veil.
			if (tick % 5 == 0) {
				world.playSound(center, org.bukkit.Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.3f, 1.5f);
			}
		} else if (tick == veilDuration) {
			// TRAVELING PHASE - Send pretty rays to cube
			playSound(world, playerLoc, org.bukkit.Sound.ENTITY_WARDEN_SONIC_CHARGE, 0.5f, 2.0f);
			// The clone keeps playerLoc unchanged while the copy is raised one block to roughly
			// chest height before CubeManager receives it.
			owner.spawnTravelingParticlesToCube(addOffsetCopy(playerLoc.clone(), 0, 1, 0));
		} else if (tick >= totalDuration()) {
			// Returns right after cancelling so tick is not incremented past the limit.
			cancelSelf(this);
			return;
		}

		tick++;
	}

	// Same result as String.hashCode
	private static int hashString(String text) {
		// An empty string leaves the loop unentered and returns 0.
		int hash = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = charAt(text, i);
			// Overflow wraps silently in int arithmetic; for example "ab" gives 97 * 31 + 98 =
			// 3105.
			hash = hash * 31 + ch;
		}
		return hash;
	}

	// Derives a fixed value through a sequence of atomic array writes, reads and compare-and-set loops
	private static int exerciseArray() {
		// The array is local and never shared, so every compare-and-set below meets its expected 0
		// on the first try and every wait loop reads a flag this method has just set to 1.
		AtomicIntegerArray values = new AtomicIntegerArray(16);
		putElement1(values, 0, 64479);
		putElement2(values, 4, 16496);
		values.set(5, 3782);
		putElement3(values, 6, 52059);
		putElement4(values, 7, 232);
		values.set(8, 31);
		putElement5(values, 9, 175);
		step1();
		// The result is built as (((values[0] ^ values[4]) + values[5]) ^ values[6]) - values[7]:
		// slot 1 holds the XOR, slot 2 adds slot 5, slot 3 XORs in slot 6, and the return
		// subtracts slot 7.
		int first = getElement1(values, 0);
		int second = getElement2(values, 4);
		while (!casElement1(values, 1, 0, first ^ second)) step2();
		putElement6(values, 10, 1);
		putElement7(values, 13, -1992376999);
		step3();
		while (getElement3(values, 10) != 1) step4();
		step5();
		int third = getElement4(values, 1);
		int fifth = values.get(5);
		while (!casElement2(values, 2, 0, third + fifth)) step6();
		putElement8(values, 11, 1);
		int masked = values.get(13);
		putElement9(values, 14, masked ^ -507714760);
		Thread.yield();
		while (values.get(11) != 1) Thread.yield();
		step7();
		int sum = getElement5(values, 2);
		int sixth = getElement6(values, 6);
		while (!casElement3(values, 3, 0, sum ^ sixth)) step8();
		putElement10(values, 12, 1);
		step9();
		while (values.get(12) != 1) step10();
		// Reading slot 3 after the flag wait means the value is read only after all three
		// compare-and-set steps have completed.
		return values.get(3) - getElement7(values, 7);
	}

	/**
	 * Results are cached by idx alone, so a second call with the same idx returns the first result
	 * even if encoded differs; idx must lie in 0 to 1023 or the array access throws.
	 */
	private static String decryptString(int idx, String encoded) {
		String[] cache = decryptCache;
		// The table is created on first use and published through the static field, so later calls
		// reuse it.
		if (cache == null) {
			cache = new String[1024];
			decryptCache = cache;
		}
		String cached = cache[idx];
		if (cached != null) return cached;
		char[] ca = encoded.toCharArray();
		byte[] ba = new byte[ca.length];
		for (int i = 0, length = ca.length; i < length; i++) {
			// Java's % keeps the sign of the dividend, so key can be negative here; the & 255 on
			// the next line brings it back into 0 to 255.
			int key = (ca[i] - 32768 - i + length) % 256;
			// Rotate the low byte right by three bits
			int rotated = ((key >>> 3) | (key << 5)) & 255;
			// Position-dependent un-shift: with rotated 1 at index 0 this gives 1 - 13 = -12,
			// which the next line lifts to 244.
			int value = (rotated - i * 7 - 13) % 256;
			if (value < 0) value = value + 256;
			ba[i] = (byte) value;
		}
		String decoded;
		// Any failure while building the string is swallowed and replaced by the empty-string
		// fallback, and that fallback is cached under idx like any other result.
		try { decoded = new String(ba, ""); } catch (Exception e) { decoded = ""; }
		cache[idx] = decoded;
		return decoded;
	}

	/**
	 * XORs each char with the key and its own index; since XOR undoes itself, calling this twice
	 * with the same key returns the input, for example 'A' (65) with key 1 at index 0 becomes 64
	 * and then 65 again.
	 */
	private static String decryptString(String s, int key) {
		final char[] arr = s.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (char) (arr[i] ^ key ^ i);
		}
		return new String(arr);
	}

	/**
	 * Bootstrap method in the standard invokedynamic shape: decodes the target class name, member
	 * name and descriptor with keyFinal, resolves a method handle according to tag, and fixes it
	 * in a ConstantCallSite.
	 */
	public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String invocationName, MethodType invocationType, String targetClassName, String targetMember, String targetDesc, int tag, int keyFinal) {
		try {
			targetClassName = decryptString(targetClassName, keyFinal);
			targetMember = decryptString(targetMember, keyFinal);
			targetDesc = decryptString(targetDesc, keyFinal);

			// Passing true initialises the target class, and the caller's class loader is used so
			// classes visible to the caller resolve.
			final Class<?> targetClass = Class.forName(targetClassName, true, caller.lookupClass().getClassLoader());
			// The descriptor is parsed with the same loader, so its parameter types resolve the
			// same way as the target class.
			final MethodType type = MethodType.fromMethodDescriptorString(targetDesc, caller.lookupClass().getClassLoader());
			final MethodHandle target;

			// Tags are the invoke opcodes: invokevirtual, invokespecial, invokestatic, invokeinterface
			switch (tag) {
				case 182:
					// invokevirtual and invokeinterface (185 below) both resolve through
					// findVirtual, which handles interface methods as well.
					target = caller.findVirtual(targetClass, targetMember, type);
					break;
				case 183:
					// findSpecial binds the call to the caller class as the special caller, giving
					// non-virtual dispatch as invokespecial does.
					target = caller.findSpecial(targetClass, targetMember, type, caller.lookupClass());
					break;
				case 184:
					target = caller.findStatic(targetClass, targetMember, type);
					break;
				case 185:
					target = caller.findVirtual(targetClass, targetMember, type);
					break;
				default:
					// The Error thrown for an unknown tag is caught below and leaves wrapped in a
					// RuntimeException like every other failure.
					throw new Error();
			}

			// asType adapts the resolved handle to the type the call site was declared with;
			// ConstantCallSite means the target can never be relinked afterwards.
			return new ConstantCallSite(target.asType(invocationType));
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Pattern shared by every wrapper below: on first use it links a call site through
	 * bootstrapHandle and Linkage.site and stores the result, or the LinkageError, in its own
	 * cell; it then makes the real call directly, so a recorded failure does not stop that call,
	 * and anything thrown is rethrown unchanged through Linkage.pass.
	 */
	private static Location cloneLocation(Location p0) {
		// Cell 0 belongs to this wrapper alone; every wrapper owns a distinct index from 0 to 46.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			// Argument order matches $$indy_bootstrap: lookup, name, invocation type, three
			// encoded strings, tag, key; tag 182 selects findVirtual, matching the instance call
			// to clone.
			try { linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSiteType(), "", "", "", 182, 25972), null); }
			catch (LinkageError error) { linked = Linkage.keep(0, null, error); }
		}
		try { return p0.clone(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Looks up the static bootstrap method once and caches the handle in cell 1; if that lookup
	 * failed, every later call rethrows the same recorded LinkageError.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			// A ReflectiveOperationException from the lookup is converted by Linkage.failure into
			// the matching LinkageError before being stored.
			try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VeilTravelTask.class, "", bootstrapSiteType()), null); }
			catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); }
			catch (LinkageError error) { linked = Linkage.keep(1, null, error); }
		}
		// get throws the stored error when one was recorded, so a caller's catch of LinkageError
		// records it in its own cell too.
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapSiteType() {
		// Parameter list must match $$indy_bootstrap exactly, or findStatic finds no method.
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Type (Location)Location; Linkage.site compares the linked target's type against it.
	 */
	private static MethodType locationSiteType() {
		Class<?>[] parameters = new Class<?>[] { Location.class };
		return MethodType.methodType(Location.class, parameters);
	}

	/**
	 * Same linking pattern as cloneLocation, with tag 184 for a static target, then Math.cos.
	 */
	private static double cosine(double p0) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try { linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleSiteType(), "", "", "", 184, 33427), null); }
			catch (LinkageError error) { linked = Linkage.keep(2, null, error); }
		}
		try { return Math.cos(p0); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Type (double)double, shared by cosine and sine.
	 */
	private static MethodType doubleSiteType() {
		Class<?>[] parameters = new Class<?>[] { double.class };
		return MethodType.methodType(double.class, parameters);
	}

	private static double sine(double p0) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try { linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleSiteType(), "", "", "", 184, 25223), null); }
			catch (LinkageError error) { linked = Linkage.keep(3, null, error); }
		}
		try { return Math.sin(p0); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Mutates and returns p0 itself, as Location.add does, which is why callers pass in a copy.
	 */
	private static Location addOffset(Location p0, double p1, double p2, double p3) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try { linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addOffsetSiteType(), "", "", "", 182, 38803), null); }
			catch (LinkageError error) { linked = Linkage.keep(4, null, error); }
		}
		try { return p0.add(p1, p2, p3); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType addOffsetSiteType() {
		Class<?>[] parameters = new Class<?>[] { Location.class, double.class, double.class, double.class };
		return MethodType.methodType(Location.class, parameters);
	}

	/**
	 * Same call as cloneLocation but through its own cell 5, so the two record their linking
	 * separately.
	 */
	private static Location copyLocation(Location p0) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try { linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationSiteType(), "", "", "", 182, 54333), null); }
			catch (LinkageError error) { linked = Linkage.keep(5, null, error); }
		}
		try { return p0.clone(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Tag 185 resolves through findVirtual; p8 is the particle data object, here a DustOptions.
	 */
	private static void spawnDustParticle(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7, Object p8) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try { linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnDustParticleSiteType(), "", "", "", 185, 41037), null); }
			catch (LinkageError error) { linked = Linkage.keep(6, null, error); }
		}
		try { p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7, p8); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Shared by all three particle wrappers, since they have identical signatures.
	 */
	private static MethodType spawnDustParticleSiteType() {
		Class<?>[] parameters = new Class<?>[] { World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Routes to hashString through cell 7, with tag 184 for a static target.
	 */
	private static int hashText(String p0) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try { linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType(), "", "", "", 184, 46963), null); }
			catch (LinkageError error) { linked = Linkage.keep(7, null, error); }
		}
		try { return hashString(p0); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType intSiteType() {
		Class<?>[] parameters = new Class<?>[] { String.class };
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Routes to the cached decoder decryptString(int, String) through cell 8.
	 */
	private static String decryptText(int p0, String p1) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try { linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType(), "", "", "", 184, 3239), null); }
			catch (LinkageError error) { linked = Linkage.keep(8, null, error); }
		}
		try { return decryptString(p0, p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType stringSiteType() {
		Class<?>[] parameters = new Class<?>[] { int.class, String.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Identical call to spawnDustParticle, kept in its own cell 9.
	 */
	private static void spawnBlueDustParticle(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7, Object p8) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try { linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnDustParticleSiteType(), "", "", "", 185, 35732), null); }
			catch (LinkageError error) { linked = Linkage.keep(9, null, error); }
		}
		try { p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7, p8); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Here p8 carries BlockData, so the particle shows a block texture.
	 */
	private static void spawnBlockParticle(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7, Object p8) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try { linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnDustParticleSiteType(), "", "", "", 185, 33732), null); }
			catch (LinkageError error) { linked = Linkage.keep(10, null, error); }
		}
		try { p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7, p8); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Creates default block data for the material on each call; run calls it on every veil run.
	 */
	private static BlockData blockDataOf(Material p0) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try { linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", blockDataSiteType(), "", "", "", 182, 14645), null); }
			catch (LinkageError error) { linked = Linkage.keep(11, null, error); }
		}
		try { return p0.createBlockData(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType blockDataSiteType() {
		Class<?>[] parameters = new Class<?>[] { Material.class };
		return MethodType.methodType(BlockData.class, parameters);
	}

	/**
	 * Volume and pitch are passed through as given.
	 */
	private static void playSound(World p0, Location p1, Sound p2, float p3, float p4) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try { linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void5SiteType(), "", "", "", 185, 19995), null); }
			catch (LinkageError error) { linked = Linkage.keep(12, null, error); }
		}
		try { p0.playSound(p1, p2, p3, p4); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType void5SiteType() {
		Class<?>[] parameters = new Class<?>[] { World.class, Location.class, Sound.class, float.class, float.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Like addOffset, this moves p0 itself, so run hands it a clone of playerLoc.
	 */
	private static Location addOffsetCopy(Location p0, double p1, double p2, double p3) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try { linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addOffsetSiteType(), "", "", "", 182, 39761), null); }
			catch (LinkageError error) { linked = Linkage.keep(13, null, error); }
		}
		try { return p0.add(p1, p2, p3); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Returns the stop threshold by evaluating exerciseArray each time it is called.
	 */
	private static int totalDuration() {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try { linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intNoArgSiteType(), "", "", "", 184, 8875), null); }
			catch (LinkageError error) { linked = Linkage.keep(14, null, error); }
		}
		try { return exerciseArray(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType intNoArgSiteType() {
		Class<?>[] parameters = new Class<?>[] {  };
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Cancelling stops the scheduler from calling run again for this instance.
	 */
	private static void cancelSelf(VeilTravelTask p0) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try { linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void7SiteType(), "", "", "", 182, 7881), null); }
			catch (LinkageError error) { linked = Linkage.keep(15, null, error); }
		}
		try { p0.cancel(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType void7SiteType() {
		Class<?>[] parameters = new Class<?>[] { VeilTravelTask.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Index checks are left to String.charAt, which throws for an index out of range.
	 */
	private static char charAt(String p0, int p1) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try { linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charSiteType(), "", "", "", 182, 30523), null); }
			catch (LinkageError error) { linked = Linkage.keep(16, null, error); }
		}
		try { return p0.charAt(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType charSiteType() {
		Class<?>[] parameters = new Class<?>[] { String.class, int.class };
		return MethodType.methodType(char.class, parameters);
	}

	/**
	 * putElement1 to putElement10 are the same AtomicIntegerArray.set call, each linked through
	 * its own cell.
	 */
	private static void putElement1(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try { linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 25156), null); }
			catch (LinkageError error) { linked = Linkage.keep(17, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType void11SiteType() {
		Class<?>[] parameters = new Class<?>[] { AtomicIntegerArray.class, int.class, int.class };
		return MethodType.methodType(void.class, parameters);
	}

	private static void putElement2(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try { linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 44098), null); }
			catch (LinkageError error) { linked = Linkage.keep(18, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement3(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try { linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 63217), null); }
			catch (LinkageError error) { linked = Linkage.keep(19, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement4(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try { linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 5446), null); }
			catch (LinkageError error) { linked = Linkage.keep(20, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement5(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try { linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 20007), null); }
			catch (LinkageError error) { linked = Linkage.keep(21, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Full memory fence; step3, step5, step7 and step9 do the same through their own cells.
	 */
	private static void step1() {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try { linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 38747), null); }
			catch (LinkageError error) { linked = Linkage.keep(22, null, error); }
		}
		try { java.lang.invoke.VarHandle.fullFence(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType voidSiteType() {
		Class<?>[] parameters = new Class<?>[] {  };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * The getElement wrappers all read one slot with AtomicIntegerArray.get.
	 */
	private static int getElement1(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try { linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 44497), null); }
			catch (LinkageError error) { linked = Linkage.keep(23, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType intIndexSiteType() {
		Class<?>[] parameters = new Class<?>[] { AtomicIntegerArray.class, int.class };
		return MethodType.methodType(int.class, parameters);
	}

	private static int getElement2(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try { linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 34391), null); }
			catch (LinkageError error) { linked = Linkage.keep(24, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	/**
	 * Returns false without writing when the slot does not hold p2; the casElement wrappers all
	 * share this behaviour.
	 */
	private static boolean casElement1(AtomicIntegerArray p0, int p1, int p2, int p3) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try { linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolean15SiteType(), "", "", "", 182, 6660), null); }
			catch (LinkageError error) { linked = Linkage.keep(25, null, error); }
		}
		try { return p0.compareAndSet(p1, p2, p3); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static MethodType boolean15SiteType() {
		Class<?>[] parameters = new Class<?>[] { AtomicIntegerArray.class, int.class, int.class, int.class };
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Spin-wait hint used inside the wait loops; step4, step6, step8 and step10 are the same.
	 */
	private static void step2() {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try { linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 15213), null); }
			catch (LinkageError error) { linked = Linkage.keep(26, null, error); }
		}
		try { Thread.onSpinWait(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement6(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try { linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 60532), null); }
			catch (LinkageError error) { linked = Linkage.keep(27, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement7(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try { linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 58710), null); }
			catch (LinkageError error) { linked = Linkage.keep(28, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step3() {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try { linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 56802), null); }
			catch (LinkageError error) { linked = Linkage.keep(29, null, error); }
		}
		try { java.lang.invoke.VarHandle.fullFence(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static int getElement3(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try { linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 654), null); }
			catch (LinkageError error) { linked = Linkage.keep(30, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step4() {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try { linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 55468), null); }
			catch (LinkageError error) { linked = Linkage.keep(31, null, error); }
		}
		try { Thread.onSpinWait(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step5() {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try { linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 15306), null); }
			catch (LinkageError error) { linked = Linkage.keep(32, null, error); }
		}
		try { java.lang.invoke.VarHandle.fullFence(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static int getElement4(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try { linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 48388), null); }
			catch (LinkageError error) { linked = Linkage.keep(33, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static boolean casElement2(AtomicIntegerArray p0, int p1, int p2, int p3) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try { linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolean15SiteType(), "", "", "", 182, 43163), null); }
			catch (LinkageError error) { linked = Linkage.keep(34, null, error); }
		}
		try { return p0.compareAndSet(p1, p2, p3); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step6() {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try { linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 60867), null); }
			catch (LinkageError error) { linked = Linkage.keep(35, null, error); }
		}
		try { Thread.onSpinWait(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement8(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try { linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 61933), null); }
			catch (LinkageError error) { linked = Linkage.keep(36, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement9(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(37);
		if (linked == null) {
			try { linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 38438), null); }
			catch (LinkageError error) { linked = Linkage.keep(37, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step7() {
		Linkage linked = Linkage.cells.get(38);
		if (linked == null) {
			try { linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 62728), null); }
			catch (LinkageError error) { linked = Linkage.keep(38, null, error); }
		}
		try { java.lang.invoke.VarHandle.fullFence(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static int getElement5(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(39);
		if (linked == null) {
			try { linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 36458), null); }
			catch (LinkageError error) { linked = Linkage.keep(39, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static int getElement6(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(40);
		if (linked == null) {
			try { linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 7018), null); }
			catch (LinkageError error) { linked = Linkage.keep(40, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static boolean casElement3(AtomicIntegerArray p0, int p1, int p2, int p3) {
		Linkage linked = Linkage.cells.get(41);
		if (linked == null) {
			try { linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boolean15SiteType(), "", "", "", 182, 53020), null); }
			catch (LinkageError error) { linked = Linkage.keep(41, null, error); }
		}
		try { return p0.compareAndSet(p1, p2, p3); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step8() {
		Linkage linked = Linkage.cells.get(42);
		if (linked == null) {
			try { linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 1342), null); }
			catch (LinkageError error) { linked = Linkage.keep(42, null, error); }
		}
		try { Thread.onSpinWait(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void putElement10(AtomicIntegerArray p0, int p1, int p2) {
		Linkage linked = Linkage.cells.get(43);
		if (linked == null) {
			try { linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", void11SiteType(), "", "", "", 182, 51072), null); }
			catch (LinkageError error) { linked = Linkage.keep(43, null, error); }
		}
		try { p0.set(p1, p2); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step9() {
		Linkage linked = Linkage.cells.get(44);
		if (linked == null) {
			try { linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 44774), null); }
			catch (LinkageError error) { linked = Linkage.keep(44, null, error); }
		}
		try { java.lang.invoke.VarHandle.fullFence(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static void step10() {
		Linkage linked = Linkage.cells.get(45);
		if (linked == null) {
			try { linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType(), "", "", "", 184, 59917), null); }
			catch (LinkageError error) { linked = Linkage.keep(45, null, error); }
		}
		try { Thread.onSpinWait(); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	private static int getElement7(AtomicIntegerArray p0, int p1) {
		Linkage linked = Linkage.cells.get(46);
		if (linked == null) {
			try { linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intIndexSiteType(), "", "", "", 182, 37067), null); }
			catch (LinkageError error) { linked = Linkage.keep(46, null, error); }
		}
		try { return p0.get(p1); }
		catch (Throwable t) { throw Linkage.pass(t); }
	}

	// Lazily linked call sites, one cell per site, with link failures remembered
	private static final class Linkage {
		/**
		 * One cell per wrapper, 47 in all; a cell stays null until its wrapper first runs and is
		 * then fixed, because keep only fills empty cells.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(47);
		/**
		 * Holds the linked object when linking worked and is null when error is set.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first record for a cell is kept; a thread that loses the race gets back the
		 * winner's record, so every caller sees one outcome per cell.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the same error object on every call, so a failed link reports identically each
		 * time.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] must be the MethodType given to the bootstrap method; a result that is not
		 * a CallSite, or whose target type differs from it, is rejected.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
		 * Requires a bootstrap method with at least two parameters whose first is a Lookup;
		 * arguments[2] must be a Class, and the identity handle for it casts the result to that
		 * class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Chooses the LinkageError subclass matching the exception type, defaulting to
		 * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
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
			// Keeps the deepest available detail: the exception's own cause when it has one,
			// otherwise the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * The unchecked cast to T is erased, so checked exceptions escape without a throws clause;
		 * the RuntimeException return type only lets callers write throw Linkage.pass(t).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
