/*
 * Shows a screen where the user types a message and sends it to a feedback server. The send button
 * or an Enter key calls begin, which hides the keyboard and copies the box text into the text
 * field. If the trimmed text is longer than one character, begin starts a worker thread that runs
 * send. send builds a query from the package name and the message, reads the server reply and
 * posts done to the UI thread. done shows a thank-you dialog that closes the screen when
 * dismissed, or an error dialog. While a send runs, onBackPressed interrupts the worker thread
 * instead of finishing.
 */
package com.selverel.libs.activities.ideas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.activities.R;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.widget.BannerImage;
import com.selverel.libs.widget.ProgressOverlay;
import com.selverel.libs.widget.SizeView;
import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IdeaActivity extends SignalActivity {
    ProgressOverlay progressOverlay;
    EditText textBox;
    /**
     * Written by begin on the UI thread and read by send on the worker thread.
     */
    String text;
    /**
     * Non-null from the start of a send until send clears it just before posting the result.
     */
    Thread thread;

    /**
     * Makes the idea_shown event fire only on the first onResume of this activity instance.
     */
    boolean firstTime = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_idea);
        SizeView sizeView = (SizeView) findViewById(R.id.topView);
        // Caps the top view at 300 dp on each side, converted to pixels for this device's density.
        sizeView.setMaxSize(DeviceInfo.dpToPixels(300), DeviceInfo.dpToPixels(300));
        

        textBox = (EditText) WidgetManager.findViewById(this, R.id.editText);
        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                begin();
            }
        });
        
        progressOverlay = new ProgressOverlay(this);
        // Attaches the overlay to the same top view so the progress indicator sits over the form;
        // it starts hidden.
        progressOverlay.attachTo((ViewGroup)findViewById(R.id.topView), new FrameLayout.LayoutParams(0, 0));
        progressOverlay.show(false);
        
        textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event carrying Enter triggers a send; a call with a null event falls
                // through and sends nothing.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // hide keyboard
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(textBox.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        
                        begin();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        textBox.setImeOptions(EditorInfo.IME_ACTION_SEND);
        
        BannerImage image = (BannerImage) WidgetManager.findViewById(this, R.id.ideaImage);
        image.setImageDrawable(getResources().getDrawable(R.drawable.ideabulb));
        
        
    }
    
    /**
     * Launches the screen from any activity with a plain explicit intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, IdeaActivity.class);
        activity.startActivity(intent);
    }
    
    public void begin() {
        // hide keyboard
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(textBox.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        text = textBox.getText().toString();
        // Whitespace-only and single-character messages are dropped silently. For example, " a "
        // trims to "a", which has length 1, so no thread starts.
        if (text.trim().length() > 1) {
            thread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    send();
                }
            });
            thread.start();
        }
    }
    
    public void send() {
        progressOverlay.show(true);
        // The package name goes in the id parameter, so the server can tell which app the feedback
        // came from.
        String id = AppKeys.getPackageName();
                
        List <NameValuePair> params = new LinkedList <NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("message", text));
        // URL-encodes both pairs as UTF-8 and joins them with '&', e.g.
        // "id=<package>&message=Hello+world".
        String paramString = URLEncodedUtils.format(params, "utf-8");

        boolean success = false;
        try {
            URL url = new URL(System.getProperty("feedback.server", "http://feedback.example") // a setting points a run at another server
                    + "/nativemobile/androidapps/feedback/add.php?" + paramString);
            InputStream stream = url.openStream();
            String html = IOUtils.toString(stream);
            // Only a body equal to "ok", ignoring case, counts as success; any other body, a
            // malformed URL or an I/O failure leaves success false.
            if (html.equalsIgnoreCase("ok")) {
                success = true;
            }
        }
        catch (MalformedURLException e) {
        }
        catch (IOException e) {
        }
        // Cleared before the result is posted, so a back press after this point finishes the
        // screen instead of interrupting the thread.
        thread = null;
        // Copied into a final local so the anonymous Runnable can capture it.
        final boolean good = success;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                done(good);
            }
        });
        progressOverlay.show(false);
    }
    
    /**
     * Runs on the UI thread via runOnUiThread from send; the success dialog finishes the activity
     * only once it is dismissed.
     */
    public void done(boolean success) {
        if (success) {
            AlertDialog dialog = DialogUtils.showOk(this, "Thank you so much :)");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Empties the box behind the dialog, so the sent text is not left in place.
            textBox.setText("");
        }
        else {
            DialogUtils.showOk(this, "There was an error sending your feed back. Please do try again.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstTime) {
            FlurryAgent.onEvent("idea_shown");
            firstTime = false;
        }
    }

    @Override
    public void onBackPressed() {
        // A first press during a send only interrupts the worker and keeps the screen open; once
        // send has cleared thread, a press finishes the activity.
        if (thread != null) {
            thread.interrupt();
        }
        else {
            finish();
        }
    }
}
