/*
 * Declares the callback that reports whether an FFmpeg job succeeded, and its output file.
 */
package com.briroto.videoeditor.Utils;

public interface FFMpegCallback {
	void FFMpegCompleted(boolean blSuccess, String strOutFile);
}
