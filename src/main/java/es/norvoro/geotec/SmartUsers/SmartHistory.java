/*
 * Wraps a list of history entries; the list stays null until setList is called.
 */
package es.norvoro.geotec.SmartUsers;

import java.util.List;

public class SmartHistory {

	private List<HistoryEntry> entries;
	
	public SmartHistory(){
		
	}

	public List<HistoryEntry> getList() {
		return entries;
	}

	public void setList(List<HistoryEntry> entries) {
		this.entries = entries;
	}


	
}
