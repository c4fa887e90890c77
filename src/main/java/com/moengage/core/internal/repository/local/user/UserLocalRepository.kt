/*
 * Declares user-level storage: user attributes by name and level, the user unique id and attribute
 * unique id, current and previous identity maps, partner integration ids and the registration
 * flag. CoreRepository exposes these through delegation. Identity and id getters are nullable, so
 * callers must handle nothing stored.
 */
package com.moengage.core.internal.repository.local.user

import android.content.Context
import android.database.Cursor
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.DataTypes
import com.moengage.core.internal.model.DeviceAttribute
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.database.entity.AttributeEntity
import com.moengage.core.internal.repository.local.MarshallingHelper
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.ATTRIBUTE_CACHE_PROJECTION
import com.moengage.core.internal.utils.coreRepository
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.model.IntegrationPartner
import com.moengage.core.model.data.UserAttributeLevel
import java.util.UUID
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Local storage of the SDK instance; see UserLocalRepositoryImpl.
 */
internal interface UserLocalRepository {
    /**
     * Takes a whole AttributeEntity; looked up later by name and level.
     */
    fun addOrUpdateAttribute(attribute: AttributeEntity)
    /**
     * The same name can be asked for at different attribute levels; null when nothing matches.
     */
    fun getAttributeByName( attributeName: String, attributeLevel: UserAttributeLevel ): AttributeEntity?
    fun getCurrentUserId(): String
    /**
     * Nullable; one stored id per partner through storePartnerIntegrationUniqueId.
     */
    fun getPartnerIntegrationUniqueId(partner: IntegrationPartner): String?
    fun getPreviousUserIdentity(): Map<String, String>?
    fun getUserAttributeUniqueId(): String?
    fun getUserIdentity(): Map<String, String>?
    fun getUserUniqueId(): String?
    fun isUserRegistered(): Boolean
    /**
     * Clears what storePreviousUserIdentity wrote.
     */
    fun removePreviousUserIdentity()
    /**
     * Clears user configuration as one logout step.
     */
    fun removeUserConfigurationOnLogout()
    /**
     * Clears what storeUserIdentity wrote.
     */
    fun removeUserIdentity()
    /**
     * Stores the id read back by getPartnerIntegrationUniqueId for the same partner.
     */
    fun storePartnerIntegrationUniqueId(partner: IntegrationPartner, id: String)
    /**
     * Stores the map read back by getPreviousUserIdentity.
     */
    fun storePreviousUserIdentity(identity: Map<String, String>)
    /**
     * Overload taking a String; the AttributeEntity overload below is chosen by argument type.
     */
    fun storeUserAttributeUniqueId(uniqueId: String)
    /**
     * Stores the map read back by getUserIdentity.
     */
    fun storeUserIdentity(identity: Map<String, String>)
    /**
     * Stores the flag read back by isUserRegistered.
     */
    fun storeUserRegistrationState(state: Boolean)
    /**
     * Overload taking a whole AttributeEntity rather than the id string.
     */
    fun storeUserAttributeUniqueId(attribute: AttributeEntity)
}
