/*
 * Creates a SimpleInstallAppViewModelSup on every call; scope.get() throws if the scope has no
 * definition for its constructor argument's type.
 */
package app.di.definitions

import com.jj.scan.starflash.vm.SimpleInstallAppViewModelSup
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object InstallAppViewModelFactory : (Scope, ParametersHolder) -> SimpleInstallAppViewModelSup {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SimpleInstallAppViewModelSup =
        SimpleInstallAppViewModelSup(scope.get())
}
