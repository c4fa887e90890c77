/*
 * Stores universal link clicks locally and syncs them to the server for one SDK instance, behind
 * one object that implements both LocalRepository and RemoteRepository. Callers pass
 * UniversalLinkClickMeta, which ModelMapper converts to or from UniversalLinkClickMetaEntity
 * before the local repository is called. The sync path builds a request payload with
 * NetworkPayloadBuilder and hands it to the remote repository. The add and sync paths first check
 * that the instance is operational and throw if it is not. Repositories are kept per instance ID
 * in the companion object: get one through repository() and drop it with removeInstance().
 */
package com.moengage.campaigns.core.internal.repository

import android.content.Context
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickMeta
import com.moengage.campaigns.core.internal.model.ulink.UniversalLinkClickTrackRequestData
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.campaigns.core.internal.repository.local.LocalRepository
import com.moengage.campaigns.core.internal.repository.local.LocalRepositoryImpl
import com.moengage.campaigns.core.internal.repository.remote.ApiManager
import com.moengage.campaigns.core.internal.repository.remote.RemoteRepository
import com.moengage.campaigns.core.internal.repository.remote.RemoteRepositoryImpl
import com.moengage.campaigns.core.internal.repository.util.ModelMapper
import com.moengage.campaigns.core.internal.repository.util.NetworkPayloadBuilder
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.state.isOperational

/**
 * The private constructor means instances come only from repository(), which wires in the remote
 * and local repositories this class delegates to.
 */
internal class CampaignsCoreRepository private constructor(
    private val remoteRepository: RemoteRepository,
    private val localRepository: LocalRepository,
    private val sdkInstance: SdkInstance
) : LocalRepository, RemoteRepository {

    private val tag = "CAMPAIGNS_CORE_1.6.0_CampaignsCoreRepository"

    /**
     * Converts the domain model to an entity and stores it locally, returning the Long the local
     * repository reports. It refuses to write when isOperational() is false.
     */
    @Throws(NetworkRequestDisabledException::class)
    fun addUniversalLinkClick(universalLinkClickMeta: UniversalLinkClickMeta): Long {
        sdkInstance.logger.log { "$tag addUniversalLinkClick(): $universalLinkClickMeta" }
        if (!sdkInstance.isOperational()) {
            throw NetworkRequestDisabledException("Account/SDK disabled.")
        }
        val universalLinkClickMetaEntity =
            ModelMapper().universalClickMetaToMetaEntity(universalLinkClickMeta)
        // Resolves to the entity overload below rather than recursing, because the argument is now
        // a UniversalLinkClickMetaEntity.
        return addUniversalLinkClick(universalLinkClickMetaEntity)
    }

    /**
     * Throws NetworkRequestDisabledException before any work when the instance is not operational.
     * InvalidEncryptionKeyException can come out of getBaseRequest() while the payload is built.
     */
    @Throws(InvalidEncryptionKeyException::class, NetworkRequestDisabledException::class)
    fun syncUniversalLinkClick(
        universalLinkClickMeta: UniversalLinkClickMeta,
        appMeta: AppMeta
    ): NetworkResponse {
        sdkInstance.logger.log { "$tag syncUniversalLinkClick(): $universalLinkClickMeta" }
        if (!sdkInstance.isOperational()) {
            throw NetworkRequestDisabledException("Account/SDK disabled.")
        }
        // The user ID and device unique ID are read from local storage at call time, so the
        // payload carries the identifiers current when sync runs.
        val networkRequestPayload =
            NetworkPayloadBuilder(sdkInstance).buildUniversalLinkClickTrackRequestData(
                baseRequest = getBaseRequest(),
                clickMeta = universalLinkClickMeta,
                appMeta = appMeta,
                userId = localRepository.getCurrentUserId(),
                deviceUniqueId = localRepository.getDeviceUniqueId()
            )
        // Calls the RemoteRepository override, which forwards this payload unchanged to
        // remoteRepository.
        return syncUniversalLinkClick(networkRequestPayload)
    }


    /**
     * Unlike add and sync, this path has no operational check. It maps to an entity and returns
     * the Int reported by the local repository.
     */
    fun updateUniversalLinkClick(universalLinkClickMeta: UniversalLinkClickMeta): Int {
        sdkInstance.logger.log { "$tag updateUniversalLinkClick(): $universalLinkClickMeta" }
        val universalLinkClickMetaEntity = ModelMapper().universalClickMetaToMetaEntity(universalLinkClickMeta)
        return updateUniversalLinkClick(universalLinkClickMetaEntity)
    }

    /**
     * Fetches entities with the given limit and maps each back to the domain model, reusing one
     * ModelMapper for the whole list. If no entities are returned, the result is an empty list.
     */
    fun getUniversalLinkClick(limit: Int): List<UniversalLinkClickMeta> {
        sdkInstance.logger.log { "$tag getUniversalLinkClick(): $limit" }
        val modelMapper = ModelMapper()
        return getUniversalLinkClickEntities(limit = limit)
            .map { universalLinkClickMetaEntity ->
                modelMapper.universalClickMetaEntityToClickMeta(universalLinkClickMetaEntity)
            }
    }

    /**
     * Every override from here on delegates to localRepository, except syncUniversalLinkClick,
     * which goes to remoteRepository.
     */
    override fun clearData() {
        localRepository.clearData()
    }

    override fun clearIdentifiersData() {
        localRepository.clearIdentifiersData()
    }

    override fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long =
        localRepository.addUniversalLinkClick(clickMeta)

    override fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int =
        localRepository.updateUniversalLinkClick(clickMeta)

    override fun deleteUniversalLinkClick(id: Int): Int =
        localRepository.deleteUniversalLinkClick(id)

    override fun getUniversalLinkClickEntities(limit: Int): List<UniversalLinkClickMetaEntity> =
        localRepository.getUniversalLinkClickEntities(limit)

    override fun deleteUniversalLinkClicks(): Int =
        localRepository.deleteUniversalLinkClicks()

    override fun syncUniversalLinkClick(
        request: UniversalLinkClickTrackRequestData
    ): NetworkResponse = remoteRepository.syncUniversalLinkClick(request)

    /**
     * Passes InvalidEncryptionKeyException from the local repository up to callers such as
     * syncUniversalLinkClick.
     */
    @Throws(InvalidEncryptionKeyException::class)
    override fun getBaseRequest(): BaseRequest =
        localRepository.getBaseRequest()


    override fun getCurrentUserId(): String =
        localRepository.getCurrentUserId()

    override fun getDeviceUniqueId(): String =
        localRepository.getDeviceUniqueId()

    override fun getPreviousUserIdentifiers(): Map<String, String> =
        localRepository.getPreviousUserIdentifiers()

    override fun getUserIdentifierUpdateTime(): Long =
        localRepository.getUserIdentifierUpdateTime()

    override fun isDataTrackingDisabled(): Boolean =
        localRepository.isDataTrackingDisabled()

    override fun removePreviousUserIdentifiers() {
        localRepository.removePreviousUserIdentifiers()
    }

    override fun removeUserIdentifierUpdateTime() {
        localRepository.removeUserIdentifierUpdateTime()
    }

    override fun savePreviousUserIdentifiers(identifiers: Map<String, String>) {
        localRepository.savePreviousUserIdentifiers(identifiers)
    }

    override fun saveUserIdentifierUpdateTime(time: Long) {
        localRepository.saveUserIdentifierUpdateTime(time)
    }

    companion object {
        /**
         * Keyed by instanceMeta.instanceId, so each SDK instance gets its own repository.
         */
        private val instanceProvider = CachedInstanceProvider<CampaignsCoreRepository>()

        /**
         * Removes the cached repository for this ID, so the next repository() call for it builds a
         * new one.
         */
        fun removeInstance(instanceId: String) {
            instanceProvider.removeInstance(instanceId)
        }

        /**
         * with(sdkInstance) makes this the SdkInstance, so instanceMeta and each this argument
         * below refer to it.
         */
        fun repository(sdkInstance: SdkInstance, context: Context): CampaignsCoreRepository = with(sdkInstance) {
            instanceProvider.getOrPut(instanceMeta.instanceId) {
                val networkRepository =
                    ApiManager(
                        sdkInstance = this,
                        interceptorRequestHandlers = CoreInternalHelper.getInterceptorRequestHandlers(context, this)
                    )
                // The remote side wraps ApiManager together with the core interceptor request
                // handlers. The local side uses the core data accessor for this context and
                // instance.
                CampaignsCoreRepository(
                    remoteRepository = RemoteRepositoryImpl(networkRepository, this),
                    localRepository = LocalRepositoryImpl(
                        context = context,
                        dataAccessor = CoreInternalHelper.getDataAccessor(context, this),
                        sdkInstance = this
                    ),
                    sdkInstance = this
                )
            }
        }
    }
}
