/*
 * Holds the sign-up fields as given to the constructor, with no setters, so a UserInfo cannot
 * change after it is built.
 */
package com.evmelia.stylexstyle.models;

/**
 * The details a new user signs up with.
 */
public class UserInfo {

	public enum Gender {
		male
	}

	private String email;
	private String password;
	/**
	 * Kept beside password. Nothing in this class compares the two, so whoever builds or sends the
	 * object has to check they match.
	 */
	private String passwordConfirm;
	private String firstName;
	private String lastName;
	/**
	 * A plain string; this class checks neither its format nor whether it is a real date.
	 */
	private String dob;
	private String country;
	private String occupation;
	private String role;
	private Gender gender;

	public UserInfo(String email, String password, String passwordConfirm, String firstName, String lastName,
			String dob, String country, String occupation, String role, Gender gender) {
		this.email = email;
		this.password = password;
		this.passwordConfirm = passwordConfirm;
		this.firstName = firstName;
		this.lastName = lastName;
		this.dob = dob;
		this.country = country;
		this.occupation = occupation;
		this.role = role;
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getPasswordConfirm() {
		return passwordConfirm;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDob() {
		return dob;
	}

	public String getCountry() {
		return country;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getRole() {
		return role;
	}

	public Gender getGender() {
		return gender;
	}
}
