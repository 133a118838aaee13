// Stand-in for the management server's class (the host is not rebuilt): the server's live model.
package com.zenlavio.factfinder.model;

public class LiveModel {
	private final ModelGraph modelGraph;

	public LiveModel(ModelGraph modelGraph) {
		this.modelGraph = modelGraph;
	}

	public ModelGraph getModelGraph() {
		return modelGraph;
	}
}
