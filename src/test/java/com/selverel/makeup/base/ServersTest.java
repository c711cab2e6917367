/*
 * Runs the app's update check and its feedback form against servers started inside the test
 * process. serverWithNewItems copies the bundled database into a temp folder and adds five
 * lipsticks and a hairstyle to it. It then serves that folder from a SyncServer, puts the server's
 * url in the "sync.server" system property, and backdates last_update so the app asks to update
 * when it starts. The tests answer the update or feedback dialogs, then check the "database"
 * shared preferences, the downloaded files and what a second start loads. stopServers clears both
 * properties and stops any server a test started.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.AppHost.press;
import static com.selverel.makeup.base.AppHost.runUntil;
import static com.selverel.makeup.base.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selverel.libs.activities.ideas.IdeaActivity;
import com.selverel.makeup.base.data.ProductsData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import servers.FeedbackServer;
import servers.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the trailing L makes the last
	 * multiplication a long one.
	 */
	static final long DAY_MS = 24 * 3600 * 1000L;
	/**
	 * Stays null unless a test starts a sync server, which is why stopServers checks it before
	 * calling stop.
	 */
	SyncServer sync;
	FeedbackServer feedback;

	@After
	public void stopServers() {
		// System properties last for the whole JVM, so without this a later test would still point
		// at a server stopped here.
		System.clearProperty("sync.server");
		System.clearProperty("feedback.server");
		if (sync != null)
			sync.stop();
		if (feedback != null)
			feedback.stop();
	}

	/** the server holds the bundled database, five new lipsticks and a new hairstyle; the app last checked 3 days ago */
	File serverWithNewItems() throws Exception {
		// Each call gets a fresh temp directory, so a test can delete a list from it (as the
		// missing-list test does) without affecting other tests.
		File folder = Files.createTempDirectory("sync").toFile();
		// A relative path, resolved against the working directory, so the tests expect to run from
		// the module root.
		File assets = new File("src/main/assets/Database");
		for (String name : new String[] { "looks.json", "hairstyles.json", "products.json" })
			Files.copy(new File(assets, name).toPath(), new File(folder, name).toPath());
		// The copies of hairstyle 1's thumb, front and alpha images are named _3, so the new
		// hairstyle with HairStyleId 3 has its images on the server.
		new File(folder, "hairstyles").mkdir();
		for (String name : new String[] { "thumb_", "front_", "alpha_" })
			Files.copy(new File(assets, "hairstyles/" + name + "1.jpg").toPath(), new File(folder, "hairstyles/" + name + "3.jpg").toPath());

		// The copies are new JSONObjects parsed from the lipstick's text, so each put changes only
		// the copy; the ids run 21 to 25 and the names "Cora Lipstick 0" to "Cora Lipstick 4".
		JSONArray products = read(new File(folder, "products.json"));
		for (int i = 0; i < 5; i++)
			products.put(new JSONObject(products.getJSONObject(8).toString()) // a lipstick
					.put("ProductId", 21 + i).put("name", "Cora Lipstick " + i).put("lastModified", 2));
		Files.write(new File(folder, "products.json").toPath(), products.toString().getBytes(StandardCharsets.UTF_8));
		JSONArray hairstyles = read(new File(folder, "hairstyles.json"));
		hairstyles.put(new JSONObject(hairstyles.getJSONObject(0).toString()).put("HairStyleId", 3).put("name", "Pixie").put("lastModified", 2));
		Files.write(new File(folder, "hairstyles.json").toPath(), hairstyles.toString().getBytes(StandardCharsets.UTF_8));

		// The server serves the folder as it is on disk, so files changed after this call, like a
		// deleted looks.json, are what the app downloads.
		sync = SyncServer.start(folder, 0);
		System.setProperty("sync.server", sync.url());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 500000, 500000); // 2 GB free
		// commit writes synchronously, so last_update is 259,200,000 ms (3 × DAY_MS) behind the
		// clock before AppHost.start reads it.
		database().edit().putLong("last_update", ShadowSystem.currentTimeMillis() - 3 * DAY_MS).commit(); // the app's clock
		return folder;
	}

	/**
	 * Reads the whole file as UTF-8 and parses it as one JSON array; a file holding anything else
	 * throws.
	 */
	static JSONArray read(File file) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The preferences file where the app keeps last_update and current_dir, read here to see what
	 * an update recorded.
	 */
	static SharedPreferences database() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("database", Context.MODE_PRIVATE);
	}

	/** runs until a dialog with this title or message is on screen */
	static void waitForDialog(String text) {
		// String.valueOf turns a missing title or message into "null" instead of throwing, so a
		// dialog with only a message can still match on it.
		runUntil("the dialog " + text, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& (text.equals(String.valueOf(shadowOf(dialog).getTitle())) || text.equals(String.valueOf(shadowOf(dialog).getMessage())));
		});
	}

	/**
	 * Walks categories 0 to 9 and keeps duplicate names, so a product is found wherever it is
	 * listed.
	 */
	static List<String> productNames(VirtualMakeoverActivity app) {
		List<String> names = new ArrayList<String>();
		for (int category = 0; category < 10; category++)
			for (ProductsData product : app.mDatabase.getProductsDataByCategory(category))
				names.add(product.name);
		return names;
	}

	@Test
	public void anAcceptedUpdateDownloadsTheNewDataForTheNextStart() throws Exception {
		serverWithNewItems();
		VirtualMakeoverActivity app = AppHost.start();
		waitForDialog(app.getString(R.string.dialog_update_title));
		press(DialogInterface.BUTTON_POSITIVE);
		waitForDialog(app.getString(R.string.dialogok_update_title));
		assertEquals(app.getString(R.string.dialogok_update_success_message), shadowOf(AppHost.dialog()).getMessage().toString());
		// The running app still shows the old lists; the new data is only on disk until the next
		// start.
		assertFalse(productNames(app).contains("Cora Lipstick 0"));
		File hairstyles = new File(app.mDatabase.getResDir(0), "hairstyles");
		assertTrue(new File(hairstyles, "front_3.jpg").isFile());
		// The default of -1 means a 0 here proves the update recorded resource folder 0.
		assertEquals(0, database().getInt("current_dir", -1));

		VirtualMakeoverActivity next = AppHost.start();
		assertTrue(productNames(next).contains("Cora Lipstick 4"));
		// Three hairstyles: the bundled ones plus Pixie from the server.
		assertEquals(3, next.mDatabase.mHairstylesData.size());
	}

	@Test
	public void anUpdateMissingAListIsAFailureAndIsNotRecorded() throws Exception {
		// looks.json is deleted after the server has started, so the app's download finds that
		// list missing.
		new File(serverWithNewItems(), "looks.json").delete();
		VirtualMakeoverActivity app = AppHost.start();
		waitForDialog(app.getString(R.string.dialog_update_title));
		press(DialogInterface.BUTTON_POSITIVE);
		waitForDialog(app.getString(R.string.dialogok_update_failure_message));
		// current_dir keeps its -1 default: a failed download records no folder.
		assertEquals(-1, database().getInt("current_dir", -1));
	}

	@Test
	public void laterPostponesTheUpdate() throws Exception {
		serverWithNewItems();
		VirtualMakeoverActivity app = AppHost.start();
		waitForDialog(app.getString(R.string.dialog_update_title));
		// Read before pressing Later, so the check below proves last_update moved to at least the
		// moment of the question.
		long asked = ShadowSystem.currentTimeMillis();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(database().getLong("last_update", 0) >= asked);
		// A second of running gives any download that Later failed to stop time to record
		// current_dir.
		AppHost.runFor(1000);
		assertEquals(-1, database().getInt("current_dir", -1));
	}

	/**
	 * setup() takes the activity through create, start and resume before the text is put in its
	 * field.
	 */
	static IdeaActivity startIdea(String message) {
		IdeaActivity idea = Robolectric.buildActivity(IdeaActivity.class).setup().get();
		((EditText) idea.findViewById(com.selverel.libs.activities.R.id.editText)).setText(message);
		return idea;
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		feedback = FeedbackServer.start(0);
		System.setProperty("feedback.server", feedback.url());
		IdeaActivity idea = startIdea("x");
		tap(idea.findViewById(com.selverel.libs.activities.R.id.sendBtn));
		// Gives a send time to reach the server before the message count is checked.
		AppHost.runFor(500);
		assertEquals(0, feedback.messages.size()); // one character is not sent

		((EditText) idea.findViewById(com.selverel.libs.activities.R.id.editText)).setText("More lip colours, please");
		tap(idea.findViewById(com.selverel.libs.activities.R.id.sendBtn));
		waitForDialog("Thank you so much :)");
		assertEquals("More lip colours, please", feedback.messages.get(0).get("message"));
		// The server receives the app's package name under "id" along with the text.
		assertEquals(idea.getPackageName(), feedback.messages.get(0).get("id"));
		press(DialogInterface.BUTTON_POSITIVE);
		// OK on the thank-you dialog closes the form.
		assertTrue(idea.isFinishing());
	}

	@Test
	public void feedbackTheServerDoesNotTakeShowsTheError() throws Exception {
		feedback = FeedbackServer.start(0);
		System.setProperty("feedback.server", feedback.url());
		// Stopped at once so the url in the property points at nothing and the send fails.
		feedback.stop();
		IdeaActivity idea = startIdea("More lip colours, please");
		EditText text = (EditText) idea.findViewById(com.selverel.libs.activities.R.id.editText);
		// The Enter key in the text field sends, just as the button does.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForDialog("There was an error sending your feed back. Please do try again.");
		press(DialogInterface.BUTTON_POSITIVE);
		// After the error the form stays open with the text, so the user can send it again.
		assertFalse(idea.isFinishing());
	}
}
