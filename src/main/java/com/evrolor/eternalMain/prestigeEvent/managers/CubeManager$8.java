/*
 * Restores a cube from saved state when the scheduler runs it: it places the cube at the captured
 * location, sets the manager's player count to the captured value, refreshes the display, and
 * starts vibration once the count reaches the manager's explode threshold. Location and count are
 * fixed at construction, so the run applies values from that moment even if the manager has
 * changed since. Each call on the manager goes through a helper that first fills a Linkage slot
 * with a resolved call site or its error, then calls the manager directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class CubeManager$8 extends BukkitRunnable
{
	/**
	 * Location captured when the task was created and applied on run.
	 */
	final Location savedLocation;
	/**
	 * Player count captured when the task was created; it overwrites the manager's current count.
	 */
	final int savedPlayerCount;
	final CubeManager this$0;

	CubeManager$8(final CubeManager this$0, final Location savedLocation, final int savedPlayerCount) {
		this.this$0 = this$0;
		this.savedLocation = savedLocation;
		this.savedPlayerCount = savedPlayerCount;
	}

	public void run() {
		// Placement comes before the count and refresh so the refreshed display reflects the
		// restored location and count.
		applyLocation(this$0, savedLocation);
		this$0.playerCount = savedPlayerCount;
		refreshDisplay(this$0);
		// Uses >=, so a saved count equal to the threshold already starts vibration; with 5
		// required, a count of 5 starts it and 4 does not.
		if (this$0.playerCount >= this$0.playersRequiredToExplode) {
			this$0.startVibration();
		}
	}

	/**
	 * XORs each char with the key XORed with its index; the same key applied twice gives back the
	 * input.
	 */
	private static String indyDecrypt(final String name, final int n) {
		final char[] charArray = name.toCharArray();
		int i = 0;
		while (i < charArray.length) {
			charArray[i] ^= (char)(n ^ i);
			++i;
		}
		return new String(charArray);
	}

	// Resolves the call target from the encrypted owner, name and descriptor; n is the invoke opcode
	public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType, final String s2, final String s3, final String s4, final int n, final int n2) {
		try {
			final String indyDecrypt = indyDecrypt(s2, n2);
			final String indyDecrypt2 = indyDecrypt(s3, n2);
			final String indyDecrypt3 = indyDecrypt(s4, n2);
			// The owner class is loaded and initialized through the lookup class's loader.
			final Class<?> forName = Class.forName(indyDecrypt, true, lookup.lookupClass().getClassLoader());
			final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(indyDecrypt3, lookup.lookupClass().getClassLoader());
			// Opcodes 182 and 185 resolve as virtual, 183 as special for the caller, anything else
			// throws.
			final MethodHandle methodHandle = switch (n) {
				case 184 -> lookup.findStatic(forName, indyDecrypt2, fromMethodDescriptorString);
				case 182, 185 -> lookup.findVirtual(forName, indyDecrypt2, fromMethodDescriptorString);
				case 183 -> lookup.findSpecial(forName, indyDecrypt2, fromMethodDescriptorString, lookup.lookupClass());
				default -> throw new Error();
			};
			// Adapts the handle to the requested type and fixes the target for good.
			return new ConstantCallSite(methodHandle.asType(methodType));
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Fills slot 0 with a virtual call site or its LinkageError, then places the cube; any
	 * throwable from placement is rethrown unchanged.
	 */
	private static void applyLocation(final CubeManager manager, final Location location) {
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", applyLocationType(), "", "", "", 182, 14061), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(0, null, error);
			}
		}
		try {
			manager.placeCube(location);
			return;
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves the bootstrap handle once into slot 1, converting reflective failures to
	 * LinkageErrors that are rethrown on each later call.
	 */
	private static MethodHandle getBootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CubeManager$8.class, "", bootstrapType()), null);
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

	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE });
	}

	private static MethodType applyLocationType() {
		return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { CubeManager.class, Location.class });
	}

	/**
	 * Fills slot 2 with its call site or error, then refreshes the manager's display.
	 */
	private static void refreshDisplay(final CubeManager manager) {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.site(getBootstrapHandle(), MethodHandles.lookup(), "", refreshDisplayType(), "", "", "", 182, 59957), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(2, null, error);
			}
		}
		try {
			manager.refreshDisplay();
			return;
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType refreshDisplayType() {
		return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { CubeManager.class });
	}

	// Caches each resolved call site (or its linkage failure) once per slot
	private static final class Linkage
	{
		/**
		 * Three slots, one per helper, each null until first use.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;

		static {
			cells = new AtomicReferenceArray<Linkage>(3);
		}

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps only the first stored entry; later or racing callers get that entry
		 * back.
		 */
		static Linkage keep(final int n, final Object value, final LinkageError error) {
			cells.compareAndSet(n, null, new Linkage(value, error));
			return cells.get(n);
		}

		/**
		 * Throws the stored error so a failed slot fails identically each time.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * array[2] is the expected MethodType; the result must be a CallSite with exactly that
		 * target type. Errors propagate, other throwables become BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object callSite = methodHandle.invokeWithArguments(array);
				if (!(callSite instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) callSite).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return callSite;
			} catch (Error error) {
				throw error;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				// Requires at least two parameters with a Lookup first, and returns the handle's
				// result cast through an identity of the type in array[2].
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
			} catch (Error error) {
				throw error;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * A LinkageError cause is returned as is; otherwise the error type follows the exception
		 * kind, defaulting to IncompatibleClassChangeError, with the cause attached.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError withMessage = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				withMessage = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				withMessage = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				withMessage = new NoSuchFieldError(ex.getMessage());
			}
			withMessage.initCause(ex.getCause() == null ? ex : ex.getCause());
			return withMessage;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
			throw (T) e;
		}
	}
}
