/*
 * Checks, each time the scheduler runs it, whether either team of an event has gathered enough
 * resonance, and tells the shared manager which outcome applies. `run` reads the manager's
 * `eventActive`, `currentStage` and `teamResonance` fields, ends the event when it is inactive or
 * past its last stage, and otherwise compares the larger of the RED and BLUE totals with a fixed
 * threshold. Each call it makes goes through a private static wrapper. On first use, a wrapper
 * tries to link a call site and stores the result or error in one slot of the shared
 * `Linkage.cells` array, then performs the plain call itself.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.scheduler.BukkitRunnable;

class ResonanceCheckTask extends BukkitRunnable
{
	/**
	 * Shared with whatever created the task; every tick reads its fields afresh rather than
	 * caching them, so changes made between runs are seen on the next run.
	 */
	final llIlIIIIlIIIllI manager;
	
	ResonanceCheckTask(llIlIIIIlIIIllI m) { manager = m; }
	
	/**
	 * Exactly one of the three manager callbacks fires per run: end of event, resonance reached,
	 * or resonance missed.
	 */
	public void run()
	{
		// The stage test is `>=`, so a stage index equal to STAGE_COUNT already counts as
		// finished.
		if (!manager.eventActive || manager.currentStage >= llIlIIIIlIIIllI.STAGE_COUNT)
		{
			onInactive(manager);
			return;
		}
		// A team with no entry in the map counts as 0 through the boxed default. Only the larger
		// total matters: with RED at 120000 and BLUE at 50000 the result is 120000.
		long maxTeamRes = combine(
				unboxResonance((Long) manager.teamResonance.getOrDefault(llIlIIIIlIIIllI.AstryxTeam.RED, boxLong(0))),
				unboxTeamResonance((Long) mapGet(manager.teamResonance, llIlIIIIlIIIllI.AstryxTeam.BLUE, boxLong2(0)))
		);
		
		// Either team alone reaching 100000 is enough; 99999 on both sides still counts as missed.
		if (maxTeamRes >= 100000L)
		{
			onResonanceReached(manager);
		}
		else
		{
			onResonanceMissed(manager);
		}
	}

	// same polynomial as String.hashCode
	private static int $$drm_hash(String s) {
		// The sum wraps silently on int overflow, as String.hashCode does. For "ab": 0*31+97 = 97,
		// then 97*31+98 = 3105.
		int h = 0;

		for (int i = 0; i < lengthOf(s); i++) {
			h = h * 31 + charAt(s, i);
		}

		return h;
	}

	/**
	 * Created on first use and indexed by the caller's index, so an index must be in 0..1023 or
	 * the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] decryptCache;

	private static String $$drm_decrypt(int index, String encData) {
		if (decryptCache == null) {
			decryptCache = new String[1024];
		}

		// A cache hit returns at once and ignores encData, so two different inputs sharing an
		// index get whichever result was stored first.
		final String cached = decryptCache[index];

		if (cached != null) {
			return cached;
		}

		char[] enc = encData.toCharArray();

		byte[] dec = new byte[enc.length];

		for (int i = 0, n = enc.length; i < n; i++) {

			// Equal to n, since enc never changes inside the loop; the string length takes part in
			// every character's shift.
			int len = enc.length;

			// shift by position and length, rotate the byte right by 3, then subtract the position key
			int r = (enc[i] - 0x8000 - i + len) % 256;
			// The `& 0xFF` keeps the rotated value in 0..255 even if the previous step left r
			// negative. Example: char 0x8010 at i=0 in a one-character input gives r = 17; 17>>>3
			// = 2 and 17<<5 = 544, OR gives 546, masked to 34.
			r = ((r >>> 3) | (r << 5)) & 0xFF;
			// Continuing the example: 34 - 0 - 13 = 21. Java's % keeps the sign of its left side,
			// so the result can be negative here.
			r = (r - i * 7 - 13) % 256;
			// Brings a negative remainder back into 0..255 before the narrowing cast to byte.
			if (r < 0)
			{ r += 0x100; }
			dec[i] = (byte) r;
		}

		String result = "";

		// A failed conversion is swallowed, and whatever result holds at that point is still
		// cached, so later calls with the same index never retry.
		try {

			result = new String(dec, "");

		} catch (Exception ignored) {}

		decryptCache[index] = result;

		return result;
	}

	/**
	 * Each char is XORed with the key and with its own position. XOR undoes itself, so applying
	 * the method twice with the same key restores the input. Example: 'A' (65) at i=1 with key 2
	 * gives 65^2^1 = 66, 'B'.
	 */
	private static String xorDecrypt(String enc, int key)
	{
		char[] arr = enc.toCharArray();

		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = (char)(arr[i] ^ key ^ i);
		}

		return new String(arr);
	}

	/**
	 * Bootstrap for a dynamic call site: the three string arguments are decoded with the same key
	 * to get the target class, method name and descriptor, and invokeType picks the kind of
	 * lookup.
	 */
	public static java.lang.invoke.CallSite $$indy_bootstrap(
			java.lang.invoke.MethodHandles.Lookup lookup,
			String methodName,
			java.lang.invoke.MethodType methodType,
			String encClass,
			String encMethod,
			String encDesc,
			int invokeType,
			int key)
	{
		try
		{
			String className = xorDecrypt(encClass, key);
			String methodNameReal = xorDecrypt(encMethod, key);
			String methodDesc = xorDecrypt(encDesc, key);
			// Resolves through the caller class's loader and initializes the class, so static
			// initializers of the target run here.
			Class<?> targetClass = Class.forName(className, true, lookup.lookupClass().getClassLoader());
			java.lang.invoke.MethodType type = java.lang.invoke.MethodType.fromMethodDescriptorString(methodDesc, lookup.lookupClass().getClassLoader());
			java.lang.invoke.MethodHandle mh;
			switch (invokeType)
			{
				case 184: // INVOKESTATIC
					mh = lookup.findStatic(targetClass, methodNameReal, type);
					break;
				case 182: // INVOKEVIRTUAL
					mh = lookup.findVirtual(targetClass, methodNameReal, type);
					break;
				case 183: // INVOKESPECIAL
					mh = lookup.findSpecial(targetClass, methodNameReal, type, lookup.lookupClass());
					break;
				case 185: // INVOKEINTERFACE
					// Interface methods are found the same way as virtual ones;
					// MethodHandles.Lookup has no separate interface finder.
					mh = lookup.findVirtual(targetClass, methodNameReal, type);
					break;
				default:
					throw new Error();
			}

			// asType adapts the found handle to the call site's declared type. ConstantCallSite
			// fixes the target, so the lookup happens once per site.
			return new ConstantCallSite(mh.asType(methodType));
		}
		catch (Throwable t)
		{
			// Every failure, including the Error from an unknown invokeType, leaves as a
			// RuntimeException wrapping the cause.
			throw new RuntimeException(t);
		}
	}

	/**
	 * Slot 0 holds the linkage state for this wrapper. The value returned comes from the direct
	 * call below, whatever the slot holds.
	 */
	private static int hashString(String p0) {
		Linkage linked = (Linkage) Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
							"", "", "", 184, 38821), null);
			} catch (LinkageError error) {
				// A linking failure is recorded in the slot instead of being thrown, so the check
				// is not repeated and the call below still runs.
				linked = Linkage.keep(0, null, error);
			}
		}

		try {
			return $$drm_hash(p0);
		} catch (Throwable ex) {
			// Rethrows the original throwable unchanged and undeclared; pass never returns
			// normally.
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle or the error from looking it up, and every wrapper shares
	 * it when it builds its call site.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = (Linkage) Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup()
						.findStatic(ResonanceCheckTask.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException ex) {
				// Reflective exceptions are turned into the matching LinkageError so that they fit
				// the slot's error field.
				linked = Linkage.keep(1, null, Linkage.failure(ex));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		// A cached error is thrown again here on every call. Inside a wrapper's try that
		// LinkageError is caught and then stored in the wrapper's own slot as well.
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches the parameter list of $$indy_bootstrap: lookup, name, type, three strings and two
	 * ints, returning a CallSite.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] args = new Class[8];
		args[0] = MethodHandles.Lookup.class;
		args[1] = String.class;
		args[2] = MethodType.class;
		args[3] = String.class;
		args[4] = String.class;
		args[5] = String.class;
		args[6] = int.class;
		args[7] = int.class;
		return MethodType.methodType(CallSite.class, args);
	}

	private static MethodType stringToIntType() {
		Class<?>[] args = new Class[1];
		args[0] = String.class;
		return MethodType.methodType(int.class, args);
	}

	/**
	 * Slot 2; the first call also fills the shared decrypt cache through $$drm_decrypt.
	 */
	private static String decryptString(int p0, String p1) {
		Linkage linked = (Linkage) Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType(),
							"", "", "", 184, 12017), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return $$drm_decrypt(p0, p1);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType decryptType() {
		Class<?>[] args = new Class[2];
		args[0] = int.class;
		args[1] = String.class;
		return MethodType.methodType(String.class, args);
	}

	/**
	 * Slots 3 and 6 link the same unbox signature separately, so each has its own linkage state.
	 */
	private static long unboxResonance(Long p0) {
		Linkage linked = (Linkage) Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType(),
							"", "", "", 182, 64106), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}

		try {
			// Throws NullPointerException if p0 is null.
			return p0.longValue();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType unboxType() {
		Class<?>[] args = new Class[1];
		args[0] = Long.class;
		return MethodType.methodType(long.class, args);
	}

	private static Long boxLong(long p0) {
		Linkage linked = (Linkage) Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType(),
							"", "", "", 184, 13343), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}

		try {
			return Long.valueOf(p0);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType boxType() {
		Class<?>[] args = new Class[1];
		args[0] = long.class;
		return MethodType.methodType(Long.class, args);
	}

	/**
	 * Math.max needs no overflow handling; the result is always one of its two arguments.
	 */
	private static long combine(long p0, long p1) {
		Linkage linked = (Linkage) Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", combineType(),
							"", "", "", 184, 29051), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}

		try {
			return Math.max(p0, p1);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType combineType() {
		Class<?>[] args = new Class[2];
		args[0] = long.class;
		args[1] = long.class;
		return MethodType.methodType(long.class, args);
	}

	private static long unboxTeamResonance(Long p0) {
		Linkage linked = (Linkage) Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType(),
							"", "", "", 182, 47826), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}

		try {
			return p0.longValue();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Linked with invokeType 185 because getOrDefault is a Map interface method. Its result is
	 * returned as Object, which is why the caller casts to Long.
	 */
	private static Object mapGet(Map p0, Object p1, Object p2) {
		Linkage linked = (Linkage) Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetType(),
							"", "", "", 185, 38327), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}

		try {
			return p0.getOrDefault(p1, p2);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType mapGetType() {
		Class<?>[] args = new Class[3];
		args[0] = Map.class;
		args[1] = Object.class;
		args[2] = Object.class;
		return MethodType.methodType(Object.class, args);
	}

	private static Long boxLong2(long p0) {
		Linkage linked = (Linkage) Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType(),
							"", "", "", 184, 14222), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}

		try {
			return Long.valueOf(p0);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Slots 9, 10 and 11 all use runType, a void method taking the manager; each wrapper calls a
	 * different manager method.
	 */
	private static void onResonanceReached(llIlIIIIlIIIllI p0) {
		Linkage linked = (Linkage) Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType(),
							"", "", "", 182, 56264), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}

		try {
			p0.resonanceReached();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType runType() {
		Class<?>[] args = new Class[1];
		args[0] = llIlIIIIlIIIllI.class;
		return MethodType.methodType(void.class, args);
	}

	private static void onResonanceMissed(llIlIIIIlIIIllI p0) {
		Linkage linked = (Linkage) Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType(),
							"", "", "", 182, 36527), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}

		try {
			p0.resonanceMissed();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static void onInactive(llIlIIIIlIIIllI p0) {
		Linkage linked = (Linkage) Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType(),
							"", "", "", 182, 26146), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}

		try {
			p0.endEvent();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	/**
	 * Slots 12 and 13 serve the hash loop, so each character visited checks these slots again.
	 */
	private static int lengthOf(String p0) {
		Linkage linked = (Linkage) Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
							"", "", "", 182, 48279), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}

		try {
			return p0.length();
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static char charAt(String p0, int p1) {
		Linkage linked = (Linkage) Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13,
					Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(),
							"", "", "", 182, 39197), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}

		try {
			return p0.charAt(p1);
		} catch (Throwable ex) {
			throw Linkage.pass(ex);
		}
	}

	private static MethodType charAtType() {
		Class<?>[] args = new Class[2];
		args[0] = String.class;
		args[1] = int.class;
		return MethodType.methodType(char.class, args);
	}

	/**
	 * Holds the outcome of one linking attempt: a value when it worked, an error when it did not.
	 */
	private static final class Linkage {
		/**
		 * Fourteen slots, one per index 0..13 used above; an empty slot means linking has not yet
		 * been tried.
		 */
		static final AtomicReferenceArray cells = new AtomicReferenceArray(14);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			// compareAndSet only replaces an empty slot, so the first stored outcome wins. The
			// method returns what the slot holds, which may have been stored by another thread.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return (Linkage) cells.get(index);
		}

		/**
		 * Gives back the stored value, or throws the stored error again for every caller.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle handle, Object caller, String name, MethodType type, Object a, Object b, Object c, int d, int e) {
			try {
				// Passes the caller, name, type and the seven extra arguments in the order
				// $$indy_bootstrap declares them.
				Object site = handle.invokeWithArguments(caller, name, type, a, b, c, d, e);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				// Rejects a site whose target type differs in any way from the requested type,
				// even a type that asType could adapt.
				if (!((CallSite) site).getTarget().type().equals(type)) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}

		static Object constant(MethodHandle handle, Object caller, String name, Class type, Object a, Object b, Object c, int d, int e) {
			try {
				int arity = handle.type().parameterCount();
				// Requires at least two parameters with a Lookup first, which is how a bootstrap
				// method's arguments begin.
				if (arity < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The identity handle for type casts the bootstrap's result to that type, so a
				// value of the wrong class fails here.
				return MethodHandles.identity(type).invoke(handle.invokeWithArguments(caller, name, type, a, b, c, d, e));
			} catch (Error ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}

		static LinkageError failure(ReflectiveOperationException ex) {
			// A LinkageError already present as the cause is returned as it is, without wrapping.
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			// The three instanceof checks cover separate exception types, so at most one replaces
			// this default.
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				error = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(ex.getMessage());
			}
			// Keeps the underlying cause when there is one, otherwise the reflective exception
			// itself.
			error.initCause(ex.getCause() == null ? ex : ex.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException at each call site, so checked throwables pass through
		 * undeclared. The return type lets callers write `throw pass(ex)` so the compiler sees
		 * that control ends there.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
			throw ((T) ex);
		}
	}
}
