/*
 * Draws a divider line above a centered row holding a tinted sparkles icon, a small spacer and the
 * disclaimer text. The text is first measured with the same font-padding style so that a custom
 * layout can size and vertically shift the icon from that height. The default arguments take the
 * disclaimer string from resources and the style from the theme's bodySmall typography.
 */
package zendesk.ui.compose.android.conversation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import zendesk.ui.compose.android.R
import zendesk.ui.compose.android.utils.applyFontPadding

/**
 * A composable that displays the AI-generated message disclaimer.
 *
 * @param textColor Color of the text.
 * @param imageColor Color of the image.
 * @param borderColor Color of the top border.
 * @param modifier [Modifier]
 * @param textDisclaimer [String] text, the value of the main disclaimer message.
 * @param textStyle [TextStyle] to apply to [textDisclaimer]
 */
@Composable
public fun AiDisclaimer(
    textColor: Color,
    imageColor: Color,
    borderColor: Color,
    modifier: Modifier = Modifier,
    textDisclaimer: String = stringResource(R.string.zuia_generated_by_ai),
    textStyle: TextStyle = MaterialTheme.typography.bodySmall,
) {
    // Children are centered horizontally, and the divider is emitted first so it sits above the
    // message row.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalDivider(
            modifier = Modifier.height(dimensionResource(R.dimen.zuic_ai_disclaimer_border_vertical_height)),
            color = borderColor,
        )
        val paddingVerticalDisclaimerMessage = dimensionResource(R.dimen.zuic_ai_disclaimer_message_vertical_padding)
        Row(
            modifier =
                Modifier.padding(
                    horizontal = dimensionResource(R.dimen.zuic_ai_disclaimer_message_horizontal_padding),
                    vertical = paddingVerticalDisclaimerMessage,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            val textMeasurer = rememberTextMeasurer()
            // The measured pixel height is cached under remember, keyed on the style and the
            // measurer, so a new style produces a new measurement.
            val textMeasureHeight by remember(textStyle, textMeasurer) {
                derivedStateOf {
                    // Measurement uses centered alignment plus applyFontPadding, and size.height
                    // is the pixel height that the icon layout later halves.
                    textMeasurer.measure(
                        text = textDisclaimer,
                        style = textStyle.copy(textAlign = TextAlign.Center).applyFontPadding(),
                    ).size.height
                }
            }
            // The height is converted to Dp with the current density so the layout lambda can turn
            // it back into pixels. For example, 40px at density 2 becomes 20.dp and then 40px
            // again.
            val textMeasureHeightDp =
                with(LocalDensity.current) {
                    textMeasureHeight.toDp()
                }
            // Sizes the icon from half the measured text height and centers it on that half.
            val modifierIcon =
                Modifier
                    .testTag("ZuicIcAiTag")
                    .layout { measurable, constraints ->
                        val actualHeight = textMeasureHeightDp
                        // toInt truncates any fractional pixel, so 40.7px becomes 40.
                        val actualHeightPx = actualHeight.toPx()
                            .toInt()
                        // Integer division rounds down, so a 41px height gives 20.
                        val halfOfHeight = actualHeightPx / 2
                        // Only minWidth is raised to half the text height, which makes the icon at
                        // least that wide while the other incoming constraints pass through
                        // unchanged.
                        val placeable =
                            measurable
                                .measure(
                                    constraints.copy(
                                        minWidth = halfOfHeight,
                                    ),
                                )
                        // Places the icon's vertical center at half the text height. For example,
                        // with 40px text, half is 20, and a 24px-tall icon gets y = 20 - 12 = 8.
                        val yPosition: Int = (halfOfHeight) - (placeable.height / 2)
                        // The reported size is the placeable's own, so the y offset moves the
                        // drawn icon without changing the space the Row reserves for it.
                        layout(placeable.width, placeable.height) {
                            placeable.place(0, yPosition)
                        }
                    }
            // A null contentDescription marks the icon as decorative for accessibility, and the
            // tint recolors the drawable with imageColor.
            Image(
                painter = painterResource(R.drawable.zuic_ic_ai_sparkles),
                contentDescription = null,
                modifier = modifierIcon,
                colorFilter = ColorFilter.tint(color = imageColor),
            )

            Spacer(Modifier.width(dimensionResource(R.dimen.zuic_horizontal_spacing_xxsmall)))

            // The same applyFontPadding step used in the measurement is applied here, keeping the
            // shown text in line with the height the icon was sized from.
            Text(
                text = textDisclaimer,
                color = textColor,
                style = textStyle.applyFontPadding(),
            )
        }
    }
}
