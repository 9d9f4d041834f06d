package app.fetal

/**
 * Told when the hint bubble has shrunk away.
 */
interface PromptDismissListener {

    fun onDismiss()

}
