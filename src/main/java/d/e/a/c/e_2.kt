/*
 * Keeps one shared mutable Int, and every caller of a() reads and writes it on the same instance.
 */
package d.e.a.c

/**
 * A class of the app's own kept under its obfuscated name: only what AppInfoActivity reads, the
 * Int field [o] of the one instance [a], which gates the companion prompt. It starts at 1, so the
 * app offers the companion when it is missing or outdated.
 */
class e_2 {
    @JvmField
    var o = 1

    companion object {
        private val instance = e_2()

        fun a() = instance
    }
}
