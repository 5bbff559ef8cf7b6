/*
 * Loads the recent photos, the album list or one album's photos on a new background thread per
 * call and passes the result back to the calling thread. Each method builds a Handler bound to the
 * caller's Looper, so it must be called from a thread that has one, such as the main thread
 * PhotoSelectorActivity uses. The worker queries AlbumController and posts the list in
 * Message.obj, and handleMessage casts it and hands it to the listener. Calls are neither
 * cancelled nor ordered, so overlapping loads reach the listener in the order they complete.
 */
package com.garbenor.view.sendmorephoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoSelectorDomain {

    /**
     * Queried from every worker thread that these methods start.
     */
    private AlbumController albumController;

    public PhotoSelectorDomain(Context context) {
        albumController = new AlbumController(context);
    }

    public void getReccent(final PhotoSelectorActivity.OnLocalReccentListener listener) {
        @SuppressWarnings("unchecked")
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((List<PhotoModel>) msg.obj);
            }
        };
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // 异步加载数据
                List<PhotoModel> models = albumController.getCurrent();
                Message message = new Message();
                message.obj = models;
                handler.sendMessage(message);
            }
        };
        // The thread is not kept, so nothing stops it, and the listener still runs if the screen
        // has closed.
        new Thread(run).start();
    }

    public void updateAlbum(final PhotoSelectorActivity.OnLocalAlbumListener listener) {
        @SuppressWarnings("unchecked")
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                listener.onAlbumLoaded((List<AlbumModel>) msg.obj);
            }
        };
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // 异步加载数据
                List<AlbumModel> models = albumController.getAlbums();
                Message message = new Message();
                message.obj = models;
                handler.sendMessage(message);
            }
        };
        new Thread(run).start();
    }


    /**
     * Same flow as getReccent, but for the photos of the album with the given name.
     */
    public void getAlbum(final String name,
                         final PhotoSelectorActivity.OnLocalReccentListener listener) {
        final Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((List<PhotoModel>) msg.obj);
            }
        };
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // 异步加载数据
                List<PhotoModel> models = albumController.getAlbum(name);
                Message message = new Message();
                message.obj = models;
                handler.sendMessage(message);
            }
        };
        new Thread(run).start();
    }


}
