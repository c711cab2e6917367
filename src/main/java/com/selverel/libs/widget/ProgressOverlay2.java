/*
 * Shows a dimmed, click-absorbing layer with a text label and a progress indicator over a view,
 * visible while any task handed out by addProcessingObject has not yet run. Each added Runnable is
 * wrapped in a ProcessingTask and kept in a list. Running the task runs the wrapped code once,
 * then removes the task and recomputes visibility. Visibility and text changes are routed to the
 * main thread through ThreadUtils. inView finds or creates one overlay per view, storing it as
 * view data under KEY and attaching it inside a FutureTask.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ProgressOverlay2 extends FrameLayout {
    private static final String TAG = "ProgressOverlay2";
    /**
     * Key under which inView stores the overlay on its host view, so repeated calls for the same
     * view return the same overlay.
     */
    private static final String KEY = ProgressOverlay2.class.getCanonicalName();

    public ProgressOverlay2(Context c) {
        this(c, null);
    }

    public ProgressOverlay2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressOverlay2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WidgetManager.makeWidget(this);
        setClickable(true);
        setBackgroundColor(0x88000000);

        centerItems = new LinearLayout(getContext());
        centerItems.setOrientation(LinearLayout.VERTICAL);
        centerItems.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        centerItems.setLayoutParams(params);

        this.addView(centerItems);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        centerItems.addView(textView);

        ProgressBar progress = new ProgressBar(context);
        centerItems.addView(progress);
        progress.setIndeterminate(true);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        progress.setLayoutParams(lparams);
        this.mProgress = progress;

        lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.textView.setLayoutParams(lparams);
    }

    /**
     * The current indicator is removed and the new view is inserted at index 0, above the text
     * label, whereas the default spinner was added below the label.
     */
    public synchronized void setProgressView(View view) {
        ViewUtils.removeFromSuperView(mProgress);

        centerItems.addView(view, 0);
        mProgress = view;
        ViewUtils.wrapContent(view);
    }

    View mProgress;
    TextView textView;
    LinearLayout centerItems;


    ArrayList<ProcessingTask> processingObjects = new ArrayList<ProcessingTask>();

    /**
     * Each call adds a new task, even for the same Runnable, because ProcessingTask does not
     * override equals; the overlay stays visible until the returned task has been run.
     */
    public synchronized Runnable addProcessingObject(Runnable obj) {
        ProcessingTask task = new ProcessingTask(obj);
        processingObjects.add(task);
        updateVisibility();
        return task;
    }

    private synchronized void removeProcessingObject(ProcessingTask obj) {
        Log.d(TAG, "removing " + obj);

        int i = 0;
        // Matches by identity, since ProcessingTask keeps Object.equals; i counts the removals for
        // the log.
        while (processingObjects.remove(obj))
            i += 1;
        Log.d(TAG, "removed " + i);
        updateVisibility();
    }

    private synchronized void updateVisibility() {
        // On the UI thread, visibility changes at once; otherwise the check is queued with
        // asyncMain and reads the list when it runs, not at the time of this call.
        if (ThreadUtils.isUIThread()) {
            updateVisibilityMain();
        } else {
            ThreadUtils.asyncMain(new Runnable() {
                public void run() {
                    updateVisibilityMain();
                }
            });
        }
    }

    private synchronized void updateVisibilityMain() {
        if (processingObjects.size() > 0) {
            Log.d(TAG, "there are " + processingObjects.size() + " objects");
            show(true);
        } else {
            show(false);
        }
    }

    // if params are null, match parent
    public void attachTo(ViewGroup v, ViewGroup.LayoutParams params) {
        if (params != null) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }

        v.addView(this);
        if (params == null) {
            ViewGroup.LayoutParams params2 = getLayoutParams();
            params2.width = LayoutParams.MATCH_PARENT;
            params2.height = LayoutParams.MATCH_PARENT;
        }
    }

    public void attachTo(Activity act) {
        ViewGroup view = (ViewGroup) act.findViewById(android.R.id.content);
        attachTo(view, null);
    }

    private synchronized void show(final boolean show) {
        ThreadUtils.syncMainNoExcept(new Runnable() {
            public void run() {

                if (show) {
                    setVisibility(VISIBLE);
                    bringToFront();
                } else
                    setVisibility(GONE);
            }
        });
    }

    public void setText(final String text) {
        if (!ThreadUtils.isUIThread())
            ThreadUtils.getMainHandler().post(new Runnable() {
                public void run() {
                    setText(text);
                }
            });
        else {
            textView.setText(text);

        }
    }

    public void setText(int id) {
        // The string is resolved on the calling thread, and only the label update may be deferred.
        String str = getContext().getString(id);
        setText(str);
    }

    public synchronized boolean isProcessing() {
        // True while the overlay is visible or tasks remain, even before a queued visibility
        // update has run.
        return getVisibility() == VISIBLE || processingObjects.size() > 0;
    }

    public static ProgressOverlay2 inView(Activity activity) {
        return inView(ViewUtils.contentView(activity));
    }

    public static ProgressOverlay2 inView(Fragment frag) {
        return inView(frag.getView());
    }

    public static ProgressOverlay2 inView(final View view) {
        FutureTask<ProgressOverlay2> future =
                new FutureTask<ProgressOverlay2>(new Callable<ProgressOverlay2>() {
                    public ProgressOverlay2 call() throws Exception {
                        // Lookup and creation happen inside the FutureTask passed to
                        // syncMainNoExcept, and the result comes back through get().
                        ProgressOverlay2 overlay = (ProgressOverlay2) ViewUtils.getData(view, KEY);
                        if (overlay == null) {
                            overlay = new ProgressOverlay2(view.getContext());
                            ViewUtils.putData(view, KEY, overlay);
                            // The view must be a ViewGroup; a failed cast, or any other exception
                            // thrown here, surfaces from get() as an ExecutionException.
                            overlay.attachTo((ViewGroup) view, null);
                            overlay.updateVisibility();
                        }
                        return overlay;
                    }
                });

        ThreadUtils.syncMainNoExcept(future);

        ProgressOverlay2 overlay = null;
        try {
            overlay = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return overlay;
    }

    /**
     * The inner FutureTask lets the wrapped code run at most once, and its finally block removes
     * this task even when that code throws. FutureTask stores the exception instead of rethrowing
     * it, so run() returns normally.
     */
    public class ProcessingTask implements Runnable {
        Runnable runner;
        FutureTask<Boolean> future;

        public ProcessingTask(Runnable runable) {
            runner = runable;
            future = new FutureTask<Boolean>(new Runnable() {
                public void run() {
                    try {
                        // A null Runnable is allowed; running the task then only removes it and
                        // updates visibility.
                        if (runner != null)
                            runner.run();
                    } finally {
                        removeProcessingObject(ProcessingTask.this);
                    }
                }
            }, null);
        }
        public void run() {
            future.run();
        }
    }
}
