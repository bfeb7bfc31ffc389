/*
 * Checks VersionUtils.isNewerVersion, which is true only when the second version is strictly newer
 * than the first. Dotted parts compare as numbers, a missing trailing part acts like a lower
 * value, and a null on either side gives false.
 */
package app.util2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The version comparison behind the settings' update check. */
class VersionUtilsTest {

    @Test
    fun onlyAStrictlyNewerVersionCounts() {
        assertTrue(VersionUtils.isNewerVersion("1.0.0", "1.3.0"))
        // 10 beats 9 as a number, so 1.10.0 is newer even though it sorts before 1.9.0 as text.
        assertTrue(VersionUtils.isNewerVersion("1.9.0", "1.10.0"))
        assertTrue(VersionUtils.isNewerVersion("1.2", "1.2.1"))
        assertTrue(VersionUtils.isNewerVersion("1.9.9", "2"))
        assertFalse(VersionUtils.isNewerVersion("1.3.0", "1.3.0"))
        assertFalse(VersionUtils.isNewerVersion("1.4.0", "1.3.9"))
        assertFalse(VersionUtils.isNewerVersion("2.0", "1.9.9"))
        // Each missing part is treated as lower, so "1.2" is older than "1.2.1", and the reverse
        // comparison is false.
        assertFalse(VersionUtils.isNewerVersion("1.2.1", "1.2"))
        assertFalse(VersionUtils.isNewerVersion(null, "1.3.0"))
        assertFalse(VersionUtils.isNewerVersion("1.3.0", null))
    }
}
