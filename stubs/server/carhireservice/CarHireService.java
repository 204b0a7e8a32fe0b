/*
 * Loads the data file once, in the constructor; a BRANCH line looks up its supplier and location
 * there, so both must appear earlier in the file or the branch holds null. handle merges the query
 * string and, for POST, the form body into one map, with body fields winning. A POST runs call
 * under the service's lock; a null reply gives 404 and any RuntimeException gives 500. runQuote
 * stores each priced quote under a new id, keeping the newest 5000, for saveQuote and emailQuote
 * to find, while bookCar prices the hire afresh.
 */
package carhireservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Stands in for the company's car hire web service, which can't be had here.
 *
 * The app POSTs form fields to {@code /uscarhire/<call>} and reads the plain text reply: records
 * joined by '^', fields by '|', field 0 a tag, text fields XML-escaped (also '|' as &#124; and '^'
 * as &#94;), or a token such as NONE, NO_RECORDS, NO_RESULTS or SUCCESS. Quotes are priced from
 * the data file stubs/server/data.txt (locations, suppliers and their branches, cars, rates, hire
 * types, currencies, FAQs, reviews); accounts, quotes, saved quotes and orders are kept in memory,
 * and the emails it "sends" are appended to target/outbox.txt. GET serves the About us page
 * ({@code /uscarhire/AboutUs}), the terms ({@code /uscarhire/Terms?supplier=..&location=..}) and the
 * car pictures ({@code /uscarhire/images/<car>.png}, from src/main/res/drawable).
 *
 * Paths are relative to the repository root. Run it from there with
 * {@code java stubs/server/carhireservice/CarHireService.java [port]} (default 8417, the port of the
 * app's web_service_url), or start it in-process with {@link #start(int)} and {@link #stop()}.
 */
public class CarHireService {

	static final String BASE = "/uscarhire/";
	static final Path DATA = Paths.get("stubs/server/data.txt");
	static final Path OUTBOX = Paths.get("target/outbox.txt");
	static final Path IMAGES = Paths.get("src/main/res/drawable");
	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.UK);
	static final DateTimeFormatter DAY_HM = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.UK);
	static final String[] WEEKDAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

	record Location(String id, String name, String country, String lat, String lng) {}
	record Currency(String code, double rate, String symbol) {}
	record Peak(String location, MonthDay from, MonthDay to) {}
	record Car(String sipp, String className, String example, String passengers, String doors,
			String luggage, String airCon, String transmission, double daily, double excess, int rank) {}
	record Inclusion(String code, String icon, String text) {}
	record HireType(String code, String name, double daily, List<String> inclusions, String longText) {}
	record Country(String code, String name, List<String> inclusions, double mandatoryDaily, String mandatoryText) {}
	record Supplier(String code, String name, double factor, String saveTime, String upgrade, String choice, String fuel) {}
	record Branch(Supplier supplier, Location location, String type, String address, String lat, String lng,
			String phone, String hours, List<String> cars) {}
	record FaqCategory(String id, String description) {}
	record Faq(String id, String category, String title, String answer) {}
	record Review(String id, LocalDate added, String supplier, String location, String car, int rating,
			String customer, String vehicle, LocalDate pickup, String comments) {}
	/** A priced hire; id is "" for one priced only to check a booking. */
	record Quote(String id, Branch branch, Car car, HireType hireType, Location pickup, Location dropoff,
			LocalDateTime from, LocalDateTime to, int days, Currency currency, int age, String bookingType,
			boolean us, List<String> inclusions, double total, double extras, double erp, double young,
			double dropCharge, double mandatoryUsd, double estimated, double totalUsd) {}

	static class Account {
		String userId, email, password, title = "", firstName = "", lastName = "", age = "",
				address1 = "", address2 = "", city = "", state = "", postcode = "", licence = "";
	}

	record SavedQuote(String id, Account owner, Quote quote, LocalDate saved) {}

	static class Order {
		String number, bookingRef, supplierRef, email, name, flight, comments, carDescription;
		Account owner;
		Quote quote;
		double price, paid, due;
		LocalDate ordered;
	}

	private final HttpServer server;
	private final Map<String, String> rules = new HashMap<>();
	private final Map<String, Currency> currencies = new LinkedHashMap<>();
	private final Map<String, Location> locations = new LinkedHashMap<>();
	private final List<Peak> peaks = new ArrayList<>();
	private final Map<String, Car> cars = new LinkedHashMap<>();
	private final Map<String, Inclusion> inclusions = new LinkedHashMap<>();
	private final Map<String, HireType> hireTypes = new LinkedHashMap<>();
	private final Map<String, Country> countries = new HashMap<>();
	private final Map<String, Supplier> suppliers = new LinkedHashMap<>();
	private final List<Branch> branches = new ArrayList<>();
	private final List<FaqCategory> faqCategories = new ArrayList<>();
	private final List<Faq> faqs = new ArrayList<>();
	private final List<Review> reviews = new ArrayList<>();
	private String about = "";

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Quote> quotes = new LinkedHashMap<>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Quote> eldest) {
			return size() > 5000;
		}
	};
	private final Map<String, Account> devices = new HashMap<>();
	private final List<SavedQuote> savedQuotes = new ArrayList<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private int nextUserId = 1001, nextQuoteId = 500001, nextSavedId = 1, nextOrder = 2400101;
	private final SecureRandom random = new SecureRandom();

	public static CarHireService start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		CarHireService service = new CarHireService(server);
		server.createContext(BASE, service::handle);
		server.start();
		return service;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CarHireService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8417);
		System.out.println("Car hire service stand-in: http://127.0.0.1:" + service.port() + BASE);
	}

	private CarHireService(HttpServer server) throws IOException {
		this.server = server;
		for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "RULE" -> rules.put(f[1], f[2]);
			case "CURRENCY" -> currencies.put(f[1], new Currency(f[1], Double.parseDouble(f[2]), f[3]));
			case "LOCATION" -> locations.put(f[1], new Location(f[1], f[2], f[3], f[4], f[5]));
			case "PEAK" -> peaks.add(new Peak(f[1], MonthDay.parse("--" + f[2]), MonthDay.parse("--" + f[3])));
			case "CAR" -> cars.put(f[1], new Car(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8],
					Double.parseDouble(f[9]), Double.parseDouble(f[10]), Integer.parseInt(f[11])));
			case "INCLUSION" -> inclusions.put(f[1], new Inclusion(f[1], f[2], f[3]));
			case "HIRETYPE" -> hireTypes.put(f[1], new HireType(f[1], f[2], Double.parseDouble(f[3]), list(f[4]), f[5]));
			case "COUNTRY" -> countries.put(f[1], new Country(f[1], f[2], list(f[3]), Double.parseDouble(f[4]), f[5]));
			case "SUPPLIER" -> suppliers.put(f[1], new Supplier(f[1], f[2], Double.parseDouble(f[3]), f[4], f[5], f[6], f[7]));
			case "BRANCH" -> branches.add(new Branch(suppliers.get(f[1]), locations.get(f[2]), f[3], f[4], f[5], f[6],
					f[7], f[8], list(f[9])));
			case "ACCOUNT" -> {
				Account a = new Account();
				a.userId = String.valueOf(nextUserId++);
				a.email = f[1];
				a.password = f[2];
				a.title = f[3];
				a.firstName = f[4];
				a.lastName = f[5];
				a.age = f[6];
				a.address1 = f[7];
				a.address2 = f[8];
				a.city = f[9];
				a.state = f[10];
				a.postcode = f[11];
				a.licence = f[12];
				accounts.put(key(a.email), a);
			}
			case "FAQCATEGORY" -> faqCategories.add(new FaqCategory(f[1], f[2]));
			case "FAQ" -> faqs.add(new Faq(f[1], f[2], f[3], f[4]));
			case "REVIEW" -> reviews.add(new Review(f[1], LocalDate.parse(f[2], DMY), f[3], f[4], f[5],
					Integer.parseInt(f[6]), f[7], f[8], LocalDate.parse(f[9], DMY), f[10]));
			case "ABOUT" -> about = f[1];
			default -> throw new IOException("Unknown record in " + DATA + ": " + line);
			}
		}
		reviews.sort(Comparator.comparing(Review::added).thenComparing(r -> Integer.parseInt(r.id())).reversed());
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String call = exchange.getRequestURI().getPath().substring(BASE.length());
			Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
			boolean post = exchange.getRequestMethod().equals("POST");
			if (post)
				p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + BASE;
			if (post) {
				String reply;
				synchronized (this) {
					reply = call(call, p, base);
				}
				if (reply == null)
					send(exchange, 404, "text/plain", "Unknown call: " + call);
				else
					send(exchange, 200, "text/plain", reply);
			} else if (call.equals("AboutUs")) {
				send(exchange, 200, "text/html", page("About us", about));
			} else if (call.equals("Terms")) {
				send(exchange, 200, "text/html", page("Terms and conditions", terms(new P(p))));
			} else if (call.matches("images/[a-z0-9_]+\\.png") && Files.isRegularFile(IMAGES.resolve(call.substring(7)))) {
				send(exchange, 200, "image/png", Files.readAllBytes(IMAGES.resolve(call.substring(7))));
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", "Error: " + e);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private String call(String name, Map<String, String> p, String base) {
		P q = new P(p);
		return switch (name) {
		case "runQuote" -> runQuote(q, base);
		case "getDetailsIncluded" -> detailsIncluded(q);
		case "getSupplierDetails" -> supplierDetails(q);
		case "saveQuote" -> saveQuote(q);
		case "getSavedQuotes" -> savedQuotes(q);
		case "deleteSavedQuotes" -> deleteSavedQuotes(q);
		case "emailQuote" -> emailQuote(q);
		case "bookCar" -> bookCar(q);
		case "getMyOrders" -> myOrders(q);
		case "getVoucher" -> voucher(q);
		case "sendVoucher" -> sendVoucher(q);
		case "updateEmail" -> updateEmail(q);
		case "getFAQCategories" -> faqCategories();
		case "getFAQCategoryDetails" -> faqs(q.get("categoryID"), null);
		case "searchFAQ" -> faqs(null, q.get("searchTerm").trim().toLowerCase());
		case "getReviews" -> reviews(q);
		case "getReview" -> review(q);
		case "getLocationDetails" -> locationDetails(q);
		case "logon" -> logon(q);
		case "getUserDetails" -> userDetails(q);
		case "createAccount" -> createAccount(q);
		case "resetPassword" -> resetPassword(q);
		case "updateUserDetails" -> updateUserDetails(q);
		case "updateUserPassword" -> updateUserPassword(q);
		case "deleteUserDetails" -> deleteUserDetails(q);
		default -> null;
		};
	}

	/** The form fields of a call; a missing field reads as "". */
	record P(Map<String, String> map) {
		String get(String name) {
			return map.getOrDefault(name, "");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Quotes

	private String runQuote(P p, String base) {
		Location pickup = locations.get(p.get("pickupLocationID")), dropoff = locations.get(p.get("dropoffLocationID"));
		Currency currency = currencies.get(p.get("currency"));
		LocalDateTime from = dateTime(p.get("pickupDateTime")), to = dateTime(p.get("dropoffDateTime"));
		int age = number(p.get("age"));
		if (pickup == null || dropoff == null || currency == null || from == null || to == null || !to.isAfter(from)
				|| from.isBefore(LocalDateTime.now()) || age < rule("minimumAge") || !pickup.country().equals(dropoff.country()))
			return "NONE";
		String bookingType = bookingType(p.get("licence"));
		// Drivers from the US and Canada get the basic rate only; the others every hire type.
		boolean us = pickup.country().equals("US");
		List<HireType> types = us && !bookingType.equals("1") && !bookingType.equals("2")
				? new ArrayList<>(hireTypes.values()) : List.of(hireTypes.get("1"));
		List<Quote> list = new ArrayList<>();
		for (Branch branch : branches) {
			if (branch.location() != pickup || branch(branch.supplier().code(), dropoff.id()) == null)
				continue;
			for (String sipp : branch.cars())
				for (HireType type : types)
					list.add(price(String.valueOf(nextQuoteId++), branch, cars.get(sipp), type, dropoff, from, to,
							currency, age, bookingType));
		}
		if (list.isEmpty())
			return "NONE";
		list.sort(Comparator.comparingDouble(Quote::totalUsd));
		// Best value: the cheapest of a car and hire type that more than one supplier offers.
		Map<String, List<Quote>> same = list.stream()
				.collect(Collectors.groupingBy(q -> q.car().sipp() + q.hireType().code(), LinkedHashMap::new, Collectors.toList()));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			Quote q = list.get(i);
			quotes.put(q.id(), q);
			List<Quote> group = same.get(q.car().sipp() + q.hireType().code());
			rows.add(quoteRow(q, i + 1, group.size() > 1 && group.get(0) == q, base));
		}
		Map<String, String> carTypes = new LinkedHashMap<>(), supplierNames = new LinkedHashMap<>();
		TreeSet<Integer> seats = new TreeSet<>(), doors = new TreeSet<>();
		TreeSet<String> gears = new TreeSet<>();
		list.stream().sorted(Comparator.comparingInt(q -> q.car().rank())).forEach(q -> {
			carTypes.put(q.car().sipp(), q.car().className());
			supplierNames.put(q.branch().supplier().code(), q.branch().supplier().name());
			seats.add(Integer.parseInt(q.car().passengers()));
			doors.add(Integer.parseInt(q.car().doors()));
			gears.add(q.car().transmission());
		});
		int n = 1;
		for (Map.Entry<String, String> e : carTypes.entrySet())
			rows.add(row("CARTYPES", String.valueOf(n++), e.getKey(), esc(e.getValue())));
		n = 1;
		for (Map.Entry<String, String> e : supplierNames.entrySet())
			rows.add(row("SUPPLIERS", String.valueOf(n++), e.getKey(), esc(e.getValue())));
		seats.forEach(s -> rows.add(row("PASSENGERS", s.toString(), s.toString())));
		doors.forEach(d -> rows.add(row("DOORS", d.toString(), d.toString())));
		gears.forEach(g -> rows.add(row("TRANSMISSION", g, g.equals("M") ? "Manual" : "Automatic")));
		// Shown as it is by the app, which looks for its English phrases: so not escaped.
		rows.add(row("PEAKDATESMESSAGE", peakMessage(pickup, from)));
		return String.join("^", rows);
	}

	/** Prices a car of a branch: rates for the days, hire type, young driver, one-way drop charge. */
	private Quote price(String id, Branch branch, Car car, HireType type, Location dropoff, LocalDateTime from,
			LocalDateTime to, Currency currency, int age, String bookingType) {
		Location pickup = branch.location();
		boolean us = pickup.country().equals("US");
		Country country = countries.get(pickup.country());
		int days = (int) Math.max(1, (ChronoUnit.MINUTES.between(from, to) + 1439) / 1440);
		double daily = car.daily() * branch.supplier().factor() + (us ? type.daily() : 0);
		double young = age < rule("youngDriverAge") ? rule("youngDriverDaily") * days : 0;
		double drop = pickup == dropoff ? 0 : Math.max(rule("oneWayMinimum"), km(pickup, dropoff) * rule("oneWayPerKm"));
		double totalUsd = cents(daily * days + young + drop);
		double rate = currency.rate();
		double mandatoryUsd = cents(country.mandatoryDaily() * days);
		double total = cents(totalUsd * rate);
		return new Quote(id, branch, car, type, pickup, dropoff, from, to, days, currency, age, bookingType, us,
				us ? type.inclusions() : country.inclusions(), total,
				cents(rule("roadsideAssistanceDaily") * days * rate), cents(rule("excessRefundDaily") * days * rate),
				cents(young * rate), cents(drop * rate), mandatoryUsd, cents(total + mandatoryUsd * rate), totalUsd);
	}

	private String quoteRow(Quote q, int row, boolean best, String base) {
		Supplier s = q.branch().supplier();
		Car car = q.car();
		Currency c = q.currency();
		String symbol = c.symbol();
		String narrative = c.code().equals("USD") ? ""
				: "This rental is priced in US Dollars only. The price you see here is an approximation based on an exchange rate of "
						+ String.format(Locale.US, "%.2f", c.rate())
						+ " to the US Dollar and will vary depending on the rates used at the time of payment by your credit card processor. The total amount payable is $"
						+ money(q.totalUsd());
		String payment = "Full amount of " + symbol + money(q.total()) + " is due now";
		if (!q.bookingType().equals("1") && !q.bookingType().equals("2")) {
			double deposit = cents(q.total() * rule("depositShare"));
			payment += " ZORZ Deposit of " + symbol + money(deposit) + " is due now, with the balance of " + symbol
					+ money(q.total() - deposit) + " payable at the rental desk";
		}
		String excess;
		if (q.inclusions().contains("CDW") && q.inclusions().contains("LIA"))
			excess = "<p>There is no excess: with the Fully Inclusive rate you pay nothing if the car is damaged or stolen.</p>";
		else if (q.inclusions().contains("CDW") || q.inclusions().contains("CDX"))
			excess = "<p>The damage and theft cover has an excess of <b>$" + money(car.excess())
					+ "</b>, the most you pay if the car is damaged or stolen. The rental company holds this amount on your credit card at pickup.</p>";
		else
			excess = "<p>No collision damage waiver is included: you are liable for the full value of the car unless you buy cover at the rental desk.</p>";
		String fuel = "<p>" + (q.inclusions().contains("FUE")
				? "The first tank of fuel is included: return the car with any amount of fuel." : s.fuel()) + "</p>";
		String dropText = q.dropCharge() == 0 ? ""
				: "Includes a one-way drop charge of " + symbol + money(q.dropCharge()) + " for returning the car to " + q.dropoff().name() + ".";
		String estimated, locally;
		if (q.mandatoryUsd() > 0) {
			Country country = countries.get(q.pickup().country());
			estimated = "<h3>Estimated package cost</h3><table><tr><td>Paid when you book</td><td>" + symbol + money(q.total())
					+ "</td></tr><tr><td>Payable locally (about)</td><td>" + symbol + money(q.estimated() - q.total())
					+ "</td></tr><tr><td><b>Estimated total</b></td><td><b>" + symbol + money(q.estimated())
					+ "</b></td></tr></table><p>Local charges are paid in US Dollars at the rental desk.</p>";
			locally = "<h3>Payable locally</h3><p>" + country.mandatoryText() + ": $" + money(country.mandatoryDaily()) + " a day, $"
					+ money(q.mandatoryUsd()) + " for " + q.days() + (q.days() == 1 ? " day" : " days") + ".</p>";
		} else {
			estimated = "<h3>Estimated package cost</h3><p>" + symbol + money(q.estimated())
					+ ", paid when you book. Extras you choose at the rental desk are not included.</p>";
			locally = "<p>Nothing is payable locally apart from extras you choose at the rental desk.</p>";
		}
		String[] f = {"QUOTES", String.valueOf(row), s.code(), esc(s.name()), car.sipp(), esc(symbol), money(q.total()),
				esc(car.className()), esc(car.example()), car.luggage(), car.passengers(), car.doors(), car.airCon(),
				car.transmission(), esc(narrative), c.code(), money(q.total()), best ? "1" : "0", s.saveTime(), s.upgrade(),
				q.branch().type(), s.choice(),
				q.from().isAfter(LocalDateTime.now().plusDays((long) rule("eightWeeksDays"))) ? "YES" : "NO",
				esc(payment), num(q.extras()), q.bookingType(), "RQ-" + s.code() + "-" + car.sipp() + "-" + q.hireType().code(),
				num(q.totalUsd() * rule("netShare")), "DVR" + q.id(), num(q.young()), q.hireType().code(),
				esc(base + "images/" + car.sipp().toLowerCase() + ".png"), String.join(",", q.inclusions()), esc(excess),
				esc(fuel), esc(base + "Terms?supplier=" + s.code() + "&location=" + q.pickup().id()), q.us() ? "1" : "0",
				esc(q.hireType().name()), esc(q.hireType().longText()), car.rank() + car.sipp().substring(0, 1),
				num(q.erp()), esc(dropText), c.code(), num(q.dropCharge()), q.pickup().country(), q.id(),
				rating(s.code(), q.pickup().id())[0], num(q.estimated()), num(q.mandatoryUsd()), "USD", esc(estimated),
				esc(locally)};
		return String.join("|", f);
	}

	private String peakMessage(Location pickup, LocalDateTime from) {
		if (from.isBefore(LocalDateTime.now().plusDays((long) rule("closeToPickupDays"))))
			return "It's getting close to your pick up date at " + pickup.name() + ". Cars are going fast, so book now to be sure of one.";
		MonthDay day = MonthDay.from(from);
		for (Peak peak : peaks)
			if ((peak.location().equals("*") || peak.location().equals(pickup.id()))
					&& (peak.from().isAfter(peak.to())
							? !day.isBefore(peak.from()) || !day.isAfter(peak.to())
							: !day.isBefore(peak.from()) && !day.isAfter(peak.to())))
				return "It's very busy at " + pickup.name() + " on your dates. Prices may rise, so book soon.";
		return "NONE";
	}

	private String detailsIncluded(P p) {
		List<String> codes = list(p.get("inclusions"));
		if (codes.isEmpty()) {
			HireType type = hireTypes.get(p.get("hireType"));
			Country country = countries.get(p.get("countryID"));
			codes = p.get("usLocation").equals("0") ? (country == null ? List.of() : country.inclusions())
					: (type == null ? List.of() : type.inclusions());
		}
		List<String> rows = codes.stream().map(inclusions::get).filter(i -> i != null)
				.map(i -> row("DETAIL", i.icon(), esc(i.text()))).collect(Collectors.toList());
		return rows.isEmpty() ? "NONE" : String.join("^", rows);
	}

	private String supplierDetails(P p) {
		Branch b = branch(p.get("supplierCode"), p.get("pickupLocationID"));
		if (b == null)
			return "NO_RESULTS";
		String[] rating = rating(b.supplier().code(), b.location().id());
		String hours = hoursText(b).replace("<br>", ", ");
		return String.join("|", esc(b.address()), esc(hours), esc(b.phone()), b.lat(), b.lng(), rating[0], rating[1],
				esc(branchesHtml(List.of(b))));
	}

	private String emailQuote(P p) {
		Quote q = quotes.get(p.get("quoteID"));
		String to = p.get("emailAddress").trim();
		if (q == null || !emailValid(to) || !q.branch().supplier().code().equals(p.get("supplierCode"))
				|| !q.car().sipp().equals(p.get("carType")))
			return "NO";
		String c = q.currency().symbol();
		StringBuilder body = new StringBuilder("Here is the car hire quote you asked for")
				.append(p.get("source").isEmpty() ? "" : " from the " + p.get("source")).append(".\n\n")
				.append("Quote: ").append(q.id()).append('\n')
				.append("Supplier: ").append(q.branch().supplier().name()).append('\n')
				.append("Car: ").append(q.car().className()).append(", ").append(q.car().example()).append('\n')
				.append("Rate: ").append(q.hireType().name()).append('\n')
				.append("Pick up: ").append(q.pickup().name()).append(", ").append(q.from().format(DAY_HM)).append('\n')
				.append("Drop off: ").append(q.dropoff().name()).append(", ").append(q.to().format(DAY_HM)).append('\n')
				.append("Price: ").append(c).append(money(q.total())).append('\n')
				.append("Included: ").append(q.inclusions().stream().map(i -> inclusions.get(i).text())
						.collect(Collectors.joining(", "))).append('\n');
		mail(to, "Your car hire quote " + q.id(), body.toString());
		return "YES";
	}

	// ---------------------------------------------------------------------------------------------
	// Saved quotes and orders

	private String saveQuote(P p) {
		Account a = accounts.get(key(p.get("emailAddress")));
		Quote q = quotes.get(p.get("quoteID"));
		if (a == null || q == null || !q.branch().supplier().code().equals(p.get("supplierCode"))
				|| !q.car().sipp().equals(p.get("carType")) || !q.hireType().code().equals(p.get("hireType")))
			return "0";
		if (savedQuotes.stream().noneMatch(s -> s.owner() == a && s.quote() == q))
			savedQuotes.add(new SavedQuote(String.valueOf(nextSavedId++), a, q, LocalDate.now()));
		return "1";
	}

	private String savedQuotes(P p) {
		Account a = account(p.get("emailAddress"), p.get("password"));
		if (a == null)
			return "NONE";
		devices.put(p.get("deviceId"), a);
		List<String> rows = new ArrayList<>();
		for (SavedQuote s : savedQuotes)
			if (s.owner() == a) {
				Quote q = s.quote();
				rows.add(String.join("|", "SAVEDQUOTE", s.id(), q.id(), s.saved().format(DAY), q.branch().supplier().code(),
						esc(q.branch().supplier().name()), q.car().sipp(), q.hireType().code(), esc(q.pickup().name()),
						q.from().format(DMY), q.to().format(DMY), q.from().format(HM), q.to().format(HM),
						esc(q.currency().symbol()), money(q.total()), esc(q.car().className()), esc(q.hireType().name()),
						q.us() ? "1" : "0", q.currency().code(), q.pickup().id(), q.dropoff().id(), q.bookingType(),
						q.from().format(DAY_HM), q.to().format(DAY_HM), s.saved().format(DMY), q.from().format(DMY),
						q.to().format(DMY), String.valueOf(q.age())));
			}
		if (rows.isEmpty())
			return "NO_RECORDS";
		// The list's last row is drawn as the "delete all" button, so it is a record of its own.
		String today = LocalDate.now().format(DMY);
		rows.add(String.join("|", "SAVEDQUOTE", "0", "0", LocalDate.now().format(DAY), "NONE", "NONE", "NONE", "0", "NONE",
				today, today, "00:00", "00:00", "NONE", "0.00", "NONE", "NONE", "1", "NONE", "0", "0", "0", "NONE", "NONE",
				today, today, today, "0"));
		return String.join("^", rows);
	}

	private String deleteSavedQuotes(P p) {
		Account a = devices.get(p.get("deviceId"));
		String id = p.get("savedQuoteId");
		if (a == null)
			return "0";
		boolean removed = savedQuotes.removeIf(s -> s.owner() == a && (id.equals("0") || s.id().equals(id)));
		return removed || id.equals("0") ? "1" : "0";
	}

	private String bookCar(P p) {
		Branch branch = branch(p.get("supplierCode"), p.get("pickupLocationID"));
		Location dropoff = locations.get(p.get("dropoffLocationID"));
		Car car = cars.get(p.get("carType"));
		HireType type = hireTypes.get(p.get("hireType"));
		Currency currency = currencies.get(p.get("currency"));
		LocalDateTime from = dateTime(p.get("pickupDateTime")), to = dateTime(p.get("dropoffDateTime"));
		int age = number(p.get("age"));
		double era = amount(p.get("eraPrice"));
		String error = null;
		if (branch == null || dropoff == null || branch(p.get("supplierCode"), dropoff.id()) == null
				|| !branch.location().country().equals(dropoff.country()))
			error = "Sorry, this supplier can't rent a car between these locations.";
		else if (car == null || !branch.cars().contains(car.sipp()) || type == null || currency == null)
			error = "Sorry, this car is no longer available. Please get a new quote.";
		else if (from == null || to == null || !to.isAfter(from) || from.isBefore(LocalDateTime.now()))
			error = "Sorry, the pickup and drop-off dates are not valid. Please get a new quote.";
		else if (age < rule("minimumAge"))
			error = "Sorry, drivers must be " + (int) rule("minimumAge") + " or over.";
		else if (p.get("firstName").isBlank() || p.get("lastName").isBlank() || !emailValid(p.get("emailAddress").trim()))
			error = "Please give the driver's first name, last name and a valid email address.";
		else if (Double.isNaN(era) || Double.isNaN(amount(p.get("totalCharge"))))
			error = "Sorry, the price could not be read. Please get a new quote.";
		if (error != null)
			return error + "|0|0|0";
		Order o = new Order();
		o.quote = price("", branch, car, type, dropoff, from, to, currency, age, p.get("bookingType"));
		o.number = String.valueOf(nextOrder++);
		o.bookingRef = "UCH" + o.number;
		o.supplierRef = branch.supplier().code() + String.format("%06d", random.nextInt(1000000));
		o.email = p.get("emailAddress").trim();
		o.owner = accounts.get(key(o.email));
		o.name = (p.get("title") + " " + p.get("firstName").trim() + " " + p.get("lastName").trim()).trim();
		o.flight = p.get("flightNumber").trim();
		o.comments = p.get("comments").trim();
		o.carDescription = p.get("carDescription").isBlank() ? car.className() + " (" + car.sipp() + ")" : p.get("carDescription");
		// An extra asked for is priced by the service: roadside assistance in the US, excess refund elsewhere.
		o.price = cents(o.quote.total() + (era > 0 ? (o.quote.us() ? o.quote.extras() : o.quote.erp()) : 0));
		o.paid = o.price;
		o.due = cents(o.quote.estimated() - o.quote.total());
		o.ordered = LocalDate.now();
		orders.put(o.number, o);
		return String.join("|", "NONE", o.number, o.bookingRef, o.supplierRef);
	}

	private String myOrders(P p) {
		Account a = account(p.get("clientUserName"), p.get("clientPassword"));
		if (a == null)
			return "NONE";
		List<String> rows = new ArrayList<>();
		for (Order o : orders.values())
			if (o.owner == a) {
				Quote q = o.quote;
				rows.add(0, String.join("|", "ORDER", o.number, q.car().sipp(), esc(o.carDescription), esc(q.hireType().name()),
						esc(q.pickup().name()), esc(q.dropoff().name()), q.from().format(DAY), q.to().format(DAY),
						q.from().format(HM), q.to().format(HM), q.branch().supplier().code(), esc(q.branch().supplier().name()),
						q.currency().code(), money(o.price), esc(o.name), esc(o.email), esc(o.flight), money(o.paid),
						money(o.due), q.bookingType(), o.ordered.format(DAY), o.ordered.format(DMY), q.from().format(DMY),
						q.to().format(DMY), q.us() ? "1" : "0"));
			}
		return rows.isEmpty() ? "NO_RECORDS" : String.join("^", rows);
	}

	private String voucher(P p) {
		Order o = orders.get(p.get("orderNumber").trim());
		return o == null ? "NONE" : voucherHtml(o);
	}

	private String voucherHtml(Order o) {
		Quote q = o.quote;
		Branch pickup = q.branch(), dropoff = branch(pickup.supplier().code(), q.dropoff().id());
		String c = q.currency().symbol();
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Voucher ").append(o.number)
				.append("</title></head><body><h2>US Car Hire voucher</h2>")
				.append("<p>Please show this voucher at the rental desk with your driving licence and a credit card in the driver's name.</p><table>");
		String[][] lines = {{"Order number", o.number}, {"Booking reference", o.bookingRef},
				{"Supplier reference", o.supplierRef}, {"Supplier", pickup.supplier().name()}, {"Driver", o.name},
				{"Email", o.email}, {"Flight number", o.flight.isEmpty() ? "-" : o.flight},
				{"Car", o.carDescription + ", " + q.car().example()}, {"Rate", q.hireType().name()},
				{"Pick up", q.from().format(DAY_HM) + ", " + pickup.address() + " (" + q.pickup().name() + "), phone " + pickup.phone()},
				{"Drop off", q.to().format(DAY_HM) + ", " + dropoff.address() + " (" + q.dropoff().name() + ")"},
				{"Total price", c + money(o.price)}, {"Paid", c + money(o.paid)}, {"Due at the rental desk", c + money(o.due)}};
		for (String[] line : lines)
			h.append("<tr><td><b>").append(html(line[0])).append("</b></td><td>").append(html(line[1])).append("</td></tr>");
		h.append("</table><h3>Included</h3><ul>");
		for (String i : q.inclusions())
			h.append("<li>").append(html(inclusions.get(i).text())).append("</li>");
		h.append("</ul>");
		if (!o.comments.isEmpty())
			h.append("<h3>Your comments</h3><p>").append(html(o.comments)).append("</p>");
		return h.append("</body></html>").toString();
	}

	private String sendVoucher(P p) {
		Order o = orders.get(p.get("orderNumber").trim());
		String to = p.get("emailAddress").trim();
		if (o == null || !emailValid(to))
			return "0";
		mail(to, "Your car hire voucher, order " + o.number, voucherHtml(o));
		return "1";
	}

	private String updateEmail(P p) {
		Order o = orders.get(p.get("orderNumber").trim());
		String email = p.get("newEmail").trim();
		if (o == null || !o.email.equalsIgnoreCase(p.get("currentEmail").trim()) || !emailValid(email))
			return "0";
		o.email = email;
		return "1";
	}

	// ---------------------------------------------------------------------------------------------
	// FAQs, reviews, locations

	private String faqCategories() {
		return faqCategories.isEmpty() ? "NONE" : faqCategories.stream()
				.map(c -> row("FAQCATEGORY", c.id(), esc(c.description()))).collect(Collectors.joining("^"));
	}

	/** The FAQs of a category, or those whose question or answer holds the search term. */
	private String faqs(String category, String term) {
		List<String> rows = new ArrayList<>();
		for (Faq f : faqs)
			if (category != null ? f.category().equals(category)
					: !term.isEmpty() && (f.title() + " " + f.answer().replaceAll("<[^>]*>", " ")).toLowerCase().contains(term))
				rows.add(row("FAQ", esc(faqCategories.stream().filter(c -> c.id().equals(f.category())).findFirst()
						.map(FaqCategory::description).orElse("")), f.id(), esc(f.title()), esc(f.answer())));
		return rows.isEmpty() ? "NO_RESULTS" : String.join("^", rows);
	}

	/**
	 * Newest first, filtered by supplier ("" = all), pickup location ("0" = all) and search term;
	 * pageEnd "0" gives all that match, otherwise the page of up to 10 ending before pageEnd.
	 */
	private String reviews(P p) {
		String term = p.get("searchTerm").trim().toLowerCase(), supplier = p.get("supplierCode").trim(),
				location = p.get("pickupLocationID").trim();
		int end = number(p.get("pageEnd"));
		List<Review> list = reviews.stream()
				.filter(r -> supplier.isEmpty() || r.supplier().equals(supplier))
				.filter(r -> location.isEmpty() || location.equals("0") || r.location().equals(location))
				.filter(r -> term.isEmpty() || (locations.get(r.location()).name() + " " + r.car() + " "
						+ cars.get(r.car()).className() + " " + r.vehicle() + " " + suppliers.get(r.supplier()).name()
						+ " " + r.comments()).toLowerCase().contains(term))
				.collect(Collectors.toList());
		if (end > 0)
			list = list.subList(Math.min(Math.max(end - 10, 0), list.size()), Math.min(end, list.size()));
		return list.isEmpty() ? "NONE" : list.stream().map(r -> row("REVIEW", r.id(), r.added().format(DAY),
				r.supplier(), esc(suppliers.get(r.supplier()).name()), esc(locations.get(r.location()).name()), r.car(),
				esc(cars.get(r.car()).className()), String.valueOf(r.rating()), r.added().format(DMY)))
				.collect(Collectors.joining("^"));
	}

	private String review(P p) {
		return reviews.stream().filter(r -> r.id().equals(p.get("reviewID").trim())).findFirst()
				.map(r -> row("REVIEW", r.id(), r.added().format(DAY), r.supplier(), esc(suppliers.get(r.supplier()).name()),
						esc(locations.get(r.location()).name()), r.car(), esc(cars.get(r.car()).className()),
						String.valueOf(r.rating()), esc(r.comments()), esc(r.customer()), esc(r.vehicle()),
						r.pickup().format(DAY), r.pickup().format(DMY)) + "^")
				.orElse("NONE");
	}

	private String locationDetails(P p) {
		String name = p.get("locationName").trim();
		Location l = locations.values().stream().filter(x -> x.name().equalsIgnoreCase(name) || x.id().equals(name))
				.findFirst().orElse(null);
		if (l == null)
			return "NONE";
		List<Branch> list = branches.stream().filter(b -> b.location() == l).collect(Collectors.toList());
		return row("LOCATION", esc(l.name()), l.lat(), l.lng(), esc(branchesHtml(list)),
				esc(list.stream().map(b -> b.supplier().name()).collect(Collectors.joining("_"))),
				list.stream().map(Branch::lat).collect(Collectors.joining("_")),
				list.stream().map(Branch::lng).collect(Collectors.joining("_")));
	}

	/** In the English phrases that the app's location_details_translation_string_1..17 replace. */
	private String branchesHtml(List<Branch> list) {
		StringBuilder h = new StringBuilder("<p>").append(list.size() == 1 ? "The following supplier is found for this location:"
				: "The following suppliers are found for this location:").append("</p>");
		for (Branch b : list)
			h.append("<h3>").append(html(b.supplier().name())).append("</h3><p><b>Address</b><br>")
					.append(b.address().isEmpty() ? "No address found for this location." : html(b.address()))
					.append("</p><p><b>Opening Hours</b><br>").append(hoursText(b)).append("</p><p><b>Phone Number</b><br>")
					.append(b.phone().isEmpty() ? "No phone number found for this location." : html(b.phone())).append("</p>");
		return h.toString();
	}

	private static String hoursText(Branch b) {
		if (b.hours().isEmpty())
			return "No opening hours found for this location.";
		if (b.hours().equals("24"))
			return "Open 24 hours";
		String[] days = b.hours().split(",");
		StringBuilder h = new StringBuilder();
		for (int i = 0; i < days.length && i < 7; i++) {
			String[] t = days[i].split("-");
			h.append(i > 0 ? "<br>" : "").append(WEEKDAYS[i]).append(": ")
					.append(t.length == 2 ? t[0] + " to " + t[1] : "Closed");
		}
		return h.toString();
	}

	/** The average rating ("0.0" when none) and number of reviews of a supplier at a location. */
	private String[] rating(String supplier, String location) {
		List<Review> list = reviews.stream().filter(r -> r.supplier().equals(supplier) && r.location().equals(location))
				.collect(Collectors.toList());
		double average = list.stream().mapToInt(Review::rating).average().orElse(0);
		return new String[] {String.format(Locale.US, "%.1f", average), String.valueOf(list.size())};
	}

	private String terms(P p) {
		Supplier s = suppliers.get(p.get("supplier"));
		Location l = locations.get(p.get("location"));
		StringBuilder h = new StringBuilder("<h2>Terms and conditions</h2>");
		if (s != null)
			h.append("<p>These terms apply to cars rented from ").append(html(s.name()))
					.append(l != null ? " at " + html(l.name()) : "").append(" and booked through US Car Hire.</p>");
		h.append("<h3>Drivers</h3><p>Drivers must be ").append((int) rule("minimumAge"))
				.append(" or over and have held a full driving licence for at least one year. Drivers under ")
				.append((int) rule("youngDriverAge")).append(" pay a young driver surcharge of $")
				.append(money(rule("youngDriverDaily"))).append(" a day, included in the price quoted for their age.</p>")
				.append("<h3>Payment and deposit</h3><p>The rental company holds a security deposit on a credit card in the main driver's name at pickup. Debit cards are not accepted.</p>")
				.append("<h3>One-way rentals</h3><p>Returning the car to another location of the same company costs a drop charge of at least $")
				.append(money(rule("oneWayMinimum"))).append(", included in the price. Cars may not be returned in another country.</p>")
				.append("<h3>Fuel</h3><p>").append(html(s != null ? s.fuel() : "See the fuel policy of your quote.")).append("</p>")
				.append("<h3>Changes and cancellations</h3><p>Bookings can be changed or cancelled free of charge up to 48 hours before pickup. Later cancellations and no-shows may cost one day of rental.</p>")
				.append("<h3>Crossing borders</h3><p>Cars may not be taken out of the country where they were rented without the rental company's written consent.</p>");
		return h.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Accounts

	private String logon(P p) {
		Account a = account(p.get("emailAddress"), p.get("password"));
		return a == null ? "NONE" : row("LOGON", a.userId, esc(a.firstName));
	}

	private String userDetails(P p) {
		Account a = accounts.get(key(p.get("emailAddress")));
		if (a == null)
			return "NO_RECORDS";
		String[] f = {a.title, a.firstName, a.lastName, a.age, a.email, a.address1, a.address2, a.city, a.state, a.postcode, a.licence};
		return "USER|" + Arrays.stream(f).map(x -> x.isBlank() ? "NONE" : esc(x)).collect(Collectors.joining("|"));
	}

	private String createAccount(P p) {
		String email = p.get("emailAddress").trim();
		if (p.get("firstName").isBlank() || p.get("lastName").isBlank() || email.isEmpty() || p.get("password").isEmpty())
			return "Please fill in your first name, last name, email address and password.";
		if (!emailValid(email))
			return "Please enter a valid email address.";
		if (accounts.containsKey(key(email)))
			return "An account already exists for this email address.";
		if (p.get("password").length() < 6)
			return "The password must be at least 6 characters long.";
		Account a = new Account();
		a.userId = String.valueOf(nextUserId++);
		a.email = email;
		a.password = p.get("password");
		a.firstName = p.get("firstName").trim();
		a.lastName = p.get("lastName").trim();
		accounts.put(key(email), a);
		return "SUCCESS";
	}

	private String resetPassword(P p) {
		Account a = accounts.get(key(p.get("emailAddress")));
		if (a == null)
			return "No account was found for this email address.";
		String letters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 10; i++)
			password.append(letters.charAt(random.nextInt(letters.length())));
		a.password = password.toString();
		mail(a.email, "Your new US Car Hire password", "Hello " + a.firstName + ",\n\nYour new password is " + a.password
				+ "\nPlease log on with it and change it from your profile.\n");
		return "SUCCESS";
	}

	private String updateUserDetails(P p) {
		Account a = accounts.get(key(p.get("currentEmail")));
		String email = p.get("newEmail").trim();
		Account other = accounts.get(key(email));
		if (a == null || p.get("firstName").isBlank() || p.get("lastName").isBlank() || !emailValid(email)
				|| (other != null && other != a))
			return "False";
		accounts.remove(key(a.email));
		a.email = email;
		a.title = p.get("title").trim();
		a.firstName = p.get("firstName").trim();
		a.lastName = p.get("lastName").trim();
		a.age = p.get("age").trim();
		a.licence = p.get("licenceCountry").trim();
		a.address1 = p.get("address1").trim();
		a.address2 = p.get("address2").trim();
		a.city = p.get("city").trim();
		a.state = p.get("state").trim();
		a.postcode = p.get("postcode").trim();
		accounts.put(key(email), a);
		return "True";
	}

	private String updateUserPassword(P p) {
		Account a = accounts.get(key(p.get("emailAddress")));
		if (a == null)
			return "No account was found for this email address.";
		if (p.get("password").isEmpty())
			return "Please enter a new password.";
		if (!p.get("password").equals(p.get("confirmPassword")))
			return "The passwords do not match.";
		if (p.get("password").length() < 6)
			return "The password must be at least 6 characters long.";
		a.password = p.get("password");
		return "SUCCESS";
	}

	private String deleteUserDetails(P p) {
		Account a = accounts.remove(key(p.get("emailAddress")));
		if (a == null)
			return "False";
		savedQuotes.removeIf(s -> s.owner() == a);
		devices.values().removeIf(x -> x == a);
		orders.values().forEach(o -> o.owner = o.owner == a ? null : o.owner);
		return "True";
	}

	private Account account(String email, String password) {
		Account a = accounts.get(key(email));
		return a != null && a.password.equals(password) ? a : null;
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	private Branch branch(String supplier, String location) {
		return branches.stream().filter(b -> b.supplier().code().equals(supplier) && b.location().id().equals(location))
				.findFirst().orElse(null);
	}

	private double rule(String name) {
		return Double.parseDouble(rules.get(name));
	}

	/** 1 US, 2 Canada, 3 Mexico (the North American licences), 4 any other licence. */
	private static String bookingType(String licence) {
		return switch (licence.trim()) {
		case "United States", "US" -> "1";
		case "Canada", "CA" -> "2";
		case "Mexico", "MX" -> "3";
		default -> "4";
		};
	}

	private void mail(String to, String subject, String body) {
		try {
			Files.createDirectories(OUTBOX.toAbsolutePath().getParent());
			Files.writeString(OUTBOX, "To: " + to + "\nSubject: " + subject + "\nDate: " + LocalDateTime.now().format(DAY_HM)
					+ "\n\n" + body + "\n\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body style=\"font-family:sans-serif\">" + body + "</body></html>";
	}

	private static double km(Location a, Location b) {
		double la1 = Math.toRadians(Double.parseDouble(a.lat())), la2 = Math.toRadians(Double.parseDouble(b.lat()));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(b.lng()) - Double.parseDouble(a.lng()));
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private static LocalDateTime dateTime(String text) {
		try {
			return LocalDateTime.parse(text.trim(), DMY_HM);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double amount(String text) {
		try {
			return Double.parseDouble(text.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static List<String> list(String text) {
		return text.isBlank() ? List.of() : Arrays.stream(text.split(",")).map(String::trim).collect(Collectors.toList());
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	private static boolean emailValid(String email) {
		return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static double cents(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	/** A price shown to people: "1,234.50". */
	private static String money(double amount) {
		return String.format(Locale.US, "%,.2f", amount);
	}

	/** A number the app parses: "1234.50". */
	private static String num(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static String row(String... fields) {
		return String.join("|", fields);
	}

	/** Escapes a text field: the XML specials, the separators '|' and '^', and non-ASCII characters. */
	static String esc(String text) {
		StringBuilder b = new StringBuilder();
		for (char c : text.toCharArray())
			switch (c) {
			case '&' -> b.append("&amp;");
			case '<' -> b.append("&lt;");
			case '>' -> b.append("&gt;");
			case '"' -> b.append("&quot;");
			case '\'' -> b.append("&apos;");
			case '|' -> b.append("&#124;");
			case '^' -> b.append("&#94;");
			default -> {
				if (c > 126)
					b.append("&#").append((int) c).append(';');
				else
					b.append(c);
			}
			}
		return b.toString();
	}

	/** Escapes text put into the service's own HTML (which so stays ASCII). */
	private static String html(String text) {
		StringBuilder b = new StringBuilder();
		for (char c : text.toCharArray())
			if (c == '&' || c == '<' || c == '>' || c > 126)
				b.append("&#").append((int) c).append(';');
			else
				b.append(c);
		return b.toString();
	}
}
