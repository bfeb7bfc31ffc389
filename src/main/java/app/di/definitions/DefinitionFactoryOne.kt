package app.di.definitions

import app.core.data.util.LoginRepository
import app.auth.remote.ApiRepository as CarRemoteSource
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory building a LoginRepository from the CarRemoteSource resolved in the calling scope;
 * params are ignored.
 */
object DefinitionFactoryOne : Function2<Scope, ParametersHolder, LoginRepository> {
    override fun invoke(scope: Scope, params: ParametersHolder): LoginRepository = LoginRepository(
        scope.get(CarRemoteSource::class, null, null)
    )
}
