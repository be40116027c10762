package com.teltador.xingdyg.viewflow;

/**
 * A ViewSwitchListener that is also told its ViewFlow and its scroll offsets.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow viewFlow);
	
	public void onScrolled(int h, int v, int oldh, int oldv);
	
}
