/*
 * Saves a report of each uncaught exception to the app's files dir, then passes the exception on
 * to the handler that was the default before. init installs the handler and keeps the earlier one.
 * On a crash, saveReport builds a JSON object with the time, the app version, the device, the
 * thread and the stack trace, and writes it to crash-<millis>.json. sendPreviousReportsToServer,
 * called later, reads each such file back and sends it through ClientSession. Its callback deletes
 * the file once the server accepts it. init must run first, since every other path reads mContext.
 */
package com.zaldenix.classroom.frame.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.zaldenix.classroom.activity.protocol.CrashReportRequest;
import com.zaldenix.classroom.activity.protocol.UpdateUseQuesResponse;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the report of an uncaught exception as a file in the app's files dir, then hands the
 * exception on to the handler that was installed before; the kept reports go to the server at the
 * next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final String REPORT_PREFIX = "crash-";
	private static final String REPORT_SUFFIX = ".json";

	/**
	 * Created eagerly when the class loads; its fields stay null until init sets them.
	 */
	private static CrashHandler instance = new CrashHandler();

	/**
	 * Stays null when no default handler existed before the first init.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init runs again at each start of the application in this process; keep the first one
		if (current != this) {
			// Keeping the earlier value when the default is already this handler stops it from
			// chaining to itself, which would recurse without end.
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while saving is only logged, so the exception still reaches the earlier
			// handler. A null mContext ends up here as a NullPointerException.
			saveReport(thread, ex);
		} catch (Exception e) {
			Log.e(TAG, "crash report not saved", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// Prints to stderr much as the JVM does when no handler is set.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	/** 保存错误报告：时间、设备与应用信息、堆栈 */
	private void saveReport(Thread thread, Throwable ex) throws IOException, JSONException {
		Date now = new Date();
		JSONObject report = new JSONObject();
		// Locale.US keeps the digits ASCII whatever the device locale is.
		report.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		report.put("packageName", mContext.getPackageName());
		// Without package info the report is still written, just lacking the two version fields.
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			report.put("versionName", info.versionName);
			report.put("versionCode", info.versionCode);
		} catch (Exception e) {
			Log.e(TAG, "no package info", e);
		}
		report.put("model", Build.MODEL);
		report.put("sdk", Build.VERSION.SDK_INT);
		report.put("release", Build.VERSION.RELEASE);
		report.put("thread", thread.getName());
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		report.put("stackTrace", trace.toString());

		// The millis in the name come from the same Date as the "time" field, so the name matches
		// the report's content.
		File file = new File(mContext.getFilesDir(), REPORT_PREFIX + now.getTime()
				+ REPORT_SUFFIX);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Written as UTF-8, the same charset readFile decodes with.
			out.write(report.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Sends each kept report to the server (ClientSession's worker thread) and deletes it once the
	 * server answers result "1".
	 */
	public void sendPreviousReportsToServer() {
		// listFiles returns null when the directory cannot be listed.
		File[] files = mContext.getFilesDir().listFiles();
		if (files == null) {
			return;
		}
		for (final File file : files) {
			String name = file.getName();
			// Only names with both the prefix and the suffix are reports. Other files in the files
			// dir are left alone.
			if (!name.startsWith(REPORT_PREFIX) || !name.endsWith(REPORT_SUFFIX)) {
				continue;
			}
			JSONObject report;
			try {
				// A file that fails to parse is skipped but not deleted, so it is tried again on
				// the next call.
				report = new JSONObject(readFile(file));
			} catch (Exception e) {
				Log.e(TAG, "unreadable crash report " + name, e);
				continue;
			}
			// Each report becomes its own request on its own worker thread. No error receiver is
			// given, so a failed send leaves the file for the next call.
			ClientSession.Instace().asynGetResponse(new CrashReportRequest(report),
					new IResponseReceiver() {
						@Override
						public void onResponse(BaseHttpResponse response,
								BaseHttpRequest request, int requestId) {
							// Any result other than "1" keeps the file. The file is final so that
							// this callback can capture it.
							if ("1".equals(((UpdateUseQuesResponse) response).result)) {
								file.delete();
							}
						}
					}, null, null);
		}
	}

	private static String readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length, and the loop fills it because read may
			// return fewer bytes than asked. At an early end of stream only the bytes actually
			// read are decoded.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n == -1) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} finally {
			in.close();
		}
	}
}
