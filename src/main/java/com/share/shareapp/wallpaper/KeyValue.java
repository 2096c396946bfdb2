package com.share.shareapp.wallpaper;

/**
 * Mutable string pair. The empty constructor leaves key and value null. For a wallpaper the key is
 * its category name and the value its image.
 */
public class KeyValue {
	private String key;
	private String value;
	
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public KeyValue() {}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getCategoryName() {
		return key;
	}

	public void setCategoryName(String categoryName) {
		this.key = categoryName;
	}

	public String getImage() {
		return value;
	}

	public void setImage(String image) {
		this.value = image;
	}
}
