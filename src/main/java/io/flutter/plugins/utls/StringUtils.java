/*
 * Small string helpers: null, empty and "0" tests, character counting, finding newly typed
 * characters, full-width to half-width conversion, and repairing scanner text whose UTF-8 bytes
 * arrived as single-byte characters.
 */
package io.flutter.plugins.utls;

import java.nio.charset.StandardCharsets;

public class StringUtils {
    public static boolean isNullOrEmpty(String str){
        return str == null || str.isEmpty();
    }
    public static boolean isZeroOrEmpty(String str){
        // Only null, "" or exactly "0" give true; "00" gives false.
        return str == null || str.isEmpty() || "0".equals(str);
    }
    /**
     * Counts exact char matches, so "a,b,c" with ',' gives 2; a null str throws.
     */
    public static int stringContainsKeyCount(String str, char key){
        char[] chars = str.toCharArray();
        int count = 0;
        for (char c: chars) {
            if (key == c){
                count++;
            }
        }
        return count;
    }
    /**
     * 长度变长才返回变化字符
     */
    public static String getChangedChar(String before, String now) {
        if(now.length() <= before.length()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < now.length(); i++) {
            char c = now.charAt(i);
            if(!before.contains(c + "")) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 转半角的函数(DBC case)<br/>
     * 全角空格为12288，半角空格为32
     * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     *
     * @param input 任意字符串
     * @return 半角字符串
     */
    public static String ToDBC(String input) {
        // Also maps 127 to a space. For example, 'Ａ' (65313) becomes 65313 − 65248 = 65, which is
        // 'A'.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] == 127) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }

        }
        return new String(c);
    }

    /**
     * 尝试修复扫描枪编码乱码问题
     * @param text 待修复字符串
     * @return 修复后字符串
     */
    public static String fixScanEncoding(String text){
        String result = null;
        try {
            if(text == null || text.isEmpty()){
                return text;
            }
            boolean needFix = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Any char from 128 to 255 suggests UTF-8 bytes that were read one byte per char.
                if(c >= 128 && c <= 255){
                    needFix = true;
                    break;
                }
            }
            if(needFix){
                byte[] bytes = new byte[text.length()];
                for (int i = 0; i < text.length(); i++) {
                    // The cast keeps each char's low 8 bits. So "Ã©" (195, 169) becomes the bytes
                    // C3 A9, which decode as UTF-8 to "é"; chars above 255 lose their high bits.
                    bytes[i] = (byte) text.charAt(i);
                }
                result = new String(bytes, StandardCharsets.UTF_8);
            }
        } catch (Exception e){
            result = text;
        }
        if(result == null){
            result = text;
        }
        return result;
    }
}
