/*
 * Holds one received signal strength reading: a position index, a MAC string and an integer
 * intensity, each with a plain getter and setter. The no-argument constructor starts at position
 * 0, an empty MAC and intensity 0.
 */
package es.norvoro.perception.indoornavigation.fingerprint;

public class ReceivedSignalStrenght {
	private Integer position; 
	private String mac; 
	private int intensity; 
	
	public ReceivedSignalStrenght() {
		this.position = 0;
		this.mac = "";
		this.intensity = 0;
	}
	
	public ReceivedSignalStrenght(Integer position, String mac, int intensity) {
		super();
		this.position = position;
		this.mac = mac;
		this.intensity = intensity;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}
}
