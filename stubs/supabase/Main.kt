// Stand-in for the Supabase backend (not the real service), written for this app's tests and start:
// the command-line entry the README's start command runs.
package stubs.supabase

/**
 * Starts the stand-in on the port given as the first argument (default 54321) and blocks until the
 * process is stopped.
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: SupabaseStandIn.DEFAULT_PORT
    val standIn = SupabaseStandIn(port).start()
    Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
    println("[supabase stand-in] listening on ${standIn.url}")
    println("[supabase stand-in] anon key ${standIn.anonKey}")
    println("[supabase stand-in] mailbox ${standIn.url}/_standin/mailbox")
    Thread.currentThread().join()
}
