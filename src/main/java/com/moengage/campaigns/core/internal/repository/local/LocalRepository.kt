/*
 * Contract through which campaign code reads and writes device-local state. That state covers
 * universal-link click rows, the current and previous user identifiers with their update time, and
 * request basics such as the base request and device unique id.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.core.internal.utils.getDefaultJsonSerializer

/**
 * See LocalRepositoryImpl.
 */
internal interface LocalRepository {
    fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long
    fun clearData()
    fun clearIdentifiersData()
    fun deleteUniversalLinkClick(id: Int): Int
    fun deleteUniversalLinkClicks(): Int
    /**
     * Declared to throw InvalidEncryptionKeyException, so callers must be ready to handle it when
     * building a request.
     */
    @Throws(InvalidEncryptionKeyException::class) fun getBaseRequest(): BaseRequest
    fun getCurrentUserId(): String
    fun getDeviceUniqueId(): String
    fun getPreviousUserIdentifiers(): Map<String, String>
    fun getUniversalLinkClickEntities(limit: Int): List<UniversalLinkClickMetaEntity>
    /**
     * Returns the epoch value that saveUserIdentifierUpdateTime stored.
     */
    fun getUserIdentifierUpdateTime(): Long
    fun isDataTrackingDisabled(): Boolean
    fun removePreviousUserIdentifiers()
    fun removeUserIdentifierUpdateTime()
    fun savePreviousUserIdentifiers(identifiers: Map<String, String>)
    fun saveUserIdentifierUpdateTime(epochTime: Long)
    fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int
}
