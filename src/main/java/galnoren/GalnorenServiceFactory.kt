/*
 * Dagger factory that builds a GalnorenService from the provider's Retrofit instance on each get,
 * and fails if the result is null.
 */
package galnoren

import dagger.internal.Factory
import dagger.internal.Preconditions
import retrofit2.Retrofit
import javax.inject.Provider

class GalnorenServiceFactory(private val clientProvider: Provider<Retrofit>) : Factory<GalnorenService> {
    override fun get(): GalnorenService =
        Preconditions.checkNotNullFromProvides(clientProvider.get().create(GalnorenService::class.java))

}
