// Stand-in for the vendor key service callback com.ny.key.AccountCallBack (members the callers override).
package com.ny.key

/**
 * Receives the key pairs of the key service; every member is optional to override.
 */
abstract class AccountCallBack {
    open fun baiduInfro(ak: String?, sk: String?) {}
    open fun zijieInfro(ak: String?, sk: String?) {}
    open fun error() {}
}
