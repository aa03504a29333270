/*
 * Gson target for a payload whose "accounts" array deserialises into AccountDetails.
 */
package com.dorvomex.sdk.llprivate

import com.google.gson.annotations.SerializedName

internal data class AccountListResponse(
    @SerializedName("accounts")
    val accounts: List<AccountDetails>
)
