package app.db.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

// FileEntity: 파일 정보 엔티티 (Room Entity)
@Entity(tableName = "file")
class FileEntity {
    /**
     * Leaving id at 0 lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0 // 파일 고유 ID (자동 생성)

    var locked: Boolean = false // 파일 잠금 상태
    var size: Int = 0 // 파일 크기
    var active: Boolean = false // 파일 활성 상태
    var type: Int = 0 // 파일 타입
    var name: String = "" // 파일 이름
    var url: String = "" // 파일 URL
    /**
     * Nullable, so a row may hold null here even though new objects start at 0.
     */
    var created: Long? = 0L // 파일 생성 시각
    var lastModified: Long? = 0L // 마지막 수정 시각
    var title: String = "" // 파일 제목
    var path: String = "" // 파일 경로
}
