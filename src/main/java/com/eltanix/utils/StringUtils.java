/*
 * Finds the longest substring two strings share, using a dynamic-programming table of run lengths.
 */
package com.eltanix.utils;

public class StringUtils {
	
	
	/**
	 * matrix[i][j] is the length of the common run ending at strA[i] and strB[j], and the table
	 * takes lengthA*lengthB ints. Null or empty input, or no shared character, returns null.
	 */
	public  static String similar(String strA,String strB){  
        if (strA == null || strB == null) {  
            return null;  
        }  
        int lengthA = strA.length();  
        int lengthB = strB.length();  
        if (lengthA == 0 || lengthB == 0) {  
            return null;  
        }  
          
        int[][] matrix = new int[lengthA][lengthB];
        int max = 0;  
        int point = 0; 
        for (int i = 0; i < lengthA; i++) {  
            for (int j = 0; j < lengthB; j++) {  
                //初始化矩阵，画界线，第1行与第1列  
                if (i == 0 || j == 0) {  
                    if (strA.charAt(i) == strB.charAt(j)) {  
                        matrix[i][j] = 1;  
                        if (max < 1) {  
                            max = 1;  
                            point = i;  
                        }  
                    } else {  
                        matrix[i][j] = 0;  
                    }  
                    //如果strA与strB相同的字母在i,j之前的连续最大字符，等于i,j-1或前一个点的最大字符  
                    //那么matrix[i][j] = 前一个点的最大字符 +1  
                } else if (strA.charAt(i) == strB.charAt(j)) {  
                    //由于索引是 i-1,j-1，所有表示前一个点最大字符  
                    matrix[i][j] = matrix[(i - 1)][(j - 1)] + 1;  
                    // The strict comparison keeps the first longest run found while scanning strA,
                    // so ties go to the run that ends earliest in strA.
                    if (max < matrix[i][j]) {  
                        max = matrix[i][j];  
                        point = i;  
                    }  
                    //字符不同则置0  
                } else {  
                    matrix[i][j] = 0;  
                }  
            }  
        }  
        //返回相同子串，没有则返回null  
        String cs = null;  
        if (max > 0) {  
            // point is where the run ends in strA. For abcde and xbcdy, max 3 at point 3 gives
            // start 1 and the substring bcd.
            int start = point - max + 1;  
            cs = strA.substring(start, start + max);  
        }  
          
        return cs; 
    }
	
}
