/*
 * Exercises the calls that have no screen against the test server and the device's files folder.
 * call sends a request through ClientSession, waits until either receiver fires, and fails if the
 * answer was an ErrorResponse. The other tests put, list, read back and delete an object with
 * UtilBCS, save an uncaught thread exception as a crash file and send it when
 * CrashApplication.onCreate runs again, and check the map engine's key flag.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.inf.iis.bcs.request.ListObjectRequest;
import com.zaldenix.classroom.activity.protocol.CheckAmountRequest;
import com.zaldenix.classroom.activity.protocol.CheckAmountResponse;
import com.zaldenix.classroom.activity.protocol.GetMessageCodeRequest;
import com.zaldenix.classroom.activity.protocol.GetMessageCodeResponse;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.util.UtilBCS;
import com.zaldenix.classroom.frame.crash.CrashApplication;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IErrorReceiver;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;
import com.zaldenix.classroom.frame.protocol.ErrorResponse;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The public calls with no screen. */
public class PublicCallsTest extends AppTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Sends the request through ClientSession and waits for its parsed answer. */
	private BaseHttpResponse call(BaseHttpRequest request) throws Exception {
		// A one-element array lets the anonymous receivers hand back a value, since they can
		// capture only final locals; whichever receiver fires sets it.
		final Object[] answer = new Object[1];
		ClientSession.Instace().asynGetResponse(request, new IResponseReceiver() {
			@Override
			public void onResponse(BaseHttpResponse response, BaseHttpRequest request, int id) {
				answer[0] = response;
			}
		}, new IErrorReceiver() {
			@Override
			public void onError(ErrorResponse error, BaseHttpRequest request, int id) {
				answer[0] = error;
			}
		}, null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
		// The value itself is the failure message, so an error answer shows its text.
		assertTrue(String.valueOf(answer[0]), answer[0] instanceof BaseHttpResponse);
		return (BaseHttpResponse) answer[0];
	}

	private String bcsObjects() {
		// The listing is compared as text: "name=/notes.txt," with its comma matches only that
		// name, and "[]" means the bucket is empty.
		return UtilBCS.baiduBCS.listObject(new ListObjectRequest(UtilBCS.BCS_BUCKET)).getResult()
				.getObjectSummaries().toString();
	}

	@Test
	public void utilBcsPutsListsReadsBackAndDeletes() throws Exception {
		File store = folder.newFolder("bcs");
		// Set before any UtilBCS call below, so the store writes under this temporary folder,
		// where a folder named BCS_HOST must appear.
		System.setProperty("bcs.store.dir", store.getPath());
		File sample = UtilBCS.createSampleFile();
		final File copy = new File(folder.getRoot(), "copy.txt");
		UtilBCS.putObjectByFile("notes.txt", sample);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bcsObjects().contains("name=/notes.txt,");
			}
		});
		assertTrue(new File(store, UtilBCS.BCS_HOST).isDirectory());
		UtilBCS.getObjectWithDestFile("notes.txt", copy);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return copy.isFile();
			}
		});
		assertEquals(new String(Files.readAllBytes(sample.toPath()), "UTF-8"),
				new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		// the default place is the app's folder
		UtilBCS.getObject("notes.txt");
		assertEquals(new String(Files.readAllBytes(sample.toPath()), "UTF-8"),
				new String(Files.readAllBytes(new File(Constant.ENVIR, "notes.txt").toPath()), "UTF-8"));
		// The object is deleted under the slash-prefixed name that appears in the listing.
		UtilBCS.deleteObject(UtilBCS.baiduBCS, "/notes.txt");
		assertEquals("[]", bcsObjects());

		// a failed upload ends its thread only: no crash is reported
		UtilBCS.putObjectByFile("gone.txt", new File(folder.getRoot(), "gone.txt"));
		settle();
		// No file starting with "crash-" may be left in the app's files folder.
		assertEquals(0, app.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("crash-");
			}
		}).length);
	}

	@Test
	public void messageCodeAndAmountComeBackParsed() throws Exception {
		// Two phone numbers get result "1" and "0" from the server.
		assertEquals("1", ((GetMessageCodeResponse) call(new GetMessageCodeRequest("13800138000"))).result);
		assertEquals("0", ((GetMessageCodeResponse) call(new GetMessageCodeRequest("12345"))).result);
		CheckAmountResponse amount = (CheckAmountResponse) call(new CheckAmountRequest("42"));
		assertEquals("1", amount.result);
		assertEquals("0", amount.amount);
		// The amount check sends the user id as the userId query value.
		assertTrue(server.requests().contains("http://app.school.example/pay/checkApi.jsp?userId=42"));
	}

	@Test
	public void crashIsSavedThenSentAtTheNextStart() throws Exception {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("lesson crash");
			}
		}, "crashing-worker");
		// join returns only after the thread has died with its uncaught exception, so the report
		// file must exist by the next check.
		thread.start();
		thread.join();
		final FilenameFilter reports = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("crash-") && name.endsWith(".json");
			}
		};
		assertEquals(1, app.getFilesDir().list(reports).length);
		// The report is saved on the device but nothing has been sent yet.
		assertTrue(server.crashReports().isEmpty());

		((CrashApplication) app).onCreate();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getFilesDir().list(reports).length == 0;
			}
		});
		assertEquals(1, server.crashReports().size());
		JSONObject report = new JSONObject(server.crashReports().get(0));
		// The report carries the thread name, the package name and a stack trace that holds the
		// exception's message.
		assertEquals("crashing-worker", report.getString("thread"));
		assertEquals(app.getPackageName(), report.getString("packageName"));
		assertTrue(report.getString("stackTrace").contains("lesson crash"));
	}

	@Test
	public void mapEngineRefusesThePlaceholderKey() {
		CrashApplication application = (CrashApplication) app;
		// The flag reads true until initEngineManager runs and false after it, while the manager
		// itself is created.
		assertTrue(application.m_bKeyRight);
		application.initEngineManager(app);
		assertNotNull(application.mBMapManager);
		assertFalse(application.m_bKeyRight);
	}
}
