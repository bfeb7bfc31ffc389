// Stands in for the image understanding of the cloud AI service: measures of an uploaded picture
// (javax.imageio / java.awt), picture transforms for the AI photo effects, and text reading handed
// on to Debian's tesseract-ocr (the `tesseract` command).
package standin.server

import java.awt.Color
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.awt.image.ConvolveOp
import java.awt.image.Kernel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** Decoding, encoding and transforms of pictures. */
internal object Pictures {

    /** The picture in [base64] (line breaks allowed), null when it is none. */
    fun decodeBase64(base64: String?): BufferedImage? {
        if (base64.isNullOrEmpty()) return null
        val bytes = try {
            Base64.getMimeDecoder().decode(base64)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return decode(bytes)
    }

    /** The image in [bytes] as opaque RGB, null when ImageIO cannot read it. */
    fun decode(bytes: ByteArray): BufferedImage? {
        val image = try {
            ImageIO.read(ByteArrayInputStream(bytes))
        } catch (e: Exception) {
            null
        } ?: return null
        val rgb = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        rgb.createGraphics().apply { drawImage(image, 0, 0, Color.WHITE, null); dispose() }
        return rgb
    }

    /** [image] as Base64 (no line breaks) of a JPEG. */
    fun jpegBase64(image: BufferedImage): String {
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "jpg", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    /** [image] scaled so that its longer side is at most [side] pixels. */
    fun small(image: BufferedImage, side: Int): BufferedImage {
        val scale = min(1.0, side.toDouble() / max(image.width, image.height))
        val w = max(1, (image.width * scale).roundToInt())
        val h = max(1, (image.height * scale).roundToInt())
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, w, h, null)
            dispose()
        }
        return out
    }

    /** A copy of [image] with every pixel passed through [change] (r, g, b in, rgb out). */
    fun mapPixels(image: BufferedImage, change: (Int, Int, Int) -> Int): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        val row = IntArray(image.width)
        for (y in 0 until image.height) {
            image.getRGB(0, y, image.width, 1, row, 0, image.width)
            for (x in row.indices) {
                val p = row[x]
                row[x] = change(p shr 16 and 255, p shr 8 and 255, p and 255)
            }
            out.setRGB(0, y, image.width, 1, row, 0, image.width)
        }
        return out
    }

    fun rgb(r: Number, g: Number, b: Number): Int =
        (clamp(r.toDouble()) shl 16) or (clamp(g.toDouble()) shl 8) or clamp(b.toDouble())

    private fun clamp(v: Double): Int = v.roundToInt().coerceIn(0, 255)

    private fun luma(r: Int, g: Int, b: Int): Double = 0.299 * r + 0.587 * g + 0.114 * b

    fun grey(image: BufferedImage) = mapPixels(image) { r, g, b -> luma(r, g, b).let { rgb(it, it, it) } }

    /** Sepia tone, [amount] 0 (unchanged) to 1 (full). */
    fun sepia(image: BufferedImage, amount: Double = 1.0) = mapPixels(image) { r, g, b ->
        val sr = 0.393 * r + 0.769 * g + 0.189 * b
        val sg = 0.349 * r + 0.686 * g + 0.168 * b
        val sb = 0.272 * r + 0.534 * g + 0.131 * b
        rgb(r + (sr - r) * amount, g + (sg - g) * amount, b + (sb - b) * amount)
    }

    /** Saturation times [factor] (0 grey, 1 unchanged, above 1 stronger colours). */
    fun saturate(image: BufferedImage, factor: Double) = mapPixels(image) { r, g, b ->
        val l = luma(r, g, b)
        rgb(l + (r - l) * factor, l + (g - l) * factor, l + (b - l) * factor)
    }

    /** Each channel times [gain] plus [offset], per channel scaled by [tint] (r, g, b). */
    fun levels(image: BufferedImage, gain: Double, offset: Double, tint: DoubleArray = doubleArrayOf(1.0, 1.0, 1.0)) =
        mapPixels(image) { r, g, b ->
            rgb((r * gain + offset) * tint[0], (g * gain + offset) * tint[1], (b * gain + offset) * tint[2])
        }

    /** [levels] steps per channel. */
    fun posterize(image: BufferedImage, levels: Int) = mapPixels(image) { r, g, b ->
        val step = 255.0 / (levels - 1)
        rgb((r / step).roundToInt() * step, (g / step).roundToInt() * step, (b / step).roundToInt() * step)
    }

    /** Stretches each channel from its darkest to its brightest value onto 0..255. */
    fun stretchContrast(image: BufferedImage): BufferedImage {
        val f = Features(image)
        val lo = f.low
        val hi = f.high
        return mapPixels(image) { r, g, b ->
            val c = intArrayOf(r, g, b)
            val o = DoubleArray(3) { i -> if (hi[i] > lo[i]) (c[i] - lo[i]) * 255.0 / (hi[i] - lo[i]) else c[i].toDouble() }
            rgb(o[0], o[1], o[2])
        }
    }

    fun mirror(image: BufferedImage): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(image, image.width, 0, -image.width, image.height, null); dispose() }
        return out
    }

    /** Box blur over a square of side 2 * [radius] + 1. */
    fun blur(image: BufferedImage, radius: Int): BufferedImage {
        val side = 2 * radius + 1
        return convolve(image, Kernel(side, side, FloatArray(side * side) { 1f / (side * side) }))
    }

    /** Horizontal blur over [length] pixels, as a camera moved sideways. */
    fun motionBlur(image: BufferedImage, length: Int): BufferedImage =
        convolve(image, Kernel(length, 1, FloatArray(length) { 1f / length }))

    fun sharpen(image: BufferedImage): BufferedImage =
        convolve(image, Kernel(3, 3, floatArrayOf(0f, -1f, 0f, -1f, 5f, -1f, 0f, -1f, 0f)))

    /** Darkens the strong edges of [image] (a drawn outline). */
    fun outline(image: BufferedImage): BufferedImage {
        val grey = grey(image)
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val gx = (grey.getRGB(min(x + 1, image.width - 1), y) and 255) - (grey.getRGB(max(x - 1, 0), y) and 255)
            val gy = (grey.getRGB(x, min(y + 1, image.height - 1)) and 255) - (grey.getRGB(x, max(y - 1, 0)) and 255)
            out.setRGB(x, y, if (abs(gx) + abs(gy) > 60) 0x202020 else image.getRGB(x, y))
        }
        return out
    }

    private fun convolve(image: BufferedImage, kernel: Kernel): BufferedImage =
        ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null).filter(image, null)
}

/**
 * Measures of a picture, taken on a copy of at most 128 pixels a side: mean colour, brightness,
 * contrast, dominant colour, the box of what stands out from the border ([box], in the picture's
 * own pixels) and a 64-bit average hash that [pick] uses for choices that depend only on the picture.
 */
internal class Features(image: BufferedImage) {
    val width = image.width
    val height = image.height
    val brightness: Double
    val contrast: Double
    val saturation: Double
    val dominant: Int
    val box: Rectangle?
    val redShare: Double
    val hash: Long
    val low = IntArray(3) { 255 }
    val high = IntArray(3)

    /** A picture without anything in it (one even colour). */
    val flat: Boolean get() = contrast < 0.03

    /** The dominant colour's hue in degrees, saturation and brightness (0..1). */
    val hsb: FloatArray get() = Color.RGBtoHSB(dominant shr 16 and 255, dominant shr 8 and 255, dominant and 255, null)

    /** Chinese name of the dominant colour, as the cloud answers colours. */
    val colourName: String
        get() {
            val (h, s, b) = hsb.let { Triple(it[0] * 360, it[1], it[2]) }
            return when {
                b < 0.2 -> "黑色"
                s < 0.15 -> if (b > 0.85) "白色" else if (b > 0.6) "银色" else "灰色"
                h < 15 || h >= 345 -> "红色"
                h < 40 -> if (b < 0.55) "棕色" else "橙色"
                h < 70 -> "黄色"
                h < 160 -> "绿色"
                h < 200 -> "青色"
                h < 260 -> "蓝色"
                h < 290 -> "紫色"
                else -> "粉色"
            }
        }

    init {
        val small = Pictures.small(image, 128)
        val w = small.width
        val h = small.height
        val pixels = small.getRGB(0, 0, w, h, null, 0, w)
        var sumL = 0.0
        var sumL2 = 0.0
        var sumS = 0.0
        var red = 0
        for (p in pixels) {
            val r = p shr 16 and 255
            val g = p shr 8 and 255
            val b = p and 255
            val l = 0.299 * r + 0.587 * g + 0.114 * b
            sumL += l
            sumL2 += l * l
            val mx = max(r, max(g, b))
            val mn = min(r, min(g, b))
            sumS += if (mx == 0) 0.0 else (mx - mn).toDouble() / mx
            if (r > 120 && r > g * 1.6 && r > b * 1.6) red++
            intArrayOf(r, g, b).forEachIndexed { i, c -> low[i] = min(low[i], c); high[i] = max(high[i], c) }
        }
        val n = pixels.size.toDouble()
        brightness = sumL / n / 255
        contrast = sqrt(max(0.0, sumL2 / n - (sumL / n) * (sumL / n))) / 255
        saturation = sumS / n
        redShare = red / n

        // What stands out: pixels far from the mean colour of the border.
        var br = 0.0
        var bg = 0.0
        var bb = 0.0
        var bn = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue
            val p = pixels[y * w + x]
            br += p shr 16 and 255; bg += p shr 8 and 255; bb += p and 255; bn++
        }
        br /= bn; bg /= bn; bb /= bn
        val standsOut = BooleanArray(pixels.size) { i ->
            val p = pixels[i]
            val dr = (p shr 16 and 255) - br
            val dg = (p shr 8 and 255) - bg
            val db = (p and 255) - bb
            sqrt(dr * dr + dg * dg + db * db) > 60
        }
        var minX = w
        var minY = h
        var maxX = -1
        var maxY = -1
        var count = 0
        for (y in 0 until h) for (x in 0 until w) if (standsOut[y * w + x]) {
            minX = min(minX, x); minY = min(minY, y); maxX = max(maxX, x); maxY = max(maxY, y); count++
        }
        val sx = width.toDouble() / w
        val sy = height.toDouble() / h
        box = if (count < n * 0.01) null else Rectangle(
            (minX * sx).toInt(), (minY * sy).toInt(), ((maxX - minX + 1) * sx).roundToInt(), ((maxY - minY + 1) * sy).roundToInt()
        )

        // Dominant colour: the fullest of 512 colour buckets, over what stands out when there is enough of it.
        val useAll = count < n * 0.05
        val counts = IntArray(512)
        val sums = Array(512) { LongArray(3) }
        for (i in pixels.indices) {
            if (!useAll && !standsOut[i]) continue
            val p = pixels[i]
            val k = (p shr 21 and 7) * 64 + (p shr 13 and 7) * 8 + (p shr 5 and 7)
            counts[k]++
            sums[k][0] += (p shr 16 and 255).toLong(); sums[k][1] += (p shr 8 and 255).toLong(); sums[k][2] += (p and 255).toLong()
        }
        val top = counts.indices.maxByOrNull { counts[it] } ?: 0
        val c = max(1, counts[top])
        dominant = Pictures.rgb(sums[top][0] / c, sums[top][1] / c, sums[top][2] / c)

        // Average hash of an 8 x 8 grey copy.
        val tiny = Pictures.small(Pictures.small(image, 64).let { Pictures.grey(it) }, 8)
        val grey = IntArray(64)
        for (i in 0 until 64) {
            val x = i % 8
            val y = i / 8
            grey[i] = if (x < tiny.width && y < tiny.height) tiny.getRGB(x, y) and 255 else 0
        }
        val mean = grey.average()
        var bits = 0L
        for (i in 0 until 64) if (grey[i] > mean) bits = bits or (1L shl i)
        hash = bits xor (width.toLong() shl 20) xor height.toLong() xor dominant.toLong().shl(40)
    }

    /** A number in 0 until [n] that depends only on the picture (and [salt]). */
    fun pick(n: Int, salt: Int = 0): Int {
        var x = hash xor (salt.toLong() * -7046029254386353131L)
        x = x xor (x ushr 33)
        x *= -49064778989728563L
        x = x xor (x ushr 33)
        return Math.floorMod(x, n.toLong()).toInt()
    }
}

/** Text reading by Debian's tesseract-ocr (command `tesseract`, or the system property `tesseract.cmd`). */
internal object Tesseract {
    private const val MAX_SIDE = 1800

    /** One line of text and where it stands in the picture. */
    class Line(val text: String, val box: Rectangle)

    /**
     * The lines that tesseract reads in [image] (language `tesseract.lang`, default eng), top to
     * bottom, in the image's own pixels; words read with confidence under 50 are left out. Pictures
     * larger than [MAX_SIDE] are read from a smaller copy, to answer within the app's timeouts.
     */
    fun lines(image: BufferedImage): List<Line> {
        val dir = Files.createTempDirectory("standin-ocr").toFile()
        try {
            val input = File(dir, "picture.png")
            val copy = Pictures.small(image, MAX_SIDE)
            val scale = image.width.toDouble() / copy.width
            ImageIO.write(copy, "png", input)
            val command = listOf(
                System.getProperty("tesseract.cmd", "tesseract"), input.path, "stdout",
                "-l", System.getProperty("tesseract.lang", "eng"), "tsv"
            )
            val process = ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val tsv = process.inputStream.bufferedReader().readText()
            if (!process.waitFor(120, TimeUnit.SECONDS)) process.destroyForcibly()
            val lines = LinkedHashMap<String, MutableList<Pair<String, Rectangle>>>()
            for (row in tsv.lines().drop(1)) {
                val f = row.split('\t')
                if (f.size < 12 || f[0] != "5") continue
                val text = f[11].trim()
                if (text.isEmpty() || (f[10].toDoubleOrNull() ?: 0.0) < 50) continue
                val box = Rectangle(
                    (f[6].toInt() * scale).roundToInt(), (f[7].toInt() * scale).roundToInt(),
                    (f[8].toInt() * scale).roundToInt(), (f[9].toInt() * scale).roundToInt()
                )
                lines.getOrPut("${f[1]}.${f[2]}.${f[3]}.${f[4]}") { ArrayList() }.add(text to box)
            }
            return lines.values.map { words ->
                Line(words.joinToString(" ") { it.first }, words.map { it.second }.reduce { a, b -> a.union(b) })
            }.filter { line -> line.text.any { it.isLetterOrDigit() } }
        } finally {
            dir.deleteRecursively()
        }
    }
}
