package app.di.definitions

import app.core.data.util.HeaderUtils
import app.auth.remote.ApiRepository as CarRemoteSource
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory building a HeaderUtils from the CarRemoteSource resolved in the calling scope;
 * params are ignored.
 */
object DefinitionFactoryOne : Function2<Scope, ParametersHolder, HeaderUtils> {
    override fun invoke(scope: Scope, params: ParametersHolder): HeaderUtils = HeaderUtils(
        scope.get(CarRemoteSource::class, null, null)
    )
}
