/*
 * Serializable holder for content shared into the app: intent action and type strings, title,
 * text, subject, a thumbnail URL, a list of image URIs and one file URI. It does no checks or
 * conversion and only stores what the setters pass, so it can be carried whole in an Intent extra
 * or a Bundle.
 */
package com.garbenor.gocom.im;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享资源实体
 */
public class SharedData implements Serializable {
    /**
     * Fixed serial version, so serialized copies stay readable as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The text fields start as "", so their getters return null only if a setter stored null; the
     * thumbnail, image list and file URI start null.
     */
    protected String actionIntent = "";
    protected String typeIntent = "";
    protected String SharedTitle = "";
    protected String SharedText = "";
    protected String SharedSubject = "";
    protected String SharedThumbUrl;
    protected ArrayList<String> imageUris;
    protected String SharedFileUri;

    public String getActionIntent() {
        return actionIntent;
    }

    public void setActionIntent(String actionIntent) {
        this.actionIntent = actionIntent;
    }

    public String getTypeIntent() {
        return typeIntent;
    }

    public void setTypeIntent(String typeIntent) {
        this.typeIntent = typeIntent;
    }

    public ArrayList<String> getImageUris() {
        return imageUris;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getImageUris.
     */
    public void setImageUris(ArrayList<String> imageUris) {
        this.imageUris = imageUris;
    }

    public String getSharedTitle() {
        return SharedTitle;
    }

    public void setSharedTitle(String sharedTitle) {
        SharedTitle = sharedTitle;
    }

    public String getSharedText() {
        return SharedText;
    }

    public void setSharedText(String sharedText) {
        SharedText = sharedText;
    }

    public String getSharedSubject() {
        return SharedSubject;
    }

    public void setSharedSubject(String sharedSubject) {
        SharedSubject = sharedSubject;
    }

    public String getSharedThumbUrl() {
        return SharedThumbUrl;
    }

    public void setSharedThumbUrl(String sharedThumbUrl) {
        SharedThumbUrl = sharedThumbUrl;
    }
    
    public void setSharedFileUri(String sharedFileUri){
        SharedFileUri = sharedFileUri;
    }
    
    public String getSharedFileUri(){
        return SharedFileUri;
    }
}
