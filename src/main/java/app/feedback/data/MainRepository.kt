/*
 * Only holds a lazily fetched cache module, and the ApiRepository argument is not kept.
 */
package app.feedback.data

/**
 * 简单引用缓存模块操作对象
 *
 */
class MainRepository(mainDatasource: app.auth.remote.ApiRepository){
	private val cacheModule by lazy {com.storage.cache.CacheModule.Companion.getInstance()}

}
