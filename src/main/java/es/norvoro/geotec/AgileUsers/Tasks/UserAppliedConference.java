/*
 * Bean for one conference a user applied to, identified by its short description and session
 * order; the empty constructor lets it be built first and filled through the setters.
 */
package es.norvoro.geotec.AgileUsers.Tasks;

public class UserAppliedConference {
	
	private String shortDescription;
	private int orderSession;

	public UserAppliedConference() {
	}

	public UserAppliedConference(String shortDescription, int orderSession) {
		super();
		this.shortDescription = shortDescription;
		this.orderSession = orderSession;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public int getOrderSession() {
		return orderSession;
	}

	public void setOrderSession(int orderSession) {
		this.orderSession = orderSession;
	}
	
}
