package app.util2

// VersionUtils: 버전 문자열 비교 및 업데이트 여부 판단 유틸리티 클래스
class VersionUtils {
    companion object {
        // 현재 버전과 최신 버전을 비교하여 업데이트 여부 반환
        @Suppress("SameParameterValue")
        fun isNewerVersion(currentVersion: String?, latestVersion: String?): Boolean {
            if (currentVersion != null && latestVersion != null) {
                val current = currentVersion.split(Regex("\\.")).toTypedArray() // 현재 버전 배열
                val latest = latestVersion.split(Regex("\\.")).toTypedArray() // 최신 버전 배열

                // 각 자리수별로 비교 (현재 버전에 없는 자리는 0으로 간주)
                for (i in latest.indices) {
                    // Parts missing from the current version count as 0, so "1.2" vs "1.2.1" gives
                    // true.
                    val curPart: Int = if (i < current.size) current[i].takeWhile { it.isDigit() }.toIntOrNull() ?: 0 else 0
                    // Only a part's leading digits count, so "1.2-beta" compares as "1.2"; a part
                    // with no leading digit counts as 0.
                    val newPart: Int = latest[i].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                    if (newPart > curPart) return true // 최신 버전이 더 크면 true
                    if (newPart < curPart) return false // 최신 버전이 더 작으면 false
                }
            }
            // Extra trailing parts in the current version are never compared, so "1.2.1" vs "1.2"
            // gives false.
            return false // 모든 자리수가 같거나 버전이 없으면 false
        }
    }
}
