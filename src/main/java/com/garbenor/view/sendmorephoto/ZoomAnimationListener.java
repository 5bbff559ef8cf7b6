/*
 * Callbacks for a zoom animation's progress steps and its end.
 */
package com.garbenor.view.sendmorephoto;

public interface ZoomAnimationListener {
     public void onZoom(float element,float cur_x,float cur_y);
     public void onComplete();
}
