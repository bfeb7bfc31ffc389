package app.util.common

import java.text.CollationKey
import java.text.Collator
import java.util.Locale

/**
 * Name ordering of saved documents.
 */
object AgreementPrefs {

    /**
     * Collation keys compare only against keys from the same collator, so every caller shares this
     * one instance.
     */
    private val collator: Collator = Collator.getInstance(Locale.CHINA)

    /** The key that orders names as people read them (Chinese names by their pinyin). */
    fun toSortKey(name: String): CollationKey = collator.getCollationKey(name)
}
