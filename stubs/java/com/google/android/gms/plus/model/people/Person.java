// Stand-in for Google Play services Plus (com.google.android.gms.plus.model.people.Person), which
// no registry serves: the profile of the stand-in account.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String displayName;
	private final Image image;

	public Person(String displayName, String imageUrl) {
		this.displayName = displayName;
		this.image = new Image(imageUrl);
	}

	public String getDisplayName() { return displayName; }

	public Image getImage() { return image; }

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() { return url; }
	}
}
