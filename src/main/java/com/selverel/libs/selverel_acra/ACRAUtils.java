package com.selverel.libs.selverel_acra;

import android.app.Application;
import android.util.Log;

import com.selverel.utils.AppKeys;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;

/**
 * Initialization for ACRA (Application Crash Reports for Android)
 */
public class ACRAUtils {
	/**
	 * Initializes ACRA which allows us to send crash reports
	 * to a server.
	 * 
	 * @param app
	 * 		the {@link Application} to report crashes for.
	 */
	public static void initACRA(Application app) {
		ACRA.getNewDefaultConfig(app);
		String url = "http://reports.example/nativemobile/androidapps/ACRA/add.php?id=";
		initACRA(app, url);
	}
	
	public static void initACRA(Application app, String url) {
		// initialize ACRA, which allows us to send crash reports to a server;
		// the package name is appended to the given url
		if(AppKeys.application == null)
			AppKeys.setApplication(app);

		// The form URI is set before ACRA.init, so reporting starts with it in place.
		ACRAConfiguration aconf = ACRA.getConfig();
		// The package name is appended directly, so url must end where the id goes. AppKeys is
		// given the application above, before this call.
		String s = url + AppKeys.getPackageName();
		Log.d("AppKeys", "ACRA url = [" + s + "]");
		aconf.setFormUri(s);
		aconf.setFormKey("");
		ACRA.setConfig(aconf);
		ACRA.init(app);
		//add explicit default senders for any other reports
		ACRA.getErrorReporter().setDefaultReportSenders();
	}
}
