/*
 * A RelativeLayout that acts as a second page over another view given by setParent. show slides
 * that parent left by its full width, hides it and then fades this layout in, while goBack fades
 * this layout out, hides it and then slides the parent back from the left. Each second step starts
 * from the first animation's end listener, so the two steps run one after the other, each lasting
 * ANIMATION_DURATION. With no parent set, show only makes this layout visible and goBack only
 * logs. setContent inflates a layout resource into this view as its children.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * A page layout that slides its parent view out and fades itself in, and back.
 */
public class PageLayout extends RelativeLayout {

    /**
     * The length of each step, so a full show or goBack takes twice this.
     */
    static final int ANIMATION_DURATION = 300; // msecs

    static final String TAG = PageLayout.class.getSimpleName();

    // Relative references
    View mParent;

    public PageLayout(Context context) {
        super(context);
        
        init();
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
    }
    
    public void setParent(View parent) {
        mParent = parent;
    }
    
    public void show() {
        if (mParent == null) {
            setVisibility(View.VISIBLE);
        } else {
            // The offsets are absolute pixels, e.g. a 720 px wide parent moves from 0 to -720
            // along x and does not move vertically.
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -mParent.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0
                    );
            trans.setDuration(ANIMATION_DURATION);
            trans.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The slide does not keep its end position, so the parent is hidden here to
                    // stop it reappearing in place.
                    mParent.setVisibility(View.GONE);
                    
                    AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
                    alphaAni.setDuration(ANIMATION_DURATION);
                    alphaAni.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The page becomes visible only as the fade starts from alpha 0, so it
                            // never shows at full opacity before fading in.
                            PageLayout.this.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            
                        }
                    });
                    startAnimation(alphaAni);
                }
            });
            // The slide runs on the parent; this layout's fade starts only when it ends.
            mParent.startAnimation(trans);
        }        
    }
    
    public void goBack() {
        if (mParent == null) {
            Log.d(TAG, "No parent, can't go back");
        } else {
            final AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
            alphaAni.setDuration(ANIMATION_DURATION);
            alphaAni.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fade-out does not keep alpha 0, so the page is hidden here before the
                    // parent slides back.
                    PageLayout.this.setVisibility(View.GONE);

                    // This is the reverse of the slide in show: it starts at minus the parent's
                    // width and ends at 0.
                    TranslateAnimation trans = new TranslateAnimation(
                            Animation.ABSOLUTE, -mParent.getWidth(),
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0
                            );
                    trans.setDuration(ANIMATION_DURATION);
                    trans.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The parent is made visible only when its slide begins, so it enters
                            // from the left edge instead of appearing in place.
                            mParent.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    mParent.startAnimation(trans);
                }
            });

            startAnimation(alphaAni);
        }
    }
    
    public void setContent(int resource) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this layout as the root attaches the inflated views to it, so each call adds
        // more children and removes none.
        inflater.inflate(resource, PageLayout.this);
    }
    
}
