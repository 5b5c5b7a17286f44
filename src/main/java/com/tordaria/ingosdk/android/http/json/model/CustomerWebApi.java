/*
 * Server shape of a customer, with a nested Address, the customer's accounts, campaign rewards,
 * tier info and status flags. The two static map methods convert between it and the flat Customer,
 * pairing fields by name, such as zipCode with zip and homePhoneNumber with homeNumber. Customer's
 * countryOfOrigin, gender, password, ssn and allowTexts have no counterpart here and are never
 * copied either way.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.util.List;

/**
 * A representation of a Customer and their information
 */
public class CustomerWebApi {
	public int kycStatus;

	public int registrationStatus;

	public Address address;

	public String customerId;

	public String dateOfBirth;

	public String email;

	public String firstName;

	public String lastName;

	public String middleInitial;

	public String suffix;

	public String title;

	public String homePhoneNumber;

	public String mobileNumber;

	public boolean hasTemporaryPassword;
	
	public boolean passwordChangeRequired;
	
	public boolean isEmailVerified;
	
	public boolean hasTransactionsInReview;
	
	public boolean hasPendingLegalDocumentsToBeAccepted;
	
	public boolean hasTransactionsThatRequireFranking;
	
	public List<Account> accounts;

    public List<CampaignReward> campaignRewards;

	public CustomerTierInfo tierInfo;
	
	/**
	 * Converts the API form to Customer, returning null for null input. It throws if webApiCustomer.address
	 * is null. Accounts, rewards, tier info and the review and legal flags are dropped.
	 */
	public static Customer map(CustomerWebApi webApiCustomer){
		if (webApiCustomer == null) {
			return null;
		}
	
		Customer result = new Customer();
		
		result.middleInitial = webApiCustomer.middleInitial;		
		result.kycStatus = webApiCustomer.kycStatus;
		
		// This is the first read through address, so it is where a missing address fails; a value
		// built by the other map always has one.
		result.addressLine1 = webApiCustomer.address.addressLine1;
		result.addressLine2 = webApiCustomer.address.addressLine2;
		result.zip = webApiCustomer.address.zipCode;
		result.city = webApiCustomer.address.city;
		result.state = webApiCustomer.address.state;
		
		result.firstName = webApiCustomer.firstName;
		result.lastName = webApiCustomer.lastName;
		result.customerId = webApiCustomer.customerId;
		result.dateOfBirth = webApiCustomer.dateOfBirth;
		result.email = webApiCustomer.email;
		result.homeNumber = webApiCustomer.homePhoneNumber;
		result.mobileNumber = webApiCustomer.mobileNumber;
		result.hasTempPassword = webApiCustomer.hasTemporaryPassword;
		result.passwordChangeRequired = webApiCustomer.passwordChangeRequired;
		
		// Status codes are copied as raw ints with no range check.
		result.registrationStatus = webApiCustomer.registrationStatus;
		result.title = webApiCustomer.title;
		result.suffix = webApiCustomer.suffix;
		result.isEmailVerified = webApiCustomer.isEmailVerified;

		
		return result;
	}
	
	/**
	 * Builds the server shape from a flat customer; null gives null. A new Address is always made,
	 * so mapping the result back does not throw. Accounts, rewards and tier info stay null, and
	 * the review and legal flags stay false.
	 */
	public static CustomerWebApi map(Customer customer){
		if (customer == null) {
			return null;
		}
		
		CustomerWebApi result = new CustomerWebApi();
		
		// Set to false, the same as the field default, since Customer has no such flag to copy.
		result.hasTransactionsThatRequireFranking = false;
		result.address = new Address();
		result.address.addressLine1 = customer.addressLine1;
		result.address.addressLine2 = customer.addressLine2;
		result.address.zipCode = customer.zip;
		result.address.state = customer.state;
		result.address.city = customer.city;
		
		result.customerId = customer.customerId;
		result.dateOfBirth = customer.dateOfBirth;
		result.email = customer.email;
		result.homePhoneNumber = customer.homeNumber;
		result.mobileNumber = customer.mobileNumber;		
		result.firstName = customer.firstName;
		result.lastName = customer.lastName;
		result.middleInitial = customer.middleInitial;
		result.hasTemporaryPassword = customer.hasTempPassword;	
		result.passwordChangeRequired = customer.passwordChangeRequired;
		result.customerId = customer.customerId;
		result.isEmailVerified = customer.isEmailVerified;
		
		result.kycStatus = customer.kycStatus;
		result.registrationStatus = customer.registrationStatus;

		result.suffix = customer.suffix;
		result.title = customer.title;
		
		return result;
	}
}
