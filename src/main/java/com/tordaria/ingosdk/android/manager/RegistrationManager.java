/*
 * Gathers registration form values in public fields of one shared instance and turns them into an
 * EnrollCustomerRequest. Callers fill the fields through getInstance, call generateRequest, and
 * call reset to start the next registration with empty fields.
 */
package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.request.EnrollCustomerRequest;
import com.tordaria.ingosdk.android.util.DateUtils;

public class RegistrationManager
{
	private static RegistrationManager instance;
	
	public String firstName;
	public String lastName;
	public String dateOfBirth;
	public String email;
	public String mobileNumber;
	public String homeNumber;
	public String addressLine1;
	public String addressLine2;
	public String city;
	public String state;
	public String ssn;
	public String zip;
	public String pWord;
	public String referralCode;
	
	private RegistrationManager(){}
	
	public static RegistrationManager getInstance()
	{
		// The instance is created on first use and then reused until reset clears it.
		if(instance == null)
		{
			instance = new RegistrationManager();
		}
		return instance;
	}
	
	public static void reset()
	{
		// Drops the shared instance so the next getInstance returns a new object with all fields
		// null.
		instance = null;
	}
	
	/**
	 * Builds new request and Customer objects on each call, copying the current field values.
	 * pWord becomes the customer password, and dateOfBirth goes through
	 * DateUtils.convertDOBToCustomerInfo. referralCode is set on the request, not on the customer.
	 */
	public EnrollCustomerRequest generateRequest()
	{
		EnrollCustomerRequest request = new EnrollCustomerRequest();
		Customer customer = new Customer();
		customer.email = this.email;
		customer.password = this.pWord;
		customer.firstName = this.firstName;
		customer.lastName = this.lastName;
		customer.addressLine1 = this.addressLine1;
		customer.addressLine2 = this.addressLine2;
		customer.city = this.city;
		customer.state = this.state;
		customer.ssn = this.ssn;
		customer.dateOfBirth = DateUtils.convertDOBToCustomerInfo(this.dateOfBirth);
		customer.homeNumber = this.homeNumber;
		customer.mobileNumber = this.mobileNumber;
		customer.zip = this.zip;
		request.referrerCode = referralCode;
		request.customer = customer;
		return request;
	}
}
