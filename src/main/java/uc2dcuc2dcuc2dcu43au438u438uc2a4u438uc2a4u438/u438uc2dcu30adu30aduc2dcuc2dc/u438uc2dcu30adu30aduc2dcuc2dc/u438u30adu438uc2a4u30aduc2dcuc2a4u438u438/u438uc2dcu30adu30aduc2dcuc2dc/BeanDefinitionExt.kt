package uc2dcuc2dcuc2dcu43au438u438uc2a4u438uc2a4u438.u438uc2dcu30adu30aduc2dcuc2dc.u438uc2dcu30adu30aduc2dcuc2dc.u438u30adu438uc2a4u30aduc2dcuc2a4u438u438.u438uc2dcu30adu30aduc2dcuc2dc

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition

/**
 * Plain stand-in: marks the definition as a view model (Koin's setIsViewModel).
 */
fun <T> BeanDefinition<T>.иキи스キ시스ии() {
    setIsViewModel()
}
