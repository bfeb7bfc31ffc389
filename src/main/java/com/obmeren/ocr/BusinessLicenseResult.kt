package com.obmeren.ocr

import java.io.Serializable

/**
 * Fields of a business licence, keyed by their Chinese names as the licence OCR answers them.
 */
class BusinessLicenseResult(
    val 社会信用代码: Field? = null,
    val 组成形式: Field? = null,
    val 经营范围: Field? = null,
    val 成立日期: Field? = null,
    val 法人: Field? = null,
    val 注册资本: Field? = null,
    val 证件编号: Field? = null,
    val 地址: Field? = null,
    val 单位名称: Field? = null,
    val 有效期: Field? = null,
    val 核准日期: Field? = null,
    val 类型: Field? = null
) : Serializable {
    /** The text of one field. */
    class Field(val words: String? = null) : Serializable
}
