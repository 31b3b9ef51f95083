/*
 * Runs as a Bukkit task that decodes a stored message, broadcasts it through its
 * ColoredNameManager, calls removeAllColoredNames on that manager and then schedules a
 * ColoredNameFollowUpTask against the manager's plugin. Each outside call goes through a private
 * static wrapper. On first use, the wrapper links a method-handle call site by way of
 * $$indy_bootstrap, records the result or the linkage error in one of four shared $$Linkage slots,
 * and then performs the call directly. Message text is decoded by decryptCached and kept in a
 * static per-index table, so repeat runs reuse the first result.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

// Task that removes all colored names and then schedules a follow-up task.
class ColoredNameRemovalTask extends BukkitRunnable {
    /**
     * The manager this task acts on: the decoded text goes to its broadcast method, its
     * removeAllColoredNames runs on each run, and its plugin field owns the delayed follow-up,
     * which also receives this task.
     */
    final ColoredNameManager owner;

    ColoredNameRemovalTask(ColoredNameManager owner) {
        this.owner = owner;
    }

    // The run method of the task.
    public void run() {
        // Hand the decoded text to the manager.
        dispatchMessage(owner, decodeName(0, "\u80c0\u8002\u80a2\u800c\u8035\u8044\u801f\u8071\u806a\u8029\u8074\u80c5\u800f\u8058\u80b9\u801b\u802a\u80f3\u80cd\u80a7\u80c8\u80d8\u8023\u80bc\u80de\u802f\u8080\u8051\u8082\u80a1\u8045\u8116\u80af\u80a8\u8052\u80f1\u805c\u806d\u80be\u8100\u806f\u8048\u8093\u8065\u8096\u802d\u8109\u80e1\u8103\u8112\u8054\u811f\u8060\u8089\u80f3\u8124\u80a2\u8066\u8137\u80b0\u80a9\u8123\u8104\u8055\u80f6\u8138\u8047"));

        // Call the removeAllColoredNames method to remove all colored names.
        owner.removeAllColoredNames();

        // Schedule the follow-up task with a delay of 60.
        scheduleTask(new ColoredNameFollowUpTask(this), owner.plugin, 60L);
    }

    /**
     * Shared by all instances and created on first decode; slot i holds the decoded text for index
     * i, or null until that index has been decoded.
     */
    private static String[] cache;
    // Decodes an encoded string once and caches the result by index.
    private static String decryptCached(int idx, String enc) {
        String[] table = cache;
        // With this allocation any idx from 0 to 1023 is valid; a larger or negative index throws
        // ArrayIndexOutOfBoundsException before any decoding happens.
        if (table == null) {
            table = new String[1024];
            cache = table;
        }
        String s = table[idx];
        // The table is keyed only by idx, so a second call with the same index returns the first
        // result even when a different enc is passed.
        if (s != null) return s;
        char[] buf = enc.toCharArray();
        byte[] out = new byte[buf.length];
        // n is the string length, added back in the first step, so each char's offset depends on
        // both its position and the total length.
        int n = buf.length;
        for (int x = 0; x < n; x++) {
            char c = buf[x];
            // Worked example with invented input: for char 0x8010 at x = 0 in a four-char string,
            // shifted = (0x10 - 0 + 4) % 256 = 20, rotated = (2 | 640) & 0xFF = 130, and value =
            // (130 - 0 - 13) % 256 = 117.
            int shifted = (c - 0x8000 - x + n) % 256;
            // rotate the low byte left by five bits
            int rotated = ((shifted >>> 3) | (shifted << 5)) & 0xFF;
            // Java's % keeps the sign of the dividend, so subtracting 7 per position plus 13 can
            // leave a negative result; the next check lifts it back into 0..255.
            int value = (rotated - x * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            // Each char yields exactly one byte, so the byte array is as long as the input before
            // UTF-8 decoding merges multi-byte sequences.
            out[x] = (byte) value;
        }
        String decrypted;
        try {
            // UTF-8 is a charset every Java platform must support; if decoding throws anyway, the
            // fallback result is cached like a real one.
            decrypted = new String(out, "UTF-8");
        } catch (Exception e) {
            decrypted = "";
        }
        // Storing before returning lets later runs skip the loop entirely for this index.
        table[idx] = decrypted;
        return decrypted;
    }

    /**
     * XORs each char with the key and its own index; the operation is its own inverse, so applying
     * it twice with the same key restores the input. For example, 'A' (0x41) at index 2 with key
     * 0x10 becomes 0x41 ^ 0x10 ^ 0x02 = 0x53.
     */
    private static String decryptIndy(String enc, int key) {
        char[] b = enc.toCharArray();
        for (int i = 0; i < b.length; i++)
            b[i] = (char) (b[i] ^ key ^ i);
        return new String(b);
    }

    // Resolves the encoded owner, name and descriptor into a constant call site.
    public static java.lang.invoke.CallSite $$indy_bootstrap(
            java.lang.invoke.MethodHandles.Lookup lk,
            String nm, java.lang.invoke.MethodType mt,
            String encO, String encM, String encD, int op, int key) {
        // Reached through bootstrapHandle from $$Linkage.site, with the lookup, a name, the
        // expected MethodType, and the three encoded strings, op and key supplied by each wrapper.
        try {
            String ownerN = decryptIndy(encO, key);
            String methodN = decryptIndy(encM, key);
            String descN = decryptIndy(encD, key);
            // Passing true initializes the resolved class; the loader of the lookup class is used
            // here and for the descriptor, so both resolve through the loader that loaded this
            // class.
            Class<?> cls = Class.forName(ownerN, true, lk.lookupClass().getClassLoader());
            java.lang.invoke.MethodType sig = java.lang.invoke.MethodType.fromMethodDescriptorString(descN, lk.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle mh;
            // The op values are the JVM opcode numbers for invokestatic (184), invokevirtual
            // (182), invokespecial (183) and invokeinterface (185); the interface case also
            // resolves through findVirtual, and any other value throws Error.
            switch (op) {
                case 184: mh = lk.findStatic(cls, methodN, sig); break;
                case 182: mh = lk.findVirtual(cls, methodN, sig); break;
                case 183:
                    mh = lk.findSpecial(cls, methodN, sig,
                            lk.lookupClass());
                    break;
                case 185: mh = lk.findVirtual(cls, methodN, sig); break;
                default: throw new Error();
            }
            // asType adapts the found handle to the requested type mt, and ConstantCallSite fixes
            // that target permanently.
            return new java.lang.invoke.ConstantCallSite(mh.asType(mt));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // Holds each linked call site (or its linkage failure) once per slot.
    private static final class $$Linkage {
        /**
         * Four slots: 0 for dispatchMessage, 1 for the bootstrap handle, 2 for decodeName and 3
         * for scheduleTask; each stays null until its first linkage attempt.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<$$Linkage>
                cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
        final Object value;
        /**
         * Non-null only when linkage failed, in which case value is null.
         */
        final LinkageError error;
        $$Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        static $$Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet succeeds only from null, so the first writer wins, and reading the
            // slot back gives every racing caller the same stored entry.
            cells.compareAndSet(slot, null, new $$Linkage(value, error));
            return cells.get(slot);
        }
        /**
         * A stored failure is rethrown on every later get, so the error is replayed, not retried.
         */
        Object get() { if (error != null) throw error; return value; }
        /**
         * parameters[2] must be the MethodType the caller expects, and the returned site is
         * rejected unless its target type equals it exactly. Errors pass through unchanged;
         * anything else becomes BootstrapMethodError, which the wrappers catch as a LinkageError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... parameters) {
            try {
                Object result = bootstrap.invokeWithArguments(parameters);
                if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(parameters[2]))
                    throw new java.lang.invoke.WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters, then runs it and
         * passes the result through an identity handle of the class in parameters[2], which casts
         * it to that type.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... parameters) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((Class<?>) parameters[2])
                        .invoke(bootstrap.invokeWithArguments(parameters));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * A LinkageError cause is returned as is; IllegalAccessException, NoSuchMethodException
         * and NoSuchFieldException map to IllegalAccessError, NoSuchMethodError and
         * NoSuchFieldError, anything else to IncompatibleClassChangeError, with the original cause
         * or the exception itself attached.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }
        /**
         * The cast to T is erased, so this rethrows any Throwable, checked ones included, without
         * wrapping; it never returns, and the RuntimeException return type only lets callers write
         * throw pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T { throw (T) cause; }
    }

    private static void dispatchMessage(ColoredNameManager parameter1, String parameter0) {
        // Links slot 0 on first use; a LinkageError from site or from bootstrapHandle is stored in
        // the slot instead of escaping.
        $$Linkage once = $$Linkage.cells.get(0);
        if (once == null) {
            try {
                once = $$Linkage.keep(0, ($$Linkage.site(bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                       "$$indy_call", dispatchType(),
                        "\u9833\u983e\u983f\u987d\u9839\u9830\u9824\u9838\u9837\u982a\u982e\u983e\u982e\u9873\u983b\u982b\u9825\u9833\u982c\u9822\u9828\u9808\u9827\u982e\u9826\u9867\u983a\u9839\u9829\u983e\u983a\u9826\u9817\u9814\u9837\u9805\u9811\u981b\u9802\u9859\u9815\u9818\u9814\u981a\u981b\u9818\u980c\u980c\u984e\u980d\u980e\u982a\u9808\u982c\u982f\u982e\u9821\u9805\u9823\u9822\u9825\u9801\u9802\u9826","\u9832\u9823\u983d\u9832\u9830\u9836\u9837\u9824\u982c\u9818\u9829\u982f\u982e\u9824\u9826\u9812\u9825\u9832\u9831\u9822\u9823\u9820","\u9878\u981d\u9838\u9832\u9822\u9834\u9879\u983b\u9839\u9837\u983d\u9874\u980f\u9829\u982c\u9836\u982e\u9826\u9879\u986a\u9812",182,38992)), null);
            } catch (LinkageError failure) { once = $$Linkage.keep(0, null, failure); }
        }
        try {
            // Anything broadcast throws is rethrown unchanged through pass.
            parameter1.broadcast(parameter0);
        } catch (Throwable throwable) { throw $$Linkage.pass(throwable); }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Resolves $$indy_bootstrap once; later calls return the same handle or rethrow the stored
        // error through get.
        $$Linkage once = $$Linkage.cells.get(1);
        if (once == null) {
            try {
                once = $$Linkage.keep(1, java.lang.invoke.MethodHandles.lookup()
                        .findStatic(ColoredNameRemovalTask.class,
                               "$$indy_bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) { once = $$Linkage.keep(1, null, $$Linkage.failure(failure)); }
              catch (LinkageError failure) { once = $$Linkage.keep(1, null, failure); }
        }
        return (java.lang.invoke.MethodHandle) once.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // Must match $$indy_bootstrap's parameters exactly and in order, or findStatic throws
        // NoSuchMethodException, which failure turns into NoSuchMethodError.
        Class<?>[] parameters = new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType dispatchType() {
        // The manager comes first because op 182 links a virtual method whose receiver is the
        // first argument; site compares this type with the linked target.
        Class<?>[] parameters = new Class<?>[]{ColoredNameManager.class, String.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static String decodeName(int parameter0, String parameter1) {
        // Same one-time linkage as dispatchMessage, using slot 2 and op 184 for a static target.
        $$Linkage once = $$Linkage.cells.get(2);
        if (once == null) {
            try {
                once = $$Linkage.keep(2, ($$Linkage.site(bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                       "$$indy_call", decodeType(),
                        "\u37c2\u37cf\u37ce\u378c\u37c8\u37c1\u37d5\u37c9\u37c6\u37db\u37df\u37cf\u37df\u3782\u37ca\u37da\u37d4\u37c2\u37dd\u37d3\u37d9\u37f9\u37d6\u37df\u37d7\u3796\u37cb\u37c8\u37d8\u37cf\u37cb\u37d7\u37e6\u37e5\u37c6\u37f4\u37e0\u37ea\u37f3\u37a8\u37e4\u37e9\u37e5\u37eb\u37ea\u37e9\u37fd\u37fd\u37bf\u37fc\u37ff\u37fe\u37f9\u37f8\u37fb\u37df\u37f5\u37f4\u37d2\u37f6\u37d4\u37d5\u37f3\u37f2","\u3785\u3784\u37c7\u37d0\u37c8\u37fb\u37c3\u37c3\u37ca\u37da\u37d2\u37da\u37d9","\u3789\u37e9\u37ef\u37c8\u37c4\u37d2\u37c6\u3789\u37c5\u37c9\u37c5\u37cd\u3782\u37ff\u37db\u37dc\u37d8\u37de\u37d4\u3789\u379c\u37f8\u37dd\u37d7\u37cf\u37d9\u3794\u37d6\u37dc\u37d2\u37d8\u3791\u37d2\u37f4\u37f1\u37eb\u37eb\u37e3\u37bc",184,14241)), null);
            } catch (LinkageError failure) { once = $$Linkage.keep(2, null, failure); }
        }
        try {
            // Index 0 is shared by every call that passes 0, so the cached text from the first
            // call is returned.
            return decryptCached(parameter0, parameter1);
        } catch (Throwable throwable) { throw $$Linkage.pass(throwable); }
    }

    private static java.lang.invoke.MethodType decodeType() {
        Class<?>[] parameters = new Class<?>[]{int.class, String.class};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    private static org.bukkit.scheduler.BukkitTask scheduleTask(ColoredNameFollowUpTask parameter2, org.bukkit.plugin.Plugin parameter1, long parameter0) {
        $$Linkage once = $$Linkage.cells.get(3);
        if (once == null) {
            try {
                once = $$Linkage.keep(3, ($$Linkage.site(bootstrapHandle(),
                        java.lang.invoke.MethodHandles.lookup(),
                       "$$indy_call", scheduleType(),
                        "\ua917\ua91a\ua91b\ua959\ua91d\ua914\ua900\ua91c\ua913\ua90e\ua90a\ua91a\ua90a\ua957\ua91f\ua90f\ua901\ua917\ua908\ua906\ua90c\ua92c\ua903\ua90a\ua902\ua943\ua91e\ua91d\ua90d\ua91a\ua91e\ua902\ua933\ua930\ua913\ua921\ua935\ua93f\ua926\ua97d\ua931\ua93c\ua930\ua93e\ua93f\ua93c\ua928\ua928\ua96a\ua90c\ua92a\ua90e\ua909\ua908\ua90b\ua92f\ua905\ua921\ua907\ua906\ua901\ua900\ua926\ua927","\ua906\ua900\ua918\ua923\ua911\ua902\ua919\ua93f\ua91d\ua909\ua91b\ua90d","\ua95c\ua939\ua919\ua905\ua917\ua95e\ua910\ua906\ua917\ua916\ua917\ua90b\ua957\ua909\ua916\ua90e\ua903\ua90c\ua908\ua948\ua930\ua90d\ua917\ua904\ua905\ua903\ua955\ua925\ua941\ua925\ua905\ua919\ua933\ua97a\ua934\ua922\ua93b\ua93a\ua93b\ua927\ua973\ua92e\ua93d\ua937\ua93d\ua93d\ua92f\ua937\ua921\ua937\ua969\ua905\ua935\ua92a\ua929\ua92a\ua938\ua919\ua92f\ua93c\ua923\ua972",182,43380)), null);
            } catch (LinkageError failure) { once = $$Linkage.keep(3, null, failure); }
        }
        try {
            // Bukkit's runTaskLater counts the delay in server ticks, so the 60 passed by run is
            // about three seconds at the normal 20 ticks per second; run discards the returned
            // BukkitTask.
            return parameter2.runTaskLater(parameter1, parameter0);
        } catch (Throwable throwable) { throw $$Linkage.pass(throwable); }
    }

    private static java.lang.invoke.MethodType scheduleType() {
        // Receiver first, then plugin and delay, mirroring the runTaskLater call.
        Class<?>[] parameters = new Class<?>[]{ColoredNameFollowUpTask.class, org.bukkit.plugin.Plugin.class, long.class};
        return java.lang.invoke.MethodType.methodType(org.bukkit.scheduler.BukkitTask.class, parameters);
    }
}
