/*
 * Stand-in for the VNC viewer (com.iiordanov.bVNC, served by no registry): it connects to nothing,
 * and shows the address, port and user of the connection it was handed.
 */
package com.iiordanov.bVNC;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.TextView;

public class RemoteCanvasActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContentValues connection = getIntent().getParcelableExtra("com.iiordanov.bVNC.CONNECTION");
		TextView text = new TextView(this);
		text.setText(connection.getAsString(ConnectionBean.ADDRESS) + ":" + connection.getAsInteger(ConnectionBean.PORT)
				+ " " + connection.getAsString(ConnectionBean.USERNAME));
		setContentView(text);
	}
}
