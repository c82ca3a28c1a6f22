package com.briroto.videoeditor.Utils;

/**
 * One saved item; fields are joined with "&" so no field may contain "&" or "#".
 */
public class ContentInfo {
	
	public String strFile = "";
	public String strDate = "";
	public String strDuration = "";
	public String strThumb = "";
	
	ContentInfo()
	{
	}
	
	public String GetWriteInfo()
	{
		return strFile + "&" + strDate + "&" + strDuration + "&" + strThumb;
	}
	
	public void SetReadInfo(String strInfo)
	{
		// Fewer than four fields leaves every field unchanged; the limit -1 keeps empty trailing
		// fields, such as an empty duration and thumb.
		String[] data = strInfo.split("&", -1);
		if (data.length >= 4)
		{
			strFile = data[0];
			strDate = data[1];
			strDuration = data[2];
			strThumb = data[3];
		}
	}
}
