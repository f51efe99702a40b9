/*
 * Groups three animation stages, enter, stay and exit, each an EnterStage with plain getters and
 * setters; nothing here links the stages or runs them in order.
 */
package com.belrarel.entity;

public class AnimationChain {
	EnterStage enter_stage;
	EnterStage stay_stage;
	EnterStage exit_stage;
	public EnterStage getEnter_stage() {
		return enter_stage;
	}
	public void setEnter_stage(EnterStage enter_stage) {
		this.enter_stage = enter_stage;
	}
	public EnterStage getStay_stage() {
		return stay_stage;
	}
	public void setStay_stage(EnterStage stay_stage) {
		this.stay_stage = stay_stage;
	}
	public EnterStage getExit_stage() {
		return exit_stage;
	}
	public void setExit_stage(EnterStage exit_stage) {
		this.exit_stage = exit_stage;
	}
	
	
}
