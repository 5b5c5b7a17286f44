// Stand-in replacement of the app's mobile API, for local runs and tests: not the real service.
// Accounts (cards, PayPal), card art, transactions with their check images, destinations, fees,
// promotion codes, processing and the review that follows.
//
// Transaction status (TransactionStatus codes): created 4 (NEW); Process moves it to 9 (review
// pending); then each poll (GET customers/{cid}/transactions/{tid} or GetReviewStatus) moves it
// one step: 9 -> 10 (in review) -> outcome.
//   approved  -> 2 (credit pending); money in minutes (depositType 1) goes on to 3 (completed) at
//                the next poll, money in 10 days stays 2
//   declined  -> 8
//   void      -> 12 (void image needed); FrankedImage upload -> 13, next poll -> approved
//   voidreset -> 12; upload -> 13 -> 14 (void image rejected once); upload again -> 13 -> approved
// The outcome is fixed when Process runs: MobileApiServer.setOutcome(..) if set, else the system
// property stubs.server.outcome, else the cents of the check amount: .13 declined, .66 void,
// .67 voidreset, anything else approved.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.MobileApiServer.*;

final class TransactionApi {

	static final String AMAZON_ID = "giftcode-amazon";
	static final String MONEYGRAM_ID = "giftcode-moneygram";

	private final MobileApiServer server;
	private final Store store;
	private final Map<String, byte[]> cardArt = new HashMap<>();

	TransactionApi(MobileApiServer server, Store store) {
		this.server = server;
		this.store = store;
	}

	void register() {
		// accounts
		server.rest("GET", "Customers/{cid}/Accounts", Auth.CUSTOMER, c -> Reply.ok("accounts", accounts(store, c.customer)));
		server.rest("POST", "Customers/{cid}/Accounts", Auth.CUSTOMER, this::addAccount);
		server.rest("PUT", "Customers/{cid}/Accounts/{aid}", Auth.CUSTOMER, c -> {
			JsonObject a = c.obj(c.json(), "account");
			Store.Account acc = account(c, c.var("aid"));
			JsonObject props = c.obj(a, "accountSpecificProperties"), address = c.obj(a, "address");
			if (props != null && c.str(props, "cardExpiryDate") != null) {
				acc.expiry = checkExpiry(c.str(props, "cardExpiryDate"));
			}
			acc.nickname = pick(c.str(a, "accountNickname"), acc.nickname);
			acc.holderName = pick(c.str(a, "accountHolderName"), acc.holderName);
			if (address != null) {
				acc.addressLine1 = pick(c.str(address, "addressLine1"), acc.addressLine1);
				acc.addressLine2 = pick(c.str(address, "addressLine2"), acc.addressLine2);
				acc.city = pick(c.str(address, "city"), acc.city);
				acc.state = pick(c.str(address, "state"), acc.state);
				acc.zipCode = pick(c.str(address, "zipCode"), acc.zipCode);
			}
			return Reply.ok();
		});
		server.rest("DELETE", "Customers/{cid}/Accounts/{aid}", Auth.CUSTOMER, c -> {
			c.customer.accounts.remove(account(c, c.var("aid")).id);
			return Reply.ok();
		});
		server.rpc("UpdateCardExpiration", Auth.CUSTOMER, c -> {
			account(c, c.str(c.json(), "cardId")).expiry = checkExpiry(c.str(c.json(), "expirationMonthYear"));
			return Reply.ok();
		});
		server.rpc("UpdateCardNickname", Auth.CUSTOMER, c -> {
			account(c, c.str(c.json(), "cardId")).nickname = c.str(c.json(), "cardNickname");
			return Reply.ok();
		});
		server.rest("GET", "Cards", Auth.CUSTOMER, this::cards);
		server.rest("GET", "Cards/CardArt/{hash}", Auth.SESSION, this::cardArt);
		server.rest("GET", "PayPalUrl", Auth.CUSTOMER, c -> {
			String token = Store.newId();
			store.payPalLinkTokens.put(token, c.customer.id);
			return Reply.ok("value", c.baseUrl + "PayPal/Link?token=" + token);
		});
		server.rest("GET", "PayPal/Link", Auth.NONE, this::linkPayPal);
		// transactions
		server.rest("POST", "Customers/{cid}/Transactions", Auth.CUSTOMER, this::create);
		server.rest("GET", "Customers/{cid}/Transactions/{tid}", Auth.CUSTOMER, c -> {
			Store.Transaction t = tx(c, c.var("tid"));
			advance(t);
			return Reply.ok(transaction(t));
		});
		server.rest("PUT", "Customers/{cid}/Transactions/{tid}", Auth.CUSTOMER, this::update);
		server.rest("POST", "Customers/{cid}/Transactions/{tid}/images", Auth.CUSTOMER, c -> {
			Map<String, byte[]> parts = c.multipart();
			byte[] side = parts.getOrDefault("imageSide", new byte[0]);
			return storeImage(tx(c, c.var("tid")), new String(side, StandardCharsets.UTF_8).trim(), parts.get("image"));
		});
		server.rest("POST", "Transaction/{tid}/Image", Auth.CUSTOMER, c -> storeImage(tx(c, c.var("tid")),
				String.valueOf(c.query("imageSide")), c.body));
		server.rest("POST", "Customers/{cid}/Transactions/{tid}/images/validate", Auth.CUSTOMER, c -> {
			Store.Transaction t = newTransaction(c);
			boolean both = t.images.containsKey(0) && t.images.containsKey(1);
			return Reply.ok("isValid", both, "ocrAmount", 0);
		});
		server.rest("GET", "Transaction/{tid}/Image", Auth.CUSTOMER, c -> {
			byte[] image = tx(c, c.var("tid")).images.get((int) parseLong(c.query("imageSide")));
			if (image == null) {
				throw new ApiError(INVALID_INFORMATION, "There is no image for that side of the check.", 404);
			}
			boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
			return Reply.bytes(png ? "image/png" : "image/jpeg", image);
		});
		server.rest("POST", "Transaction/{tid}/FrankedImage", Auth.CUSTOMER, c -> franked(tx(c, c.var("tid")), c.body));
		server.rest("GET", "Customers/{cid}/Transactions/{tid}/availabledestinations", Auth.CUSTOMER, c -> {
			tx(c, c.var("tid"));
			return Reply.ok("availableDestinations", availableDestinations(c.customer, (int) parseLong(c.query("depositType"))));
		});
		server.restStatus("POST", "Customers/{cid}/Transactions/{tid}/Process", Auth.CUSTOMER, this::process);
		server.rest("GET", "Customers/{cid}/TransactionSummary", Auth.CUSTOMER, this::summary);
		server.rest("GET", "Customers/{cid}/PromotionCodes/{code}", Auth.CUSTOMER, this::promotion);
		server.rest("GET", "AddressInfo/{provider}", Auth.SESSION, c -> {
			String[] state = Store.nearestState(Double.parseDouble(pick(c.query("geoLatitude"), "0")),
					Double.parseDouble(pick(c.query("geoLongitude"), "0")));
			if (state == null) {
				throw new ApiError(INVALID_INFORMATION, "Cash pick-up is only available in the United States.");
			}
			return Reply.ok("state", state[1], "stateCode", state[0]);
		});
		server.rpc("CancelTransaction", Auth.CUSTOMER, c -> {
			Store.Transaction t = tx(c, c.str(c.json(), "transactionId"));
			if (t.status != 4 && t.status != 12 && t.status != 14) {
				throw new ApiError(INVALID_TRANSACTION_STATE, "This transaction can no longer be cancelled.");
			}
			t.status = 5;
			t.cancelLocation = c.str(c.json(), "cancelLocation");
			t.cancelReason = c.str(c.json(), "cancelReason");
			t.finishedOn = Store.now();
			return Reply.ok();
		});
		server.rpc("GetReviewStatus", Auth.CUSTOMER, c -> {
			Store.Transaction t = tx(c, c.str(c.json(), "transactionId"));
			advance(t);
			return Reply.ok("transactionData", transactionData(t), "reviewSteps", reviewSteps(t), "transactionStatus", t.status);
		});
	}

	// ---- accounts ------------------------------------------------------------------------

	private Reply addAccount(Call c) {
		JsonObject a = c.obj(c.json(), "account");
		Store.Customer cu = c.customer;
		if (a == null || (a.has("accountType") && c.num(a, "accountType") != 1)) {
			throw new ApiError(INVALID_INFORMATION, "Only debit and prepaid cards can be added here.");
		}
		String number = String.valueOf(c.str(a, "accountNumber")).replaceAll("[\\s-]", "");
		if (!number.matches("\\d{13,19}") || !luhn(number)) {
			throw new ApiError(INVALID_INFORMATION, "The card number is not valid. Please check it and try again.");
		}
		int issuer = issuerOf(number);
		if (issuer == 0) {
			throw new ApiError(INVALID_INFORMATION, "We accept Visa, MasterCard, Discover and American Express cards only.");
		}
		for (Store.Account existing : cu.accounts.values()) {
			if (number.equals(existing.number)) {
				throw new ApiError(INVALID_INFORMATION, "This card is already linked to your account.");
			}
		}
		if (cu.accounts.size() >= 10) {
			throw new ApiError(INVALID_INFORMATION, "You can link up to 10 accounts.");
		}
		JsonObject address = c.obj(a, "address"), geo = c.obj(a, "geoLocation");
		Store.Account acc = new Store.Account(cu.id);
		acc.expiry = checkExpiry(c.str(c.obj(a, "accountSpecificProperties"), "cardExpiryDate"));
		acc.holderName = c.str(a, "accountHolderName");
		if (!Store.notBlank(acc.holderName)) {
			throw new ApiError(INVALID_INFORMATION, "Please enter the name on the card.");
		}
		acc.number = number;
		acc.issuer = issuer;
		acc.nickname = c.str(a, "accountNickname");
		acc.addressLine1 = c.str(address, "addressLine1");
		acc.addressLine2 = c.str(address, "addressLine2");
		acc.city = c.str(address, "city");
		acc.state = c.str(address, "state");
		acc.zipCode = c.str(address, "zipCode");
		if (acc.zipCode == null || !acc.zipCode.matches("\\d{5}(-?\\d{4})?")) {
			throw new ApiError(INVALID_INFORMATION, "Please enter the card's billing ZIP code.");
		}
		acc.latitude = c.dbl(geo, "latitude");
		acc.longitude = c.dbl(geo, "longitude");
		cu.accounts.put(acc.id, acc);
		return Reply.ok("accountId", acc.id);
	}

	private Store.Account account(Call c, String id) {
		Store.Account acc = c.customer.accounts.get(lower(id));
		if (acc == null) {
			throw new ApiError(INVALID_INFORMATION, "That account is not linked to your profile.");
		}
		return acc;
	}

	private static String checkExpiry(String mmyy) {
		if (mmyy == null || !mmyy.matches("(0[1-9]|1[0-2])\\d\\d")) {
			throw new ApiError(INVALID_INFORMATION, "Please enter the expiration date as MM/YY.");
		}
		YearMonth expiry = YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2)));
		if (expiry.isBefore(YearMonth.now())) {
			throw new ApiError(INVALID_INFORMATION, "This card has expired.");
		}
		return mmyy;
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	static int issuerOf(String number) {
		int two = Integer.parseInt(number.substring(0, 2)), four = Integer.parseInt(number.substring(0, 4));
		if (number.startsWith("4")) return 1;
		if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return 2;
		if (number.startsWith("6011") || number.startsWith("65") || (four >= 6440 && four <= 6499)) return 3;
		if (two == 34 || two == 37) return 4;
		return 0;
	}

	private Reply cards(Call c) {
		List<Object> cards = new ArrayList<>();
		for (Store.Account a : c.customer.accounts.values()) {
			if (a.accountType == 1) {
				cards.add(map("cardId", a.id, "hashId", a.artHashId(), "cardNickname", a.nickname, "expirationMonthYear", a.expiry,
						"lastFourOfCard", a.lastFour(), "nameOnCard", a.holderName, "issuer", a.issuer));
			}
		}
		return Reply.ok("cards", cards);
	}

	/** Card art is drawn per issuer: a PNG in the issuer's colour with a chip and a stripe. */
	private Reply cardArt(Call c) throws IOException {
		String hash = lower(c.var("hash"));
		int issuer = 0;
		for (int i = 1; i <= 7; i++) {
			issuer = hash.startsWith(Store.issuerName(i).toLowerCase(Locale.ROOT).replace(' ', '-') + "-") ? i : issuer;
		}
		if (issuer == 0) {
			throw new ApiError(INVALID_INFORMATION, "No card art for " + hash, 404);
		}
		byte[] png = cardArt.get(hash);
		if (png == null) {
			Color[] colours = {Color.GRAY, new Color(0x1A1F71), new Color(0xEB001B), new Color(0xF76F20), new Color(0x2E77BB),
					new Color(0x003087), new Color(0xFF9900), new Color(0xDA291C)};
			BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setPaint(new GradientPaint(0, 0, colours[issuer], 320, 200, colours[issuer].darker()));
			g.fillRect(0, 0, 320, 200);
			g.setColor(new Color(0xD4AF37));
			g.fillRoundRect(30, 70, 48, 36, 8, 8);
			g.setColor(new Color(255, 255, 255, 160));
			g.fillRect(30, 150, 260, 12);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
			cardArt.put(hash, png);
		}
		return Reply.bytes("image/png", png);
	}

	private Reply linkPayPal(Call c) {
		Store.Customer cu = store.customers.get(String.valueOf(store.payPalLinkTokens.remove(String.valueOf(c.query("token")))));
		if (cu == null) {
			return Reply.bytes("text/html; charset=utf-8", Store.html("PayPal", "This link has expired. Please start again in the app.")
					.getBytes(StandardCharsets.UTF_8)).status(404);
		}
		boolean linked = false;
		for (Store.Account a : cu.accounts.values()) {
			linked |= a.issuer == 5;
		}
		if (!linked) {
			Store.Account acc = new Store.Account(cu.id);
			acc.accountType = 3;
			acc.issuer = 5;
			acc.number = cu.email;
			acc.holderName = cu.firstName + " " + cu.lastName;
			acc.nickname = "PayPal";
			cu.accounts.put(acc.id, acc);
		}
		// PayPal sends the browser back to the app's ingo: link with the outcome.
		return Reply.bytes("text/html; charset=utf-8", Store.html("PayPal",
				"Your PayPal account " + cu.email + " is linked. <a href=\"ingo://paypal?isPayPalSuccess=true\">Return to the app</a>.")
				.getBytes(StandardCharsets.UTF_8));
	}

	// ---- transactions --------------------------------------------------------------------

	private Store.Transaction tx(Call c, String id) {
		Store.Transaction t = store.transactions.get(lower(id));
		if (t == null || !t.customerId.equals(c.customer.id)) {
			throw new ApiError(INVALID_INFORMATION, "That transaction was not found.", c.method.equals("GET") ? 404 : 200);
		}
		return t;
	}

	/** The path's transaction, which must still be new (status 4). */
	private Store.Transaction newTransaction(Call c) {
		Store.Transaction t = tx(c, c.var("tid"));
		if (t.status != 4) {
			throw new ApiError(INVALID_TRANSACTION_STATE, "This transaction has already been submitted or cancelled.");
		}
		return t;
	}

	private Reply create(Call c) {
		Store.Customer cu = c.customer;
		if (cu.registrationStatus != 100) {
			throw new ApiError(INVALID_INFORMATION, "Please complete your registration before cashing a check.");
		}
		if (cu.kycStatus == 300) {
			throw new ApiError(KYC_HARD_FAIL, "We could not verify your identity. Please call customer service at 1-800-555-0142.");
		}
		if (needsVoid(store, cu)) {
			throw new ApiError(INVALID_TRANSACTION_STATE, "Please void the check from your last deposit first.");
		}
		for (Store.Transaction old : store.transactionsOf(cu)) {
			if (old.status == 4) {
				old.status = 5;
				old.cancelReason = "Replaced by a new transaction";
			}
		}
		Store.Transaction t = new Store.Transaction(cu.id);
		JsonObject geo = c.obj(c.json(), "geoLocation");
		t.latitude = c.dbl(geo, "latitude");
		t.longitude = c.dbl(geo, "longitude");
		store.transactions.put(t.id, t);
		return Reply.ok(transaction(t));
	}

	private Reply storeImage(Store.Transaction t, String side, byte[] bytes) {
		if (t.status != 4) {
			throw new ApiError(INVALID_TRANSACTION_STATE, "This transaction has already been submitted or cancelled.");
		}
		if (!side.equals("0") && !side.equals("1")) {
			throw new ApiError(INVALID_INFORMATION, "The image side must be 0 (front) or 1 (back).");
		}
		if (bytes == null || bytes.length == 0) {
			throw new ApiError(INVALID_INFORMATION, "The image is empty. Please take the picture again.");
		}
		t.images.put(Integer.parseInt(side), bytes);
		return Reply.ok();
	}

	private Reply franked(Store.Transaction t, byte[] bytes) {
		if (t.status != 12 && t.status != 14) {
			throw new ApiError(INVALID_TRANSACTION_STATE, "This check does not need to be voided.");
		}
		if (bytes == null || bytes.length == 0) {
			throw new ApiError(INVALID_INFORMATION, "The image is empty. Please take the picture again.");
		}
		t.frankedImages.add(bytes);
		t.status = 13;
		return Reply.ok();
	}

	private Reply update(Call c) {
		Store.Transaction t = newTransaction(c);
		Store.Customer cu = c.customer;
		Store.Partner p = store.partner;
		JsonObject b = c.json();
		int depositType = (int) c.num(b, "depositType");
		if (depositType != 0) {
			if (depositType != 1 && depositType != 2) {
				throw new ApiError(INVALID_INFORMATION, "Please choose money in minutes or money in 10 days.");
			}
			t.depositType = depositType;
		}
		long amount = c.num(b, "userEnteredAmount");
		if (amount != 0) {
			if (amount < p.minTransaction || amount > p.maxTransaction) {
				throw new ApiError(INVALID_INFORMATION, "The check amount must be between " + dollars(p.minTransaction)
						+ " and " + dollars(p.maxTransaction) + ".");
			}
			t.amount = amount;
		}
		JsonObject geo = c.obj(b, "geoLocation");
		if (geo != null) {
			t.latitude = c.dbl(geo, "latitude");
			t.longitude = c.dbl(geo, "longitude");
		}
		int tier = store.tier(cu);
		t.sourceFee = store.pricing.sourceFee(t.amount, t.depositType == 0 ? 1 : t.depositType, tier);
		if (b.has("fundingDestinations") && b.get("fundingDestinations").isJsonArray()) {
			List<Store.Destination> list = new ArrayList<>();
			for (JsonElement e : c.arr(b, "fundingDestinations")) {
				list.add(destination(c, t, e.getAsJsonObject()));
			}
			long available = t.amount - t.sourceFee;
			long wanted = 0;
			for (Store.Destination d : list) {
				wanted += d.amount + d.fee;
			}
			if (wanted > available) {
				throw new ApiError(INVALID_INFORMATION, "The amounts add up to more than the " + dollars(available)
						+ " available after fees.");
			}
			t.destinations.clear();
			t.destinations.addAll(list);
		}
		return Reply.ok(transaction(t));
	}

	private Store.Destination destination(Call c, Store.Transaction t, JsonObject in) {
		Store.Destination d = new Store.Destination();
		d.accountId = c.str(in, "accountId");
		d.issuer = (int) c.num(in, "issuer");
		d.amount = c.num(in, "destinationAmount");
		Store.Account acc = c.customer.accounts.get(lower(d.accountId));
		boolean giftCode = acc == null && (d.issuer == 6 || d.issuer == 7);
		boolean enabled = d.issuer == 6 ? store.partner.enabled("AmazonGiftCode") : store.partner.enabled("MoneyGramGiftCode");
		if (acc == null && !(giftCode && enabled && t.depositType != 2)) {
			throw new ApiError(FUNDING_DESTINATION_NOT_SUPPORTED, "One of the destinations you chose can no longer receive money. "
					+ "Please choose another.");
		}
		if (acc != null) {
			d.issuer = acc.issuer;
			d.type = acc.accountType == 3 ? 2 : 1;
			d.displayName = acc.displayName();
		} else {
			d.accountId = d.issuer == 6 ? AMAZON_ID : MONEYGRAM_ID;
			d.type = 3;
			d.displayName = d.issuer == 6 ? "Amazon Gift Code" : "MoneyGram Cash Pick-Up";
		}
		long min = giftCode ? store.partner.giftCodeMin : 100, max = giftCode ? store.partner.giftCodeMax : store.partner.maxTransaction;
		if (d.amount < min || d.amount > max) {
			throw new ApiError(INVALID_INFORMATION, d.displayName + " can receive between " + dollars(min) + " and " + dollars(max) + ".");
		}
		d.fee = store.pricing.destinationFee(d.issuer);
		JsonObject props = c.obj(in, "destinationSpecificProperties");
		if (props != null) {
			for (Map.Entry<String, JsonElement> e : props.entrySet()) {
				if (e.getValue().isJsonPrimitive()) {
					d.properties.put(e.getKey(), e.getValue().getAsString());
				}
			}
		}
		String code = c.str(c.obj(in, "promoInfo"), "promotionCode");
		if (Store.notBlank(code)) {
			Long promo = store.promotionCodes.get(code.toUpperCase(Locale.ROOT));
			if (promo == null || c.customer.usedPromotionCodes.contains(code.toUpperCase(Locale.ROOT))) {
				throw new ApiError(INVALID_INFORMATION, "Invalid Promotion Code");
			}
			d.promoCode = code.toUpperCase(Locale.ROOT);
			d.promoAmount = promo;
		}
		for (JsonElement id : c.arr(c.obj(in, "rewardInfo"), "rewards")) {
			Store.Reward r = id.isJsonPrimitive() ? c.customer.rewards.get(lower(id.getAsString())) : null;
			if (r == null || r.state != 0) {
				throw new ApiError(INVALID_INFORMATION, "One of the rewards you chose is no longer available.");
			}
			d.rewardIds.add(r.id);
			d.rewardAmount += r.amount;
		}
		return d;
	}

	private List<Object> availableDestinations(Store.Customer cu, int depositType) {
		List<Object> list = new ArrayList<>();
		for (Store.Account a : cu.accounts.values()) {
			long fee = store.pricing.destinationFee(a.issuer);
			list.add(map("accountId", a.id, "displayName", a.displayName(), "accountIssuer", a.issuer,
					"fundingDestinationType", a.accountType == 3 ? 2 : 1, "feeAmountInCents", fee, "isFeeWaived", false,
					"supportsBillPay", a.supportsBillPay, "maxAmountInCents", store.partner.maxTransaction, "minAmountInCents", 100));
		}
		for (int issuer : new int[] {6, 7}) {
			if (depositType != 2 && store.partner.enabled(issuer == 6 ? "AmazonGiftCode" : "MoneyGramGiftCode")) {
				long fee = store.pricing.destinationFee(issuer);
				list.add(map("accountId", issuer == 6 ? AMAZON_ID : MONEYGRAM_ID,
						"displayName", issuer == 6 ? "Amazon Gift Code" : "MoneyGram Cash Pick-Up", "accountIssuer", issuer,
						"fundingDestinationType", 3, "feeAmountInCents", fee, "isFeeWaived", false, "supportsBillPay", false,
						"maxAmountInCents", store.partner.giftCodeMax, "minAmountInCents", store.partner.giftCodeMin));
			}
		}
		return list;
	}

	private Reply process(Call c) {
		Store.Transaction t = newTransaction(c);
		Store.Customer cu = c.customer;
		if (!t.images.containsKey(0) || !t.images.containsKey(1)) {
			throw new ApiError(INVALID_INFORMATION, "Both sides of the check must be uploaded.");
		}
		if (t.depositType == 0 || t.amount <= 0) {
			throw new ApiError(INVALID_INFORMATION, "Please enter the check amount and choose when you want your money.");
		}
		if (t.destinations.isEmpty() || t.destinationTotal() <= 0) {
			throw new ApiError(INVALID_INFORMATION, "Please choose where to send your money.");
		}
		if (cu.kycStatus != 100) {
			int code = cu.kycStatus == 300 ? KYC_HARD_FAIL : cu.kycStatus >= 400 && cu.kycStatus < 600 ? CUSTOMER_REGISTRATION_FAILED : INVALID_INFORMATION;
			throw new ApiError(code, "Your identity must be verified before the check can be submitted.");
		}
		t.status = 9;
		t.submittedOn = Store.now();
		t.outcome = chooseOutcome(t);
		for (Store.Destination d : t.destinations) {
			for (String id : d.rewardIds) {
				cu.rewards.get(id).state = 1;
			}
			if (d.promoCode != null) {
				cu.usedPromotionCodes.add(d.promoCode);
			}
		}
		return Reply.ok();
	}

	private String chooseOutcome(Store.Transaction t) {
		String forced = server.outcomeOverride() != null ? server.outcomeOverride() : System.getProperty("stubs.server.outcome");
		if (forced != null && !forced.isBlank()) {
			return forced.trim().toLowerCase(Locale.ROOT);
		}
		return Map.of(13L, "declined", 66L, "void", 67L, "voidreset").getOrDefault(t.amount % 100, "approved");
	}

	/** Moves a submitted transaction one step along its outcome (called on each poll). */
	private void advance(Store.Transaction t) {
		switch (t.status) {
			case 9:
				t.status = 10;
				break;
			case 10:
				if (t.outcome.equals("declined")) {
					t.status = 8;
					t.declineReasonCode = 1009;
					t.declineReasonMessage = "The check could not be verified with the bank it was drawn on.";
					t.finishedOn = Store.now();
					t.destinations.forEach(d -> d.status = 2);
				} else if (t.outcome.startsWith("void")) {
					t.status = 12;
				} else {
					t.status = 2;
				}
				break;
			case 13:
				if (t.outcome.equals("voidreset") && !t.resetDone) {
					t.resetDone = true;
					t.status = 14;
				} else {
					t.status = 2;
				}
				break;
			case 2:
				if (t.depositType == 1) {
					t.status = 3;
					t.finishedOn = Store.now();
					for (Store.Destination d : t.destinations) {
						d.status = 3;
						if (d.issuer == 6) {
							d.properties.put("amazonGiftCode", "AMZN-" + Store.digits(4) + "-" + Store.digits(4));
							d.properties.put("amazonGiftCodeRedemptionUrl", "https://www.amazon.com/redeem");
						} else if (d.issuer == 7) {
							d.properties.put("moneyGramRemittanceCode", Store.digits(8));
							d.properties.put("moneyGramCashPickUpByDate", Store.isoPlusDays(30));
							d.properties.put("moneyGramSenderName", store.partner.sponsorBankName);
							d.properties.put("moneyGramStoreFinderUrl", "https://www.moneygram.com/locations");
							d.properties.put("moneyGramMobilePassUrl", "https://www.moneygram.com/mobile-pass");
							d.properties.put("moneyGramMobilePassLabel", "Add to MoneyGram Mobile Pass");
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private Reply summary(Call c) {
		int pageSize = (int) Math.max(1, parseLong(pick(c.query("PageSize"), "40")));
		List<Store.Transaction> txs = store.transactionsOf(c.customer);
		List<Object> list = new ArrayList<>();
		for (int i = txs.size() - 1; i >= 0 && list.size() < pageSize; i--) {
			Store.Transaction t = txs.get(i);
			if (t.status == 4) {
				continue;
			}
			List<Object> destinations = new ArrayList<>();
			long total = 0;
			for (Store.Destination d : t.destinations) {
				destinations.add(map("fundingDestinationId", d.accountId, "displayName", d.displayName,
						"fundingStatus", d.status, "loadAmount", d.loadAmount()));
				total += d.loadAmount();
			}
			list.add(map("transactionId", t.id, "transactionAmount", total, "createdOn", t.createdOn,
					"transactionStatus", t.status, "userEnteredAmount", t.amount, "depositType", t.depositType,
					"fundingDestinations", destinations));
		}
		return Reply.ok("transactionSummaries", list);
	}

	private Reply promotion(Call c) {
		String code = c.var("code").trim().toUpperCase(Locale.ROOT);
		Long amount = store.promotionCodes.get(code);
		if (amount == null) {
			throw new ApiError(APPLICATION_ERROR, "Invalid Promotion Code", 404);
		}
		if (c.customer.usedPromotionCodes.contains(code)) {
			return Reply.ok("isValid", false, "amount", 0);
		}
		List<String> valid = new ArrayList<>();
		for (Store.Account a : c.customer.accounts.values()) {
			if (a.accountType == 1 || !store.cardOnlyPromotionCodes.contains(code)) {
				valid.add(a.id);
			}
		}
		if (!store.cardOnlyPromotionCodes.contains(code)) {
			valid.add(AMAZON_ID);
			valid.add(MONEYGRAM_ID);
		}
		return Reply.ok("isValid", true, "validAccounts", valid, "amount", amount);
	}

	// ---- views ---------------------------------------------------------------------------

	static boolean needsVoid(Store store, Store.Customer cu) {
		return store.anyTransaction(cu, 12, 14);
	}

	static List<Object> accounts(Store store, Store.Customer cu) {
		List<Object> list = new ArrayList<>();
		for (Store.Account a : cu.accounts.values()) {
			String masked = a.accountType == 3 ? a.number : "************" + a.lastFour();
			list.add(map("accountArtHashId", a.artHashId(), "accountHolderName", a.holderName, "accountId", a.id,
					"accountIssuer", a.issuer, "accountNickname", a.nickname, "accountNumber", masked, "accountType", a.accountType,
					"address", map("addressLine1", a.addressLine1, "addressLine2", a.addressLine2, "city", a.city, "state", a.state,
							"zipCode", a.zipCode),
					"accountSpecificProperties", a.accountType == 3 ? null : map("cardType", a.cardType, "cardProgram", a.cardProgram,
							"lastFourOfCard", a.lastFour(), "cardExpiryDate", a.expiry),
					"customerId", a.customerId, "fundingFee", store.pricing.destinationFee(a.issuer),
					"minLoadableAmount", 100, "maxLoadableAmount", store.partner.maxTransaction, "isFundingFeeWaived", false,
					"isSelected", false, "geoLocation", map("latitude", a.latitude, "longitude", a.longitude),
					"supportsBillPay", a.supportsBillPay));
		}
		return list;
	}

	private static final Map<Integer, String> STATUS_TEXT = Map.ofEntries(Map.entry(2, "Approved: your money is on its way"),
			Map.entry(3, "Completed: your money has been sent"), Map.entry(4, "New"), Map.entry(5, "Cancelled"),
			Map.entry(8, "Declined"), Map.entry(9, "Submitted for review"), Map.entry(10, "In review"),
			Map.entry(12, "Please void your check"), Map.entry(13, "Reviewing your voided check"),
			Map.entry(14, "Please take a new picture of your voided check"));

	/** The transaction as TransactionResponse. */
	static Map<String, Object> transaction(Store.Transaction t) {
		List<Object> destinations = new ArrayList<>();
		for (Store.Destination d : t.destinations) {
			destinations.add(map("displayName", d.displayName, "accountId", d.accountId, "fundingDestinationType", d.type,
					"fundingDestinationStatus", d.status, "destinationAmount", d.amount, "feeAmount", d.fee, "issuer", d.issuer,
					"isFeeWaived", false, "destinationSpecificProperties", d.properties.isEmpty() ? null : d.properties,
					"promoInfo", d.promoCode == null ? null : map("promotionAmount", d.promoAmount, "promotionCode", d.promoCode),
					"rewardInfo", d.rewardIds.isEmpty() ? null : map("rewardAmount", d.rewardAmount, "rewards", d.rewardIds)));
		}
		return map("transactionId", t.id, "transactionAttemptId", t.attemptIds.get(t.attemptIds.size() - 1),
				"createdOn", t.createdOn, "userEnteredAmount", t.amount, "depositType", t.depositType,
				"transactionStatus", t.status, "transactionStatusMessage", STATUS_TEXT.getOrDefault(t.status, ""),
				"fundingDestinations", destinations,
				"fundingSource", map("feeAmount", t.sourceFee, "fundingSourceId", t.fundingSourceId, "fundingSourceType", 1,
						"statusCode", 0),
				"geoLocation", map("latitude", t.latitude, "longitude", t.longitude));
	}

	private static Map<String, Object> transactionData(Store.Transaction t) {
		int processing = Map.of(2, 1101, 3, 1101, 8, 1009, 5, 1007, 12, 1014, 13, 1015, 14, 1016).getOrDefault(t.status, 1005);
		Store.Destination first = t.destinations.isEmpty() ? new Store.Destination() : t.destinations.get(0);
		long load = 0;
		for (Store.Destination d : t.destinations) {
			load += d.loadAmount();
		}
		boolean finished = t.status == 3 || t.status == 5 || t.status == 8;
		return map("state", finished ? 4 : 3, "statusCode", t.status, "statusMessage", STATUS_TEXT.getOrDefault(t.status, ""),
				"loadStatus", t.status == 3 ? 1011 : t.status == 8 ? 1009 : t.status == 5 ? 1007 : 1005,
				"mobileTransactionTypeId", t.depositType * 100, "loadAmount", load, "fee", t.sourceFee + t.destinationFees(),
				"cardNickname", first.displayName, "destinationDisplayName", first.displayName, "createdOn", t.createdOn,
				"transactionId", t.id, "amount", t.amount, "userEnteredAmount", t.amount, "ocrAmount", 0,
				"declineReasonCode", t.declineReasonCode, "declineReasonMessage", t.declineReasonMessage,
				"processingStatus", processing, "submittedForApprovalOn", t.submittedOn, "finishedApprovalOn", t.finishedOn,
				"expectedLoadDate", t.depositType == 2 ? Store.isoPlusDays(10) : t.submittedOn,
				"actualLoadDate", t.status == 3 ? t.finishedOn : null);
	}

	private static List<Object> reviewSteps(Store.Transaction t) {
		boolean reviewed = t.status != 9 && t.status != 10 && t.status != 4;
		boolean complete = t.status == 2 || t.status == 3 || t.status == 11;
		return List.of(step("1", t.status != 9), step("2", reviewed), step("3", complete));
	}

	private static Map<String, Object> step(String id, boolean done) {
		return map("id", id, "chunksCompleted", done ? 1 : 0, "chunkCount", 1);
	}

	static String dollars(long cents) {
		return String.format(Locale.US, "$%,d.%02d", cents / 100, Math.abs(cents % 100));
	}

	private static String pick(String value, String fallback) {
		return value != null && !value.isEmpty() ? value : fallback;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
