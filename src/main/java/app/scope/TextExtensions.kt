/*
 * Shorthand that returns a TextSource's text as a String.
 */
package app.scope

import text.TextSource

internal fun TextSource.toText(): String = this.text()
