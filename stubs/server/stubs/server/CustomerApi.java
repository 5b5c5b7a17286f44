// Stand-in replacement of the app's mobile API, for local runs and tests: not the real service.
// Partner and session, customers (enrolment, sign-in, profile, passwords, email codes, referral
// codes, KYC), content (terms, privacy policy, legal documents, about, static content), home cards,
// rewards and pricing.
//
// KYC outcome, chosen by the last four digits of the SSN the customer enrols with:
//   1111 -> Verify asks KYC questions (kycStatus 200; two of three right passes, a first failure
//           gives a second set (600), a second failure is a hard fail (300))
//   3333 -> hard fail: Verify answers 300, RegisterCustomerInformation errors 11108
//   4444 -> manual verification: kycStatus 400 from enrolment, RegisterCustomerInformation
//           errors 11107; uploading a selfie and an ID front (UploadKYCDocument) moves it to 500
//   else -> Verify passes (100)
// KYC questions are built from the customer's own city, street and ZIP code.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubs.server.MobileApiServer.*;

final class CustomerApi {

	private final MobileApiServer server;
	private final Store store;

	CustomerApi(MobileApiServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	void register() {
		// partner and session
		server.rest("POST", "Application/Initialize", Auth.NONE, c -> initialize(c, false));
		server.rpc("AuthenticatePartner", Auth.NONE, c -> initialize(c, true));
		server.rpc("GetApplicationProperties", Auth.SESSION, c -> Reply.ok("values", properties()));
		server.rpc("SignOut", Auth.SESSION, c -> {
			store.sessions.remove(c.session.token);
			return Reply.ok();
		});
		// is_system_available_url of the app config: the client reads only the status
		server.rest("GET", "SystemStatus", Auth.NONE, c -> store.downForMaintenance
				? Reply.error(APPLICATION_ERROR, "The service is down for maintenance.").status(503) : Reply.ok("value", true));
		// customers
		server.rest("POST", "Customers/Authenticate", Auth.SESSION, this::authenticate);
		server.rpc("AuthenticateCustomerSSO", Auth.SESSION, this::authenticateSso);
		server.rpc("EnrollCustomer", Auth.SESSION, this::enroll);
		server.rpc("RegisterCustomerInformation", Auth.CUSTOMER, this::registerInformation);
		server.rest("GET", "Customers/{cid}", Auth.CUSTOMER, c -> Reply.ok("customer", customerWebApi(store, c.customer)));
		server.rpc("UpdateCustomerProfile", Auth.CUSTOMER, this::updateProfile);
		server.rpc("ChangePassword", Auth.CUSTOMER, this::changePassword);
		server.rpc("ResetPassword", Auth.SESSION, this::resetPassword);
		server.rpc("ResendCustomerEmailCode", Auth.CUSTOMER, c -> {
			if (!c.customer.emailVerified) {
				issueEmailCode(c.customer);
			}
			return Reply.ok();
		});
		server.rpc("ValidateCustomerEmailCode", Auth.CUSTOMER, this::validateEmailCode);
		server.rest("GET", "ReferralCode", Auth.SESSION, c -> {
			Store.Customer referrer = store.customerByEmail(c.query("email"));
			if (referrer == null) {
				throw new ApiError(INVALID_INFORMATION, "No customer has that email address.");
			}
			return Reply.ok("value", referrer.referralCode);
		});
		server.rpc("SubscribeNotifications", Auth.SESSION, c -> {
			c.session.deviceToken = c.str(c.json(), "deviceToken");
			if (c.session.customerId != null) {
				store.customers.get(c.session.customerId).deviceToken = c.session.deviceToken;
			}
			return Reply.ok();
		});
		// content
		server.rpc("GetTermsAndConditions", Auth.SESSION, c -> Reply.ok("termsAndConditionsId", store.terms.id(),
				"version", store.terms.version(), "termsAndConditions", store.terms.html()));
		server.rpc("AcceptTermsAndConditions", Auth.SESSION, c -> accept(c, store.terms, "termsAndConditionsId"));
		server.rpc("GetPrivacyPolicy", Auth.SESSION, c -> Reply.ok("privacyPolicyId", store.privacyPolicy.id(),
				"version", store.privacyPolicy.version(), "privacyPolicy", store.privacyPolicy.html()));
		server.rpc("AcceptPrivacyPolicy", Auth.SESSION, c -> accept(c, store.privacyPolicy, "privacyPolicyId"));
		server.rpc("GetAboutInfo", Auth.SESSION, c -> Reply.ok("aboutInfo", store.aboutHtml));
		server.rpc("GetStaticContent", Auth.SESSION, c -> {
			String html = store.staticContent.get((int) c.num(c.json(), "staticContentType"));
			if (html == null) {
				throw new ApiError(INVALID_INFORMATION, "There is no content of that type.");
			}
			return Reply.ok("value", html);
		});
		server.rest("GET", "Customers/{cid}/LegalDocumentSummary", Auth.CUSTOMER, this::legalDocumentSummary);
		server.rest("GET", "LegalDocuments/{docId}", Auth.SESSION, c -> {
			Store.LegalDocument d = legalDocument(c.var("docId"));
			return Reply.ok("legalDocumentId", d.id(), "title", d.title(), "staticContent", d.html());
		});
		server.restStatus("POST", "Customers/{cid}/LegalDocuments/{docId}/Accept", Auth.CUSTOMER, c -> {
			c.customer.acceptedLegalDocuments.add(legalDocument(c.var("docId")).id());
			return Reply.ok();
		});
		// home cards, rewards, pricing, app info
		server.rest("GET", "Customers/{cid}/actionitems/v2", Auth.CUSTOMER, c -> Reply.ok("actionItems", actionItems(c.customer, c.baseUrl)));
		server.rest("GET", "ActionItems/Photos/{name}", Auth.NONE, this::actionItemPhoto);
		server.rest("GET", "Customers/{cid}/CampaignRewards", Auth.CUSTOMER, this::campaignRewards);
		server.rest("POST", "Customers/{cid}/CampaignRewards/MarkAsViewed", Auth.CUSTOMER, c -> {
			for (JsonElement id : c.arr(c.json(), "campaignRewardIds")) {
				Store.Reward r = id.isJsonPrimitive() ? c.customer.rewards.get(lower(id.getAsString())) : null;
				if (r != null) {
					r.viewed = true;
				}
			}
			return Reply.ok();
		});
		server.rest("GET", "PricingConfig/{cid}", Auth.CUSTOMER, c -> Reply.ok("pricingConfig", pricingConfig(),
				"tierInfo", tierInfo(store, c.customer)));
		server.rest("GET", "Customers/{cid}/appinfo", Auth.CUSTOMER, c -> Reply.ok("appInfo", appInfo()));
		server.rest("GET", "Partner/SurveyUrl", Auth.SESSION, c -> Reply.ok("value",
				System.getProperty("stubs.server.surveyUrl", store.partner.surveyUrl)));
		server.rest("POST", "CustomerExperience", Auth.CUSTOMER, c -> {
			JsonObject b = c.json();
			c.customer.experiences.add(new int[] {(int) c.num(b, "feeling"), (int) c.num(b, "entityType")});
			return Reply.ok();
		});
		// KYC
		server.rest("POST", "Customers/{cid}/Verify", Auth.CUSTOMER, c -> verify(c.customer));
		server.rest("GET", "Customers/{cid}/Verification/Questions", Auth.CUSTOMER, c -> Reply.ok("verificationQuestions",
				questions(c.customer)));
		server.rest("POST", "Customers/{cid}/Verification/Complete", Auth.CUSTOMER, this::completeVerification);
		server.rpc("UploadKYCDocument", Auth.CUSTOMER, this::uploadKycDocument);
	}

	// ---- partner and session -------------------------------------------------------------

	private Reply initialize(Call c, boolean legacy) {
		JsonObject b = c.json();
		Store.Partner p = store.partner;
		if (!p.partnerId.equals(c.str(b, "partnerConnectId")) || !p.token.equals(c.str(b, "partnerConnectToken"))) {
			throw new ApiError(11101, "This app is not set up for this service: the partner id or token is not recognised.");
		}
		String appVersion = c.str(c.obj(b, "clientInfo"), "appVersion");
		if (p.minimumAppVersion != null && appVersion != null && compareVersions(appVersion, p.minimumAppVersion) < 0) {
			throw new ApiError(UPDATE_REQUIRED, "A newer version of " + p.name + " is required. Please update the app.");
		}
		if (c.session != null) {
			store.sessions.remove(c.session.token);
		}
		Store.Session s = new Store.Session(p.partnerId);
		store.sessions.put(s.token, s);
		Map<String, Object> loadLimits = map("minTransactionAmountInCents", p.minTransaction,
				"maxTransactionAmountInCents", p.maxTransaction, "monthlyVelocityAmountInCents", p.monthlyLimit,
				"weeklyVelocityAmountInCents", p.weeklyLimit, "dailyVelocityAmountInCents", p.dailyLimit);
		Map<String, Object> sponsorBank = map("name", p.sponsorBankName, "identifier", p.sponsorBankIdentifier,
				"description", p.sponsorBankDescription, "loadLimits", loadLimits);
		List<Object> features = new ArrayList<>();
		for (Map.Entry<String, Boolean> f : p.features.entrySet()) {
			features.add(map("name", f.getKey(), "isEnabled", f.getValue(), "featureConfigurations", featureConfiguration()));
		}
		Map<String, Object> partner = map("name", p.name, "partnerId", p.partnerId, "features", features, "sponsorBank", sponsorBank);
		Map<String, Object> reply = map("sessionToken", s.token, "partner", partner, "applicationProperties", properties());
		if (legacy) {
			reply.putAll(map("sessionId", s.token, "isAuthenticated", true, "partnerId", p.partnerId, "partnerName", p.name,
					"showTermsAndConditions", true, "showPrivacyPolicy", true, "termsToShow", store.terms.id(),
					"restrictedAPIs", Collections.emptyList()));
		}
		return Reply.ok(reply);
	}

	private Map<String, Object> featureConfiguration() {
		Store.Partner p = store.partner;
		return map("amazonGiftCardDisclaimer", "Amazon.com is not a sponsor of this promotion. Gift codes are delivered by email.",
				"amazonGiftCodeMax", p.giftCodeMax, "amazonGiftCodeMin", p.giftCodeMin,
				"moneyGramGiftCodeDisclaimer", "Cash pick-up is available at MoneyGram agent locations for 30 days.",
				"moneyGramGiftCodeMax", p.giftCodeMax, "moneyGramGiftCodeMin", p.giftCodeMin,
				"moneyGramTutorialDisclaimer", "Bring your reference number and a photo ID to any MoneyGram location.",
				"moneyGramMobileInfoDialog", "Cash pick-up is offered to customers located in ${state}. "
						+ "The money must be picked up in ${state} within 30 days.");
	}

	private List<Object> properties() {
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, String> e : store.partner.applicationProperties.entrySet()) {
			list.add(map("key", e.getKey(), "value", e.getValue()));
		}
		return list;
	}

	/** AppInfo: the gift code limits and texts plus the feature switches as "true"/"false" strings. */
	private Map<String, Object> appInfo() {
		Map<String, Object> info = featureConfiguration();
		info.putAll(map("isAmazonGiftCodeEnabled", String.valueOf(store.partner.enabled("AmazonGiftCode")),
				"isMoneyGramGiftCodeEnabled", String.valueOf(store.partner.enabled("MoneyGramGiftCode")),
				"isPayPalEnabled", String.valueOf(store.partner.enabled("PayPal"))));
		return info;
	}

	/** Compares dotted version numbers ("1.10.2" > "1.9"). */
	private static int compareVersions(String a, String b) {
		return Arrays.compare(Arrays.stream(a.split("\\D+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray(),
				Arrays.stream(b.split("\\D+")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray());
	}

	// ---- customers -----------------------------------------------------------------------

	private Reply authenticate(Call c) {
		JsonObject b = c.json();
		Store.Customer cu = store.customerByEmail(c.str(b, "emailAddress"));
		if (cu == null || !cu.passwordMatches(rawString(b, "password"))) {
			throw new ApiError(INVALID_INFORMATION, "The email address or password you entered is incorrect.");
		}
		JsonObject geo = c.obj(b, "geoLocation");
		if (geo != null) {
			cu.latitude = c.dbl(geo, "latitude");
			cu.longitude = c.dbl(geo, "longitude");
		}
		bind(c.session, cu);
		return Reply.ok("customer", customerWebApi(store, cu));
	}

	private Reply authenticateSso(Call c) {
		JsonObject b = c.json();
		String customerId = store.ssoTokens.remove(c.str(b, "ssoToken"));
		if (customerId == null || !customerId.equalsIgnoreCase(c.str(b, "customerId"))) {
			throw new ApiError(INVALID_INFORMATION, "The sign-in link is not valid or has already been used.");
		}
		Store.Customer cu = store.customers.get(customerId);
		bind(c.session, cu);
		return authReply(c.session, cu);
	}

	private void bind(Store.Session s, Store.Customer cu) {
		s.customerId = cu.id;
		if (s.termsAccepted != null) {
			cu.termsAccepted = s.termsAccepted;
		}
		if (s.privacyAccepted != null) {
			cu.privacyAccepted = s.privacyAccepted;
		}
	}

	private Reply authReply(Store.Session s, Store.Customer cu) {
		boolean termsDue = !store.terms.version().equals(cu.termsAccepted);
		return Reply.ok("sessionId", s.token, "isAuthenticated", true, "showTermsAndConditions", termsDue,
				"showPrivacyPolicy", !store.privacyPolicy.version().equals(cu.privacyAccepted),
				"termsToShow", termsDue ? store.terms.id() : null, "partnerId", store.partner.partnerId,
				"partnerName", store.partner.name, "restrictedAPIs", Collections.emptyList(),
				"hasTransactionsInFrankingPendingState", TransactionApi.needsVoid(store, cu), "customerInfo", customerRpc(cu));
	}

	private Reply enroll(Call c) {
		JsonObject b = c.json();
		JsonObject in = c.obj(b, "customer");
		if (in == null) {
			throw new ApiError(INVALID_INFORMATION, "Customer information is missing.");
		}
		String email = c.str(in, "email");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new ApiError(INVALID_INFORMATION, "Please enter a valid email address.");
		}
		if (store.customerByEmail(email) != null) {
			throw new ApiError(INVALID_INFORMATION, "An account already exists for " + email + ". Please sign in instead.");
		}
		checkPassword(rawString(in, "password"));
		Store.Customer cu = new Store.Customer();
		cu.email = email;
		cu.setPassword(rawString(in, "password"));
		applyCustomer(c, cu, in);
		if (!Store.notBlank(cu.firstName) || !Store.notBlank(cu.lastName)) {
			throw new ApiError(INVALID_INFORMATION, "Please enter your first and last name.");
		}
		cu.allowTexts = "true".equals(c.str(in, "allowTexts"));
		cu.latitude = c.dbl(b, "geoLatitude");
		cu.longitude = c.dbl(b, "geoLongitude");
		cu.referralCode = newReferralCode(cu.firstName);
		cu.registrationStatus = cu.registrationComplete() ? 100 : 200;
		cu.kycStatus = "manual".equals(kycOutcome(cu)) ? 400 : 200;
		cu.termsAccepted = c.session.termsAccepted;
		cu.privacyAccepted = c.session.privacyAccepted;
		Store.Reward welcome = new Store.Reward("Welcome bonus", "$2.00 extra on your first check", 200, 30);
		cu.rewards.put(welcome.id, welcome);
		Store.Customer referrer = store.customerByReferralCode(c.str(b, "referrerCode"));
		if (referrer != null && store.partner.enabled("FriendBuySignUpReward")) {
			cu.referredBy = referrer.id;
			Store.Reward joined = new Store.Reward("Referral reward", "Thanks for joining through " + referrer.firstName, 500, 60);
			Store.Reward referred = new Store.Reward("Referral reward", cu.firstName + " joined with your code", 500, 60);
			cu.rewards.put(joined.id, joined);
			referrer.rewards.put(referred.id, referred);
		}
		store.customers.put(cu.id, cu);
		issueEmailCode(cu);
		bind(c.session, cu);
		return authReply(c.session, cu);
	}

	private Reply registerInformation(Call c) {
		Store.Customer cu = c.customer;
		JsonObject in = c.obj(c.json(), "customer");
		if (in != null) {
			applyCustomer(c, cu, in);
		}
		if (!cu.registrationComplete()) {
			throw new ApiError(INVALID_INFORMATION, "Please complete your name, date of birth, 9-digit SSN and address.");
		}
		String outcome = kycOutcome(cu);
		if (outcome.equals("hardfail")) {
			cu.kycStatus = 300;
			throw new ApiError(KYC_HARD_FAIL, "We could not verify your identity with the information provided.");
		}
		if (outcome.equals("manual")) {
			cu.kycStatus = 400;
			throw new ApiError(CUSTOMER_REGISTRATION_FAILED, "We need a photo of you and of your ID to verify your identity.");
		}
		cu.registrationStatus = 100;
		return Reply.ok("registrationStatus", cu.registrationStatus, "kycStatus", cu.kycStatus);
	}

	/** Copies the RPC Customer fields that are present; validates date of birth and SSN. */
	private void applyCustomer(Call c, Store.Customer cu, JsonObject in) {
		cu.firstName = pick(c, in, "firstName", cu.firstName);
		cu.lastName = pick(c, in, "lastName", cu.lastName);
		cu.middleInitial = pick(c, in, "middleInitial", cu.middleInitial);
		cu.suffix = pick(c, in, "suffix", cu.suffix);
		cu.title = pick(c, in, "title", cu.title);
		cu.gender = pick(c, in, "gender", cu.gender);
		cu.countryOfOrigin = pick(c, in, "countryOfOrigin", cu.countryOfOrigin);
		cu.addressLine1 = pick(c, in, "addressLine1", cu.addressLine1);
		cu.addressLine2 = pick(c, in, "addressLine2", cu.addressLine2);
		cu.city = pick(c, in, "city", cu.city);
		cu.state = pick(c, in, "state", cu.state);
		cu.zip = pick(c, in, "zip", cu.zip);
		cu.mobileNumber = pick(c, in, "mobileNumber", cu.mobileNumber);
		cu.homeNumber = pick(c, in, "homeNumber", cu.homeNumber);
		String dob = c.str(in, "dateOfBirth");
		if (Store.notBlank(dob)) {
			LocalDate date;
			try {
				date = LocalDate.parse(dob.length() > 10 ? dob.substring(0, 10) : dob);
			} catch (RuntimeException e) {
				throw new ApiError(INVALID_INFORMATION, "Please enter your date of birth as MM-DD-YYYY.");
			}
			if (Period.between(date, LocalDate.now()).getYears() < 18) {
				throw new ApiError(INVALID_INFORMATION, "You must be at least 18 years old to use this service.");
			}
			cu.dateOfBirth = date.toString();
		}
		String ssn = c.str(in, "ssn");
		if (Store.notBlank(ssn)) {
			ssn = ssn.replaceAll("[\\s-]", "");
			if (!ssn.matches("\\d{9}")) {
				throw new ApiError(INVALID_INFORMATION, "Please enter your 9-digit Social Security Number.");
			}
			cu.ssn = ssn;
		}
	}

	private static String pick(Call c, JsonObject in, String field, String current) {
		String v = c.str(in, field);
		return v != null ? v : current;
	}

	/** Passwords are compared exactly as sent (not trimmed). */
	private static String rawString(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static void checkPassword(String password) {
		if (password == null || password.trim().length() < 8 || password.trim().length() > 32) {
			throw new ApiError(INVALID_INFORMATION, "Passwords must be 8 to 32 characters long.");
		}
	}

	private String newReferralCode(String firstName) {
		String letters = (firstName == null ? "" : firstName.replaceAll("[^A-Za-z]", "")).toUpperCase(Locale.ROOT);
		letters = (letters + "INGO").substring(0, 4);
		String code;
		do {
			code = letters + Store.digits(4);
		} while (store.customerByReferralCode(code) != null);
		return code;
	}

	/**
	 * Nothing is emailed here, unlike the real service that ResendCustomerEmailCode stands for.
	 * The six-digit code only goes into store.outbox as "<lower-cased email> email-code <code>",
	 * and a later issue replaces the one that ValidateCustomerEmailCode accepts.
	 */
	private void issueEmailCode(Store.Customer cu) {
		cu.emailCode = Store.digits(6);
		store.outbox.add(cu.email.toLowerCase(Locale.ROOT) + " email-code " + cu.emailCode);
	}

	private Reply validateEmailCode(Call c) {
		Store.Customer cu = c.customer;
		if (!cu.emailVerified) {
			String code = c.str(c.json(), "code");
			if (cu.emailCode == null || !cu.emailCode.equals(code)) {
				throw new ApiError(INVALID_INFORMATION, "That code is not correct. Please enter the code from the latest email we sent you.");
			}
			cu.emailVerified = true;
			cu.emailCode = null;
		}
		return Reply.ok();
	}

	private Reply updateProfile(Call c) {
		JsonObject b = c.json();
		Store.Customer cu = c.customer;
		for (String required : new String[] {"firstName", "lastName", "addressLine1", "city", "state", "zip"}) {
			if (b.has(required) && !Store.notBlank(c.str(b, required))) {
				throw new ApiError(INVALID_INFORMATION, "Please fill in " + required.replaceAll("([A-Z0-9])", " $1").toLowerCase(Locale.ROOT) + ".");
			}
		}
		applyCustomer(c, cu, b);
		return Reply.ok();
	}

	private Reply changePassword(Call c) {
		JsonObject b = c.json();
		Store.Customer cu = c.customer;
		if (!cu.passwordMatches(rawString(b, "oldPassword"))) {
			throw new ApiError(INVALID_INFORMATION, "Your current password is not correct.");
		}
		String p1 = rawString(b, "newPassword1");
		if (p1 == null || !p1.equals(rawString(b, "newPassword2"))) {
			throw new ApiError(INVALID_INFORMATION, "The new passwords do not match.");
		}
		checkPassword(p1);
		cu.setPassword(p1);
		cu.hasTempPassword = false;
		cu.passwordChangeRequired = false;
		return Reply.ok();
	}

	private Reply resetPassword(Call c) {
		JsonObject b = c.json();
		Store.Customer cu = store.customerByEmail(c.str(b, "email"));
		String dob = c.str(b, "dateOfBirth");
		dob = dob != null && dob.length() > 10 ? dob.substring(0, 10) : dob;
		if (cu == null || cu.dateOfBirth == null || !cu.dateOfBirth.equals(dob) || !cu.lastFourOfSsn().equals(c.str(b, "lastFourOfSsn"))) {
			throw new ApiError(INVALID_INFORMATION, "The information you entered does not match our records.");
		}
		String temporary = "Tmp" + Store.digits(6) + "!";
		cu.setPassword(temporary);
		cu.hasTempPassword = true;
		cu.passwordChangeRequired = true;
		// The temporary password is not emailed either. It is only recorded in store.outbox as
		// "<lower-cased email> temporary-password <password>".
		store.outbox.add(cu.email.toLowerCase(Locale.ROOT) + " temporary-password " + temporary);
		return Reply.ok();
	}

	// ---- content -------------------------------------------------------------------------

	private Reply accept(Call c, Store.VersionedText current, String idField) {
		JsonObject b = c.json();
		if (!current.id().equals(c.str(b, idField)) || !current.version().equals(c.str(b, "version"))) {
			throw new ApiError(INVALID_INFORMATION, "This version is out of date. Please review the latest version.");
		}
		boolean terms = current == store.terms;
		Store.Customer cu = c.session.customerId == null ? null : store.customers.get(c.session.customerId);
		if (terms) {
			c.session.termsAccepted = current.version();
		} else {
			c.session.privacyAccepted = current.version();
		}
		if (cu != null) {
			bind(c.session, cu);
		}
		return Reply.ok();
	}

	private Store.LegalDocument legalDocument(String id) {
		Store.LegalDocument d = store.legalDocuments.get(id);
		if (d == null) {
			throw new ApiError(APPLICATION_ERROR, "Unable to Retrieve Legal Document", 404);
		}
		return d;
	}

	private Reply legalDocumentSummary(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.LegalDocument d : store.legalDocuments.values()) {
			list.add(map("isAccepted", c.customer.acceptedLegalDocuments.contains(d.id()), "legalDocumentId", d.id(),
					"title", d.title(), "acceptancePeriod", d.acceptancePeriod()));
		}
		return Reply.ok("customerLegalDocumentSummaries", list);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> actionItems(Store.Customer cu, String baseUrl) {
		List<Map<String, Object>> items = new ArrayList<>();
		if (TransactionApi.needsVoid(store, cu)) {
			items.add(card("Void your check", "We need a photo of your voided check to finish your deposit.", "View", 6, "basic"));
		}
		if (store.anyTransaction(cu, 9, 10, 13)) {
			items.add(card("Your check is in review", "We will let you know as soon as the review is done.", "View", 6, "basic"));
		}
		if (cu.accounts.isEmpty()) {
			items.add(card("Link a card", "Add a debit or prepaid card to receive your money.", "Add card", 3, "basic"));
		}
		items.add(card("Cash a check", "Get your money in minutes, or in 10 days for free.", "Cash a check", 2, "basic"));
		int rewards = 0;
		for (Store.Reward r : cu.rewards.values()) {
			rewards += r.state == 0 && !r.viewed ? 1 : 0;
		}
		if (rewards > 0) {
			items.add(card("You have " + rewards + (rewards == 1 ? " reward" : " rewards"), "Use them on your next check.", "See rewards", 4, "basic"));
		}
		if (store.partner.enabled("FriendBuySignUpReward")) {
			// a photo card (type 1): the app loads its imageURL into a 16:9 box
			Map<String, Object> refer = card("Invite your friends", "Share your code " + cu.referralCode + " and you both get a reward.",
					"Invite", 5, null);
			refer.put("type", 1);
			((Map<String, Object>) refer.get("actionItemSpecificProperties")).put("imageURL", baseUrl + "ActionItems/Photos/refer-a-friend.png");
			items.add(refer);
		}
		Map<String, Object> tier = tierInfo(store, cu);
		items.add(card(store.tier(cu) == 1 ? "You are an Ingo Gold member" : "Ingo Gold",
				(String) tier.get("completedTransactionProgressDescription"), "Learn more", 8, store.tier(cu) == 1 ? "gold" : "silver"));
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("order", i + 1);
		}
		return items;
	}

	/** The photo of a photo card: a 16:9 PNG in a colour drawn from its name. */
	private Reply actionItemPhoto(Call c) throws IOException {
		BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2E7D32 ^ (lower(c.var("name")).hashCode() & 0x3F3F3F)));
		g.fillRect(0, 0, 640, 360);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Reply.bytes("image/png", out.toByteArray());
	}

	private static Map<String, Object> card(String title, String subTitle, String button, int destination, String logo) {
		return map("destination", destination, "title", title, "subTitle", subTitle, "type", 2,
				"actionItemButton1", map("title", button, "destination", destination, "analyticsEvent", "action_item_" + destination),
				"actionItemSpecificProperties", map("logoType", logo, "backgroundColor", "#FFFFFF", "textColor", "#333333"));
	}

	private Reply campaignRewards(Call c) {
		String wanted = c.query("campaignRewardState");
		List<Object> list = new ArrayList<>();
		String now = Store.now();
		for (Store.Reward r : c.customer.rewards.values()) {
			if (r.state == 0 && r.expiryDate.compareTo(now) < 0) {
				r.state = 2;
			}
			if (wanted == null || wanted.isEmpty() || wanted.equals(String.valueOf(r.state))) {
				list.add(reward(r));
			}
		}
		return Reply.ok("campaignRewards", list);
	}

	static Map<String, Object> reward(Store.Reward r) {
		return map("campaignRewardId", r.id, "title", r.title, "subtitle", r.subtitle, "expiryDate", r.expiryDate,
				"rewardAmount", r.amount, "campaignRewardState", r.state, "isViewed", r.viewed);
	}

	private Map<String, Object> pricingConfig() {
		Store.PricingPlan p = store.pricing;
		String under = "Checks under " + TransactionApi.dollars(p.threshold), over = "Checks of " + TransactionApi.dollars(p.threshold) + " or more";
		return map("summaryDescription", "Money in minutes costs a flat fee for smaller checks and a percentage for larger ones. "
						+ "Money in 10 days is always free.",
				"qualificationDescription", "Cash " + p.goldAfter + " checks to become an Ingo Gold member and pay lower fees.",
				"ppgConfig", map("title", "Ingo Gold", "lowerFee", TransactionApi.dollars(p.goldFlat), "upperFee", percent(p.goldPercent),
						"lowerCheckValueRangeDescription", under, "upperCheckValueRangeDescription", over),
				"nonPpgConfig", map("title", "Standard", "lowerFee", TransactionApi.dollars(p.basicFlat), "upperFee", percent(p.basicPercent),
						"lowerCheckValueRangeDescription", under, "upperCheckValueRangeDescription", over));
	}

	private static String percent(double value) {
		return (value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value)) + "%";
	}

	static Map<String, Object> tierInfo(Store store, Store.Customer cu) {
		int done = store.completedCount(cu);
		int left = Math.max(0, store.pricing.goldAfter - done);
		return map("customerTier", store.tier(cu), "completedTransactionCount", done,
				"completedTransactionProgressDescription", left == 0 ? "You pay Ingo Gold fees on every check."
						: done + " of " + store.pricing.goldAfter + " checks cashed. " + left + " more to reach Ingo Gold.");
	}

	// ---- KYC -----------------------------------------------------------------------------

	private static String kycOutcome(Store.Customer cu) {
		return Map.of("1111", "questions", "3333", "hardfail", "4444", "manual").getOrDefault(cu.lastFourOfSsn(), "pass");
	}

	private static final Map<Integer, String> KYC_MESSAGES = Map.of(100, "Your identity has been verified.",
			200, "Please answer a few questions to verify your identity.",
			600, "Please answer a few more questions to verify your identity.",
			300, "We could not verify your identity. Please call customer service at 1-800-555-0142.",
			400, "We need a photo of you and of your ID to verify your identity.",
			500, "Your documents are being reviewed.");

	private Reply verify(Store.Customer cu) {
		if (cu.kycStatus == 200 || cu.kycStatus == 600) {
			cu.kycStatus = Map.of("pass", 100, "hardfail", 300, "manual", 400).getOrDefault(kycOutcome(cu), cu.kycStatus);
		}
		return Reply.ok("kycStatus", cu.kycStatus, "verificationMessage", KYC_MESSAGES.get(cu.kycStatus));
	}

	private List<Object> questions(Store.Customer cu) {
		List<Object> list = new ArrayList<>();
		cu.kycAnswers.clear();
		if (cu.kycStatus != 200 && cu.kycStatus != 600) {
			return list;
		}
		for (String[] template : store.kycQuestionBank) {
			String correct;
			switch (template[0]) {
				case "city": correct = cu.city; break;
				case "street": correct = cu.addressLine1 == null ? null : cu.addressLine1.replaceFirst("^\\d+\\s+", ""); break;
				default: correct = cu.zip; break;
			}
			String answer = correct;
			List<String> decoys = new ArrayList<>(Arrays.asList(template[2].split("\\|")));
			decoys.removeIf(d -> d.equalsIgnoreCase(String.valueOf(answer)));
			Collections.shuffle(decoys, Store.RANDOM);
			List<String> options = new ArrayList<>(decoys.subList(0, 3));
			options.add(Store.notBlank(correct) ? correct : decoys.get(3));
			Collections.shuffle(options, Store.RANDOM);
			options.add("None of the above");
			String id = Store.newId();
			cu.kycAnswers.put(id, Store.notBlank(correct) ? correct : "None of the above");
			list.add(map("questionOptions", options, "prompt", template[1], "questionId", id));
		}
		return list;
	}

	private Reply completeVerification(Call c) {
		Store.Customer cu = c.customer;
		if (cu.kycAnswers.isEmpty()) {
			throw new ApiError(INVALID_INFORMATION, "There are no open verification questions. Please start again.");
		}
		int right = 0;
		for (JsonElement e : c.arr(c.json(), "verificationQuestionResponses")) {
			JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			String expected = cu.kycAnswers.get(c.str(a, "questionId"));
			right += expected != null && expected.equalsIgnoreCase(c.str(a, "answer")) ? 1 : 0;
		}
		int asked = cu.kycAnswers.size();
		cu.kycAnswers.clear();
		if (right * 3 >= asked * 2) {
			cu.kycStatus = 100;
		} else {
			cu.kycAttempts++;
			cu.kycStatus = cu.kycAttempts == 1 ? 600 : 300;
		}
		return verify(cu);
	}

	private Reply uploadKycDocument(Call c) {
		JsonObject doc = c.obj(c.json(), "kycDocument");
		int type = (int) c.num(doc, "documentType");
		if (doc == null || type < 1 || type > 3) {
			throw new ApiError(INVALID_INFORMATION, "The document type must be a selfie (1), ID front (2) or ID back (3).");
		}
		byte[] content;
		try {
			content = Base64.getMimeDecoder().decode(String.valueOf(c.str(doc, "documentContent")));
		} catch (IllegalArgumentException e) {
			content = new byte[0];
		}
		if (content.length == 0) {
			throw new ApiError(INVALID_INFORMATION, "The document is empty. Please take the photo again.");
		}
		Store.Customer cu = c.customer;
		cu.kycDocuments.add(new String[] {String.valueOf(type), c.str(doc, "fileName"), String.valueOf(content.length)});
		boolean selfie = false, idFront = false;
		for (String[] d : cu.kycDocuments) {
			selfie |= d[0].equals("1");
			idFront |= d[0].equals("2");
		}
		if (selfie && idFront && cu.kycStatus == 400) {
			cu.kycStatus = 500;
		}
		return Reply.ok();
	}

	// ---- views ---------------------------------------------------------------------------

	/** The customer as CustomerWebApi (REST). */
	static Map<String, Object> customerWebApi(Store store, Store.Customer cu) {
		boolean pendingDocuments = !cu.acceptedLegalDocuments.containsAll(store.legalDocuments.keySet());
		List<Object> rewards = new ArrayList<>();
		for (Store.Reward r : cu.rewards.values()) {
			if (r.state == 0) {
				rewards.add(reward(r));
			}
		}
		return map("kycStatus", cu.kycStatus, "registrationStatus", cu.registrationStatus,
				"address", map("addressLine1", cu.addressLine1, "addressLine2", cu.addressLine2, "city", cu.city,
						"state", cu.state, "zipCode", cu.zip),
				"customerId", cu.id, "dateOfBirth", cu.dateOfBirth, "email", cu.email, "firstName", cu.firstName,
				"lastName", cu.lastName, "middleInitial", cu.middleInitial, "suffix", cu.suffix, "title", cu.title,
				"homePhoneNumber", cu.homeNumber, "mobileNumber", cu.mobileNumber, "hasTemporaryPassword", cu.hasTempPassword,
				"passwordChangeRequired", cu.passwordChangeRequired, "isEmailVerified", cu.emailVerified,
				"hasTransactionsInReview", store.anyTransaction(cu, 9, 10, 13), "hasPendingLegalDocumentsToBeAccepted", pendingDocuments,
				"hasTransactionsThatRequireFranking", TransactionApi.needsVoid(store, cu),
				"accounts", TransactionApi.accounts(store, cu), "campaignRewards", rewards, "tierInfo", tierInfo(store, cu));
	}

	/** The customer as the JSON-RPC Customer model (no password, no SSN). */
	static Map<String, Object> customerRpc(Store.Customer cu) {
		return map("allowTexts", cu.allowTexts, "kycStatus", cu.kycStatus, "registrationStatus", cu.registrationStatus,
				"addressLine1", cu.addressLine1, "addressLine2", cu.addressLine2, "city", cu.city, "state", cu.state,
				"countryOfOrigin", cu.countryOfOrigin, "zip", cu.zip, "customerId", cu.id, "dateOfBirth", cu.dateOfBirth,
				"email", cu.email, "firstName", cu.firstName, "lastName", cu.lastName, "middleInitial", cu.middleInitial,
				"suffix", cu.suffix, "title", cu.title, "gender", cu.gender, "homeNumber", cu.homeNumber,
				"mobileNumber", cu.mobileNumber, "hasTempPassword", cu.hasTempPassword,
				"passwordChangeRequired", cu.passwordChangeRequired, "isEmailVerified", cu.emailVerified);
	}
}
