/*
 * Registers Koin singletons for the feedback data layer and login repository. Invoking the object
 * on a module adds them, so it can serve as a (Module) -> Unit.
 */
package app.di.definitions

import app.core.data.util.LoginRepository
import app.feedback.data.FeedbackDataSource
import app.feedback.data.FeedbackLocalSource
import app.feedback.data.FeedbackRemoteSource
import app.feedback.data.FeedbackStore
import app.feedback.data.remote.PageLoader
import app.feedback.data.PhotoRepository
import org.koin.core.module.Module

object CacheModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        declareDefinitions(module)
    }

    private fun declareDefinitions(module: Module) {
        module.apply {
            single { PageLoader() }
            // The PageLoader comes from parameters given at lookup; as a single, the first built
            // instance is reused afterward.
            single { (context: PageLoader) ->
                FeedbackRemoteSource(get(), context)
            }
            single { (context: PhotoRepository) ->
                FeedbackLocalSource(get(), context)
            }
            single { (context: PageLoader) ->
                FeedbackDataSource(get(), get(), context)
            }
            single { FeedbackStore(get()) }
            single { LoginRepository() }
        }
    }
}
