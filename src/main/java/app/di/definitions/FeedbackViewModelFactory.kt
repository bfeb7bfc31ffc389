/*
 * Supplies Koin with a new SimpleFeedbackViewModelSup on every invoke, taking its only dependency
 * from the scope by the type Kotlin infers from the constructor.
 */
package app.di.definitions

import com.jj.scan.starflash.vm.SimpleFeedbackViewModelSup
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object FeedbackViewModelFactory : (Scope, ParametersHolder) -> SimpleFeedbackViewModelSup {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SimpleFeedbackViewModelSup =
        SimpleFeedbackViewModelSup(scope.get())
}
