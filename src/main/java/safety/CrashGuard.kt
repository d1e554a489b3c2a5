/*
 * Records each class passed to handle and reports it through isDisabled; the throwable itself is
 * not used.
 */
package safety

/** Per-class kill switch: a class that crashed is turned off. */
object CrashGuard {
    /**
     * Private and only added to, so a class, once disabled, stays disabled.
     */
    private val disabled = HashSet<Class<*>>()
    fun isDisabled(c: Class<*>) = c in disabled
    fun handle(c: Class<*>, t: Throwable) {
        disabled.add(c)
    }
}
