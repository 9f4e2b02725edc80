package com.dorbetor.view.interfaceview;

/**
 * Implemented by whoever handles entering a scenic spot by its id.
 */
public interface OnEnterSceneLabel {
	/**
	 * 进入景点
	 * @param pointid 景点标识id
	 */
	abstract void onEnterScene( final int pointid );
}
