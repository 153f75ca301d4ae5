/*
 * Shows a splash image over the app's view and later fades it out. The constructor stores the
 * activity in static shared state and creates a Handler, so it must run before createLaunchImage.
 * removeLaunchImage posts a half-second fade to that handler, then hides the image.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cq.kuniu.R;

public class SplashView {

	private Activity mActivity = null;
	private static SplashView splashView = null;
	/**
	 * Bound to the constructing thread's looper; until a SplashView exists, removeLaunchImage does
	 * nothing.
	 */
	protected static Handler handler = null;
	private static ImageView s_img = null;
	
	public SplashView(Activity activity){
        mActivity=activity;
		splashView=this;
        handler=new Handler();
    }
	
	public ImageView createLaunchImage(){
		//ImageView的构造函数的参数里面必须有activity
		s_img=new ImageView(splashView.mActivity);
		s_img.setImageResource(R.drawable.splash);
		return s_img;
	}
	public static void removeLaunchImage(){
		if( handler != null ){
			// Posting lets callers on any thread trigger the fade.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(s_img != null){
						AlphaAnimation myAnimAlpha = new AlphaAnimation(1.0f, 0.0f);
					    myAnimAlpha.setDuration(500);
						myAnimAlpha.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// Without fillAfter the view snaps back to full opacity when the
								// fade ends, so hiding it is needed.
								s_img.setVisibility(View.GONE);
							}
						});
					    s_img.startAnimation(myAnimAlpha);
					}
				}
			});
		}
	}
}
