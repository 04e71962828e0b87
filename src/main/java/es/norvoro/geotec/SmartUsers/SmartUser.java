/*
 * Smart-users profile made of an id plus a favorites list and a history list. Each list is held in
 * a SmartHistory created in the constructor, so the two getters never return null; the setters
 * only replace the inner list.
 */
package es.norvoro.geotec.SmartUsers;

import java.util.List;

public class SmartUser {

	private String userId;
	private SmartHistory favorites;
	private SmartHistory history;
	
	public SmartUser() {
		favorites=new SmartHistory();
		history=new SmartHistory();
	}

	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}

	public SmartHistory getFavorites() {
		return favorites;
	}

	public SmartHistory getHistory() {
		return history;
	}

	public void setFavorites(List<HistoryEntry> favorites) {
		this.favorites.setList(favorites);
	}
	
	public void setHistory(List<HistoryEntry> history) {
		this.history.setList(history);
	}
	
	
}
