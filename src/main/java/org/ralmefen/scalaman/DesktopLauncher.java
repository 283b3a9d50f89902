/*
 * Opens the game in a fixed-size 800 by 444 desktop window, passing the Scala Game object's single
 * instance to the LWJGL backend.
 */
package org.ralmefen.scalaman;

import selvevio.scalaman.Game$;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class DesktopLauncher {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "ScaMan";
		config.width = 800;
		config.height = 444;
		config.resizable = false;
		// The config fields must be set before this call.
		new LwjglApplication(Game$.MODULE$, config);
	}
}
