/*
 * Function object that formats a byte as two lowercase hex digits, with one shared instance.
 */
package app.network

/**
 * 将字节转为两位小写十六进制字符串，用于MD5结果转换。
 */
class HexByteFormatter : (Byte) -> String {
    /**
     * Formats negative bytes as unsigned, so -1 becomes ff.
     */
    override fun invoke(b: Byte): String = String.format("%02x", b)
    companion object {
        val HEX_FORMATTER = HexByteFormatter()
    }
}
