/*
 * Static tag-and-message log methods. Their bodies are empty, so calls have no effect.
 */
package com.wellevio.and.Logs;

public class MyLog {
    public static void ShowILog(String Tag, String Message){
    }
    public static void ShowELog(String Tag, String Message){
    }
    public static void ShowLog(String Tag, String Message){
    }
}
