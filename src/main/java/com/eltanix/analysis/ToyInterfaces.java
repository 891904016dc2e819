/*
 * Console helpers sharing one static Scanner on standard input and one Random: nextText blocks for
 * a line, say and show print with distinct prefixes, and searchPOI returns numbered place names.
 */
package com.eltanix.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class ToyInterfaces {
    private static Scanner scan = new Scanner(System.in);
    private static Random rnd = new Random();


    public static String nextText(){
        return scan.nextLine();
    }

    public static void say(String text){
        System.out.println("语音-> " + text);
    }

    public static void show(String text){
        System.out.println("显示-> " + text);
    }


    public static List<String> searchPOI(String poi){
        List<String> list = new ArrayList<String>();
        // nextInt(4) gives 0 to 3 entries, so the returned list may be empty.
        int num = rnd.nextInt(4);
        for(int i=0;i<num;i++){
            list.add("模拟地点" + (i + 1));
        }
        return list;
    }

}
