/*
 * Reports, for one account, whether deleting the user succeeded.
 */
package com.moengage.core.model.user.deletion

import com.moengage.core.model.AccountMeta

public data class UserDeletionData(val accountMeta: AccountMeta, val successfullyDeleted: Boolean)
