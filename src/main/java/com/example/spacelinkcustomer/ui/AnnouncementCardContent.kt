/*
 * Renders one announcement as a padded column of Compose text, reading only fields of the wrapped
 * Announcement and colors from package-level values. The card is drawn by calling the ColumnScope
 * extension operator invoke, so a caller needs both a ColumnScope receiver and an instance in
 * scope; the receiver scope itself is not used, as everything sits in a nested Column.
 */
package com.example.spacelinkcustomer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.spacelinkcustomer.data.Announcement

// Card content for a single announcement in the notices list: header row with a pinned badge
// or the category, the creation time, then the title and message.
internal class AnnouncementCardContent(private val announcement: Announcement) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween keeps the label at the start and the timestamp at the end, whatever
            // their widths.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // A pinned announcement shows the badge instead of its category, so the category
                // never appears on pinned items.
                if (announcement.pinned) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(accentBlue.copy(alpha = 0.2f))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // No content description, as the PINNED text beside the icon already
                        // carries the meaning.
                        Icon(Icons.Default.PushPin, contentDescription = null, modifier = Modifier.size(12.dp), tint = primaryCyan)
                        Spacer(modifier = Modifier.width(4.dp))
                        Text("PINNED", color = primaryCyan, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                } else {
                    // Kotlin's uppercase() does not depend on the device locale, so a category of
                    // billing shows as BILLING everywhere.
                    Text(announcement.category.uppercase(), color = textMuted, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                }
                // createdAt is shown exactly as stored, with no date formatting.
                Text(announcement.createdAt, color = textMuted, fontSize = 11.sp)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(announcement.title, color = textWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(6.dp))
            // The 0.85 alpha makes the body a little dimmer than the title, and the 18sp line
            // height spaces the wrapped 13sp lines.
            Text(announcement.message, color = textWhite.copy(alpha = 0.85f), fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}
