// Stand-in for the app's SOAP web service (no such service is reachable here): the state of the
// library service (students, catalogue, bookings, reviews, messages) and its 17 operations. Every
// reply is computed from the seed data (data/*.txt) and what was sent before.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Library {

	public static final String VERSION = "1.1";
	/** devices one student may be signed in on at once */
	public static final int LOGIN_LIMIT = 2;
	/** active bookings one student may hold */
	public static final int BOOKING_LIMIT = 3;
	public static final int BOOKING_DAYS = 14;
	public static final int PAGE_SIZE = 4;
	/** the test account, whose screens (loadBooksActivityTest, sampleBooksActivity) decrypt book passwords with PbeDecryptor */
	public static final int TEST_ACCOUNT = 212716;
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	public static class Student {
		public int id;
		public String email, password, name, country, displayName;
		public LocalDate expiry;
		public final Set<String> devices = new LinkedHashSet<String>();
	}

	public static class EBook {
		public int id, idAutoSub, lang, copies;
		public String title, author, rdate, folder, password, descp;
	}

	public static class PaperBook {
		public int id, pages;
		public String title, author, publisher, category, year;
	}

	public record Booking(int userId, int idAutoSub, LocalDate until) {
	}

	public static final String HOST = "http://www.ebookservice.example";
	public final File dataDir;
	public final List<Student> students = new ArrayList<Student>();
	public final List<EBook> ebooks = new ArrayList<EBook>();
	public final List<PaperBook> paperBooks = new ArrayList<PaperBook>();
	public final List<Booking> bookings = new ArrayList<Booking>();
	/** each stored as the parameters received */
	public final List<Map<String, String>> reviews = new ArrayList<>(), suggestions = new ArrayList<>(),
			contacts = new ArrayList<>(), passwordMails = new ArrayList<>(), downloads = new ArrayList<>(),
			readingInfo = new ArrayList<>();

	public Library(File dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String[] f : rows("students.txt")) {
			Student s = new Student();
			s.id = Integer.parseInt(f[0]);
			s.email = f[1];
			s.password = f[2];
			s.name = f[3];
			s.country = f[4];
			s.displayName = f[5];
			s.expiry = f[6].equals("-") ? null : LocalDate.parse(f[6], DATE);
			students.add(s);
		}
		for (String[] f : rows("ebooks.txt")) {
			EBook b = new EBook();
			b.id = Integer.parseInt(f[0]);
			b.idAutoSub = Integer.parseInt(f[1]);
			b.title = f[2];
			b.author = f[3];
			b.lang = Integer.parseInt(f[4]);
			b.rdate = f[5];
			b.folder = f[6];
			b.password = f[7].equals("-") ? "" : f[7];
			b.copies = Integer.parseInt(f[8]);
			b.descp = f[9].equals("-") ? "" : f[9];
			ebooks.add(b);
		}
		for (String[] f : rows("paperbooks.txt")) {
			PaperBook b = new PaperBook();
			b.id = Integer.parseInt(f[0]);
			b.title = f[1];
			b.author = f[2];
			b.publisher = f[3];
			b.category = f[4];
			b.year = f[5];
			b.pages = Integer.parseInt(f[6]);
			paperBooks.add(b);
		}
		for (String[] f : rows("bookings.txt")) {
			bookings.add(new Booking(Integer.parseInt(f[0]), Integer.parseInt(f[1]),
					LocalDate.now().plusDays(Integer.parseInt(f[2]))));
		}
	}

	/** tab-separated rows of a data file; lines starting with # are comments */
	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	public String coverUrl(EBook b) {
		return HOST + "/covers/book" + b.idAutoSub + ".png";
	}

	public String bookUrl(EBook b) {
		return HOST + "/books/book" + b.idAutoSub + ".zip";
	}

	public String coverUrl(PaperBook b) {
		return HOST + "/covers/paper" + b.id + ".png";
	}

	public String pageUrl(PaperBook b, int page, boolean big) {
		return HOST + "/pages/paper" + b.id + "/" + (big ? "big" : "small") + page + ".png";
	}

	/** a student by numeric id or by e-mail */
	public Student student(String userid) {
		for (Student s : students) {
			if (userid != null && (userid.equals("" + s.id) || userid.equalsIgnoreCase(s.email))) {
				return s;
			}
		}
		return null;
	}

	public EBook ebook(int idAutoSub) {
		for (EBook b : ebooks) {
			if (b.idAutoSub == idAutoSub) {
				return b;
			}
		}
		return null;
	}

	public List<Booking> activeBookings(int userId) {
		List<Booking> active = new ArrayList<Booking>();
		for (Booking b : bookings) {
			if (b.userId() == userId && !b.until().isBefore(LocalDate.now())) {
				active.add(b);
			}
		}
		return active;
	}

	/**
	 * Runs one operation and returns the content of its {method}Result element. A parameter that
	 * is missing or of the wrong form throws, which the server sends back as a SOAP fault.
	 */
	public synchronized String call(String method, Map<String, String> p) throws Exception {
		switch (method) {
		case "createStudent": {
			if (p.get("username") == null || p.get("username").isEmpty() || p.get("password") == null) {
				return "0";
			}
			if (student(p.get("username")) != null) {
				return "-2";
			}
			Student s = new Student();
			s.id = 1;
			for (Student o : students) {
				s.id = Math.max(s.id, o.id + 1);
			}
			s.email = p.get("username");
			s.password = p.get("password");
			s.name = p.get("name");
			s.country = p.get("grade");
			s.displayName = p.get("division");
			students.add(s);
			return "" + s.id;
		}
		case "loginstudent": {
			Student s = student(p.get("username"));
			if (s == null || !s.password.equals(p.get("password"))) {
				return "-1";
			}
			if (s.expiry != null && s.expiry.isBefore(LocalDate.now())) {
				return "-4";
			}
			if (!VERSION.equals(p.get("version"))) {
				return "-2";
			}
			if (!s.devices.contains(p.get("device_id")) && s.devices.size() >= LOGIN_LIMIT) {
				return "-3";
			}
			s.devices.add(p.get("device_id"));
			return "" + s.id;
		}
		case "SendPasswordbyMailbyApp": {
			Student s = student(p.get("email"));
			if (s == null) {
				return "Email not found";
			}
			passwordMails.add(Map.of("email", s.email, "password", s.password));
			return "Email sent";
		}
		case "signoutbytype": {
			Student s = student(p.get("userid"));
			return s != null && s.devices.remove(p.get("device_id")) ? "1" : "0";
		}
		case "ChangePassword": {
			Student s = student(p.get("userid"));
			if (s == null) {
				return "User not found";
			}
			if (!s.password.equals(p.get("Oldpass"))) {
				return "Invalid old password";
			}
			s.password = p.get("Newpass");
			return "Password changed successfully";
		}
		case "Synchoronizationwithtype": {
			Student s = student(p.get("id"));
			String msg = s == null ? "User not found"
					: s.devices.contains(p.get("deviceId")) ? "Allowed" : "Device not allowed";
			return tag("Customer", el("Msg", msg));
		}
		case "getbooksnew": {
			int userId = Integer.parseInt(p.get("userid"));
			int page = Integer.parseInt(p.get("page"));
			StringBuilder xml = new StringBuilder();
			for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < page * PAGE_SIZE && i < ebooks.size(); i++) {
				String expiry = "";
				for (Booking b : activeBookings(userId)) {
					if (b.idAutoSub() == ebooks.get(i).idAutoSub) {
						expiry = el("expiry", b.until().format(DATE));
					}
				}
				xml.append(tag("Book", book(ebooks.get(i), expiry, userId)));
			}
			return xml.length() > 0 ? xml.toString() : tag("Book", el("msg", "No records found"));
		}
		case "syncbookedbooks": {
			Student s = student(p.get("userid"));
			StringBuilder xml = new StringBuilder();
			for (Booking b : s == null ? List.<Booking>of() : activeBookings(s.id)) {
				xml.append(tag("Book", book(ebook(b.idAutoSub()), "", s.id)));
			}
			return xml.length() > 0 ? xml.toString() : tag("Book", el("msg", "No books found"));
		}
		case "GetZalmevioBooksnew": {
			int page = Integer.parseInt(p.get("page"));
			StringBuilder xml = new StringBuilder();
			for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < page * PAGE_SIZE && i < paperBooks.size(); i++) {
				PaperBook b = paperBooks.get(i);
				StringBuilder content = new StringBuilder();
				for (int n = 1; n <= b.pages; n++) {
					content.append(tag("content", el("BigImagePath", pageUrl(b, n, true))
							+ el("smallImagePath", pageUrl(b, n, false))));
				}
				xml.append(tag("ZalmevioBook", el("id", "" + b.id) + el("title", b.title) + el("author", b.author)
						+ el("publisher", b.publisher) + el("ImagePath", coverUrl(b))
						+ el("category", b.category) + el("year", b.year) + tag("bookcontent", content.toString())));
			}
			return xml.length() > 0 ? xml.toString() : tag("ZalmevioBook", el("msg", "No records found"));
		}
		case "bookabook": {
			Student s = student(p.get("userid"));
			EBook book = ebook(Integer.parseInt(p.get("bookidautosub")));
			if (s == null || book == null) {
				throw new IllegalArgumentException("Unknown user or book");
			}
			List<Booking> mine = activeBookings(s.id);
			for (Booking b : mine) {
				if (b.idAutoSub() == book.idAutoSub) {
					return "1000";
				}
			}
			if (mine.size() >= BOOKING_LIMIT) {
				return "0";
			}
			// all copies out: the reply is the days until the first one comes back
			List<Booking> held = new ArrayList<Booking>();
			for (Booking b : bookings) {
				if (b.idAutoSub() == book.idAutoSub && !b.until().isBefore(LocalDate.now())) {
					held.add(b);
				}
			}
			if (held.size() >= book.copies) {
				long days = BOOKING_DAYS;
				for (Booking b : held) {
					days = Math.min(days, b.until().toEpochDay() - LocalDate.now().toEpochDay());
				}
				return "" + Math.max(1, days);
			}
			bookings.add(new Booking(s.id, book.idAutoSub, LocalDate.now().plusDays(BOOKING_DAYS)));
			return "" + -BOOKING_DAYS;
		}
		case "deleteabook": {
			int userId = Integer.parseInt(p.get("userid"));
			int idAutoSub = Integer.parseInt(p.get("bookidautosub"));
			return bookings.removeIf(b -> b.userId() == userId && b.idAutoSub() == idAutoSub) ? "1" : "0";
		}
		case "getreviews": {
			int idAutoSub = Integer.parseInt(p.get("bookidautosub"));
			int pageNumber = Integer.parseInt(p.get("pagenumber"));
			int pageSize = Integer.parseInt(p.get("pagesize"));
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> r : reviews) {
				if (r.get("bookidautosub").equals("" + idAutoSub)) {
					found.add(r);
				}
			}
			// page size 0 asks for all reviews
			int from = pageSize > 0 ? Math.max(0, pageNumber - 1) * pageSize : 0;
			int to = pageSize > 0 ? Math.min(found.size(), from + pageSize) : found.size();
			StringBuilder xml = new StringBuilder();
			for (int i = from; i < to; i++) {
				Map<String, String> r = found.get(i);
				xml.append(tag("reviews", el("totalcount", "" + found.size()) + el("descp", r.get("reviewdescp"))
						+ el("displayname", r.get("displayname")) + el("rating", r.get("rating"))
						+ el("customeremail", r.get("email"))));
			}
			return xml.length() > 0 ? xml.toString() : tag("reviews", el("totalcount", "0"));
		}
		case "addreview":
			Integer.parseInt(p.get("bookidautosub"));
			Integer.parseInt(p.get("rating"));
			reviews.add(p);
			return "1";
		case "addUserSuggestion":
			Integer.parseInt(p.get("userid"));
			suggestions.add(p);
			return "1";
		case "SendemailContactUs":
			Integer.parseInt(p.get("userid"));
			contacts.add(p);
			return "1";
		case "updatebookdownloadedinfo":
			Integer.parseInt(p.get("percent_read"));
			readingInfo.add(p);
			return "1";
		case "bookdownloaded": {
			Student s = student(p.get("userid"));
			int idAutoSub = Integer.parseInt(p.get("bookidautosub"));
			for (Booking b : s == null ? List.<Booking>of() : activeBookings(s.id)) {
				if (b.idAutoSub() == idAutoSub) {
					downloads.add(p);
					return bookUrl(ebook(idAutoSub));
				}
			}
			return "unsuccessful";
		}
		default:
			throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + method);
		}
	}

	/** a book's password goes PBE-encrypted to the test account and as it is to every other account */
	private String book(EBook b, String expiry, int userId) throws Exception {
		String password = userId == TEST_ACCOUNT ? encrypt(b.password) : b.password;
		return el("id", "" + b.id) + el("title", b.title) + el("author", b.author) + el("password", password)
				+ el("ImagePath", coverUrl(b)) + el("Url", bookUrl(b)) + el("itemformat", "epub")
				+ el("rdate", b.rdate) + el("lang", "" + b.lang) + expiry + el("idautosub", "" + b.idAutoSub)
				+ el("descp", b.descp);
	}

	/** PBEWithMD5AndDES with the placeholder password and zero salt that PbeDecryptor uses */
	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("PBEWithMD5AndDES")
						.generateSecret(new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray())),
				new PBEParameterSpec(new byte[8], 20));
		return Base64.getEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** an element holding text (null: empty) */
	static String el(String name, String text) {
		return tag(name, text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	/** an element holding child elements */
	static String tag(String name, String xml) {
		return "<" + name + ">" + xml + "</" + name + ">";
	}
}
