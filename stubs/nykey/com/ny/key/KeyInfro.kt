// Stand-in for the vendor key service com.ny.key.KeyInfro: answers the cloud key pair from the
// settings `cloud.ak` / `cloud.sk` (Java system properties), the pair the cloud stand-in accepts.
package com.ny.key

/**
 * Key service entry; [getAcccount] hands the configured pair to [AccountCallBack.baiduInfro],
 * or calls [AccountCallBack.error] when no pair is configured.
 */
object KeyInfro {

    @JvmStatic
    fun getAcccount(appKey: String?, debug: Boolean, account: String?, callBack: AccountCallBack) {
        val ak = System.getProperty("cloud.ak", "")
        val sk = System.getProperty("cloud.sk", "")
        if (ak.isNullOrEmpty() || sk.isNullOrEmpty()) {
            callBack.error()
        } else {
            callBack.baiduInfro(ak, sk)
        }
    }
}
