package com.valnerio.helpdesk.widget.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.valnerio.helpdesk.utility.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    private static final String TAG = "EmojiUtils";

    /**
     * Created in the constructor and shared by both conversion directions; onDestroy closes its
     * database.
     */
    private EmojiDataDao emojiDataDao;

    public EmojiUtils(Context context) {
        emojiDataDao = new EmojiDataDao(context);
    }

    /**
     * 把图文转化成表情
     */
    public String systemCode2emoji(String content){
        if(TextUtils.isEmpty(content)) return "";
        // Matches tokens such as #[1|9786], with group 1 as the decimal number. The matcher keeps
        // scanning the original string, so reassigning content below does not disturb it.
        String restXt="#\\[1\\|(\\d+)\\]";
        Pattern regex = Pattern.compile(restXt);
        Matcher matcher= regex.matcher(content);
        while (matcher.find()){
            String group = matcher.group().trim();
            // 9786 becomes "263A" through toHex. A digit run too large for an int makes parseInt
            // throw, and that token is left as it is. A value of 0 gives an empty hex string,
            // which the DAO rejects and unicode2String turns into "", so that token stays as it
            // is.
            String v;
            try {
                v = toHex(Integer.parseInt(matcher.group(1).trim()));
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, e.toString());
                continue;
            }
            String unicodeValue = emojiDataDao.getUnicodeValue(v);
            unicodeValue = TextUtils.isEmpty(unicodeValue)? unicode2String("\\u" + v):unicode2String(unicodeValue);
            if(!TextUtils.isEmpty(unicodeValue)){
                // replace swaps every occurrence of this token at once, so later matches of the
                // same token find nothing left to replace.
                content=content.replace(group, unicodeValue);
            }
        }
        return content;
    }

    /**
     * 把emoji表情转化成图文
     */
    public String emoji2SystemCode(String content){
        if(TextUtils.isEmpty(content)) return "";

        // Matches one emoji at a time: surrogate-pair ranges, BMP symbols with an optional U+FE0F
        // selector, keycap sequences ending in U+20E3, and one or two regional indicator symbols.
        String regex = "(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|" +
                "[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-" +
                "\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]" +
                "\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?" +
                "|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C" +
                "\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher= pattern.matcher(content);
        while (matcher.find()){
            String s = matcher.group().trim();
            //表情符号转unicode编码
            String unicodeValue  = stringToUnicode(s);
            String sbcodeValue = emojiDataDao.getSbcodeValue(unicodeValue);
            if(!TextUtils.isEmpty(sbcodeValue)){
                String systemCode = sbcode2SystemCode(sbcodeValue);
                if(!TextUtils.isEmpty(systemCode)){
                    content = content.replace(s,systemCode);
                }
            }else{
                String replace = unicodeValue.replace("\\u", ",");
                String[] split = replace.split(",");
                StringBuffer stringBuffer = new StringBuffer();
                for (String ss : split) {
                    stringBuffer.append(sbcode2SystemCode(ss));
                }
                if(!stringBuffer.toString().isEmpty()){
                    content = content.replace(s,stringBuffer.toString());
                }
            }
        }
        return content;
    }

    /**
     * sbcode 转系统图文和表情匹配
     */
    private String sbcode2SystemCode(String sbcode){
        // Parses the code as hex and writes it in decimal inside the token, so "263a" gives
        // "#[1|9786]". A parse failure leaves -1, which is logged and yields "".
        if(TextUtils.isEmpty(sbcode)) return "";
        int sbId=-1;
        try {
            sbId  = Integer.parseInt(sbcode,16);
        }catch (Exception e){
            LogUtils.e(TAG,e.toString());
        }

        if(sbId!=-1){
            return "#[1|"+sbId+"]";
        }
        return "";
    }


    /**
     * 编码
     */
    private static String stringToUnicode(String str) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // 取出每一个字符
            char c = str.charAt(i);
            // 转换为unicode
            unicode.append("\\u");
            String temp = Integer.toHexString(c);
            if (temp.length() < 4) {
                int len = 4 - temp.length();
                for (int j = 0; j < len; j++) {
                    unicode.append("0");
                }
            }
            unicode.append(temp);
        }
        return unicode.toString();
    }

    /**
     * Fills an 8-char buffer from its end with uppercase hex digits, starting at the low nibble;
     * eight digits cover any 32-bit int. The unsigned shift makes negative input stop after eight
     * rounds. 9786 gives "263A", and 0 gives an empty string, not "0".
     */
    private String toHex(int n){
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };
        char[] buf = new char[8];
        int cursor = buf.length;
        while (n != 0) {
            buf[--cursor] = digits[n & 15];
            n >>>= 4;
        }
        char[] value = buf;
        int offset = cursor;
        String hex="";
        for (int i = offset; i < value.length; i++) {
            char ch=value[i];
            hex=hex+ch;
        }
        return hex;
    }

    /**解码*/
    private String unicode2String(String unicode) {
        StringBuffer string = new StringBuffer();
        String[] hex = unicode.split("\\\\u");
        for ( int j = 1 ; j< hex.length ; j++) {
            int data =  Integer.parseInt(hex[j], 16);
            if (Character.isValidCodePoint(data)) {
                string.appendCodePoint(data);
            } else {
                string.append((char) data);
            }
        }
        return string.toString();
    }

    /**
     * Nothing else here releases the DAO, so call this once the instance is no longer needed.
     */
    public void onDestroy(){
        if(emojiDataDao!=null){
            emojiDataDao.closeDataBase();
        }
    }
}
