package app.db.dao

import androidx.room.Entity
import androidx.room.Ignore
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

    /** True for a folder; its children are a JSON list of FileEntity in [path]. */
    var isFolder: Boolean = false

    /** Recognition text of a result entry. */
    var result: String? = null

    /** Scan kind and card kind a save screen records. */
    var contentType: Int = 0
    var cardType: String = ""

    /** Selection state of the lists and the save-location dialog; not a column. */
    @Ignore
    var isSelected: Boolean = false

    /** The row id under the name the document list uses. */
    var fileId: Int
        get() = id
        set(value) { id = value }

    /** [lastModified] under the names the list and its comparators use. */
    var modified: Long?
        get() = lastModified
        set(value) { lastModified = value }
    var lastModified2: Long?
        get() = lastModified
        set(value) { lastModified = value }

    /** The JSON list of page image paths, kept in [url]. */
    var images: String
        get() = url
        set(value) { url = value }

    /** A folder's child JSON, kept in [path]. */
    var childs: String
        get() = path
        set(value) { path = value }

    /** [active] under its is-name. */
    @get:Ignore
    @set:Ignore
    var isActive: Boolean
        get() = active
        @JvmName("setIsActive") set(value) { active = value }

    fun setChildrenJson(json: String) {
        path = json
    }
}
