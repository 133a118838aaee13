// Stand-in for the management server's class (the host is not rebuilt): the console, which here shares the server's live model.
package com.zenlavio.factfinder.ui.console;

import com.zenlavio.factfinder.model.ModelGraph;
import com.zenlavio.ms.server.MsMain;

public class ConsoleMain {

	public static ModelGraph getConsoleLiveModel() {
		return MsMain.getServer().getLiveModel().getModelGraph();
	}

	public static MsMain getServerConnection() {
		return MsMain.getServer();
	}
}
