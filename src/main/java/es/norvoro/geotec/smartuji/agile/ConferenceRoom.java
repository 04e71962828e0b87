/*
 * Holds one conference room's identifiers, floor, type code and map point, and at construction
 * turns them into a HistoryEntry. The type code is an index into the shared strDescriptions table,
 * so the int constants and the array order must stay aligned.
 */
package es.norvoro.geotec.smartuji.agile;

import com.esri.core.geometry.Point;

import es.norvoro.geotec.SmartUsers.HistoryEntry;

public class ConferenceRoom {

	/**
	 * Type codes; each value is an index into strDescriptions, e.g. CANTINA = 2 maps to "Cantina".
	 */
	public static int PARALEL = 0;
	public static int WORKSHOP = 1;
	public static int CANTINA = 2;
	public static int PLENARY_ROOM = 3;
	public static int MULTIFUNCTION_ROOM = 4;
	public static int MEETING_ROOM = 5;
	public static int OTHER = 6;
	
	/**
	 * Labels indexed by the type constants; getStrDescription reads this array directly, so a new
	 * type needs its label appended at the matching index.
	 */
	public static String[] strDescriptions = {"Paralel Session",
											  "Workshop Room",
											  "Cantina",
											  "Plenary Room",
											  "Multifunction",
											  "Meeting",
											  "Other"};

	private int id;
	
	private String idInteriorSpace;
	
	private int floor;
	
	private int idDescription;
	
	private String agileIdentifier;
	
	//Posición de la entidad
	private Point pointRoom;
	
	private HistoryEntry historyEntry;

	/**
	 * Leaves every field at its default, so pointRoom and historyEntry stay null until set.
	 */
	public ConferenceRoom(){
		
	}
	
	/**
	 * ptRoom must not be null, because setHistoryEntry reads its X and Y. Every field is assigned
	 * before setHistoryEntry runs, since it reads floor, idDescription, agileIdentifier and
	 * idInteriorSpace.
	 */
	public ConferenceRoom(String idInteriorSpace,int id,int floor, int idDescription, String agileIdentifier,Point ptRoom){
		this.id = id;
		this.idInteriorSpace = idInteriorSpace;
		this.floor = floor;
		this.idDescription = idDescription;
		this.agileIdentifier = agileIdentifier;
		this.pointRoom = ptRoom;
		setHistoryEntry();
	}

	public int gerId(){
		return id;
	}

	public void setId(int id){
		this.id = id;
	}



	public String getIdInteriorSpace(){
		return idInteriorSpace;
	}

	public void setIdInteriorSpace(String idInteriorSpace){
		this.idInteriorSpace = idInteriorSpace;
	}

	public int getFloor(){
		return floor;
	}

	public void setFloor(int floor){
		this.floor = floor;
	}

	public int getIdDescription() {
		return idDescription;
	}

	public void setIdDescription(int idDescription) {
		this.idDescription = idDescription;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException unless idDescription is between 0 and 6.
	 */
	public String getStrDescription(){
		return ConferenceRoom.strDescriptions[idDescription];
	}

	public String getAgileIdentifier() {
		return agileIdentifier;
	}

	public void setAgileIdentifier(String agileIdentifier) {
		this.agileIdentifier = agileIdentifier;
	}

	/**
	 * @return the pointRoom
	 */
	public Point getPointRoom() {
		return pointRoom;
	}

	/**
	 * @param pointRoom the pointRoom to set
	 */
	public void setPointRoom(Point pointRoom) {
		this.pointRoom = pointRoom;
	}
	
	/**
	 * Runs only from the full constructor, so later setters do not rebuild the entry.
	 * Multifunction rooms get a fixed label in place of agileIdentifier, and the coordinates are
	 * narrowed from double to float.
	 */
	private void setHistoryEntry(){
		//TODO mirar si ver si se puede hacer sin hacer el parche de aqui abajo
		if(idDescription == MULTIFUNCTION_ROOM){
			this.historyEntry = new HistoryEntry("REGISTRATION, POSTERS & COFFE BREAKS",(float)pointRoom.getX(),(float)pointRoom.getY(),this.floor,3,false);
			this.historyEntry.setIdRoom(this.getIdInteriorSpace());
		}else{
			this.historyEntry = new HistoryEntry(agileIdentifier,(float)pointRoom.getX(),(float)pointRoom.getY(),this.floor,3,false);
			this.historyEntry.setIdRoom(this.getIdInteriorSpace());
		}
	}

	public HistoryEntry getHistoryEntry() {
		return historyEntry;
	}
}
