/*
 * Stand-in for the VNC viewer's connection settings (com.iiordanov.bVNC, served by no registry):
 * the setters that SidebarAdapter calls, kept as the ContentValues handed to RemoteCanvasActivity.
 */
package com.iiordanov.bVNC;

import android.content.ContentValues;
import android.content.Context;

public class ConnectionBean {

	public static final String ADDRESS = "ADDRESS";
	public static final String PORT = "PORT";
	public static final String USERNAME = "USERNAME";

	private final ContentValues values = new ContentValues();

	public ConnectionBean(Context context) {
	}

	public ContentValues Gen_getValues() {
		return values;
	}

	public void set_Id(long id) { values.put("_id", id); }
	public void setAddress(String address) { values.put(ADDRESS, address); }
	public void setPort(int port) { values.put(PORT, port); }
	public void setUserName(String userName) { values.put(USERNAME, userName); }
	public void setPassword(String password) { values.put("PASSWORD", password); }
	public void setNickname(String nickname) { values.put("NICKNAME", nickname); }
	public void setKeepPassword(boolean keep) { values.put("KEEPPASSWORD", keep); }
	public void setConnectionType(int type) { values.put("CONNECTIONTYPE", type); }
	public void setColorModel(String colorModel) { values.put("COLORMODEL", colorModel); }
	public void setPrefEncoding(int encoding) { values.put("PREFENCODING", encoding); }
	public void setScaleModeAsString(String scaleMode) { values.put("SCALEMODE", scaleMode); }
	public void setInputMode(String inputMode) { values.put("INPUTMODE", inputMode); }
	public void setLayoutMap(String layoutMap) { values.put("LAYOUTMAP", layoutMap); }
	public void setExtraKeysToggleType(int type) { values.put("EXTRAKEYSTOGGLETYPE", type); }
	public void setRemoteSoundType(int type) { values.put("REMOTESOUNDTYPE", type); }
	public void setRdpWidth(int width) { values.put("RDPWIDTH", width); }
	public void setRdpHeight(int height) { values.put("RDPHEIGHT", height); }
	public void setAutoXWidth(int width) { values.put("AUTOXWIDTH", width); }
	public void setConsoleMode(boolean on) { values.put("CONSOLEMODE", on); }
	public void setEnableSound(boolean on) { values.put("ENABLESOUND", on); }
	public void setVisualStyles(boolean on) { values.put("VISUALSTYLES", on); }
	public void setFollowMouse(boolean on) { values.put("FOLLOWMOUSE", on); }
	public void setShowZoomButtons(boolean on) { values.put("SHOWZOOMBUTTONS", on); }
	public void setFontSmoothing(boolean on) { values.put("FONTSMOOTHING", on); }
	public void setUseDpadAsArrows(boolean on) { values.put("USEDPADASARROWS", on); }
	public void setUsePortrait(boolean on) { values.put("USEPORTRAIT", on); }
	public void setWindowContents(boolean on) { values.put("WINDOWCONTENTS", on); }
}
