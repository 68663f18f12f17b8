/*
 * Holds static state shared across screens: the activity and main WebView, a download URL waiting
 * for storage permission, and the speech recognizer and text-to-speech engine.
 * setApplicationContextVariables must run before hasPermission, initTextToSpeech or
 * setVoiceListener, which all read activity. destroyListeners throws on null unless both
 * setVoiceListener and initTextToSpeech have run.
 */
package com.shared;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import com.elbedor.jdsupremesolarsystems.MainActivity;
import com.elbedor.jdsupremesolarsystems.SpeechRecognitionListener;

public class sharedFiles {
    public static Activity activity;
    public static WebView webView;
    public static String downloadFileUrl;
    public static SpeechRecognizer speechRecognizer;
    public static TextToSpeech textToSpeech;

    public static void setApplicationContextVariables(Activity act, WebView view) {
        activity = act;
        webView = view;
    }

    public static boolean hasPermission(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setDownloadFileUrl(String url) {
        downloadFileUrl = url;
    }

    /**
     * Maps a group name to its single permission, MICROPHONE to RECORD_AUDIO and STORAGE to
     * WRITE_EXTERNAL_STORAGE. Any other name requests nothing.
     */
    public static void getPermission(String group) {
        if (group.equals("MICROPHONE")) {
            MainActivity.permissionsCheck.requestPermission("android.permission.RECORD_AUDIO");
        } else if (group.equals("STORAGE")) {
            MainActivity.permissionsCheck.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    public static void initTextToSpeech() {
        textToSpeech = new TextToSpeech(activity, null);
    }

    public static void setVoiceListener() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        // The listener is given the activity and WebView this class holds at the time of the call.
        speechRecognizer.setRecognitionListener(new SpeechRecognitionListener(activity, webView));
    }

    public static void destroyListeners() {
        speechRecognizer.destroy();
        textToSpeech.shutdown();
    }
}
