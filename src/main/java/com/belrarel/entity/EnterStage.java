/*
 * Holds one stage's animations array, its list of Chain objects, and loop and order values, each
 * with a plain getter and setter.
 */
package com.belrarel.entity;

import android.util.Log;

import java.util.ArrayList;

public class EnterStage {

	Animation animations[];
	ArrayList<Chain> chains;
	int loop;
	int order;
	
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	
	public int getLoop() {
		return loop;
	}
	public void setLoop(int loop) {
		this.loop = loop;
	}
	public ArrayList<Chain> getChains() {
		return chains;
	}
	public Chain[] getChainsArray() {
		// Returns null when chains was never set; otherwise logs the list size under the saodong
		// tag and copies the list, so an empty list yields a zero-length array, unlike Scene's
		// array getters.
		Chain[] chains;
		if(this.chains==null)
		{
			chains = null;
		}else{
			Log.i("saodong", "getChainsArray size:"+this.chains.size());
			chains = this.chains.toArray(new Chain[0]);
		}
		return chains;
	}
	public void setChains(ArrayList<Chain> chains) {
		this.chains = chains;
	}
	public Animation[] getAnimations() {
		return animations;
	}
	public void setAnimations(Animation[] animations) {
		this.animations = animations;
	}
}
