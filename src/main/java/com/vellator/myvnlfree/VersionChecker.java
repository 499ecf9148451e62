/*
 * Downloads a text from a fixed address and keeps the number parsed from it as version.
 * loadVersion starts the download, and onSuccess sets version only for that same address. A
 * failure leaves the previous value, which is 0 at first.
 */
package com.vellator.myvnlfree;

import android.content.Context;

public class VersionChecker implements TextDownloader.DownloadListener{
    private int version = 0;
    private TextDownloader loader;
    public VersionChecker(Context context) {
        loader = new TextDownloader(context, this);
    }

    public void loadVersion(){
        loader.load("https://docs.google.com/document/u/0/export?format=txt&id=YOUR_DOCUMENT_ID&token=YOUR_TOKEN");
    }
    public int getVersion(){
        return version;
    }
    @Override
    public void onSuccess(String url, String result) {
        switch(url){
            case "https://docs.google.com/document/u/0/export?format=txt&id=YOUR_DOCUMENT_ID&token=YOUR_TOKEN":
                try{
                    // Any exception from parsing, such as too many digits, resets version to 0.
                    version = TextDownloader.parseDigits(result);
                }catch (Exception e){ version = 0;}
                break;
        }
    }
    @Override
    public void onFailure(String url) {

    }
}
