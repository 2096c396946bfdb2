/*
 * Holds a string label and value plus an int count; the one-argument constructor leaves label
 * null, and count starts at zero until setCount.
 */
package com.share.shareapp.wallpaper;

public class LabeledValue {

	private String label;
	private String value;
	private int count;

	public LabeledValue() {
	}

	public LabeledValue(String value) {
		this.value = value;
	}

	public LabeledValue(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
