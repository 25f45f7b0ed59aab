/*
 * The contracts let a false result from isEmptyOrNull smart-cast the argument to non-null at the
 * call site. StringUtils forwards with the same contract; StringHelper has none, so its callers
 * get no smart cast.
 */
@file:OptIn(ExperimentalContracts::class)

package us.zoom.proguard

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object ZmStringUtils {
    fun isSame(a: String?, b: String?) = a == b

    fun isEmptyOrNull(s: String?): Boolean {
        contract { returns(false) implies (s != null) }
        return s.isNullOrEmpty()
    }
}

object StringUtils {
    fun isEmptyOrNull(s: String?): Boolean {
        contract { returns(false) implies (s != null) }
        return ZmStringUtils.isEmptyOrNull(s)
    }
}

object StringHelper {
    fun isEmptyOrNull(s: String?) = ZmStringUtils.isEmptyOrNull(s)
}
