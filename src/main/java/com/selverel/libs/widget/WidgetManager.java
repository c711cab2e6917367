/*
 * Helpers for a view tree in which some views are marked as widgets by a WidgetInfo stored as a
 * keyed tag. The search and traversal methods treat a widget as opaque: they may match or visit it
 * but never descend into its children, so its inner views are hidden from lookups that start above
 * it. Also provides layout inflation, content-view lookup and a visibility toggle.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WidgetManager {
    public static class WidgetInfo {
        /**
         * A shared counter guarded by lock, so WidgetInfo objects created at the same time still
         * get distinct ids, starting at 1.
         */
        static int lastId = 1;
        static Object lock = new Object();
        
        static int getUID() {
            int out = 1;
            synchronized( lock ) {
                out = lastId;
                lastId++;
            }
            
            return out;
        }
        
        boolean isWidget;
        int uid;
        
        public WidgetInfo () {
            isWidget = true;
            uid = getUID();
        }
    }
    
    public static interface OnVisit {
        public boolean onVisit( View visiting );
    }
    
    public interface OnSizeChangedListener {
        public void onSizeChanged( View changed, int w, int h, int oldw, int oldh );
    }
    
    /**
     * Calling this twice is harmless: a view that already has a WidgetInfo keeps it and its uid.
     */
    public static void makeWidget( View v ) {
        WidgetInfo info = getInfo(v);
        if( info == null ) {
            info = new WidgetInfo();
            v.setTag( R.id.widgetManager_widget, info );
        }
    }
	
	/**
	 * With a non-null root, LayoutInflater attaches the inflated views to root and returns root
	 * itself.
	 */
	public static View inflate( int id, ViewGroup root ) {
	    LayoutInflater inflater = (LayoutInflater) root.getContext().
	                                                getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    return inflater.inflate( id, root );
	}
	
	public static WidgetInfo getInfo( View v ) {
        WidgetInfo info = (WidgetInfo) v.getTag( R.id.widgetManager_widget );
        return info;
    }
    
    /**
     * Views without the tag are not widgets.
     */
    public static boolean isWidget( View v ) {
        WidgetInfo info = getInfo(v);
        
        return info == null ? false : info.isWidget;
    }
    
    public static View getContentView( Activity act ) {
        View v = act.findViewById(android.R.id.content);
        return v;
    }
    
    public static View findViewById( Activity act, int id ) {
        View v = act.findViewById(android.R.id.content);
        return findViewById( v, id );
    }
    
    /**
     * Searches depth-first in child order and returns the first match, or null. The start view
     * matches only when it is not a widget, but its children are searched either way. Below the
     * start, widget children can match by id but are never entered.
     */
    public static View findViewById( View start, int id ) {
        
        View out;
        
        if( !isWidget( start ) && start.getId() == id ) {
            out = start;
        } else if( start instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup) start;
            View it;
            int N = group.getChildCount();
            out = null;
            for( int i = 0; i < N; i++ ) {
                View child = group.getChildAt(i);
                if( isWidget(child) ) {
                    // widgets are matched by id but not searched into
                    if( child.getId() == id ) {
                        out = child;
                        break;
                    } else {
                        continue;
                    }
                } else {
                    it = findViewById(child, id);
                    if( it != null ) {
                        out = it;
                        break;
                    }
                }
            }
        } else {
            out = null;
        }
        
        return out;
    }
    
    /**
     * Pre-order walk that returns false, and stops the whole walk, as soon as any onVisit call
     * returns false; true means every reachable view was visited. The start view is visited and
     * entered even if it is a widget, while widget children are visited but not entered.
     */
    public static boolean traverseViews( View start, OnVisit onVisit ) {
        boolean working = onVisit.onVisit(start);
        boolean out;
        
        if( working ) {
            if( start instanceof ViewGroup ) {
                ViewGroup group = (ViewGroup) start;
                int N = group.getChildCount();
                out = true;
                for( int i = 0; i < N; i++ ) {
                    View child = group.getChildAt(i);
                    if( isWidget(child) ) {
                        out = onVisit.onVisit(child);
                    } else {
                        out = traverseViews(child, onVisit);
                    }
                    
                    if( !out )
                        break;
                }
            } else {
                out = true;
            }
        }  else {
            out = false;
        }
        
        return out;
    }
	
	/**
	 * Sets a visible view to GONE and an INVISIBLE or GONE view to VISIBLE, and returns whether
	 * the view is now visible.
	 */
	public static boolean toggleVisibility( View v ) {
		if( v.getVisibility() == View.VISIBLE ) {
			v.setVisibility( View.GONE );
			return false;
		} else {
			v.setVisibility( View.VISIBLE );
			return true;
		}
	}
}
