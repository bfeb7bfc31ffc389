/*
 * Creates a LoginViewModel from the scope's instance of its constructor argument type, leaving the
 * passed-in parameters unused.
 */
package app.di.definitions

import com.app.feature.login.LoginViewModel
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object LoginViewModelFactory : (Scope, ParametersHolder) -> LoginViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginViewModel =
        LoginViewModel(scope.get())
}
