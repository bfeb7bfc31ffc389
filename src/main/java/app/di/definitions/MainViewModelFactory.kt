/*
 * As an object matching Koin's definition function type, builds a new SimpleMainViewModelSup on
 * every call from one dependency resolved out of the scope.
 */
package app.di.definitions

import com.jj.scan.starflash.vm.SimpleMainViewModelSup
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object MainViewModelFactory : (Scope, ParametersHolder) -> SimpleMainViewModelSup {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SimpleMainViewModelSup =
        SimpleMainViewModelSup(scope.get())
}
