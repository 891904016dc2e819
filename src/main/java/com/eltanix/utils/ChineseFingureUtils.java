/*
 * Converts spoken Chinese numerals into decimal digit strings. radioFigureToNum is the entry
 * point. It splits on 点, sends a part that holds a unit character (十百千万亿) to figureToNum for
 * positional evaluation, and sends a unit-free part to sequenceToNum, which maps each digit in
 * turn. Both read the shared table, while isChineseDigits and isNum check input on their own.
 */
package com.eltanix.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseFingureUtils {
    private static Pattern unitsPattern = Pattern.compile("[十百千万亿]");
    /**
     * Matches digit characters only, no units, so isChineseDigits rejects 三百.
     */
    private static Pattern chineseDigitsPattern = Pattern.compile("[零一二两三四五六七八九幺]+");

    /**
     * Holds digits (below 10) and units (10 and up) together, and figureToNum tells them apart by
     * that threshold; 两 and 幺 are alternative readings of 2 and 1.
     */
    private static Map<Character, Long> table = new HashMap<Character, Long>();

    static {
        table.put('零', 0L);
        table.put('一', 1L);
        table.put('二', 2L);
        table.put('两', 2L);
        table.put('三', 3L);
        table.put('四', 4L);
        table.put('五', 5L);
        table.put('六', 6L);
        table.put('七', 7L);
        table.put('八', 8L);
        table.put('九', 9L);
        table.put('十', 10L);
        table.put('百', 100L);
        table.put('千', 1000L);
        table.put('万', 10000L);
        table.put('亿', 100000000L);

        table.put('幺', 1L);

    }

    public static String figureToNum(String figure) {
        long result = 0;
        long maxUnit = 0;
        // A leading 十 means one ten, so 十五 becomes 一十五 and the loop finds a digit before that
        // unit. Input must be non-empty, as charAt(0) throws otherwise.
        if(figure.charAt(0) == '十'){
            figure = "一" + figure;
        }
        int index = figure.length()-1;
        Long temp = table.get(figure.charAt(index));
        // An unknown last character yields an empty string. A last digit seeds the result, while a
        // last unit stays in place for the loop to pair.
        if(temp == null){
            return "";
        }else if(temp<10){
            result = table.get(figure.charAt(index--));
        }
        // Stops at index 0, because each pass consumes a unit and the digit before it, if any.
        while(index>0){
            if("零".equals(String.valueOf(figure.charAt(index)))){
                index--;
                continue;
            }
            long unit = 0L;
            long value = 0L;
            // A character missing from the table makes get return null, and unboxing that null
            // throws, so the catch turns it into 0.
            try {
                unit = table.get(figure.charAt(index--));
            } catch (Exception e) {
                unit = 0L;
            }
            try {
                value = table.get(figure.charAt(index--));
            } catch (Exception e) {
                value = 0L;
            }
            // 零 before a unit stands for one of it (一千零十); a unit before a unit (三千万) is left
            // for the next pair, whose value this unit then scales
            if(figure.charAt(index + 1) == '零'){
                value = 1L;
            }else if(value >= 10 && index >= 0){
                index++;
                value = 0L;
            }
            // Example 三千万: the pair 万/千 adds 0 and sets maxUnit to 10000, then the pair 千/三 sees
            // the larger maxUnit and adds 3*1000*10000 = 30000000. For 三百二十五, 十/二 adds 20 and 百/三
            // adds 300 to the seed 5, giving 325.
            if(maxUnit> unit){
                result += (value*unit*maxUnit);
            }else{
                result += (value*unit);
                maxUnit = unit;
            }
        }
        return String.valueOf(result);
    }
    
    /**
     * Reads each character as one digit, so 一零三 gives 103; a unit maps to its full value, so 十
     * appends 10.
     */
    public static String sequenceToNum(String figure){
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i<figure.length();i++){
            sb.append(table.get(figure.charAt(i)));
        }
        return sb.toString();
    }

    private static boolean containsUnit(String chineseDigits) {

        Matcher mat = unitsPattern.matcher(chineseDigits);
        return mat.find();
    }
    
    /**
     * Example 九十七点五: the part before 点 holds 十, so figureToNum gives 97, sequenceToNum gives 5,
     * and the result is 97.5.
     */
    public static String radioFigureToNum(String number) {
        String result = "";
        if (number.contains("点")) {
            String[] seps = number.split("点");
            // Split drops trailing empty parts, so 三点 yields one part and returns null, as does
            // text with more than one 点.
            if (seps.length != 2)
                return null;
            if (containsUnit(seps[0]))
                result += figureToNum(seps[0]);
            else
                result += sequenceToNum(seps[0]);
            result += ".";
            result += sequenceToNum(seps[1]);
        } else {
            if(containsUnit(number)){
                result += figureToNum(number);
            }else{
                result += sequenceToNum(number);
            }

        }
        return result;
    }

    /**
     * 判断字符串是否全部由中文数字构成
     */
    public static boolean isChineseDigits(String chineseDigits) {
        Matcher mat = chineseDigitsPattern.matcher(chineseDigits);
        return mat.matches();
    }

    /**
     * Accepts anything Double.parseDouble parses, such as 3.5 or -2; null or non-numeric text
     * lands in the catch and gives false.
     */
    public static boolean isNum(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static void main(String[] args) {


    }
}
