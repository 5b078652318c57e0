package dev.ai.generator.art.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import javax.inject.Singleton

/**
 * With SupervisorJob, one failing download does not cancel the scope or the other jobs. IO suits
 * blocking work.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** The app-wide scope for background work (downloads), which outlives any one screen. */
    @Provides
    @Singleton
    fun provideCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
