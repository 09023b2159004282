/*
 * Pulls the changelog block out of an article's plain text. Lines are normalized first, and
 * scanning skips ahead to the first line that matches the 更新日志 heading. It then collects lines
 * until a stop heading or the end of the text, and caps the result.
 */
package app.download

object ChangelogParser {
    val changelogRegex = Regex("""^\s*更新日志\s*[:：]\s*(.*)$""", RegexOption.IGNORE_CASE)
    val sectionStopWords = setOf(
        "核心功能",
        "功能介绍",
        "软件介绍",
        "使用说明",
        "安装说明",
        "下载说明",
        "下载地址",
        "下载方式",
        "图片预览",
        "截图预览"
    )

    fun extractChangelog(articleText: String): String {
        if (articleText.isBlank()) return ""

        val normalized = articleText
            .replace('\u00A0', ' ')
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .lines()
            .map { it.trim() }

        val output = ArrayList<String>()
        var inChangelogSection = false

        for (line in normalized) {
            if (!inChangelogSection) {
                val match = changelogRegex.find(line) ?: continue
                // Any text after the heading's colon becomes the first changelog line.
                val firstLine = match.groupValues.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() }
                if (firstLine != null) output.add(firstLine)
                inChangelogSection = true
                continue
            }

            // A trailing colon is stripped, so both 下载地址 and 下载地址： end the section.
            val normalizedLine = line.trim().removeSuffix("：").removeSuffix(":").trim()
            if (sectionStopWords.contains(normalizedLine)) break

            if (line.isBlank()) {
                // Blank lines before any content are dropped, and a run of blank lines becomes one
                // empty entry.
                if (output.isNotEmpty() && output.last().isNotBlank()) output.add("")
                continue
            }

            output.add(line)
        }

        val trimmed = output
            .dropLastWhile { it.isBlank() }

        // Keeps at most 50 lines, then at most 3000 characters of the joined text.
        return trimmed.take(50).joinToString("\n").take(3000).trim()
    }
}
