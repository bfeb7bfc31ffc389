/*
 * Passes car identity, car quality, location, red wine and seal recognition requests to the
 * injected ApiRepository as a url plus string parameter map, and returns its ApiResult unchanged.
 * It also inserts, updates, deletes and reads FileEntity records through the file DAO of the
 * shared cache module. The only state kept is the lazy cache module reference, so calls need no
 * particular order.
 */
package app.feedback.data

import app.db.dao.FileEntity
import app.model.remote.api.service.CarResponse as IdentityResult
import app.model.remote.api.service.SealResponse as SealResult
import com.obmeren.ocr.CarQualityResponse
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.RedWineResponse
import com.scanapp.model.result.ApiResult

class CameraRepository(private val cameraRepositor: app.auth.remote.ApiRepository) {
    /**
     * Fetched from the companion getInstance on the first file operation and then reused, so
     * callers that only make network requests never touch the cache module.
     */
    private val cacheModule by lazy {com.storage.cache.CacheModule.Companion.getInstance()}

    suspend fun identifyCar(url: String, params: HashMap<String, String>): ApiResult<IdentityResult>{
        return cameraRepositor.identifyCar(url, params)
    }
    suspend fun queryCarQuality(url: String, params: HashMap<String, String>): ApiResult<CarQualityResponse>{
        return cameraRepositor.queryCarQuality(url, params)
    }

    suspend fun identifyLocation(url: String, params: HashMap<String, String>): ApiResult<LocationIdentyResponse>{
        return cameraRepositor.identifyLocation(url, params)
    }

    /**
     * Returns the Long produced by the DAO insert as is, without checking it.
     */
    suspend fun insertFile(file: FileEntity): Long {
        return cacheModule.fileDao().insert(file)
    }

    suspend fun updateFile(file: FileEntity) {
        cacheModule.fileDao().update(file)
    }



    suspend fun queryRedWine(url: String, params: java.util.HashMap<String,String>): ApiResult<RedWineResponse>{
        return cameraRepositor.queryRedWine(url, params!!);
    }

    suspend fun identifySeal(url: String, params: java.util.HashMap<String,String>): ApiResult<SealResult>{
        return cameraRepositor.identifySeal(url, params!!);
    }

    suspend fun removeFile(file: FileEntity) {
        cacheModule.fileDao().delete(file)
    }

    /**
     * Declared non-null, so the DAO lookup for this id is expected to yield an entity.
     */
    suspend fun getFile(id: Int): FileEntity {
        return cacheModule.fileDao().getById(id)

    }

    suspend fun getFiles(): List<FileEntity> {
        return cacheModule.fileDao().getAll()
    }

}
