package com.core.application

import android.app.Application
import android.content.Context
import app.config.prefs.AgreementPrefs
import app.core.data.util.LoginRepository
import app.di.definitions.CacheModuleDefinition
import app.di.definitions.DefinitionFactoryOne
import app.di.definitions.DefinitionFactoryThree
import app.di.definitions.DefinitionFactoryTwo
import app.di.definitions.ViewModelModule
import app.util.core.NotificationHelper
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The application: holds the process-wide context and, once the user has agreed, starts Koin and
 * the notification channel (start()).
 */
class App : Application() {

    /**
     * Keeps start() to one run when both onCreate and the consent dialog call it.
     */
    private var started = false

    override fun onCreate() {
        super.onCreate()
        // This is set first, so the static context getters already work inside start().
        instance = this
        // MMKV must be initialised before CoreMmkvUtils or any other MMKV access.
        MMKV.initialize(this)
        // A user who agreed on an earlier launch gets the same set-up the consent dialog starts.
        if (AgreementPrefs.isAgreed()) {
            start()
        }
    }

    /**
     * Set-up that needs the user's consent; runs once per application instance.
     */
    fun start() {
        if (started) return
        started = true
        NotificationHelper.initNotificationChannel(this)
        // A Koin left by an earlier application instance of this process is replaced.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(appModule())
        }
    }

    companion object {
        /**
         * The getters below throw UninitializedPropertyAccessException if they are called before
         * onCreate.
         */
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): Application = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        /**
         * The app's Koin module: the cache definitions, the repositories the view models take,
         * the definition factories and the view models.
         */
        fun appModule(): Module = module {
            CacheModuleDefinition(this)
            // A single is created once per Koin start and shared by every get().
            single { app.auth.remote.ApiRepository() }
            single { app.feedback.data.CameraRepository(get()) }
            single { app.feedback.data.FeedbackRepository(get()) }
            single { app.feedback.data.MainRepository(get()) }
            single { app.feedback.data.InstallAppRepository(get()) }
            // This LoginRepository is found only through the named("car") qualifier; an
            // unqualified lookup does not match it.
            factory<LoginRepository>(named("car"), definition = DefinitionFactoryOne)
            // A factory builds a new instance on every request.
            factory(definition = DefinitionFactoryTwo)
            factory(definition = DefinitionFactoryThree)
            ViewModelModule(this)
        }
    }
}
