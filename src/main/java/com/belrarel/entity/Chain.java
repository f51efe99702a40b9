/*
 * Wraps an ordered list of ChainElement; getElementsArray copies it to an array and throws
 * NullPointerException if elements was never set.
 */
package com.belrarel.entity;

import java.util.ArrayList;

//序列中的元素
public class Chain{
    //顺序
    ArrayList<ChainElement> elements;

	public ArrayList<ChainElement> getElements() {
		return elements;
	}
	public ChainElement[] getElementsArray() {
		return this.elements.toArray(new ChainElement[0]);
	}

	public void setElements(ArrayList<ChainElement> elements) {
		this.elements = elements;
	}
    
}
