/*
 * Builds a Koin module by assembling one bean definition per view model class by hand instead of
 * using the viewModel DSL. Each definition gets its factory and kind inside apply, so it is
 * complete before the local helper declares it and then flags it.
 */
package app.di.definitions

import com.app.feature.login.LoginViewModel
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import com.jj.scan.starflash.vm.SimpleFeedbackViewModelSup
import com.jj.scan.starflash.vm.SimpleInstallAppViewModelSup
import com.jj.scan.starflash.vm.SimpleMainViewModelSup
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

/**
 * Module extension that registers five view models, each built by its *ViewModelFactory, which
 * resolves the constructor argument from the module.
 */
val ViewModelModule: Module.() -> Unit = {

    fun <T> Module.viewModel(definition: BeanDefinition<T>) {
        // Because override is false, a second definition for the same class is rejected instead of
        // silently replacing the first.
        declareDefinition(definition, Options(override = false))
        // mark the definition as a view model
        definition.setIsViewModel()
    }

    viewModel(BeanDefinition<SimpleFeedbackViewModelSup>(null, null, SimpleFeedbackViewModelSup::class).apply {
        definition = FeedbackViewModelFactory
        // Factory kind makes Koin run the factory on every request, so each caller gets a fresh
        // instance rather than a shared singleton.
        kind = Kind.Factory
    })
    viewModel(BeanDefinition<SimpleMainViewModelSup>(null, null, SimpleMainViewModelSup::class).apply {
        definition = MainViewModelFactory
        kind = Kind.Factory
    })
    viewModel(BeanDefinition<SimpleInstallAppViewModelSup>(null, null, SimpleInstallAppViewModelSup::class).apply {
        definition = InstallAppViewModelFactory
        kind = Kind.Factory
    })
    viewModel(BeanDefinition<SimpleCameraViewModel>(null, null, SimpleCameraViewModel::class).apply {
        definition = CameraViewModelFactory
        kind = Kind.Factory
    })
    viewModel(BeanDefinition<LoginViewModel>(null, null, LoginViewModel::class).apply {
        // The same pattern as above, and the only definition here for a class outside the
        // starflash view model package.
        definition = LoginViewModelFactory
        kind = Kind.Factory
    })
}
