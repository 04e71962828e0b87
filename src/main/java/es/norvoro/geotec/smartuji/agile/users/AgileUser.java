/*
 * Holds one user's id, visit history, search strings and calendar of applied conferences as a
 * mutable bean. Getters hand out the stored lists themselves, setters replace them, and clearData
 * installs fresh empty lists.
 */
package es.norvoro.geotec.smartuji.agile.users;

import es.norvoro.geotec.AgileUsers.Tasks.UserAppliedConference;
import es.norvoro.geotec.SmartUsers.HistoryEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AgileUser {


	private String userId;
	private List<HistoryEntry> history = new LinkedList<HistoryEntry>();
	/**
	 * Unlike the other lists this has no initializer, so getSearches returns null until
	 * setSearches or clearData runs.
	 */
	private List<String> searches;
	private List<UserAppliedConference> myCalendar = new LinkedList<UserAppliedConference>();

	
	public AgileUser(){
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}	
	
	/**
	 * Returns the live list, so a caller's additions change this user's history directly.
	 */
	public List<HistoryEntry> getHistory() {
		return history;
	}
	
	public void setHistory(List<HistoryEntry> history) {
		this.history = history;
	}
	
	public List<String> getSearches() {
		return searches;
	}

	public void setSearches(List<String> search) {
		this.searches = search;
	}

	public List<UserAppliedConference> getMyCalendar() {
		return myCalendar;
	}

	public void setMyCalendar(List<UserAppliedConference> myCalendar) {
		this.myCalendar = myCalendar;
	}
	
	/**
	 * New lists are assigned rather than the old ones cleared, so lists already returned by the
	 * getters keep their previous contents.
	 */
	public void clearData(){
		this.history = new LinkedList<HistoryEntry>();
		this.searches = new ArrayList<String>();
		this.myCalendar = new LinkedList<UserAppliedConference>();
	}

}
