/*
 * Holds one person's details as the locations service returns them in JSON.
 */
package es.norvoro.geotec.smartuji.finder;

/**
 * A person of the locations service: name, office (the code of an interior space), telephone,
 * mail and title.
 */
public class Person {

	private String name;
	private String office;
	private String telephone;
	private String mail;
	private String title;

	/**
	 * Gson can use this no-argument constructor, and it fills the fields by their names.
	 */
	public Person() {
	}

	public Person(String name, String office, String telephone, String mail, String title) {
		this.name = name;
		this.office = office;
		this.telephone = telephone;
		this.mail = mail;
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public String getOffice() {
		return office;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getMail() {
		return mail;
	}

	public String getTitle() {
		return title;
	}
}
