/*
 * Downloads the new APK to external storage and opens the system installer for it. update either
 * installs an already complete file or starts the AsyncTask. doInBackground streams the file and
 * publishes byte counts, and onProgressUpdate turns those counts into percentages for the
 * listener. onPostExecute reports the path and installs once the download has finished. install
 * first checks that the APK has the running app's package name and signature set, and deletes it
 * otherwise.
 */
package com.valvozo.wentianji.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.VersionResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionUpdateTask extends AsyncTask<String, Integer, String> {
	
	
	private final static String TAG = "VersionUpdateTask";
	private static final boolean DEBUG = false;
	
	private Context context;
	private VersionResult version;
	private UpdateListener listener;
	/**
	 * Set in doInBackground and read in onPostExecute to decide whether to install.
	 */
	private boolean isDownloadOK = false;
	/**
	 * Expected APK size in bytes from the version data. It is used both to spot a complete file
	 * and as the progress denominator.
	 */
	private int fileSize;
	
	public VersionUpdateTask(Context context, VersionResult version, UpdateListener listener) {
		this.context = context;
		this.version = version;
		this.listener = listener;
	}
	
	/**
	 * Must be called on the UI thread because it may call execute. parseInt throws if android_size
	 * is not a plain integer. Only a file of exactly the expected length is reused; any other
	 * length is downloaded again.
	 */
	public void update() {
		fileSize = Integer.parseInt(version.getAndroid_size());
	    //判断文件是否已完整下载，若是则直接安装
	    File newVersionFile = getDownloadApkFile();
	    if (newVersionFile.exists() && (newVersionFile.length() == fileSize)) {
	        install(context);
	    } else {
	        execute(version.getAndroid_download());
	    }
	}
	
	@Override
	protected void onPreExecute() {
	    if (listener != null) {
	        listener.startUpdate();
	    }
		isDownloadOK = false;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Starts empty. Every failure branch sets null, and a success leaves the file's absolute
		// path.
		String filePath = "";
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(params[0]);
		FileOutputStream fileOutputStream = null;
		try {
			String state = Environment.getExternalStorageState();
			// MEDIA_SHARED gives error code 1; any other state that is not mounted gives code 3.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				
				File file = getDownloadApkFile();
				if (null != is) {
				    filePath = file.getAbsolutePath();
					file.setWritable(true);
					fileOutputStream = new FileOutputStream(file);

					byte[] buf = new byte[1024];
					int ch;
					int downloadFileSize = 0;
					// Progress is the running byte total. For example, after three full 1024-byte
					// reads publishProgress receives 3072.
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						downloadFileSize += ch;
						publishProgress(downloadFileSize);
					}
					
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
						is.close();
					}
					
					isDownloadOK = true;
				} else {
				    filePath = null;
					
					if (null != listener) {
						// Error callbacks from doInBackground run on the background thread, not
						// the UI thread.
						listener.onUpdateError(3,
								context.getResources().getString(R.string.update_error_3));
					}
				}
			} else if (state.equals(Environment.MEDIA_SHARED)) {
			    filePath = null;
			    
				if (null != listener) {
					listener.onUpdateError(1,
							context.getResources().getString(R.string.update_error_1));
				}
			} else {
			    filePath = null;

				if (null != listener) {
					listener.onUpdateError(3,
							context.getResources().getString(R.string.update_error_3));
				}
			}
		} catch (ClientProtocolException e) {
			filePath = null;
			
			if (null != listener) {
				listener.onUpdateError(2,
						context.getResources().getString(R.string.update_error_2));
			}
		} catch (IOException e) {
		    filePath = null;
		    
			if (null != listener) {
				listener.onUpdateError(3,
						context.getResources().getString(R.string.update_error_3));
			}
		} catch (Exception e) {
		    filePath = null;

			if (null != listener) {
				listener.onUpdateError(3,
						context.getResources().getString(R.string.update_error_3));
			}
		} finally {
			// Releases the file and the connection, however the download ended.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
			}
			// Runs on every path, releasing the client's connections after success or failure.
			client.getConnectionManager().shutdown();
		}
		
		return filePath;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Float division keeps the fraction: 3072 of 10240 bytes gives 0.3 × 100 = 30. A fileSize
		// of 0 gives infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
		int newProgress = (int) (((float) progress[0] / fileSize) * 100);
        if (null != listener) {
            listener.onUpdate(newProgress);
        }
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (null != listener) {
			// After a failure, result is null, so the listener gets endUpdate(null) after its
			// onUpdateError.
			listener.endUpdate(result);
		}
		
		if (isDownloadOK) {
			install(context);
			isDownloadOK = false;
		}
	}
	
	@Override
	protected void onCancelled() {
	    
	    if (null != listener) {
            // Cancellation reports an empty path, unlike the null from a failed download.
            listener.endUpdate("");
        }
	}
	
	private void install(Context context) {
	    File apkFile = getDownloadApkFile();
	    // An archive that is unreadable or does not match is deleted and reported as code 3, so
	    // the next update call downloads it again.
	    if (!hasInstalledAppSignature(context, apkFile)) {
	        apkFile.delete();
	        if (null != listener) {
	            listener.onUpdateError(3,
	                    context.getResources().getString(R.string.update_error_3));
	        }
	        return;
	    }
	    Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(i);
	}
	
	/**
	 * Compares signatures as sets, so order does not matter: the same two signatures in reverse
	 * order still match. Returns false when the archive cannot be parsed, has no signatures or
	 * names another package, or when the installed package has none.
	 */
	private boolean hasInstalledAppSignature(Context context, File apkFile) {
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
	                PackageManager.GET_SIGNATURES);
	        if (archiveInfo == null || archiveInfo.signatures == null
	                || archiveInfo.signatures.length == 0
	                || !context.getPackageName().equals(archiveInfo.packageName)) {
	            return false;
	        }
	        PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
	                PackageManager.GET_SIGNATURES);
	        if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
	            return false;
	        }
	        return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
	                .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	
	/**
	 * The completeness check in update, the download write and install all use this one path: the
	 * external storage root plus the version's android_download_fname.
	 */
	private File getDownloadApkFile() {
	    
	    return new File(Environment.getExternalStorageDirectory(),
	            version.getAndroid_download_fname());
	}
	
}
