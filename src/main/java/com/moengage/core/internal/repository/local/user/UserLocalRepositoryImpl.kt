/*
 * Persists identifiers and attribute values for one SDK instance, split between the
 * ATTRIBUTE_CACHE table (reached through dbAdapter) and key-value preferences (reached through
 * dataAccessor.preference). Attribute writes first query for a row with the same name and
 * attribute level, then update it or insert a new one. Attribute reads return null when the row is
 * missing or the query throws. The current user id is kept both as the APP_UUID device attribute
 * and as the APP_UUID preference; the two are reconciled under a lock, and the database copy wins
 * when both exist. Identity maps are stored as JSON strings of string-to-string maps, and logout
 * clears a fixed set of preference keys.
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
 * Preference key for the id of IntegrationPartner.M_PARTICLE; SEGMENT has its own key below.
 */
private const val PARTNER_INTEGRATION_UNIQUE_ID = "core_partner_integration_unique_id"

private const val KEY_SEGMENT_ANONYMOUS_ID = "segment_anonymous_id"

private const val KEY_USER_REGISTRATION_STATE = "user_registration_state"

private const val KEY_USER_IDENTITIES = "core_user_identifiers"

private const val KEY_PREVIOUS_USER_IDENTITIES = "core_previous_user_identifiers"

/**
 * Row name of the user attribute unique id in ATTRIBUTE_CACHE, always written and read at PROJECT
 * level here; the preference copy uses the separate key "user_attribute_unique_id".
 */
private const val ATTR_USER_ATTRIBUTE_UNIQUE_ID = "USER_ATTRIBUTE_UNIQUE_ID"

internal class UserLocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : UserLocalRepository {

    private val tag = "Core_UserLocalRepositoryImpl"

    private val marshallingHelper = MarshallingHelper(context, sdkInstance)

    private val dbAdapter: DbAdapter = dataAccessor.dbAdapter

    /**
     * Monitor held for the whole of getCurrentUserId, so two concurrent callers that both find no
     * id cannot each generate and store a different UUID.
     */
    private val userLock = Any()

    /**
     * Writes the new UUID to the device attribute store before the preference, so the next
     * getCurrentUserId takes its database-first branch. It is only reached from inside
     * getCurrentUserId's synchronized block.
     */
    private fun generateAndSaveUniqueId(): String {
        val uuid = UUID.randomUUID().toString()
        val attribute = DeviceAttribute("APP_UUID", uuid)
        sdkInstance.coreRepository(context).addOrUpdateDeviceAttribute(attribute)
        dataAccessor.preference.putString("APP_UUID", uuid)
        return uuid
    }

    /**
     * Checks if the required Attribute is present in the Cache
     *
     * @param uniqueIdentifier:Attribute to check its presence
     */
    private fun isAttributePresentInCache(
        uniqueIdentifier: String,
        attributeLevel: UserAttributeLevel
    ): Boolean {
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log {
                "$tag isAttributePresentInCache() : Checking if Attribute is present in cache: $uniqueIdentifier"
            }

            cursor = dbAdapter.query(
                tableName = "ATTRIBUTE_CACHE",
                QueryParams(
                    ATTRIBUTE_CACHE_PROJECTION,
                    WhereClause(
                        "name = ? AND attribute_level = ?",
                        arrayOf(uniqueIdentifier, attributeLevel.name)
                    )
                )
            )
            // moveToFirst is true only when at least one row matches the name and level; the
            // finally block still closes the cursor on this return path.
            return cursor != null && cursor.moveToFirst()
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag isAttributePresentInCache() : " }
        } finally {
            cursor?.close()
        }
        // A failed query is reported as absent, which makes addOrUpdateAttribute take the insert
        // branch.
        return false
    }

    /**
     * @see [UserLocalRepository.addOrUpdateAttribute]
     */
    override fun addOrUpdateAttribute(attribute: AttributeEntity) {
        try {
            sdkInstance.logger.log {
                "$tag addOrUpdateAttribute() : Attribute: $attribute"
            }

            // The update below matches on the same name and level pair as this existence check, so
            // an existing row is replaced in place rather than duplicated.
            if (isAttributePresentInCache(attribute.name, attribute.attributeLevel)) {
                sdkInstance.logger.log {
                    "$tag addOrUpdateAttribute() : Updating attribute"
                }

                dbAdapter.update(
                    tableName = "ATTRIBUTE_CACHE",
                    values = marshallingHelper.contentValuesFromAttribute(attribute),
                    whereClause = WhereClause(
                        "name = ? " +
                            "AND attribute_level = ?",
                        arrayOf(attribute.name, attribute.attributeLevel.name)
                    )
                )
            } else {
                sdkInstance.logger.log {
                    "$tag addOrUpdateAttribute() : Adding attribute"
                }

                dbAdapter.insert(
                    "ATTRIBUTE_CACHE",
                    marshallingHelper.contentValuesFromAttribute(attribute)
                )
            }
        } catch (exception: Throwable) {
            // Database errors are logged and swallowed, so callers such as
            // storeUserAttributeUniqueId get no signal that the write failed.
            sdkInstance.logger.log(LogLevel.ERROR, exception) { "$tag addOrUpdateAttribute() : " }
        }
    }

    /**
     * @see [UserLocalRepository.getAttributeByName]
     */
    override fun getAttributeByName(
        attributeName: String,
        attributeLevel: UserAttributeLevel
    ): AttributeEntity? {
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log {
                "$tag getAttributeByName() : Attribute name: $attributeName"
            }

            cursor = dbAdapter.query(
                tableName = "ATTRIBUTE_CACHE",
                QueryParams(
                    ATTRIBUTE_CACHE_PROJECTION,
                    WhereClause(
                        selection = "name = ? " +
                            "AND attribute_level = ?",
                        selectionArgs = arrayOf(attributeName, attributeLevel.name)
                    )
                )
            )
            // Only the first matching row is decoded; any further rows with the same name and
            // level are ignored.
            return if (cursor != null && cursor.moveToFirst()) {
                marshallingHelper.cachedAttributeFromCursor(cursor)
            } else null
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag getAttributeByName() : " }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * @see [UserLocalRepository.getCurrentUserId]
     */
    override fun getCurrentUserId(): String {
        synchronized(userLock) {
            val pref = dataAccessor.preference.getString("APP_UUID", null)
            val deviceAttributeEntity = sdkInstance.coreRepository(context)
                .getDeviceAttributeByName("APP_UUID")
            val dbValue = deviceAttributeEntity?.attrValue
            // Examples: pref "a" and DB null take the third branch and return "a" without writing
            // to the DB. Pref null and DB "b" take the second branch and copy "b" into the
            // preference. Pref null and DB "  " (whitespace) fall through to the last branch,
            // which generates a new UUID.
            when {
                pref == null && dbValue == null -> {
                    sdkInstance.logger.log { "$tag getCurrentUserId() : Generating new unique-id" }
                    return generateAndSaveUniqueId()
                }

                // The database value wins over a differing preference value, and the preference is
                // overwritten so the two stores agree afterwards.
                dbValue != null && dbValue.isBlank().not() -> {
                    sdkInstance.logger.log { "$tag getCurrentUserId() : unique-id present in DB" }
                    dataAccessor.preference.putString("APP_UUID", dbValue)
                    return dbValue
                }

                // This branch returns the preference value without back-filling the device
                // attribute, so the DB stays empty until an id is generated or written elsewhere.
                pref != null && pref.isBlank().not() -> {
                    sdkInstance.logger.log { "$tag getCurrentUserId() : reading unique id from shared preference." }
                    return pref
                }

                else -> {
                    sdkInstance.logger.log { "$tag getCurrentUserId() : generating unique id from fallback, something went wrong." }
                    return generateAndSaveUniqueId()
                }
            }
        }
    }

    /**
     * The when is exhaustive over the enum, and each partner reads its own key; null means nothing
     * has been stored for that partner.
     */
    override fun getPartnerIntegrationUniqueId(partner: IntegrationPartner): String? {
        return when (partner) {
            IntegrationPartner.SEGMENT -> dataAccessor.preference.getString(
                KEY_SEGMENT_ANONYMOUS_ID,
                null
            )

            IntegrationPartner.M_PARTICLE -> dataAccessor.preference.getString(
                PARTNER_INTEGRATION_UNIQUE_ID,
                null
            )
        }
    }

    /**
     * A blank stored string counts as no identity. Non-blank text that is not a valid JSON map
     * makes decodeFromString throw, and nothing here catches it.
     */
    override fun getPreviousUserIdentity(): Map<String, String>? {
        val identitiesList =
            dataAccessor.preference.getString(KEY_PREVIOUS_USER_IDENTITIES, null) ?: return null
        return if (identitiesList.isBlank()) null else Json.decodeFromString(
            MapSerializer(
                String.serializer(),
                String.serializer()
            ), identitiesList
        )
    }

    /**
     * Retrieves USER_ATTRIBUTE_UNIQUE_ID
     * Check in Cache Db. If connection to the DB fails or the entry is not present,
     * Check in the SharedPrefs
     *
     * @return String
     */
    override fun getUserAttributeUniqueId(): String? {
        // The DB row comes first and the preference is the fallback. getAttributeByName catches
        // its own query errors and returns null, so the fallback covers DB failures as well as
        // missing rows.
        return getAttributeByName(
            ATTR_USER_ATTRIBUTE_UNIQUE_ID,
            UserAttributeLevel.PROJECT
        )?.value ?: dataAccessor.preference.getString("user_attribute_unique_id", null)
    }

    /**
     * Same decoding rules as getPreviousUserIdentity, but it reads the current identity key.
     */
    override fun getUserIdentity(): Map<String, String>? {
        val identitiesList =
            dataAccessor.preference.getString(KEY_USER_IDENTITIES, null) ?: return null
        return if (identitiesList.isBlank()) null else Json.decodeFromString(
            MapSerializer(
                String.serializer(),
                String.serializer()
            ), identitiesList
        )
    }

    /**
     * @see [UserLocalRepository.getUserUniqueId]
     */
    override fun getUserUniqueId(): String? {
        return try {
            // Wraps getUserAttributeUniqueId so that an exception thrown outside
            // getAttributeByName, such as from the preference read, becomes null instead of
            // propagating.
            return getUserAttributeUniqueId()
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag getUserUniqueId() : " }
            null
        }
    }

    /**
     * Returns [KEY_USER_REGISTRATION_STATE] from the shared preference
     */
    override fun isUserRegistered(): Boolean {
        // Defaults to false when the state was never stored or has been removed.
        return dataAccessor.preference.getBoolean(
            KEY_USER_REGISTRATION_STATE,
            false
        )
    }

    override fun removePreviousUserIdentity() {
        dataAccessor.preference.removeKey(KEY_PREVIOUS_USER_IDENTITIES)
    }

    /**
     * Removes the user configuration from the SharedPreferences
     */
    override fun removeUserConfigurationOnLogout() {
        sdkInstance.logger.log {
            "$tag removeUserConfigurationOnLogout() : "
        }

        // Only preference keys are cleared. Registration state, previous identities, the
        // ATTRIBUTE_CACHE rows and the APP_UUID device attribute are left as they are, so
        // getCurrentUserId can still return the old id from the DB.
        dataAccessor.preference.apply {
            removeKey("user_attribute_unique_id")
            removeKey(KEY_SEGMENT_ANONYMOUS_ID)
            removeKey("APP_UUID")
            removeKey(PARTNER_INTEGRATION_UNIQUE_ID)
            removeKey(KEY_USER_IDENTITIES)
        }
    }

    override fun removeUserIdentity() {
        dataAccessor.preference.removeKey(KEY_USER_IDENTITIES)
    }

    override fun storePartnerIntegrationUniqueId(partner: IntegrationPartner, id: String) {
        // Same partner-to-key mapping as getPartnerIntegrationUniqueId; each store replaces any
        // earlier id for that partner.
        return when (partner) {
            IntegrationPartner.SEGMENT -> dataAccessor.preference.putString(
                KEY_SEGMENT_ANONYMOUS_ID,
                id
            )

            IntegrationPartner.M_PARTICLE -> dataAccessor.preference.putString(
                PARTNER_INTEGRATION_UNIQUE_ID,
                id
            )
        }
    }

    /**
     * Replaces any previously stored identity map; the whole map is re-encoded, so entries are not
     * merged.
     */
    override fun storePreviousUserIdentity(identity: Map<String, String>) {
        dataAccessor.preference.putString(
            KEY_PREVIOUS_USER_IDENTITIES,
            Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), identity)
        )
    }

    /**
     * Adds the [AttributeEntity] to the Database Cache and the SharedPreferences
     */
    override fun storeUserAttributeUniqueId(uniqueId: String) {
        // Builds a STRING attribute at PROJECT level, stamped with the current time, and hands it
        // to the overload, which writes both stores.
        storeUserAttributeUniqueId(
            AttributeEntity(
                name = ATTR_USER_ATTRIBUTE_UNIQUE_ID,
                value = uniqueId,
                lastUpdatedTime = currentMillis(),
                dataType = DataTypes.STRING.toString(),
                attributeLevel = UserAttributeLevel.PROJECT
            )
        )
    }

    override fun storeUserIdentity(identity: Map<String, String>) {
        // Overwrites the current identity wholesale. Callers wanting the old map kept must first
        // copy it with storePreviousUserIdentity.
        dataAccessor.preference.putString(
            KEY_USER_IDENTITIES,
            Json.encodeToString(
                MapSerializer(String.serializer(), String.serializer()),
                identity
            )
        )
    }

    /**
     * Sets or updates the KEY_USER_REGISTRATION_STATE in the shared preference
     */
    override fun storeUserRegistrationState(state: Boolean) {
        dataAccessor.preference.putBoolean(KEY_USER_REGISTRATION_STATE, state)
    }

    override fun storeUserAttributeUniqueId(attribute: AttributeEntity) {
        // The preference is written before the DB. Readers prefer the DB row, so the new value is
        // returned from the DB only once addOrUpdateAttribute succeeds. Until any row exists, the
        // preference copy is what getUserAttributeUniqueId returns.
        dataAccessor.preference.putString(
            "user_attribute_unique_id",
            attribute.value
        ).also {
            // Store the attribute in the database cache as well
            addOrUpdateAttribute(attribute)
        }
    }
}
