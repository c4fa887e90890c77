package tasks

import java.util.concurrent.Executor

/**
 * Runs each command at once on the calling thread.
 */
internal object DirectExecutor : Executor {
    override fun execute(command: Runnable) {
        // There is no thread hop: the command finishes before execute returns.
        command.run()
    }
}
