/*
 * Classifies a piece of text as plain, URL, email or phone, and each of the four subclasses passes
 * its single string up to the sealed base's private text.
 */
package zendesk.ui.compose.android.common.model

public sealed class LinkAnnotation(
    private val text: String,
) {
    public data class None(
        public val normalText: String,
    ) : LinkAnnotation(normalText)

    public data class Url(
        public val url: String,
    ) : LinkAnnotation(url)

    public data class Email(
        public val emailAddress: String,
    ) : LinkAnnotation(emailAddress)

    public data class Phone(
        public val phoneNumber: String,
    ) : LinkAnnotation(phoneNumber)
}
