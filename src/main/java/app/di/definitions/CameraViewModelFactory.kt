/*
 * Builds a SimpleCameraViewModel for Koin by resolving its one constructor argument from the given
 * scope, ignoring call-time parameters.
 */
package app.di.definitions

import com.jj.scan.starflash.vm.SimpleCameraViewModel
import org.koin.core.parameter.DefinitionParameters as ParametersHolder
import org.koin.core.scope.Scope

object CameraViewModelFactory : (Scope, ParametersHolder) -> SimpleCameraViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SimpleCameraViewModel =
        SimpleCameraViewModel(scope.get())
}
