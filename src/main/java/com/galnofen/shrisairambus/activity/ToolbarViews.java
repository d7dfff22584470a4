package com.galnofen.shrisairambus.activity;

import android.widget.ImageButton;
import android.widget.TextView;

/** Holds a screen's toolbar views (the ib_menuButton used as back button and the txtTitle). */
public class ToolbarViews {
	/**
	 * Plain holder. Both fields stay null until a screen assigns them.
	 */
	public ImageButton backButton;
	public TextView titleText;
}
