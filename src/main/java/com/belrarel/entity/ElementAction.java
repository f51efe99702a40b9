/*
 * Describes an action by name, target string and a one-character type; setType and setActionTarget
 * return this so calls can be chained, while setName returns nothing.
 */
package com.belrarel.entity;

public class ElementAction {
	String name;
	String actionTarget;
	char type;
	
	
	public char getType() {
		return type;
	}

	public ElementAction setType(char type) {
		this.type = type;
		return this;
	}

	public String getActionTarget() {
		return actionTarget;
	}

	public ElementAction setActionTarget(String actionTarget) {
		this.actionTarget = actionTarget;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
