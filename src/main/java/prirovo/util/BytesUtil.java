package prirovo.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BytesUtil {

    /**
     * 整数字节数常量(8).
     */
    private static final int NUMBER_OF_BYTES_LONG = 8;

    /**
     * 从字节数组的起始位置解析出long.
     *
     * @param buff         字节数组
     * @param start        起始位置
     * @param littleEndian 是否小字节排序
     * @return long
     */
    public static long readLong(final byte[] buff, final int start, final boolean littleEndian) {
        if (start < 0 || (start + NUMBER_OF_BYTES_LONG) > buff.length) {
            throw new IllegalArgumentException(
                    String.format("less than 8 bytes from index %d  is insufficient for long", start));
        }
        ByteBuffer buf = ByteBuffer.wrap(buff, start, NUMBER_OF_BYTES_LONG);
        if (littleEndian) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buf.getLong();
    }

    /**
     * 解码Unicode内容.
     */
    public static String decodeUnicode(String str) {
        String translated = str.replace("%", "\\");
        StringBuffer sb = new StringBuffer();
        int i;
        int start = 0;
        while (start > -1) {
            i = translated.indexOf("\\u", start + 2);
            String charStr = "";
            if (i == -1) {
                charStr = translated.substring(start + 2, translated.length());
            } else {
                charStr = translated.substring(start + 2, i);
            }
            charStr = charStr.replace("\u0002", "0");
            char letter = (char) Integer.parseInt(charStr, 16);
            sb.append(letter);
            start = i;
        }
        return sb.toString();
    }

    /**
     * 转十六进制编码
     */
    public static String toHexString(byte[] b, int length) {
        String ret = new String();
        if (b != null) {
            for (int i = 0; i < length; i++) {
                //转成无符合的整数，然后转16进制。
                ret += (Integer.toHexString(b[i] < 0 ? b[i] + 256 : b[i]).length() == 1
                        ? "0" + Integer.toHexString(b[i] < 0 ? b[i] + 256 : b[i])
                        : Integer.toHexString(b[i] < 0 ? b[i] + 256 : b[i]))
                        + " ";// 每个字节由两个字符表示，位数不够，高位补0
            }
        } else {
            return "";
        }
        return ret;
    }

    /**
     * 编码成Unicode文本.
     */
    public static String encodeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer();
        String value = "";
        for (int x = 0; x < len; x++) {
            aChar = theString.charAt(x);
            value = Integer.toHexString(aChar);
            while (value.length() < 4) {
                value = "0" + value;
            }
            outBuffer.append("\\u" + value);
        }
        return outBuffer.toString();
    }

    public static boolean isHexString(String hexStr) {
        return hexStr.matches("[A-Fa-f0-9]+");
    }

    /**
     * 让将16进制数据转成byte数据
     *
     * @param hexStr 如 "44410104010100FC08010300001031425971FC"
     */
    public static byte[] hexToBytes(String hexStr) {
        if (hexStr != null) {
            char[] tmpChars = new char[hexStr.length()];
            char[] chars = hexStr.toCharArray();
            int cIndex = 0;
            // 将16进制中的空白字符去掉
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] != 0x20) {
                    tmpChars[cIndex++] = chars[i];
                }
            }
            int strLen;
            if (cIndex % 2 == 0)
                strLen = cIndex;
            else
                strLen = cIndex + 1;  // 奇数则动态补位
            byte[] dataBytes = new byte[strLen / 2];
            if (strLen != 0) {
                int[] hexDigits = new int[strLen];
                hexDigits[strLen - 1] = 0x00;
                for (int i = 0; i < cIndex; i++) {
                    if ((tmpChars[i] >= '0') && (tmpChars[i] <= '9'))
                        hexDigits[i] = tmpChars[i] - '0';
                    else if ((tmpChars[i] >= 'a') && (tmpChars[i] <= 'f'))
                        hexDigits[i] = tmpChars[i] - 'a' + 10;
                    else if ((tmpChars[i] >= 'A') && (tmpChars[i] <= 'F'))
                        hexDigits[i] = tmpChars[i] - 'A' + 10;
                }
                for (int i = 0; i < strLen / 2; i++) {
                    dataBytes[i] = (byte) (hexDigits[2 * i] * 16 + hexDigits[2 * i + 1]);
                }
            }
            return dataBytes;
        } else {
            return new byte[0];
        }
    }

}
