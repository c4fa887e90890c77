/*
 * Marks whether the instance's local storage is encrypted or not.
 */
package com.moengage.core.internal.model.storage

enum class StorageEncryptionState { ENCRYPTED, NON_ENCRYPTED }
