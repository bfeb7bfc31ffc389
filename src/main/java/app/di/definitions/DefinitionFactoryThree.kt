/*
 * Koin factory that builds a PhotoRepository from the CarRemoteSource resolved in the calling
 * scope.
 */
package app.di.definitions

import app.feedback.data.PhotoRepository
import app.auth.remote.ApiRepository as CarRemoteSource
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object DefinitionFactoryThree : Function2<Scope, ParametersHolder, PhotoRepository> {
    /**
     * The lookup passes no qualifier and no parameters, and the incoming params go unused.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PhotoRepository =
        PhotoRepository(
            scope.get(CarRemoteSource::class, null, null)
        )
}
