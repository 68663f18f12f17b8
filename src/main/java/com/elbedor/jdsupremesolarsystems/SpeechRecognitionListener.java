/*
 * Relays speech recognizer events to the page by running javascript: URLs that call
 * window.jdInterface.voiceSearchCB with a status ('ready', 'start', 'end', 'fail',
 * 'intermediateResult', 'success' or 'pitchRate') and, where there is one, a value. Every call
 * goes through loadUrl, which posts to the activity's UI thread because the WebView must be used
 * there. isVoiceStarted keeps errors from reaching the page until the recognizer has reported
 * ready or the start of speech.
 */
package com.elbedor.jdsupremesolarsystems;

import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

public class SpeechRecognitionListener implements RecognitionListener
{
    private Activity mActivity;
    /**
     * False until onReadyForSpeech or onBeginningOfSpeech; nothing here resets it, so after the
     * first session every later error is reported.
     */
    private boolean isVoiceStarted;
    private WebView view;
    public SpeechRecognitionListener(Activity mActivity, WebView view)
    {
        this.mActivity = mActivity;
        this.view = view;
        this.isVoiceStarted = false;
    }

    @Override
    public void onBeginningOfSpeech()
    {
        Log.i("speechListener","beginning");
        this.isVoiceStarted = true;
        String webUrl = "javascript:window.jdInterface.voiceSearchCB('start')";
        loadUrl(webUrl);
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {

    }

    @Override
    public void onEndOfSpeech()
    {
        Log.i("speechListener","enofspeech");
		String webUrl = "javascript:window.jdInterface.voiceSearchCB('end')";
		loadUrl(webUrl);
    }

    @Override
    public void onError(int error)
    {
        // Errors raised before listening began are not passed to the page.
        if(isVoiceStarted)
        {
            Log.i("speechListener","error");
            String webUrl = "javascript:window.jdInterface.voiceSearchCB('fail')";
            loadUrl(webUrl);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {

    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
        // The first recognition entry is taken as the result; a missing or empty list throws here.
        String result = partialResults.getStringArrayList("results_recognition").get(0);
        // Quote the recognised text so it is passed as a plain JS string
        String webUrl = "javascript:window.jdInterface.voiceSearchCB('intermediateResult',"+JSONObject.quote(result)+")";
        loadUrl(webUrl);
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
        this.isVoiceStarted = true;
        Log.i("speechListener","ready");
        String webUrl = "javascript:window.jdInterface.voiceSearchCB('ready')";
        loadUrl(webUrl);
    }

    @Override
    public void onResults(Bundle results)
    {
        String result = results.getStringArrayList("results_recognition").get(0);
		// JSONObject.quote escapes quotes and line breaks so the text stays one JavaScript string
		// literal.
		String webUrl = "javascript:window.jdInterface.voiceSearchCB('success',"+JSONObject.quote(result)+")";
		loadUrl(webUrl);
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
        // For rmsdB -2.0 this calls voiceSearchCB('pitchRate',"-2.0"), so the level arrives as a
        // string.
        String webUrl = "javascript:window.jdInterface.voiceSearchCB('pitchRate',\""+rmsdB+"\")";
        loadUrl(webUrl);
    }

    private void loadUrl(final String webUrl){

        mActivity.runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                view.loadUrl(webUrl);
            }
        });
    }
}
