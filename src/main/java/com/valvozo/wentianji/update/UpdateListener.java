/*
 * Callbacks for a version download: start, progress percent, error code with text, and saved path.
 */
package com.valvozo.wentianji.update;

public interface UpdateListener {

	public void startUpdate();
	
	public void endUpdate(String filePath);
	
	public void onUpdate(Integer... progresses);
	
	public void onUpdateError(int errorCode, String errorInfo);
}
