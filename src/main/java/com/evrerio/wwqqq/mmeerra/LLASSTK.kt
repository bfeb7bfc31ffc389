/*
 * Shows the outcome of one of six recognition kinds (wine, business licence, vehicle certificate,
 * landmark, car model, seal) that the launching Intent carries as a Serializable extra. initData
 * runs in two passes. The first reads the "typeResult" int, casts the matching extra into a field,
 * sets the title and, for types 3 to 5, loads the "image" URL with Glide. The second branches on
 * the same type again and turns the non-empty fields into one "label：value" text for the message
 * view. The save and back buttons each set their own result code before finishing, so the caller
 * can tell them apart.
 */
package com.evrerio.wwqqq.mmeerra

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.Navigator
import app.util.core.ToastUtils
import com.evrerio.wwqqq.base.BaseActivity
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.LocationIdentyResult
import com.obmeren.ocr.RedWineResult
import com.obmeren.ocr.BusinessLicenseResult
import com.obmeren.ocr.WordsResult
import app.model.remote.api.service.SealResponse
import app.model.remote.api.service.CarResponse
import app.data.model.bean.entity.CarItem
import app.data.model.bean.entity.SealItem

/**
 * Only initData sets these fields, and within initData they must be filled before the formatting
 * pass reads them.
 */
class LLASSTK : BaseActivity() {
    @JvmField
    var wineResult: RedWineResult? = null
    @JvmField
    var businessLicenseResult: BusinessLicenseResult? = null
    @JvmField
    var carQualityResult: WordsResult? = null
    @JvmField
    var locationResult: LocationIdentyResult? = null
    @JvmField
    var carResults: List<CarItem>? = null
    @JvmField
    var carResult: CarResponse? = null
    @JvmField
    var sealResults: List<SealItem>? = null
    /**
     * Copy of the "typeResult" extra that picks both the extra to read and the formatting branch.
     * It stays 0 when there is no intent. With wineResult still null in that case, every wine
     * check fails and the message is empty.
     */
    @JvmField
    var resultType = 0
    /**
     * Set only for types 3 to 5. It is null when the launch has no "image" extra.
     */
    @JvmField
    var imageUrl: String? = null

    /**
     * Layout that holds every view initData looks up by id, including the title, image, buttons
     * and message text.
     */
    override fun getLayoutId(): Int {
        return R.layout.c_activity_recognition_result
    }

    /**
     * Empty because both click listeners are attached inside initData.
     */
    override fun initListeners() {
    }

    /**
     * Fills the fields from the intent, wires the two buttons, then builds and shows the message.
     * A type outside 0 to 5 reads no extra, keeps the layout's own title and leaves the message
     * empty.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val top_title = findViewById<View>(R.id.ll_result_top_title)
        Navigator.bindBack(this, top_title)
        Navigator.setLightMode(this, false)
        if (intent != null) {
            // Missing extra defaults to 0, so a launch without "typeResult" is handled as a wine
            // result and still needs the "redWineResult" extra.
            val intExtra = intent.getIntExtra("typeResult", 0)
            resultType = intExtra
            if (intExtra == 0) {
                // The cast is non-null, so a type 0 launch must carry a RedWineResult under
                // "redWineResult". A missing or differently typed extra throws here instead of
                // showing an empty screen. The same applies to each branch below.
                wineResult = intent.getSerializableExtra("redWineResult") as RedWineResult
                // Each branch also replaces the title text with the heading for its result kind.
                findViewById<TextView>(R.id.tv_title).text = "红酒识别结果"
            } else if (intExtra == 1) {
                businessLicenseResult = intent.getSerializableExtra("businessLicenseResult") as BusinessLicenseResult
                findViewById<TextView>(R.id.tv_title).text = "营业执照核验结果"
            } else if (intExtra == 2) {
                carQualityResult = intent.getSerializableExtra("carQualityResult") as WordsResult
                findViewById<TextView>(R.id.tv_title).text = "车辆合格证识别结果"
            } else if (intExtra == 3) {
                // The image view is made visible before the URL is checked, so a type 3, 4 or 5
                // launch without "image" shows an image view with nothing loaded into it.
                findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
                // Here the extra is the whole response. Only its result part is kept, and the
                // formatting pass reads just the landmark from it.
                val locationIdentyResult = intent.getSerializableExtra("locationResult") as LocationIdentyResponse
                locationResult = locationIdentyResult.result
                imageUrl = intent.getStringExtra("image")
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(findViewById<ImageView>(R.id.iv_img))
                }
                findViewById<TextView>(R.id.tv_title).text = "地标识别结果"
            } else if (intExtra == 4) {
                findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
                // This field supplies the colour type and size later. The list of car entries is
                // taken in the formatting pass from a second read of the same extra.
                carResult = intent.getSerializableExtra("carResult") as CarResponse
                imageUrl = intent.getStringExtra("image")
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(findViewById<ImageView>(R.id.iv_img))
                }
                findViewById<TextView>(R.id.tv_title).text = "车型识别结果"
            } else if (intExtra == 5) {
                findViewById<ImageView>(R.id.iv_img).visibility = View.VISIBLE
                // Only the seal item list is kept. The formatting pass reads just its first entry.
                val sealResponse = intent.getSerializableExtra("sealResult") as SealResponse
                sealResults = sealResponse.sealItems
                imageUrl = intent.getStringExtra("image")
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(findViewById<ImageView>(R.id.iv_img))
                }
                findViewById<TextView>(R.id.tv_title).text = "印章识别结果"
            }
        }
        // The right-hand text becomes the save label. Its click handler is set below, after the
        // back handler.
        findViewById<TextView>(R.id.tv_right).text = "保存"
        // Back and save both finish the screen. They differ only in the result code, 0x30b here
        // and 0x30a for save, which the calling screen receives.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view: View? ->
            setResult(0x30b)
            finish()
        }

        // The toast is shown before finishing. Nothing is written in this handler, and the caller
        // learns of the choice only through the result code.
        findViewById<TextView>(R.id.tv_right).setOnClickListener { view: View? ->
            ToastUtils.show("保存成功")
            setResult(0x30a)
            finish()
        }
        // Collects the lines in a fixed order per type. A field is added only when its value
        // passes TextUtils.isEmpty, which is true for both null and "". For a wine result with
        // only wineNameCn and countryCn set, the message is exactly two lines, name then country.
        val stringBuilder = StringBuilder()
        // The second pass branches on resultType rather than on which field is non-null, so it
        // must use the same numbering as the first pass.
        if (resultType == 0) {
            if (!TextUtils.isEmpty(wineResult?.wineNameCn)) {
                stringBuilder.append("红酒名称：").append(wineResult?.wineNameCn).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.countryCn)) {
                stringBuilder.append("国家：").append(wineResult?.countryCn).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.regionCn)) {
                stringBuilder.append("产地：").append(wineResult?.regionCn).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.subRegionCn)) {
                stringBuilder.append("子产地：").append(wineResult?.subRegionCn).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.wineryCn)) {
                stringBuilder.append("酒庄名：").append(wineResult?.wineryCn).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.classifyByColor)) {
                stringBuilder.append("酒类型：").append(wineResult?.classifyByColor).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.classifyBySugar)) {
                stringBuilder.append("糖分类型：").append(wineResult?.classifyBySugar).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.color)) {
                stringBuilder.append("色泽：").append(wineResult?.color).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.grapeCn)) {
                stringBuilder.append("葡萄品种：").append(wineResult?.grapeCn).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.tasteTemperature)) {
                stringBuilder.append("品尝温度：").append(wineResult?.tasteTemperature).append("\n")
            }
            if (!TextUtils.isEmpty(wineResult?.description)) {
                stringBuilder.append("酒品描述：").append(wineResult?.description).append("\n")
            }
        } else if (resultType == 1) {
            // Each licence entry is read through a safe-call chain. A null result, a missing entry
            // or a null words value all yield null, and that line is skipped.
            val socialCreditCode = businessLicenseResult?.社会信用代码?.words
            if (!TextUtils.isEmpty(socialCreditCode)) {
                stringBuilder.append("社会信用代码：").append(socialCreditCode).append("\n")
            }
            val components = businessLicenseResult?.组成形式?.words
            if (!TextUtils.isEmpty(components)) {
                stringBuilder.append("组成形式：").append(components).append("\n")
            }
            val scope = businessLicenseResult?.经营范围?.words
            if (!TextUtils.isEmpty(scope)) {
                stringBuilder.append("经营范围：").append(scope).append("\n")
            }
            val date = businessLicenseResult?.成立日期?.words
            if (!TextUtils.isEmpty(date)) {
                stringBuilder.append("成立日期：").append(date).append("\n")
            }
            val legalRepresentative = businessLicenseResult?.法人?.words
            if (!TextUtils.isEmpty(legalRepresentative)) {
                stringBuilder.append("法人：").append(legalRepresentative).append("\n")
            }
            val registerCapital = businessLicenseResult?.注册资本?.words
            if (!TextUtils.isEmpty(registerCapital)) {
                stringBuilder.append("注册资本：").append(registerCapital).append("\n")
            }
            val cardNumber = businessLicenseResult?.证件编号?.words
            if (!TextUtils.isEmpty(cardNumber)) {
                stringBuilder.append("证件编号：").append(cardNumber).append("\n")
            }
            val address = businessLicenseResult?.地址?.words
            if (!TextUtils.isEmpty(address)) {
                stringBuilder.append("地址：").append(address).append("\n")
            }
            val unitName = businessLicenseResult?.单位名称?.words
            if (!TextUtils.isEmpty(unitName)) {
                stringBuilder.append("单位名称：").append(unitName).append("\n")
            }
            val validPeriod = businessLicenseResult?.有效期?.words
            if (!TextUtils.isEmpty(validPeriod)) {
                stringBuilder.append("有效期：").append(validPeriod).append("\n")
            }
            val approvalDate = businessLicenseResult?.核准日期?.words
            if (!TextUtils.isEmpty(approvalDate)) {
                stringBuilder.append("核准日期：").append(approvalDate).append("\n")
            }
            val type = businessLicenseResult?.类型?.words
            if (!TextUtils.isEmpty(type)) {
                stringBuilder.append("类型：").append(type).append("\n")
            }
        } else if (resultType == 2) {
            // The null check is repeated before every field because carQualityResult is a mutable
            // property. Kotlin will not smart-cast it, hence the !! after each check.
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.certificationNo)) {
                    stringBuilder.append("合格证编号：").append(carQualityResult!!.certificationNo).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.manufacturer)) {
                    stringBuilder.append("车辆制造企业名称：").append(carQualityResult!!.manufacturer).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.certificateDate)) {
                    // Only certificateDate is checked. carBrand is appended on the same line
                    // whatever its value, and a null String passed to StringBuilder.append prints
                    // as the text null. The same pairing applies to the colour, displacement, tyre
                    // count, axle count, total weight and passenger lines below.
                    stringBuilder.append("发证日期：").append(carQualityResult!!.certificateDate)
                        .append("       车辆品牌：").append(carQualityResult!!.carBrand).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.carName)) {
                    stringBuilder.append("车辆名称：").append(carQualityResult!!.carName).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.carModel)) {
                    stringBuilder.append("车辆型号：").append(carQualityResult!!.carModel).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.vinNo)) {
                    stringBuilder.append("车架号：").append(carQualityResult!!.vinNo)
                        .append("       车身颜色：").append(carQualityResult!!.carColor).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.engineType)) {
                    stringBuilder.append("发动机型号：").append(carQualityResult!!.engineType).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.engineNo)) {
                    stringBuilder.append("发动机号：").append(carQualityResult!!.engineNo).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.fuelType)) {
                    stringBuilder.append("燃料种类：").append(carQualityResult!!.fuelType)
                        .append("       排量：").append(carQualityResult!!.displacement).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.emissionStandard)) {
                    stringBuilder.append("排放标准：").append(carQualityResult!!.emissionStandard)
                        .append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.power)) {
                    stringBuilder.append("功率：").append(carQualityResult!!.power)
                        .append("       轮胎数：").append(carQualityResult!!.tyreNum).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.wheelbase)) {
                    stringBuilder.append("轴距：").append(carQualityResult!!.wheelbase)
                        .append("       轴数：").append(carQualityResult!!.axleNum).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.steeringType)) {
                    stringBuilder.append("转向形式：").append(carQualityResult!!.steeringType)
                        .append("       总质量(kg)：").append(carQualityResult!!.totalWeight).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.saddleMass)) {
                    stringBuilder.append("整备质量(kg)：").append(carQualityResult!!.saddleMass)
                        .append("       驾驶室准乘人数：").append(carQualityResult!!.limitPassenger).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.speedLimit)) {
                    stringBuilder.append("最高设计车速(km/h)：").append(carQualityResult!!.speedLimit)
                        .append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.manufactureDate)) {
                    stringBuilder.append("车辆制造日期：").append(carQualityResult!!.manufactureDate)
                        .append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.chassisModel)) {
                    stringBuilder.append("底盘型号：").append(carQualityResult!!.chassisModel)
                        .append("       底盘ID：").append(carQualityResult!!.chassisID).append("\n")
                }
            }
            if (carQualityResult != null) {
                if (!TextUtils.isEmpty(carQualityResult!!.seatingCapacity)) {
                    // qualifySeal is compared to "1" only. Any other value, including null or an
                    // empty string, shows the absent mark, so this line cannot tell "not
                    // recognised" from "no seal".
                    stringBuilder.append("额定载客人数：").append(carQualityResult!!.seatingCapacity)
                        .append("       合格印章：")
                        .append(if (carQualityResult!!.qualifySeal == "1") "有" else "无")
                        .append("\n")
                }
            }
            if (carQualityResult != null) {
                // Unlike qualifySeal, the CGS seal line is skipped entirely when CGSSeal is empty.
                // When it is present, only "1" shows the present mark.
                if (!TextUtils.isEmpty(carQualityResult!!.CGSSeal)) {
                    stringBuilder.append("CGS印章：")
                        .append(if (carQualityResult!!.CGSSeal == "1") "有" else "无").append("\n")
                }
            }
        } else if (resultType == 3) {
            // The landmark is appended without a trailing newline. Since it is the only line for
            // type 3, the message ends directly after the name.
            if (locationResult != null) {
                val landmark = locationResult!!.landmark
                if (!TextUtils.isEmpty(landmark)) {
                    stringBuilder.append("地点名称：").append(landmark)
                }
            }
        } else if (resultType == 4) {
            // This local val shadows the carResult field for the rest of the branch. That is why
            // the lines below write this.carResult to reach the field. The extra is read and cast
            // again here, so it must still be a CarResponse.
            val carResult = intent.getSerializableExtra("carResult") as CarResponse
            // The name line and the position line use the first entry of this list only. Further
            // entries are never shown.
            carResults = carResult.carList
            // Each step guards the next. A null list, an empty list or a null first element all
            // skip the name line without throwing.
            if (carResults != null) {
                if (!carResults!!.isEmpty()) {
                    if (carResults!![0] != null) {
                        stringBuilder.append("车型名称：").append(carResults!![0].carName).append("\n")
                    }
                }
            }
            // Colour type and size come from the field set in the first pass. The checks after
            // this one also apply only when that field is non-null.
            if (this.carResult != null) {
                if (!this.carResult!!.carType.isNullOrEmpty()) {
                    // The confidence on this line and the year on the next come from the first
                    // entry of carResults (empty when there is none), while the other values come
                    // from carResult. Both sources are read on the same line.
                    stringBuilder.append("车型颜色：").append(this.carResult!!.carType)
                        .append("       置信度：").append(carResults?.firstOrNull()?.confidence ?: "").append("\n")
                }
                // The size check guards width and height only. The year is still taken from the
                // first entry of carResults.
                if (this.carResult!!.size != null) {
                    stringBuilder.append("年份：").append(carResults?.firstOrNull()?.year ?: "").append("       车辆宽度：")
                        .append(this.carResult!!.size?.width).append("cm").append("\n")
                }
                // Width and height sit on separate lines under the same size check. With a size of
                // width 180 and height 150, the lines read "…车辆宽度：180cm" and "车辆高度：150cm".
                if (this.carResult!!.size != null) {
                    stringBuilder.append("车辆高度：").append(this.carResult!!.size?.height).append("cm")
                        .append("\n")
                }
            }
            // Position is taken from the first entry again, behind the same null, empty and
            // element checks as the name line above.
            if (carResults != null) {
                if (!carResults!!.isEmpty()) {
                    if (carResults!![0] != null) {
                        if (carResults!![0].position != null) {
                            stringBuilder.append("车辆位置：")
                                .append(carResults!![0].position?.value).append("\n")
                        }
                    }
                }
            }
        } else if (resultType == 5) {
            // Only the first seal found is described. Type, size, top text and the first of the
            // other texts are each added only when present.
            if (sealResults != null) {
                if (!sealResults!!.isEmpty()) {
                    if (sealResults!![0] != null) {
                        if (!TextUtils.isEmpty(sealResults!![0].type)) {
                            var typeText = ""
                            // The API's type string is matched exactly, so a value that differs
                            // only in case falls through to the default branch.
                            when (sealResults!![0].type) {
                                "circle" -> typeText = "圆章"

                                "ellipse" -> typeText = "椭圆章"

                                "rectangle" -> typeText = "方章"

                                // Any other type is shown as a round seal
                                else -> typeText = "圆章"
                            }
                            stringBuilder.append("印章类型：").append(typeText).append("\n")
                        }
                        if (sealResults!![0].size != null) {
                            // Width and height share one line. Only the width has a label, and the
                            // height follows after spaces. A size of 40 by 30 gives "宽度：40
                            // 30".
                            stringBuilder.append("宽度：").append(sealResults!![0].size?.width)
                                .append("       ").append(sealResults!![0].size?.height).append("\n")
                        }
                        // The null check covers only topText itself. If its text is null, the
                        // label is followed by the text null.
                        if (sealResults!![0].topText != null) {
                            stringBuilder.append("上环主要文字：")
                                .append(sealResults!![0].topText?.text).append("\n")
                        }
                        // Of the other texts, only the first element is shown. An empty list adds
                        // no line.
                        if (sealResults!![0].otherTexts != null) {
                            if (!sealResults!![0].otherTexts!!.isEmpty()) {
                                stringBuilder.append("其他位置文字：")
                                    .append(sealResults!![0].otherTexts!![0].text).append("\n")
                            }
                        }
                    }
                }
            }
        }
        // Written once at the end, so the view shows an empty string when no branch added
        // anything.
        findViewById<TextView>(R.id.tv_photo_result_message).text = stringBuilder.toString()
    }
}
