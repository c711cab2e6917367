package com.selverel.libs.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates a Facebook-related task that needs either only read permissions or 
 * both read and publishing permissions. It is smart enough to launch a login session to ask
 * for necessary permissions when it is run.
 * 
 * After creation, {@code run()} needs to be called to kick off the task.
 */
public class FBTask
{
        static final String TAG = FBTask.class.getSimpleName();
        
        /**
         * The activity is held weakly, so run() aborts once it has been collected.
         */
        WeakReference<Activity> mActivityRef;
        Runnable mTaskRunnable;
        List<FBPermission> mRequiredReadPermissions;
        List<FBPermission> mRequiredPublishPermissions;
        
        /**
         * LOGIN arises only when opening a new session reports an exception. The other two arise
         * when a request or login finishes without every permission that was asked for.
         */
        public enum FailReason { LOGIN, READ_PERMISSION_MISSING, PUBLISH_PERMISSION_MISSING }
        /**
         * Triggered when the task failed due to a failed login or not being able to satisfy the required permissions. 
         */
        public interface OnTaskFailedListener
        {
                public void onTaskFailed(FBTask task, FailReason why);
        }
        
        /**
         * The listener is held weakly. If the caller keeps no other reference, it may be collected
         * and failures go unreported.
         */
        WeakReference<OnTaskFailedListener> mOnTaskFailedListenerRef;
        
        /**
         * Completion callback will be triggered if failed.
         * @param l
         */
        public void setOnTaskFailedListener(OnTaskFailedListener l)
        {                
                // Null clears the listener, so onFail becomes a no-op.
                if (l == null) {
                        mOnTaskFailedListenerRef = null;
                }
                else {
                        mOnTaskFailedListenerRef = new WeakReference<FBTask.OnTaskFailedListener>(l);
                }
        }
        
        /**
         * Does nothing when no listener is set or it has been collected. The task is not run after
         * a failure.
         */
        void onFail(FailReason why) {
                if (mOnTaskFailedListenerRef != null) {
                        OnTaskFailedListener l = mOnTaskFailedListenerRef.get();
                        if (l != null) {
                                l.onTaskFailed(this, why);
                        }
                }
        }
        
        /**
         * Creates a task needing the given Facebook permissions to run.
         * @param activity is necessary to launch login session if not already logged in
         * @param task will be run later. It must be run on UI thread since it might involve UI updates
         * @param permissions all needed FB permissions
         */
        public FBTask(Activity activity, Runnable task, FBPermission...permissions) {
                mTaskRunnable = task;
                mRequiredReadPermissions = new ArrayList<FBPermission>();
                mRequiredPublishPermissions = new ArrayList<FBPermission>();
                // Each permission goes into exactly one list, chosen by its isPublish flag. With
                // no permissions both lists stay empty, and run() runs the task at once.
                for (FBPermission p : permissions) {
                        if (p.isPublish) mRequiredPublishPermissions.add(p);
                        else mRequiredReadPermissions.add(p);
                }
                mActivityRef = new WeakReference<Activity>(activity);
        }
        
        /**
         * Starts the task.
         * 
         * Coding patterns will be like the following.
         * Logged-in   Read                run task now
         *             Publish             run task now
         * Logged-out  Read                login with read request
         *                                         |--> failed
         *                                               |--> fail callback
         *                                         |--> cancel. nothing happens
         *                                         |--> success -> read-grant
         *                                                              |-> run task now
         *                                                              |-> fail callback
         *             Publish             login with publish request
         *                                         |--> failed
         *                                               |--> fail callback
         *                                         |--> cancel. nothing happens
         *                                         |--> success -> publish-grant
         *                                                              |-> run task now
         *                                                              |-> fail callback
         * Logged-in   Read                read-request
         *                                              |-> failed
         *                                                    |-> fail callback
         *                                              |-> success
         *                                                    |-> check read-grant
         *                                                          |-> run task now                           
         *                                                          |-> fail callback
         *                                              |-> cancel
         *             Publish             publish-request
         *                                              |-> failed
         *                                                    |-> fail callback
         *                                              |-> success 
         *                                                    |-> check publish-grant
         *                                                          |-> run task now                          
         *                                                          |-> fail callback
         *                                              |-> cancel
         */
        public void run() {        
                final Activity activity = mActivityRef.get();
                if (activity == null) {
                        Log.w(TAG, "Lost activity. Aborting task.");
                        return;
                }
                
                // Only permissions not yet granted are asked for. The names are kept, so each
                // later grant check covers just those.
                final List<String> readPermissions = new ArrayList<String>();
                final List<String> publishPermissions = new ArrayList<String>();
                for (FBPermission p : mRequiredReadPermissions) {
                        if (!p.isGranted()) {
                                readPermissions.add(p.name);
                        }
                }
                for (FBPermission p : mRequiredPublishPermissions) {
                        if (!p.isGranted()) {
                                publishPermissions.add(p.name);
                        }
                }
                       
                if (readPermissions.size() <= 0 && publishPermissions.size() <= 0) {
                        //got all permissions. run the task now
                        Log.d(TAG, "Got all permissions. Going to run the task.");
                        // The task runs synchronously on the calling thread. On re-entry, that is
                        // the thread delivering the session callback.
                        mTaskRunnable.run();
                }
                else {    
                        // Read permissions are always requested before publish ones, one kind per
                        // round. After a round succeeds, its callback calls run() again, which
                        // recomputes what is still missing. A task needing both kinds therefore
                        // goes: read request, run(), publish request, run(), task.
                        Session session = Session.getActiveSession();
                        // The only thing we can do is to honor the ordering: ask for read perm first then publish permission
                        if (session != null && session.isOpened() && !session.isClosed()) {
                                // in this situation, we are sure active session is a valid one
                                // logged in. but missing some permissions
                                if (readPermissions.size() > 0) { 
                                        //logged in, but missing read permissions
                                        //ask for read permission
                                        final Session.NewPermissionsRequest readRequest = new Session.NewPermissionsRequest(activity, readPermissions);
                                        // Each callback removes itself once it has decided. Later
                                        // session state changes then cannot run the task again or
                                        // report the failure twice.
                                        readRequest.setCallback(new Session.StatusCallback() {
                                                @Override
                                                public void call(Session session, SessionState state, Exception exception) {
                                                        // Only the names asked for in this request are
                                                        // checked, not every required permission.
                                                        if (FBPermission.isAllGranted(readPermissions)) {
                                                                //now we have all read permissions.
                                                                run();
                                                        } 
                                                        else {
                                                                onFail(FailReason.READ_PERMISSION_MISSING);
                                                                Log.d(TAG, "Failed to acquire read permission");
                                                        }
                                                        session.removeCallback(this);
                                                }
                                        });
                                        Log.d(TAG, "Going to ask for read permissions.");
                                        session.requestNewReadPermissions(readRequest);
                                }
                                else if (publishPermissions.size() > 0) {
                                        //logged in, but missing publish permissions
                                        //ask for publish permission                   
                                        final Session.NewPermissionsRequest publishRequest = new Session.NewPermissionsRequest(activity, publishPermissions);
                                        publishRequest.setCallback(new Session.StatusCallback() {
                                                @Override
                                                public void call(Session session, SessionState state, Exception exception) {
                                                        if (FBPermission.isAllGranted(publishPermissions)) {
                                                                //now we have all publish permissions.
                                                                run();
                                                        } 
                                                        else {
                                                                onFail(FailReason.PUBLISH_PERMISSION_MISSING);
                                                                Log.d(TAG, "Failed to acquire publish permission");
                                                        }
                                                        session.removeCallback(this);
                                                }
                                        });
                                        Log.d(TAG, "Going to ask for publish permissions.");          
                                        session.requestNewPublishPermissions(publishRequest);
                                }
                        }
                        else {
                                // login again                              
                                session = new Session.Builder(activity)
                                        .setApplicationId(Utility.getMetadataApplicationId(activity))
                                        .build();
                                // The new session is made active before it is opened. The run()
                                // called from the callback then finds it through getActiveSession,
                                // and it takes the logged-in branch if anything is still missing.
                                Session.setActiveSession(session);
                                // Login asks only for read permissions whenever any are missing,
                                // even if publish ones are missing too. Those are requested
                                // afterwards from the logged-in branch. A publish login happens
                                // only when every read permission is already granted.
                                if (readPermissions.size() > 0) {
                                        //ask for read permission
                                        Session.OpenRequest openRequest = new Session.OpenRequest(activity);
                                        openRequest.setPermissions(readPermissions);
                                        openRequest.setCallback(new Session.StatusCallback() {
                                                @Override
                                                public void call(Session session, SessionState state, Exception exception) {
                                                        // An exception ends the attempt as a LOGIN failure.
                                                        // A state that is neither failed nor opened leaves
                                                        // the callback attached, so it can still see a later
                                                        // opened state.
                                                        if (exception != null) {
                                                                onFail(FailReason.LOGIN);
                                                                Log.d(TAG, "Failed to login");
                                                                session.removeCallback(this);
                                                        }
                                                        else if (session.isOpened()) {
                                                                if (FBPermission.isAllGranted(readPermissions)) {
                                                                        run();
                                                                        session.removeCallback(this);
                                                                }
                                                                else {
                                                                        onFail(FailReason.READ_PERMISSION_MISSING);
                                                                        Log.d(TAG, "Logged in but failed to acquire read permission (we shouldn't reach here)");
                                                                        session.removeCallback(this);
                                                                }
                                                        }
                                                }
                                        });
                                        Log.d(TAG, "Going to login and ask for read permissions.");
                                        session.openForRead(openRequest);
                                }
                                else {
                                        //ask for publish permission
                                        Session.OpenRequest openRequest = new Session.OpenRequest(activity);
                                        openRequest.setPermissions(publishPermissions);
                                        openRequest.setCallback(new Session.StatusCallback() {
                                                @Override
                                                public void call(Session session, SessionState state, Exception exception) {
                                                        if (exception != null) {
                                                                onFail(FailReason.LOGIN);
                                                                Log.d(TAG, "Failed to login");
                                                                session.removeCallback(this);
                                                        }
                                                        else if (session.isOpened()) {
                                                                if (FBPermission.isAllGranted(publishPermissions)) {
                                                                        run();
                                                                       session.removeCallback(this);
                                                               }
                                                               else {
                                                                       onFail(FailReason.PUBLISH_PERMISSION_MISSING);
                                                                       Log.d(TAG, "Logged in but failed to acquire publish permission (we shouldn't reach here)");
                                                                       session.removeCallback(this);
                                                               }
                                                        }
                                                }
                                       });
                                        Log.d(TAG, "Going to login and ask for publish permissions.");
                                        session.openForPublish(openRequest);
                                }
                        }
                }        
        }
}
