package app.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

// FileDao: 파일 정보에 대한 데이터 접근 객체 (Room DAO)
@Dao
interface FileDao {
    /**
     * With IGNORE, a conflicting row is left unchanged and the returned row id is -1 instead of a
     * new id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFile(file: FileEntity): Long // 파일 삽입

    @Update
    suspend fun updateFile(file: FileEntity) // 파일 업데이트

    @Delete
    suspend fun deleteFile(file: FileEntity) // 파일 삭제

    @Query("SELECT * FROM file") // 모든 파일 조회
    suspend fun getAllFiles(): List<FileEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM file WHERE id = :id") // ID로 파일 조회
    suspend fun getFileById(id: Int): FileEntity?

    /** The same operations under the names the repository calls. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(file: FileEntity): Long

    @Update
    suspend fun update(file: FileEntity)

    @Delete
    suspend fun delete(file: FileEntity)

    @Query("SELECT * FROM file WHERE id = :id")
    suspend fun getById(id: Int): FileEntity

    @Query("SELECT * FROM file")
    suspend fun getAll(): List<FileEntity>
}
