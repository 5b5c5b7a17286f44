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
	 * Converts the API form to Customer, returning null for null input. It throws if son.address
	 * is null. Accounts, rewards, tier info and the review and legal flags are dropped.
	 */
	public static Customer map(CustomerWebApi son){
		if (son == null) {
			return null;
		}
	
		Customer result = new Customer();
		
		result.middleInitial = son.middleInitial;		
		result.kycStatus = son.kycStatus;
		
		result.addressLine1 = son.address.addressLine1;
		result.addressLine2 = son.address.addressLine2;
		result.zip = son.address.zipCode;
		result.city = son.address.city;
		result.state = son.address.state;
		
		result.firstName = son.firstName;
		result.lastName = son.lastName;
		result.customerId = son.customerId;
		result.dateOfBirth = son.dateOfBirth;
		result.email = son.email;
		result.homeNumber = son.homePhoneNumber;
		result.mobileNumber = son.mobileNumber;
		result.hasTempPassword = son.hasTemporaryPassword;
		result.passwordChangeRequired = son.passwordChangeRequired;
		
		result.registrationStatus = son.registrationStatus;
		result.title = son.title;
		result.suffix = son.suffix;
		result.isEmailVerified = son.isEmailVerified;

		
		return result;
	}
	
	/**
	 * Converts back to the API form, returning null for null input. It always builds a new
	 * Address, so the result never has a null address. accounts, campaignRewards and tierInfo stay
	 * null.
	 */
	public static CustomerWebApi map(Customer daughter){
		if (daughter == null) {
			return null;
		}
		
		CustomerWebApi result = new CustomerWebApi();
		
		// Always set to false here, since Customer has no matching field.
		result.hasTransactionsThatRequireFranking = false;
		result.address = new Address();
		result.address.addressLine1 = daughter.addressLine1;
		result.address.addressLine2 = daughter.addressLine2;
		result.address.zipCode = daughter.zip;
		result.address.state = daughter.state;
		result.address.city = daughter.city;
		
		result.customerId = daughter.customerId;
		result.dateOfBirth = daughter.dateOfBirth;
		result.email = daughter.email;
		result.homePhoneNumber = daughter.homeNumber;
		result.mobileNumber = daughter.mobileNumber;		
		result.firstName = daughter.firstName;
		result.lastName = daughter.lastName;
		result.middleInitial = daughter.middleInitial;
		result.hasTemporaryPassword = daughter.hasTempPassword;	
		result.passwordChangeRequired = daughter.passwordChangeRequired;
		// Repeats the assignment made at line 491; both take the same value.
		result.customerId = daughter.customerId;
		result.isEmailVerified = daughter.isEmailVerified;
		
		result.kycStatus = daughter.kycStatus;
		result.registrationStatus = daughter.registrationStatus;

		result.suffix = daughter.suffix;
		result.title = daughter.title;
		
		return result;
	}
}
