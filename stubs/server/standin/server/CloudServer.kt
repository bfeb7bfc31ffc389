// Stands in for the cloud AI service (hostType 3, setting `cloud.url`): the oauth token for the key
// pair `cloud.ak`/`cloud.sk`, the recognitions (red wine, landmark, car, vehicle certificate, seal),
// text OCR, picture translation and the AI photo effects. Every answer is computed from the uploaded picture (Pictures.kt); text is read
// by tesseract-ocr.
package standin.server

import com.sun.net.httpserver.HttpServer
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The cloud service. Recognitions need a token that this server gave out; they answer like the
 * cloud (no envelope), with `error_code` 110 for an unknown token and 216201 for a picture that
 * cannot be read.
 */
class CloudServer internal constructor() {
    private val tokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val random = SecureRandom()
    private val logId = AtomicLong(System.currentTimeMillis())

    /** Forgets every token given out, as when they expire. */
    fun expireTokens() = tokens.clear()

    private fun route(call: Exchange) {
        when (call.path) {
            "oauth/2.0/token" -> token(call)
            "rest/2.0/image-classify/v1/redwine" -> recognition(call, ::redWine)
            "rest/2.0/image-classify/v1/landmark" -> recognition(call, ::landmark)
            "rest/2.0/image-classify/v1/car" -> recognition(call, ::car)
            "rest/2.0/ocr/v1/vehicle_certificate" -> recognition(call, ::vehicleCertificate)
            "rest/2.0/ocr/v1/seal" -> recognition(call, ::seal)
            "rest/2.0/ocr/v1/general_basic" -> recognition(call, ::generalBasic)
            "file/2.0/mt/pictrans/v1" -> translatePicture(call)
            "api/image/effect" -> effect(call)
            else -> call.answer(404, mapOf("error_code" to 3, "error_msg" to "Unsupported openapi method: /${call.path}"))
        }
    }

    /** oauth/2.0/token: client credentials in the query or a form body; only `cloud.ak`/`cloud.sk` pass. */
    private fun token(call: Exchange) {
        val params = call.query + call.form()
        val ak = System.getProperty("cloud.ak")
        val sk = System.getProperty("cloud.sk")
        if (params["grant_type"] != "client_credentials" || ak.isNullOrEmpty() ||
            params["client_id"] != ak || params["client_secret"] != sk
        ) {
            return call.answer(401, mapOf("error" to "invalid_client", "error_description" to "unknown client id"))
        }
        val token = "24." + java.lang.Long.toHexString(random.nextLong()) + java.lang.Long.toHexString(random.nextLong()) +
            ".2592000." + System.currentTimeMillis() / 1000
        tokens.add(token)
        call.answer(200, mapOf("access_token" to token, "expires_in" to 2592000, "scope" to "standin"))
    }

    private fun tokenValid(call: Exchange): Boolean = call.query["access_token"] in tokens

    private fun invalidToken(): Map<String, Any> =
        mapOf("error_code" to 110, "error_msg" to "Access token invalid or no longer valid")

    private fun badImage(): Map<String, Any> = mapOf("error_code" to 216201, "error_msg" to "image format error")

    /** A recognition: token, then the form field `image` (Base64) decoded, then [answer] of it. */
    private fun recognition(call: Exchange, answer: (BufferedImage, Features) -> Map<String, Any?>) {
        if (!tokenValid(call)) return call.answer(200, invalidToken())
        val image = Pictures.decodeBase64(call.form()["image"]) ?: return call.answer(200, badImage())
        call.answer(200, linkedMapOf<String, Any?>("log_id" to logId.incrementAndGet()) + answer(image, Features(image)))
    }

    /** Body of the AI photo effect upload. */
    private class EffectRequest(val type: Int? = null, val image: String? = null, val age: Int? = null, val style: String? = null)

    private class Wine(
        val name: String, val country: String, val region: String, val subRegion: String, val winery: String,
        val grape: String, val temperature: String
    )

    private val reds = listOf(
        Wine("拉菲古堡干红葡萄酒", "法国", "波尔多", "波亚克", "拉菲古堡", "赤霞珠 梅洛", "16-18℃"),
        Wine("奔富Bin389干红葡萄酒", "澳大利亚", "南澳", "巴罗萨谷", "奔富酒园", "赤霞珠 西拉", "16-18℃"),
        Wine("干露红魔鬼赤霞珠", "智利", "中央山谷", "迈坡谷", "干露酒庄", "赤霞珠", "15-17℃"),
        Wine("张裕解百纳干红", "中国", "山东", "烟台", "张裕酒庄", "蛇龙珠", "15-18℃")
    )
    private val whites = listOf(
        Wine("云雾之湾长相思干白", "新西兰", "马尔堡", "怀劳谷", "云雾之湾酒庄", "长相思", "8-10℃"),
        Wine("路易拉图夏布利干白", "法国", "勃艮第", "夏布利", "路易拉图酒庄", "霞多丽", "10-12℃"),
        Wine("雷司令晚收甜白", "德国", "摩泽尔", "贝恩卡斯特", "露森酒庄", "雷司令", "6-8℃")
    )
    private val roses = listOf(
        Wine("蝶之舞桃红葡萄酒", "法国", "普罗旺斯", "圣维克多", "蝶之舞酒庄", "歌海娜 神索", "8-10℃")
    )

    /** Red wine: the wine's colour class from the dominant colour, sweetness from brightness, the wine from the picture. */
    private fun redWine(image: BufferedImage, f: Features): Map<String, Any?> {
        if (f.flat) return mapOf("result" to mapOf("hasdetail" to 0, "wineNameCn" to ""))
        val colour = f.colourName
        val (byColour, list, tone) = when (colour) {
            "红色", "紫色", "棕色", "黑色" -> Triple("红葡萄酒", reds, if (f.hsb[2] < 0.45) "深宝石红" else "宝石红")
            "粉色", "橙色" -> Triple("桃红葡萄酒", roses, "三文鱼粉")
            else -> Triple("白葡萄酒", whites, if (f.brightness > 0.6) "浅禾秆黄" else "金黄")
        }
        val sugar = when {
            f.brightness < 0.35 -> "干型"
            f.brightness < 0.6 -> "半干型"
            else -> "甜型"
        }
        /**
         * Chosen from these few wines by picture features; the real service recognises the label
         * itself.
         */
        val wine = list[f.pick(list.size)]
        return mapOf(
            "result" to mapOf(
                "hasdetail" to 1, "wineNameCn" to wine.name, "countryCn" to wine.country, "regionCn" to wine.region,
                "subRegionCn" to wine.subRegion, "wineryCn" to wine.winery, "classifyByColor" to byColour,
                "classifyBySugar" to sugar, "color" to tone, "grapeCn" to wine.grape, "tasteTemperature" to wine.temperature,
                "description" to "酒标主色为$colour，酒液呈$tone，$sugar。图片 ${f.width}x${f.height}，亮度 ${(f.brightness * 100).roundToInt()}%。"
            )
        )
    }

    private val landmarks = listOf(
        "天安门", "故宫", "长城", "东方明珠", "布达拉宫", "西湖", "黄鹤楼", "埃菲尔铁塔", "自由女神像", "悉尼歌剧院",
        "泰姬陵", "金门大桥"
    )

    /** Landmark: a name that depends only on the picture; none for an even picture. */
    private fun landmark(image: BufferedImage, f: Features): Map<String, Any?> =
        mapOf("result" to mapOf("landmark" to if (f.flat) "" else landmarks[f.pick(landmarks.size, 1)]))

    private val cars = listOf(
        "大众帕萨特" to "2019", "丰田卡罗拉" to "2020", "本田雅阁" to "2018", "宝马3系" to "2021",
        "奥迪A4L" to "2019", "比亚迪汉" to "2022", "特斯拉Model 3" to "2021", "日产轩逸" to "2017",
        "别克君威" to "2018", "吉利星瑞" to "2022"
    )

    /** Car: colour from the dominant colour, location from what stands out, three models ranked. */
    private fun car(image: BufferedImage, f: Features): Map<String, Any?> {
        val box = f.box ?: java.awt.Rectangle(0, 0, f.width, f.height)
        val location = mapOf("left" to box.x, "top" to box.y, "width" to box.width, "height" to box.height)
        if (f.flat) return mapOf("color_result" to "无车辆颜色", "location_result" to location)
        val first = f.pick(cars.size, 2)
        val top = 0.5 + minOf(0.49, f.contrast * 1.5)
        val result = (0 until 3).map { i ->
            val (name, year) = cars[(first + i * 3) % cars.size]
            // Model, year and score come from picture features and rank, not from recognising a
            // car.
            mapOf("name" to name, "score" to Math.round((top / (i + 1)) * 10000) / 10000.0, "year" to year)
        }
        return mapOf("color_result" to f.colourName, "location_result" to location, "result" to result)
    }

    private class Vehicle(
        val brand: String, val name: String, val model: String, val maker: String, val engine: String, val fuel: String,
        val displacement: String, val power: String, val wheelbase: String, val weight: String, val seats: String,
        val speed: String
    )

    private val vehicles = listOf(
        Vehicle("大众", "帕萨特", "SVW71810BU", "上汽大众汽车有限公司", "DKV", "汽油", "1984", "137", "2871", "2020", "5", "210"),
        Vehicle("丰田", "卡罗拉", "TV7182GLD", "一汽丰田汽车有限公司", "8ZR", "汽油", "1798", "103", "2700", "1755", "5", "180"),
        Vehicle("比亚迪", "汉", "BYD7005BEVA", "比亚迪汽车工业有限公司", "TZ220XSC", "纯电动", "0", "163", "2920", "2415", "5", "185"),
        Vehicle("吉利", "星瑞", "MR7201D04", "浙江吉利汽车有限公司", "JLH-4G20TDB", "汽油", "1969", "175", "2800", "1990", "5", "215")
    )

    /**
     * Vehicle certificate: the VIN read by tesseract when a 17-character one is in the picture (else one
     * made from the picture), colour from the dominant colour, the seal mark from red in the picture.
     */
    private fun vehicleCertificate(image: BufferedImage, f: Features): Map<String, Any?> {
        if (f.flat) return mapOf("direction" to 0, "words_result_num" to 0)
        val lines = Tesseract.lines(image)
        val vinPattern = Regex("\\b[A-HJ-NPR-Z0-9]{17}\\b")
        val vin = lines.firstNotNullOfOrNull { vinPattern.find(it.text.uppercase())?.value }
            ?: String(CharArray(17) { i -> "ABCDEFGHJKLMNPRSTUVWXYZ0123456789"[f.pick(33, 10 + i)] })
        val v = vehicles[f.pick(vehicles.size, 3)]
        val year = 2015 + f.pick(9, 4)
        val month = 1 + f.pick(12, 5)
        val day = 1 + f.pick(28, 6)
        /**
         * All but a read VIN are made up from picture features, not read from the certificate as
         * the real service does.
         */
        val words = linkedMapOf(
            "CertificationNo" to "WCH" + (0 until 12).joinToString("") { f.pick(10, 20 + it).toString() },
            "Manufacturer" to v.maker,
            "CertificateDate" to "%d年%02d月%02d日".format(year, month, day),
            "CarBrand" to v.brand, "CarName" to v.name, "CarModel" to v.model, "VinNo" to vin,
            "CarColor" to f.colourName.removeSuffix("色"),
            "EngineType" to v.engine,
            "EngineNo" to (0 until 8).joinToString("") { "ABCDEFGHJKLMNPRSTUVWXYZ0123456789"[f.pick(33, 40 + it)].toString() },
            "FuelType" to v.fuel, "Displacement" to v.displacement, "EmissionStandard" to "GB18352.6-2016国六",
            "Power" to v.power, "TyreNum" to "4", "Wheelbase" to v.wheelbase, "AxleNum" to "2", "SteeringType" to "方向盘",
            "TotalWeight" to v.weight, "SaddleMass" to "", "LimitPassenger" to v.seats, "SpeedLimit" to v.speed,
            "ManufactureDate" to "%d年%02d月%02d日".format(year, month, maxOf(1, day - 3)),
            "ChassisModel" to "", "ChassisID" to "", "SeatingCapacity" to v.seats,
            "QualifySeal" to if (f.redShare > 0.005) "1" else "0", "CGSSeal" to "0"
        )
        return mapOf("direction" to 0, "words_result_num" to words.size, "words_result" to words)
    }

    /**
     * Seal: where it stands from what stands out, its shape from the aspect ratio (near 1: circle) and
     * the corners (filled: rectangle, else ellipse), its words read by tesseract.
     */
    private fun seal(image: BufferedImage, f: Features): Map<String, Any?> {
        val box = f.box ?: return mapOf("result_num" to 0, "result" to emptyList<Any>())
        val ratio = box.width.toDouble() / box.height
        val cw = maxOf(1, box.width / 10)
        val ch = maxOf(1, box.height / 10)
        val corners = listOf(box.x to box.y, box.x + box.width - cw to box.y, box.x to box.y + box.height - ch,
            box.x + box.width - cw to box.y + box.height - ch)
        val filledCorners = corners.count { (cx, cy) -> differs(image, cx, cy, cw, ch, f) }
        val shape = when {
            filledCorners >= 3 -> "rectangle"
            abs(ratio - 1) < 0.15 -> "circle"
            else -> "ellipse"
        }
        val lines = Tesseract.lines(image).map { it.text }
        val shapeName = mapOf("circle" to "圆形", "ellipse" to "椭圆形", "rectangle" to "方形")[shape]
        val major = lines.firstOrNull() ?: "${f.colourName}${shapeName}印章"
        val minor = lines.drop(1).ifEmpty { listOf("${box.width}x${box.height}") }.map { mapOf("words" to it) }
        val location = mapOf("left" to box.x, "top" to box.y, "width" to box.width, "height" to box.height)
        return mapOf(
            "result_num" to 1,
            "result" to listOf(mapOf("type" to shape, "location" to location, "major" to mapOf("words" to major), "minor" to minor))
        )
    }

    /** Whether the corner square at ([x], [y]) holds colour unlike the picture's border. */
    private fun differs(image: BufferedImage, x: Int, y: Int, w: Int, h: Int, f: Features): Boolean {
        val border = image.getRGB(0, 0)
        var far = 0
        var all = 0
        for (yy in y until minOf(image.height, y + h) step maxOf(1, h / 8)) for (xx in x until minOf(image.width, x + w) step maxOf(1, w / 8)) {
            val p = image.getRGB(xx, yy)
            val d = abs((p shr 16 and 255) - (border shr 16 and 255)) + abs((p shr 8 and 255) - (border shr 8 and 255)) +
                abs((p and 255) - (border and 255))
            if (d > 100) far++
            all++
        }
        return all > 0 && far * 5 >= all
    }

    /** general_basic: the lines tesseract reads. */
    private fun generalBasic(image: BufferedImage, f: Features): Map<String, Any?> {
        val lines = Tesseract.lines(image)
        return mapOf("words_result_num" to lines.size, "words_result" to lines.map { mapOf("words" to it.text) })
    }

    /**
     * Picture translation (multipart `image`, `from`, `to`): the lines tesseract reads, and the picture
     * with each line boxed and its text written over it (the stand-in has no translator: `dst` is the
     * text as read). No text: an empty `pasteImg`, which the app reads as "no text".
     */
    private fun translatePicture(call: Exchange) {
        if (!tokenValid(call)) return call.answer(200, mapOf("code" to 110, "message" to "Access token invalid") + invalidToken())
        val parts = call.parts()
        val image = parts["image"]?.bytes?.let { Pictures.decode(it) }
            ?: return call.answer(200, mapOf("code" to 69003, "message" to "image format error") + badImage())
        val from = parts["from"]?.text ?: "auto"
        val to = parts["to"]?.text ?: "en"
        val lines = Tesseract.lines(image)
        val content = lines.map { line ->
            val b = line.box
            mapOf(
                "src" to line.text, "dst" to line.text, "rect" to "${b.x} ${b.y} ${b.width} ${b.height}", "lineCount" to 1,
                "pasteImg" to "",
                "points" to listOf(b.x to b.y, b.x + b.width to b.y, b.x + b.width to b.y + b.height, b.x to b.y + b.height)
                    .map { (x, y) -> mapOf("x" to x, "y" to y) }
            )
        }
        val pasted = if (lines.isEmpty()) "" else Pictures.jpegBase64(pasteText(image, lines))
        val text = lines.joinToString("\n") { it.text }
        call.answer(
            200, mapOf(
                "code" to 0, "message" to "success",
                "data" to mapOf("from" to from, "to" to to, "content" to content, "sumSrc" to text, "sumDst" to text, "pasteImg" to pasted)
            )
        )
    }

    /** [image] with every line covered by a light box carrying its text. */
    private fun pasteText(image: BufferedImage, lines: List<Tesseract.Line>): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        val g = out.createGraphics()
        g.drawImage(image, 0, 0, null)
        for (line in lines) {
            val b = line.box
            g.color = Color(255, 255, 240)
            g.fillRect(b.x, b.y, b.width, b.height)
            g.color = Color(30, 90, 200)
            g.stroke = BasicStroke(2f)
            g.drawRect(b.x, b.y, b.width, b.height)
            g.color = Color.BLACK
            g.font = Font(Font.SANS_SERIF, Font.PLAIN, maxOf(8, (b.height * 0.8).toInt()))
            try {
                g.drawString(line.text, b.x + 2, b.y + b.height - maxOf(1, b.height / 6))
            } catch (e: Throwable) {
                // A JVM without any font installed draws the boxes only.
            }
        }
        g.dispose()
        return out
    }

    /**
     * AI photo effect (JSON `type`, `image`, `age`, `style`): a transform of the picture per feature
     * and style; `{"code": 0, "data": {"image": <Base64 JPEG>}}`, or code 1 for a picture that cannot
     * be read or an unknown feature.
     */
    private fun effect(call: Exchange) {
        val request = call.json(EffectRequest::class.java) ?: EffectRequest()
        val image = Pictures.decodeBase64(request.image)
            ?: return call.answer(200, mapOf("code" to 1, "msg" to "bad image"))
        val age = request.age ?: -1
        val result = when (request.type) {
            22 -> when (request.style) {
                "pixar" -> Pictures.saturate(Pictures.posterize(image, 6), 1.4)
                "3d_cartoon" -> Pictures.posterize(Pictures.blur(image, 2), 5)
                "angel" -> Pictures.levels(Pictures.blur(image, 1), 0.8, 60.0)
                "demon" -> Pictures.mirror(Pictures.levels(image, 1.2, -40.0, doubleArrayOf(1.2, 0.7, 0.7)))
                "amcartoon" -> Pictures.outline(Pictures.posterize(image, 4))
                "bopu_cartoon" -> Pictures.posterize(Pictures.sepia(image), 5)
                "ukiyoe_cartoon" -> Pictures.levels(Pictures.posterize(image, 3), 0.85, 20.0, doubleArrayOf(1.05, 1.0, 0.85))
                else -> Pictures.grey(image)
            }
            4 -> if (age >= 30) {
                val amount = ((age - 30) / 60.0).coerceIn(0.2, 1.0)
                Pictures.blur(Pictures.sepia(Pictures.saturate(image, 1 - amount * 0.8), amount * 0.6), 1)
            } else {
                Pictures.levels(Pictures.blur(image, 2), 1.05, 15.0)
            }
            11 -> Pictures.sharpen(Pictures.stretchContrast(image))
            23 -> Pictures.outline(Pictures.posterize(Pictures.blur(image, 1), 4))
            10 -> Pictures.motionBlur(image, 15)
            else -> return call.answer(200, mapOf("code" to 1, "msg" to "unknown type: ${request.type}"))
        }
        call.answer(200, mapOf("code" to 0, "msg" to "ok", "data" to mapOf("image" to Pictures.jpegBase64(result))))
    }

    /** Started last, when every table above is set. */
    internal val server: HttpServer = startServer("cloud", ::route)

    /** Base URL of the cloud service, ending in "/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"
}
