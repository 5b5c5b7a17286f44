// Stand-in replacement of the app's mobile API, for local runs and tests: not the real service.
// This file holds the server's in-memory state (partner, sessions, customers, accounts, rewards,
// transactions) and the seed content that a fresh run needs (partner and its features, legal
// documents, terms, privacy policy, about and static content, KYC question templates, pricing,
// promotion codes). Everything else comes from what the app sends.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	static final SecureRandom RANDOM = new SecureRandom();

	final Partner partner;
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Customer> customers = new LinkedHashMap<>();
	final Map<String, Transaction> transactions = new LinkedHashMap<>();
	final Map<String, LegalDocument> legalDocuments = new LinkedHashMap<>();
	final Map<String, Long> promotionCodes = new LinkedHashMap<>();
	final Set<String> cardOnlyPromotionCodes = new HashSet<>();
	final Map<String, String> ssoTokens = new HashMap<>();
	final Map<String, String> payPalLinkTokens = new HashMap<>();
	final List<String> outbox = new ArrayList<>();
	final PricingPlan pricing = new PricingPlan();
	final VersionedText terms;
	final VersionedText privacyPolicy;
	final String aboutHtml;
	final Map<Integer, String> staticContent = new HashMap<>();
	final List<String[]> kycQuestionBank = new ArrayList<>();
	long sessionTimeoutMillis = 30L * 60 * 1000;
	/** While true GET SystemStatus answers 503 (MobileApiServer.setDownForMaintenance); off at start. */
	boolean downForMaintenance;

	Store(String partnerId, String partnerToken) {
		partner = new Partner(partnerId, partnerToken);
		terms = new VersionedText("terms-2024-01", "3.1", html("Terms and Conditions",
				"These terms govern your use of the " + partner.name + " app and its check cashing service.",
				"Checks are subject to review and approval. Fees are shown before you submit a check and are deducted from the check amount.",
				"You must keep each check you submit and void it when the app asks you to."));
		privacyPolicy = new VersionedText("privacy-2024-01", "2.0", html("Privacy Policy",
				"We collect the information you give us, the images of the checks you submit and the location of your device when you submit them.",
				"We use it to verify your identity, prevent fraud and provide the service. We do not sell your information."));
		aboutHtml = html("About " + partner.name,
				partner.name + " lets you cash checks from your phone and send the money to your cards, PayPal or gift codes.",
				partner.sponsorBankDescription);
		staticContent.put(1, html("Contact Us", "Call 1-800-555-0142, 7 days a week, 8am to 10pm Eastern.",
				"Email support@acmewallet.example and include the email address on your account."));
		staticContent.put(2, html("Frequently Asked Questions",
				"<b>How long does a review take?</b> Most checks are reviewed within minutes.",
				"<b>What does it cost?</b> Money in minutes has a fee that depends on the check amount; money in 10 days is free.",
				"<b>Why must I void my check?</b> Some checks need a photo of the voided check before the money is sent."));
		staticContent.put(3, privacyPolicy.html());
		staticContent.put(4, terms.html());
		addLegalDocument("user-agreement-v3", "User Agreement", 30,
				"By using the service you agree to submit only checks made out to you and to keep each check for 15 days.");
		addLegalDocument("esign-consent-v1", "E-Sign Consent", 0,
				"You agree to receive disclosures, notices and statements electronically.");
		promotionCodes.put("WELCOME5", 500L);
		promotionCodes.put("CHECK3", 300L);
		cardOnlyPromotionCodes.add("CHECK3");
		// KYC question templates: {kind, prompt, decoy options separated by '|'}. The correct
		// option is taken from the customer's own data; "None of the above" is right when the
		// customer has no such data.
		kycQuestionBank.add(new String[] {"city", "Which of the following cities have you lived in?",
				"Springfield|Riverton|Fairview|Greenville|Madison|Clinton"});
		kycQuestionBank.add(new String[] {"street", "Which of these streets have you lived on?",
				"Maple Ave|Oak St|Cedar Ln|Pine Rd|Elm Dr|Willow Way"});
		kycQuestionBank.add(new String[] {"zip", "Which of these ZIP codes is associated with an address you have used?",
				"30301|60614|73301|85001|97201|02108"});
	}

	private void addLegalDocument(String id, String title, long acceptancePeriod, String text) {
		legalDocuments.put(id, new LegalDocument(id, title, acceptancePeriod, html(title, text)));
	}

	static String html(String title, String... paragraphs) {
		StringBuilder sb = new StringBuilder("<html><body><h2>").append(title).append("</h2>");
		for (String p : paragraphs) {
			sb.append("<p>").append(p).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	static String newId() {
		return UUID.randomUUID().toString();
	}

	static String now() {
		return ISO.format(Instant.now());
	}

	static String isoPlusDays(int days) {
		return ISO.format(Instant.now().plusSeconds(days * 86400L));
	}

	static String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	static String hashPassword(String salt, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	Customer customerByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (Customer c : customers.values()) {
			if (c.email.equalsIgnoreCase(email.trim())) {
				return c;
			}
		}
		return null;
	}

	Customer customerByReferralCode(String code) {
		for (Customer c : customers.values()) {
			if (code != null && c.referralCode.equalsIgnoreCase(code.trim())) {
				return c;
			}
		}
		return null;
	}

	List<Transaction> transactionsOf(Customer c) {
		List<Transaction> result = new ArrayList<>();
		for (Transaction t : transactions.values()) {
			if (t.customerId.equals(c.id)) {
				result.add(t);
			}
		}
		return result;
	}

	/** Whether any of the customer's transactions has one of the statuses. */
	boolean anyTransaction(Customer c, int... statuses) {
		for (Transaction t : transactionsOf(c)) {
			for (int s : statuses) {
				if (t.status == s) {
					return true;
				}
			}
		}
		return false;
	}

	int completedCount(Customer c) {
		int n = 0;
		for (Transaction t : transactionsOf(c)) {
			if (t.status == 2 || t.status == 3 || t.status == 11) {
				n++;
			}
		}
		return n;
	}

	/** 1 = gold (after PricingPlan.goldAfter completed checks; the app draws its gold badge for tier 1), 0 = basic. */
	int tier(Customer c) {
		return completedCount(c) >= pricing.goldAfter ? 1 : 0;
	}

	// ---- model ---------------------------------------------------------------------------

	static final class Partner {
		final String partnerId;
		final String token;
		final String name = "Acme Wallet";
		final String sponsorBankName = "First Tordaria Bank";
		final String sponsorBankIdentifier = "FTB";
		final String sponsorBankDescription = "Check cashing services are provided by First Tordaria Bank, Member FDIC. "
				+ "All checks are subject to review and approval.";
		final long minTransaction = 500, maxTransaction = 250000;
		final long dailyLimit = 300000, weeklyLimit = 500000, monthlyLimit = 1000000;
		final long giftCodeMin = 500, giftCodeMax = 50000;
		final Map<String, Boolean> features = new LinkedHashMap<>();
		final Map<String, String> applicationProperties = new LinkedHashMap<>();
		String surveyUrl = "";
		String minimumAppVersion = System.getProperty("stubs.server.minAppVersion");

		Partner(String partnerId, String token) {
			this.partnerId = partnerId;
			this.token = token;
			for (String f : new String[] {"PayPal", "AmazonGiftCode", "MoneyGramGiftCode", "ThumbnailRetrieval",
					"MultipleLegalDocuments", "PartnerLoadLimits", "FriendBuySignUpReward"}) {
				features.put(f, true);
			}
			for (String f : new String[] {"PreFundingAuthorization", "SmallOrMediumBusiness", "ExternalLookup",
					"CreditCardBillPayment", "FriendBuyReferralConversionReward"}) {
				features.put(f, false);
			}
			// -Dstubs.server.disabledFeatures=AmazonGiftCode,MoneyGramGiftCode turns features off.
			String disabled = System.getProperty("stubs.server.disabledFeatures", "");
			for (String f : disabled.split(",")) {
				if (!f.isBlank()) {
					features.put(f.trim(), false);
				}
			}
			applicationProperties.put("ScreenTitle", name);
			applicationProperties.put("IsMitekEnabled", "false");
			applicationProperties.put("IsA2iaAutoCaptureEnabled", "false");
			applicationProperties.put("A2iALicense", "");
			applicationProperties.put("MinMemoryForA2ia", "0");
			applicationProperties.put("DelayTimeInDays", "10");
			applicationProperties.put("CancelTransactionBeforeCheckReasons",
					"[\"I changed my mind\",\"I want to use a different check\",\"The app is too hard to use\"]");
			applicationProperties.put("CancelOnFeesReasons",
					"[\"The fee is too high\",\"I will wait for money in 10 days\",\"I changed my mind\"]");
			applicationProperties.put("CancelOnFrankingReasons",
					"[\"I don't have the check with me\",\"I don't want to void my check\",\"I changed my mind\"]");
			applicationProperties.put("CustomerServicePhone", "1-800-555-0142");
		}

		boolean enabled(String feature) {
			return Boolean.TRUE.equals(features.get(feature));
		}
	}

	static final class Session {
		final String token = newId().replace("-", "");
		final String partnerId;
		String customerId;
		long lastSeen = System.currentTimeMillis();
		String termsAccepted;
		String privacyAccepted;
		String deviceToken;

		Session(String partnerId) {
			this.partnerId = partnerId;
		}
	}

	static final class Customer {
		final String id = newId();
		final String createdOn = now();
		String email, salt = digits(12), passwordHash;
		String firstName, lastName, middleInitial, suffix, title, gender;
		String dateOfBirth, ssn, countryOfOrigin;
		String addressLine1, addressLine2, city, state, zip;
		String mobileNumber, homeNumber;
		boolean allowTexts, emailVerified, hasTempPassword, passwordChangeRequired;
		int kycStatus = 200;
		int registrationStatus = 200;
		String emailCode;
		String referralCode;
		String referredBy;
		String deviceToken;
		String termsAccepted, privacyAccepted;
		double latitude, longitude;
		final Map<String, Account> accounts = new LinkedHashMap<>();
		final Map<String, Reward> rewards = new LinkedHashMap<>();
		final Set<String> acceptedLegalDocuments = new HashSet<>();
		final Set<String> usedPromotionCodes = new HashSet<>();
		final List<String[]> kycDocuments = new ArrayList<>();
		final Map<String, String> kycAnswers = new LinkedHashMap<>();
		final List<int[]> experiences = new ArrayList<>();
		int kycAttempts;

		void setPassword(String password) {
			passwordHash = hashPassword(salt, password);
		}

		boolean passwordMatches(String password) {
			return password != null && hashPassword(salt, password).equals(passwordHash);
		}

		String lastFourOfSsn() {
			return ssn != null && ssn.length() >= 4 ? ssn.substring(ssn.length() - 4) : "";
		}

		boolean registrationComplete() {
			return notBlank(firstName) && notBlank(lastName) && notBlank(dateOfBirth) && ssn != null && ssn.length() == 9
					&& notBlank(addressLine1) && notBlank(city) && notBlank(state) && notBlank(zip);
		}
	}

	static boolean notBlank(String s) {
		return s != null && !s.isBlank();
	}

	static final class Account {
		final String id = newId();
		final String customerId;
		int accountType = 1;
		int issuer;
		String number, holderName, nickname, expiry, cardType = "Debit", cardProgram = "Prepaid";
		String addressLine1, addressLine2, city, state, zipCode;
		boolean supportsBillPay;
		double latitude, longitude;

		Account(String customerId) {
			this.customerId = customerId;
		}

		String lastFour() {
			return number != null && number.length() >= 4 ? number.substring(number.length() - 4) : "";
		}

		String artHashId() {
			return (issuerName(issuer) + "-" + accountType).toLowerCase(Locale.ROOT).replace(' ', '-');
		}

		String displayName() {
			if (notBlank(nickname)) {
				return nickname;
			}
			return accountType == 3 ? issuerName(issuer) : issuerName(issuer) + " ****" + lastFour();
		}
	}

	/** AccountIssuerType names: 1 Visa, 2 MasterCard, 3 Discover, 4 Amex, 5 PayPal, 6 Amazon, 7 MoneyGram. */
	static String issuerName(int issuer) {
		String[] names = {"Card", "Visa", "MasterCard", "Discover", "American Express", "PayPal", "Amazon Gift Code", "MoneyGram"};
		return issuer > 0 && issuer < names.length ? names[issuer] : names[0];
	}

	static final class Reward {
		final String id = newId();
		final String title, subtitle, expiryDate;
		final long amount;
		int state; // 0 active, 1 redeemed, 2 expired
		boolean viewed;

		Reward(String title, String subtitle, long amount, int days) {
			this.title = title;
			this.subtitle = subtitle;
			this.amount = amount;
			this.expiryDate = isoPlusDays(days);
		}
	}

	static final class Transaction {
		final String id = newId();
		final String fundingSourceId = newId();
		final String customerId;
		final String createdOn = now();
		final List<String> attemptIds = new ArrayList<>();
		int status = 4; // NEW
		int depositType;
		long amount;
		long sourceFee;
		final List<Destination> destinations = new ArrayList<>();
		final Map<Integer, byte[]> images = new HashMap<>();
		final List<byte[]> frankedImages = new ArrayList<>();
		String outcome; // approved, declined, void, voidreset
		boolean resetDone;
		int declineReasonCode;
		String declineReasonMessage;
		String cancelLocation, cancelReason;
		String submittedOn, finishedOn;
		double latitude, longitude;

		Transaction(String customerId) {
			this.customerId = customerId;
			attemptIds.add(newId());
		}

		long destinationTotal() {
			long sum = 0;
			for (Destination d : destinations) {
				sum += d.amount;
			}
			return sum;
		}

		long destinationFees() {
			long sum = 0;
			for (Destination d : destinations) {
				sum += d.fee;
			}
			return sum;
		}
	}

	static final class Destination {
		String accountId, displayName;
		int type, issuer, status = 1;
		long amount, fee;
		String promoCode;
		long promoAmount;
		final List<String> rewardIds = new ArrayList<>();
		long rewardAmount;
		final Map<String, String> properties = new LinkedHashMap<>();

		long loadAmount() {
			return amount + promoAmount + rewardAmount;
		}
	}

	record LegalDocument(String id, String title, long acceptancePeriod, String html) {
	}

	record VersionedText(String id, String version, String html) {
	}

	/**
	 * Fees for money in minutes (deposit type 1). Money in 10 days (deposit type 2) is free.
	 * Basic customers pay the "nonPpg" schedule, gold customers (goldAfter completed checks) the
	 * lower "ppg" schedule. Below the threshold a flat fee applies, from it a percentage.
	 */
	static final class PricingPlan {
		final int goldAfter = 5;
		final long threshold = 10000;
		final long basicFlat = 500, goldFlat = 300;
		final double basicPercent = 5.0, goldPercent = 2.0;
		/** Extra fee per destination issuer (MoneyGram cash pick-up: the 500 cents the app counts for every customer). */
		final Map<Integer, Long> destinationFees = Map.of(7, 500L);

		long sourceFee(long amount, int depositType, int tier) {
			if (depositType == 2 || amount <= 0) {
				return 0;
			}
			if (amount < threshold) {
				return Math.min(amount, tier == 1 ? goldFlat : basicFlat);
			}
			return Math.round(amount * (tier == 1 ? goldPercent : basicPercent) / 100.0);
		}

		long destinationFee(int issuer) {
			return destinationFees.getOrDefault(issuer, 0L);
		}
	}

	// Approximate geographic centres of the US states, for AddressInfo (nearest centre wins).
	static final String STATE_CENTRES = "AL,Alabama,32.8,-86.8;AK,Alaska,64.7,-152.0;AZ,Arizona,34.3,-111.7;"
			+ "AR,Arkansas,34.9,-92.4;CA,California,37.2,-119.5;CO,Colorado,39.0,-105.5;CT,Connecticut,41.6,-72.7;"
			+ "DE,Delaware,39.0,-75.5;DC,District of Columbia,38.9,-77.0;FL,Florida,28.6,-82.4;GA,Georgia,32.7,-83.4;"
			+ "HI,Hawaii,20.8,-156.3;ID,Idaho,44.4,-114.6;IL,Illinois,40.0,-89.2;IN,Indiana,39.9,-86.3;IA,Iowa,42.1,-93.5;"
			+ "KS,Kansas,38.5,-98.4;KY,Kentucky,37.5,-85.3;LA,Louisiana,31.1,-92.0;ME,Maine,45.4,-69.2;MD,Maryland,39.0,-76.8;"
			+ "MA,Massachusetts,42.3,-71.8;MI,Michigan,44.3,-85.4;MN,Minnesota,46.3,-94.3;MS,Mississippi,32.7,-89.7;"
			+ "MO,Missouri,38.4,-92.5;MT,Montana,47.0,-109.6;NE,Nebraska,41.5,-99.8;NV,Nevada,39.3,-116.6;"
			+ "NH,New Hampshire,43.7,-71.6;NJ,New Jersey,40.2,-74.7;NM,New Mexico,34.4,-106.1;NY,New York,42.9,-75.5;"
			+ "NC,North Carolina,35.6,-79.4;ND,North Dakota,47.5,-100.5;OH,Ohio,40.3,-82.8;OK,Oklahoma,35.6,-97.5;"
			+ "OR,Oregon,43.9,-120.6;PA,Pennsylvania,40.9,-77.8;RI,Rhode Island,41.7,-71.5;SC,South Carolina,33.9,-80.9;"
			+ "SD,South Dakota,44.4,-100.2;TN,Tennessee,35.9,-86.4;TX,Texas,31.5,-99.3;UT,Utah,39.3,-111.7;"
			+ "VT,Vermont,44.1,-72.7;VA,Virginia,37.5,-78.9;WA,Washington,47.4,-120.5;WV,West Virginia,38.6,-80.6;"
			+ "WI,Wisconsin,44.6,-89.9;WY,Wyoming,43.0,-107.5";

	/** Returns {code, name} of the nearest state centre, or null when farther than 1200 km. */
	static String[] nearestState(double lat, double lon) {
		String[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (String entry : STATE_CENTRES.split(";")) {
			String[] f = entry.split(",");
			double km = distanceKm(lat, lon, Double.parseDouble(f[2]), Double.parseDouble(f[3]));
			if (km < bestKm) {
				bestKm = km;
				best = new String[] {f[0], f[1]};
			}
		}
		return bestKm <= 1200 ? best : null;
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
