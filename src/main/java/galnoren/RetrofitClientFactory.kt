/*
 * Dagger factory that builds a Retrofit client with a Gson converter. It takes the base URL from
 * the EndpointProvider when that URL is non-null, and otherwise picks a built-in URL by checking a
 * version string.
 */
package galnoren

import dagger.internal.Factory
import dagger.internal.Preconditions
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Provider

class RetrofitClientFactory(
    private val endpointProvider: Provider<EndpointProvider>
) : Factory<Retrofit> {
    override fun get(): Retrofit {
        // The provider is read again on every get call.
        val endpoints: EndpointProvider = endpointProvider.get()
        // A configured endpoint wins; else snapshot builds talk to the staging API
        return Preconditions.checkNotNullFromProvides(
            Retrofit.Builder().baseUrl(
                endpoints.baseUrl ?: if ("1.0.1".contains("SNAPSHOT")) "https://api.staging.example/" else "https://api.galnoren.co/"
            )
                .addConverterFactory(GsonConverterFactory.create()).build()
        )
    }
}
