/*
 * Keeps the app's output folder and a saved-media index of videos, audio clips and images. Editing
 * steps write fixed temp files; the saveTemp methods rename each to a timestamp name, derive its
 * duration or thumbnail, and append a ContentInfo to one of three static lists. Every add or
 * remove rewrites data.db, which LoadInfos reads back: one line per list, entries joined by '#',
 * fields by '&'. All state is static and shared, and initWorkspase must run before any save,
 * remove or share, because only LoadInfos creates the lists. Time formatting, frame export and
 * share intents through MainActivity.m_instance complete the helpers.
 */
package com.briroto.videoeditor.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.briroto.videoeditor.MainActivity;
import com.drarara.rangeseekbar.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

	public static final String OUT_FOLDER_PATH = "/sdcard/video_editor";

	/**
	 * Path of the most recent video moved out of temp.mp4 by saveTempVideo.
	 */
	public static String m_strVideo = "";
	/**
	 * Path written by saveWorkFrame.
	 */
	public static String m_strFrame = "";

	/**
	 * These lists stay null until LoadInfos runs.
	 */
	public static List<ContentInfo> m_videos;
	public static List<ContentInfo> m_audios;
	public static List<ContentInfo> m_images;

	public static String m_keygalleryIndex = "GalleryIndex";

	/**
	 * Creates the output folder if needed, then replaces the three lists with what data.db holds.
	 */
	public static void initWorkspase() {
		File dumpFolder = new File(Utils.OUT_FOLDER_PATH);

		if (!dumpFolder.exists()) {
			dumpFolder.mkdirs();
		}

		LoadInfos();
	}

	public static String IntToString(int nValue) {
		String strResult = String.format("%d", nValue);
		return strResult;
	}

	/**
	 * Unparsable text and negative numbers both give 0, so callers never see a negative value.
	 */
	public static int StringToInt(String strValue) {
		int myNum = 0;
		try {
			myNum = Integer.parseInt(strValue);
		} catch (NumberFormatException nfe) {
		}

		if (myNum < 0)
			myNum = 0;

		return myNum;
	}

	/**
	 * Takes milliseconds and drops the hours part when it is zero; for example 3725000 gives 3725
	 * s, hour 1, min 62 - 60 = 2, sec 5, so "01:02:05", while 65000 gives "01:05".
	 */
	public static String getFomattedTime(int nDuration) {
		int nTime = nDuration / 1000;
		int hour = nTime / 3600;

		int min = nTime / 60 - hour * 60;
		int sec = nTime - hour * 3600 - min * 60;

		String strResult = String.format("%02d:%02d:%02d", hour, min, sec);

		if (hour == 0) {
			strResult = String.format("%02d:%02d", min, sec);
		}

		return strResult;
	}

	public static String getTempVideoName() {
		return String.format("%s/temp.mp4", OUT_FOLDER_PATH);
	}

	public static String getTempImageName() {
		return String.format("%s/temp.jpg", OUT_FOLDER_PATH);
	}

	public static String getTempAudioName() {
		return String.format("%s/temp.m4a", OUT_FOLDER_PATH);
	}

	/**
	 * The caller's bitmap is recycled in both branches, so it must not be used after this call.
	 */
	public static void saveWorkFrame(Bitmap bmpSource, int nAngle) {
		Bitmap bmpFrame;

		if (nAngle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(nAngle);

			// Rotation can swap width and height; the filter flag smooths the rotated pixels.
			bmpFrame = Bitmap.createBitmap(bmpSource, 0, 0,
					bmpSource.getWidth(), bmpSource.getHeight(), matrix, true);

			bmpSource.recycle();
		} else {
			bmpFrame = bmpSource;
		}

		// Always overwrites the same frame.jpg.
		m_strFrame = String.format("%s/frame.jpg", OUT_FOLDER_PATH);

		// Check Exist
		File fileOut = new File(m_strFrame);
		if (fileOut.exists()) {
			fileOut.delete();
		}

		FileOutputStream out = null;

		try {
			out = new FileOutputStream(m_strFrame);

			// JPEG at quality 100; an error is only logged, so the method still returns normally.
			bmpFrame.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		bmpFrame.recycle();
	}

	/**
	 * The new name has one-second resolution, so a second save in the same second deletes and
	 * replaces the first file.
	 */
	public static void saveTempVideo() {
		m_strVideo = String.format("%s/%s.mp4", OUT_FOLDER_PATH,
				getHashString());

		String strThumb = "";
		String strDuration = "";

		File src = new File(getTempVideoName());
		File dest = new File(m_strVideo);

		if (dest.exists()) {
			dest.delete();
		}

		src.renameTo(dest);

		// Below API 17 the duration and thumbnail stay empty strings but the entry is still added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(m_strVideo);

			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is in milliseconds and is expected to be a plain integer.
			int timeInMillisec = Integer.parseInt(time);
			strDuration = getFomattedTime(timeInMillisec);

			Bitmap bmThumb = retriever.getFrameAtTime();
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}

			strThumb = String
					.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, getHashString());
			// CreateThumb already recycles bmThumb once the thumbnail is written.
			Utils.CreateThumb(bmThumb, strThumb);

			bmThumb.recycle();
		}

		Utils.AddInfo(m_strVideo, strThumb, strDuration, m_videos);
	}

	/**
	 * Audio has no thumbnail, so the fixed text "audio" goes into the thumbnail field.
	 */
	public static void saveTempAudio() {
		String strDuration = "";
		String strAudio = String.format("%s/%s.mp3", OUT_FOLDER_PATH,
				getHashString());

		File src = new File(getTempAudioName());
		File dest = new File(strAudio);

		if (dest.exists()) {
			dest.delete();
		}

		src.renameTo(dest);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(strAudio);

			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int timeInMillisec = Integer.parseInt(time);
			strDuration = getFomattedTime(timeInMillisec);
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Utils.AddInfo(strAudio, "audio", strDuration, m_audios);
	}

	/**
	 * For images the duration field holds the thumbnail's size text, such as "12Kb", from
	 * CreateThumb.
	 */
	public static void saveTempImage() {
		String strFrame = String.format("%s/%s.jpg", OUT_FOLDER_PATH,
				getHashString());

		File src = new File(getTempImageName());
		File dest = new File(strFrame);

		if (dest.exists()) {
			dest.delete();
		}

		src.renameTo(dest);

		Bitmap bmpOrigin = BitmapFactory.decodeFile(strFrame);

		String strThumb = String
				.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, getHashString());
		String strSize = CreateThumb(bmpOrigin, strThumb);

		Utils.AddInfo(strFrame, strThumb, strSize, m_images);

		bmpOrigin.recycle();
	}

	/**
	 * Stamps the entry with the current time, appends it, and rewrites the whole index at once.
	 */
	static void AddInfo(String strPath, String strThumb, String strDuration,
			List<ContentInfo> array) {
		ContentInfo info = new ContentInfo();
		info.strFile = strPath;
		info.strDate = getCurTimeString();
		info.strDuration = strDuration;
		info.strThumb = strThumb;

		array.add(info);

		SaveInfos();
	}

	/**
	 * An out-of-range index throws at the first get, before any file is deleted; otherwise both
	 * files go, then the entry, then the index is rewritten.
	 */
	public static void RemoveInfo(int nIndex, List<ContentInfo> array) {
		// Remove Real File
		File file = new File(array.get(nIndex).strFile);

		if (file.exists()) {
			file.delete();
		}

		// Remove Thumb File
		File thumb = new File(array.get(nIndex).strThumb);

		if (thumb.exists()) {
			thumb.delete();
		}

		array.remove(nIndex);

		// Sync With File
		SaveInfos();
	}

	/**
	 * The lists are reset first, so a missing or unreadable data.db leaves them empty, or holding
	 * whatever lines were read before the failure.
	 */
	static void LoadInfos() {
		m_videos = new ArrayList<ContentInfo>();
		m_audios = new ArrayList<ContentInfo>();
		m_images = new ArrayList<ContentInfo>();

		try {
			int nIndex = 0;

			String filename = String.format("%s/data.db", OUT_FOLDER_PATH);
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String str;

			while ((str = in.readLine()) != null) {
				// Line order must match SaveInfos: videos, then audios, then images; any lines
				// after the third are ignored.
				if (nIndex == 0) {
					SetReadInfo(str, m_videos);
				} else if (nIndex == 1) {
					SetReadInfo(str, m_audios);
				} else if (nIndex == 2) {
					SetReadInfo(str, m_images);
				}

				nIndex++;
			}

			in.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Writes the whole index to data.db.tmp, then puts it in place of data.db; a failed write
	 * leaves the old index on disk.
	 */
	public static void SaveInfos() {
		String filename = String.format("%s/data.db", OUT_FOLDER_PATH);

		File file = new File(filename);
		File temp = new File(filename + ".tmp");

		BufferedWriter outputWriter = null;
		try {
			outputWriter = new BufferedWriter(new FileWriter(
					temp));

			// Each list takes exactly one line, even when empty, so LoadInfos can map lines to
			// lists by position.
			String strWrite = GetWriteInfo(m_videos);
			outputWriter.write(strWrite);
			outputWriter.newLine();

			strWrite = GetWriteInfo(m_audios);
			outputWriter.write(strWrite);
			outputWriter.newLine();

			strWrite = GetWriteInfo(m_images);
			outputWriter.write(strWrite);
			outputWriter.newLine();

			outputWriter.flush();
			outputWriter.close();

			// The old file is removed before the rename because the rename is not relied on to
			// overwrite it.
			if (file.exists()) {
				file.delete();
			}
			temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputWriter != null) {
					outputWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Entries are split on '#' and fields on '&', so no stored path or date may contain either
	 * character. An entry with fewer than four fields is still added, with every field empty.
	 */
	static void SetReadInfo(String strData, List<ContentInfo> array) {
		if (!strData.equals("")) {
			String[] readDatas = strData.split("#");

			for (int i = 0; i < readDatas.length; i++) {
				ContentInfo newInfo = new ContentInfo();
				newInfo.SetReadInfo(readDatas[i]);

				array.add(newInfo);
			}
		}
	}

	/**
	 * Two entries give "f1&d1&t1&h1#f2&d2&t2&h2"; an empty list gives "", which SetReadInfo skips.
	 */
	static String GetWriteInfo(List<ContentInfo> array) {
		String strResult = "";

		for (int i = 0; i < array.size(); i++) {
			if (strResult.equals("")) {
				strResult = array.get(i).GetWriteInfo();
			} else {
				strResult = strResult + "#" + array.get(i).GetWriteInfo();
			}
		}

		return strResult;
	}

	public static String getHashString() {
		// "HH" is the 24-hour clock, so morning and evening times of one day get different names.
		DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		dateFormatter.setLenient(false);
		Date today = new Date();
		String s = dateFormatter.format(today);

		return s;
	}

	/**
	 * This is the text stored as each entry's date.
	 */
	public static String getCurTimeString() {
		DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		dateFormatter.setLenient(false);
		Date today = new Date();
		String s = dateFormatter.format(today);

		return s;
	}

	/**
	 * Scales to a fixed 320x240 whatever the source's aspect ratio, writes it as PNG, and recycles
	 * the source on success. Returns the file size in whole kilobytes, truncated: 51200 bytes
	 * gives "50Kb", and any failure gives "0Kb".
	 */
	static String CreateThumb(Bitmap bitmap, String strOutPath) {
		int nWidth = 320;
		int nHeight = 240;

		Bitmap out = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);

		File file = new File(strOutPath);

		long nSize = 0;
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();

			bitmap.recycle();
			out.recycle();

			nSize = file.length();
		} catch (Exception e) {

		}

		out.recycle();

		nSize = nSize / 1024;

		return String.format("%dKb", (int) nSize);
	}

	public static void shareVideo(int nIndex) {
		String strVideo = m_videos.get(nIndex).strFile;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("video/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance
				.getResources().getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance
				.getResources().getString(R.string.app_name));

		File media = new File(strVideo);
		Uri uri = Uri.fromFile(media);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent,
				MainActivity.m_instance.getResources().getString(
						com.norlafen.VideoEditorPlus.R.string.tool_share_video)));
	}

	/**
	 * Same as shareVideo, for an entry of m_images, with the JPEG type.
	 */
	public static void shareImage(int nIndex) {
		String strImage = m_images.get(nIndex).strFile;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpg");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance
				.getResources().getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance
				.getResources().getString(R.string.app_name));

		File media = new File(strImage);
		Uri uri = Uri.fromFile(media);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent,
				MainActivity.m_instance.getResources().getString(
						com.norlafen.VideoEditorPlus.R.string.tool_share_image)));
	}

	/**
	 * Same as shareVideo, for an entry of m_audios.
	 */
	public static void shareSound(int nIndex) {
		String strSound = m_audios.get(nIndex).strFile;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("audio/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance
				.getResources().getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance
				.getResources().getString(R.string.app_name));

		File media = new File(strSound);
		Uri uri = Uri.fromFile(media);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent,
				MainActivity.m_instance.getResources().getString(
						com.norlafen.VideoEditorPlus.R.string.tool_share_sound)));
	}
}
