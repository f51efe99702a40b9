/*
 * Wraps a list of Overlay fragments; getFragmentsArray copies it to an array and throws
 * NullPointerException if fragments was never set.
 */
package com.belrarel.entity;

import java.util.ArrayList;

public class SceneOverlay{
    ArrayList<Overlay> fragments;

	public ArrayList<Overlay> getFragments() {
		return fragments;
	}

	public Overlay[] getFragmentsArray() {
		return this.fragments.toArray(new Overlay[0]);
	}

	public void setFragments(ArrayList<Overlay> fragments) {
		this.fragments = fragments;
	}
	
}
