/*
 * Koin factory that builds a PageIndex from the unqualified CarRemoteSource in the calling scope.
 */
package app.di.definitions

import app.feedback.data.PageIndex
import app.auth.remote.ApiRepository as CarRemoteSource
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object DefinitionFactoryTwo : Function2<Scope, ParametersHolder, PageIndex> {
    /**
     * Incoming params are dropped, and no parameters reach the lookup.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PageIndex = PageIndex(
        scope.get(CarRemoteSource::class, null, null)
    )
}
