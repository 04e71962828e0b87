/*
 * Carries the data for one drawer row as CustomDrawerAdapter reads it: the user row uses the name
 * and profilePicUrl, and the option rows use the name and imgResID.
 */
package es.norvoro.smartuji.drawer;

/**
 * One row of the navigation drawer: a title with its icon, or, for the signed-in user, the name
 * with the URL of the profile picture.
 */
public class DrawerItem {

	private String itemName;
	private int imgResID;
	private String profilePicUrl;

	/**
	 * With this constructor profilePicUrl stays null, so the adapter never starts a download for
	 * the row.
	 */
	public DrawerItem(String itemName, int imgResID) {
		this.itemName = itemName;
		this.imgResID = imgResID;
	}

	public DrawerItem(String itemName, int imgResID, String profilePicUrl) {
		this.itemName = itemName;
		this.imgResID = imgResID;
		this.profilePicUrl = profilePicUrl;
	}

	public String getItemName() {
		return itemName;
	}

	public int getImgResID() {
		return imgResID;
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}
}
