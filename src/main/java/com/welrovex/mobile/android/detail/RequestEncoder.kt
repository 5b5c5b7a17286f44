package com.welrovex.mobile.android.detail

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Formatter
import java.util.zip.Deflater

/**
 * Generate an encoded string from the specified NUID map.
 */
object RequestEncoder {

    private val HEADER = "0740".toByteArray()

    /**
     * Convert a map to a string representation
     * @param map Map to serialize
     * @return String representation of the map
     */
    private fun serializeMap(map:Map<String,String>):String {
        val builder = StringBuilder()
        Formatter(builder).use { fmt ->
            fmt.format("%04x",map.size)
            for (entry in map.entries) {
                writeField(fmt, entry.key)
                writeField(fmt, entry.value)
            }
            return fmt.toString()
        }
    }

    /**
     * Encode a map to a string.
     * @param nuids String to string map to encode
     */
    fun encode(nuids: Map<String, String>): String {
        // An empty map gives "" without compressing. An IOException during compression also gives
        // "".
        if (nuids.isEmpty()) {
            return ""
        }
        var result: String = ""
        try {
            result = compressPayload(serializeMap(nuids))
        } catch (ignored: IOException) {
        }
        return result
    }

    /**
     * Write string value into the formatter.
     * @param f Formatter to write in
     * @param value Value to write
     */
    private fun writeField(f: Formatter, value: String) {
        val valueBytes = value.toByteArray()
        // The length prefix counts encoded bytes, not chars, so a two-byte character like "é"
        // writes "0002é".
        f.format("%04x", valueBytes.size)
        f.format("%s", value)
    }

    /**
     * Compress the map string, then obfuscate and encode it
     * @param inputString Map string to compress
     * @return Flag and compressed data
     */
    @Throws(IOException::class)
    private fun compressPayload(inputString: String): String {
        val out = ByteArrayOutputStream()
        out.write(HEADER)
        out.write(inputString.toByteArray())
        val input = out.toByteArray()

        // Worst-case size of the raw deflate output for this input
        val worseCase = out.size() + ((out.size() / 16384) + 1) * 5 + 6
        val output = ByteArray(worseCase)
        // nowrap=true gives raw deflate with no zlib header or checksum, so a reader must inflate
        // with nowrap too.
        val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
        deflater.setStrategy(Deflater.DEFAULT_STRATEGY)
        deflater.setInput(input)
        deflater.finish()
        deflater.deflate(output)
        val compressedDataLength = deflater.totalOut
        deflater.end()
        val compressed = ByteArray(compressedDataLength)
        System.arraycopy(output, 0, compressed, 0, compressedDataLength)

        // Add the compressed payload header
        return "0740" + XorBase64Encoder.toBase64String(compressed)
    }

}
