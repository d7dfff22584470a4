/*
 * Stand-in for the bus company's SOAP web service (the company's server cannot be had): the
 * booking logic behind StubServer. Every reply is computed from the seed data file and the
 * state kept here (blocked and booked seats, orders, cancellations and refunds, customers, wallet
 * ledgers, pass cards, feedback). Payment gateway and SMS are not rebuilt; see StubServer.
 */
package stubserver;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

class BusService {

    static final int AWAITING_PAYMENT = 1, CONFIRMED = 2, PART_CANCELLED = 3, CANCELLED = 4;
    private static final long BLOCK_MINUTES = 15;
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter BANNER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+0530'");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter LEDGER = DateTimeFormatter.ofPattern("dd-MM-yyyy h:mm a", Locale.ENGLISH);

    static class City { int id; String name; List<Point> points = new ArrayList<>(); }
    static class Point { int id, minutes; String name, address, phone, lat, lng; }
    static class Seat { int id, row, col, category; String no, deck; boolean ladies; }
    static class Service {
        int id, arrangement, minutes; City from, to; LocalTime departs; boolean ac;
        double[] fares = new double[3]; String amenities;
    }
    static class Trip { Service service; LocalDate date; String ref; }
    static class Block { int id; String ref, mobile; Map<String, String> seats; LocalDateTime expires; }
    static class Customer {
        int id, walletId; String name, email, mobile, password, gender, code; boolean verified;
        List<Object[]> ledger = new ArrayList<>(); // {LocalDateTime, Double amount, String details}
    }
    static class Card { int id; String number, mobile, otp; double balance; }
    static class Order { int orderNo; boolean paid; String paidBy = ""; double amount; List<Booking> legs = new ArrayList<>(); }
    static class Booking {
        int pnr, detailId, custId, pickupId, dropId, status; Order order; Trip trip;
        String name, email, mobile; double gross, discount;
        Map<String, String> seats = new LinkedHashMap<>(); // seat -> gender
        Map<String, Double> fares = new LinkedHashMap<>(); // seat -> fare with tax
    }

    private final Properties seed = new Properties();
    private final Map<Integer, City> cities = new TreeMap<>();
    private final Map<Integer, List<Seat>> arrangements = new TreeMap<>();
    private final Map<Integer, String> arrangementNames = new TreeMap<>();
    private final Map<Integer, Service> services = new TreeMap<>();
    private final Map<String, String[]> amenities = new LinkedHashMap<>();
    private final Map<String, double[]> coupons = new LinkedHashMap<>();
    private final Map<Integer, Customer> customers = new TreeMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new TreeMap<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final List<Block> blocks = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final Random random = new Random();
    private final StubServer sms;
    private final double taxPercent;
    private String baseUrl = "";
    private int nextOrder = 50001, nextPnr = 70001, nextDetail = 90001, nextBlock = 1, nextCustomer = 2001;
    int versionCode, downloadType;

    BusService(String seedPath, StubServer sms) throws Exception {
        this.sms = sms;
        try (Reader in = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            seed.load(in);
        }
        taxPercent = Double.parseDouble(seed.getProperty("serviceTaxPercent", "0"));
        versionCode = Integer.parseInt(seed.getProperty("app.versionCode"));
        downloadType = Integer.parseInt(seed.getProperty("app.downloadType"));
        for (String key : keys("city.")) {
            City c = new City();
            c.id = Integer.parseInt(key);
            c.name = seed.getProperty("city." + key);
            for (String[] p : items(seed.getProperty("points." + key, ""))) {
                Point point = new Point();
                point.id = Integer.parseInt(p[0]);
                point.name = p[1];
                point.minutes = Integer.parseInt(p[2]);
                point.address = p[3];
                point.phone = p[4];
                point.lat = p[5];
                point.lng = p[6];
                c.points.add(point);
            }
            cities.put(c.id, c);
        }
        for (String key : keys("arrangement.")) {
            loadArrangement(Integer.parseInt(key), seed.getProperty("arrangement." + key).split("\\|"));
        }
        for (String key : keys("amenity.")) {
            amenities.put(key, seed.getProperty("amenity." + key).split("\\|"));
        }
        for (String key : keys("service.")) {
            String[] f = seed.getProperty("service." + key).split("\\|", -1);
            Service s = new Service();
            s.id = Integer.parseInt(key);
            s.from = cities.get(Integer.parseInt(f[0]));
            s.to = cities.get(Integer.parseInt(f[1]));
            s.departs = LocalTime.parse(f[2]);
            s.minutes = Integer.parseInt(f[3]);
            s.ac = f[4].equals("Y");
            s.arrangement = Integer.parseInt(f[5]);
            for (int i = 0; i < 3; i++) {
                s.fares[i] = Double.parseDouble(f[6 + i]);
            }
            s.amenities = f[9];
            services.put(s.id, s);
        }
        for (String key : keys("coupon.")) {
            if (!key.equals("default")) {
                String[] f = seed.getProperty("coupon." + key).split("\\|");
                coupons.put(key.toUpperCase(), new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                        Double.parseDouble(f[2])});
            }
        }
        for (String key : keys("passcard.")) {
            String[] f = seed.getProperty("passcard." + key).split("\\|");
            Card card = new Card();
            card.id = cards.size() + 1;
            card.number = key;
            card.mobile = f[0];
            card.balance = Double.parseDouble(f[1]);
            cards.put(key, card);
        }
        for (String key : keys("customer.")) {
            String[] f = seed.getProperty("customer." + key).split("\\|");
            Customer c = addCustomer(Integer.parseInt(key), f[0], f[1], f[2], f[3], f[4]);
            c.walletId = Integer.parseInt(f[5]);
            c.verified = true;
            for (String[] e : items(seed.getProperty("ledger." + key, ""))) {
                c.ledger.add(new Object[]{LocalDate.now().plusDays(Integer.parseInt(e[0])).atTime(10, 0),
                        Double.parseDouble(e[1]), e[2]});
            }
        }
        Map<String, Order> seedOrders = new TreeMap<>();
        for (String key : keys("booking.")) {
            String[] f = seed.getProperty("booking." + key).split("\\|");
            Customer c = customers.get(Integer.parseInt(f[0]));
            Trip trip = trip(f[1] + "-" + LocalDate.now().plusDays(Integer.parseInt(f[2])).format(YMD));
            Map<String, String> seats = new LinkedHashMap<>();
            String[] genders = f[4].split(",");
            String[] names = f[3].split(",");
            for (int i = 0; i < names.length; i++) {
                seats.put(names[i], genders[i]);
            }
            Order order = f.length > 5 ? seedOrders.get(f[5]) : newOrder();
            seedOrders.put(key, order);
            Booking b = book(order, trip, seats, c, c.name, c.email, c.mobile, 0, 0, "");
            order.amount += b.gross;
            order.paid = true;
            order.paidBy = "seed";
            b.status = CONFIRMED;
        }
    }

    private void loadArrangement(int id, String[] fields) {
        arrangementNames.put(id, fields[0]);
        List<Seat> seats = new ArrayList<>();
        List<String> ladies = new ArrayList<>();
        for (int i = 1; i < fields.length; i++) {
            String[] kv = fields[i].split("=");
            if (kv[0].equals("ladies")) {
                ladies.addAll(Arrays.asList(kv[1].split(",")));
                continue;
            }
            String[] d = kv[1].split(":");
            int category = Integer.parseInt(d[0]), rows = Integer.parseInt(d[1]), number = 0;
            String[] columns = d[2].split(",");
            for (int r = 1; r <= rows; r++) {
                for (String column : columns) {
                    Seat s = new Seat();
                    s.id = seats.size() + 1;
                    s.deck = kv[0];
                    s.no = (d.length > 3 ? d[3] : "") + (++number);
                    s.category = category;
                    s.row = category == 1 ? 2 * r - 1 : r; // a berth is two rows long
                    s.col = Integer.parseInt(column);
                    seats.add(s);
                }
            }
        }
        for (Seat s : seats) {
            s.ladies = ladies.contains(s.no);
        }
        arrangements.put(id, seats);
    }

    private List<String> keys(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String name : seed.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                keys.add(name.substring(prefix.length()));
            }
        }
        Collections.sort(keys, (a, b) -> a.matches("\\d+") && b.matches("\\d+")
                ? Long.valueOf(a).compareTo(Long.valueOf(b)) : a.compareTo(b));
        return keys;
    }

    private static List<String[]> items(String value) {
        List<String[]> items = new ArrayList<>();
        for (String item : value.split(";")) {
            if (item.trim().length() > 0) {
                items.add(item.split("\\|", -1));
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- the actions

    /** Computes the reply body of an action, or returns null for an action it does not know. */
    synchronized String answer(String action, Map<String, String> a, String baseUrl) {
        this.baseUrl = baseUrl;
        switch (action) {
            case "ApplicationVersionCheck": return version();
            case "ApplicationSplashScreenList": return banners(a);
            case "GetSources_B2CV2": return sources();
            case "GetDestinationsBasedOnSource": return destinations((int) num(a.get("SourceID")));
            case "GetApplicationExtraSettings": return seatColors();
            case "GetCompanyAboutus": return new Xml().open("CompanyAboutus").el("Aboutus",
                    seed.getProperty("aboutus")).close("CompanyAboutus").toString();
            case "GetTermsAndConditions": return seed.getProperty("terms") == null
                    ? new Xml().status(0, "The terms and conditions are not available.").toString()
                    : new Xml().nested("TermsAndConditions", seed.getProperty("terms")).status(1, "Success").toString();
            case "ContactDetailsList": return branches();
            case "Send_Feedback": return feedback(a);
            case "GetAvailableRoutes_STax": return routes(a);
            case "GetSeatArrangementDetails_STax": return seats(trip(a.get("ReferenceNumber")));
            case "GetBoardingDropDetails": return points(trip(a.get("ReferenceNumber")));
            case "FetchDefaultDiscountCoupon": return new Xml().row("DefaultDiscountCoupon", "CouponCode",
                    seed.getProperty("coupon.default", "")).toString();
            case "ApplyDiscountCoupon": return applyCoupon(a);
            case "BlockSeatV2": return block(a);
            case "Insert_Order": return order(a, false);
            case "Insert_ConfirmPassBooking": return order(a, true);
            case "B2C_CheckValidConfirmPass": return checkCard(a);
            case "GetCardCustomerResendOTP": return resendOtp(a);
            case "MyBookingLogin": return login(a);
            case "GetVerifyWalletAccount": return verifyWallet(a);
            case "ApplicationRegistration": return register(a);
            case "ApplicationVerifyVerificationCode": return verifyCode(a);
            case "ForgetPassword": return forgotPassword(a);
            case "GetPassengerJourneyDetail": return journeyDetail(a);
            case "GetMyBookingDetails": return myBookings(a);
            case "GetCancellationPolicy": return new Xml().open("GetCancellationPolicy").el("CancellationPolicy", policyHtml())
                    .close("GetCancellationPolicy").status(1, "Success").toString();
            case "CancellationDetails": return cancellationDetails(a);
            case "PartialCancellationDetails": return partialDetails(a);
            case "ConfirmCancellation": return confirmCancellation(a);
            case "PartialConfirmCancellation": return partialConfirm(a);
            case "ITSWalletDetails": return wallet(a);
            default: return null;
        }
    }

    private String version() {
        StringBuilder flags = new StringBuilder();
        String[] values = seed.getProperty("app.activity").split(",");
        for (int i = 0; i < values.length; i++) {
            flags.append(i == 0 ? "" : ",").append(i + 1).append(':').append(values[i].trim());
        }
        Xml x = new Xml().row("ApplicationVersion", "AppName", seed.getProperty("app.name"),
                "VersionName", seed.getProperty("app.versionName"), "VersionCode", versionCode,
                "AppDownloadType", downloadType, "Activity", flags, "WhatsNew", seed.getProperty("app.whatsNew"),
                "IsDisplayDisplay", seed.getProperty("app.isDisplay"), "IsApplicationUploading",
                        seed.getProperty("app.isUploading"),
                "UploadingMessage", seed.getProperty("app.uploadingMessage"), "IsSurcharge", seed.getProperty("app.isSurcharge"))
                .status(1, "Success");
        return idProofs(x).toString();
    }

    private Xml idProofs(Xml x) {
        for (String[] p : items(seed.getProperty("idproofs"))) {
            x.row("IDProof", "ID", p[0], "Name", p[1]);
        }
        return x;
    }

    private String banners(Map<String, String> a) {
        LocalDate day = parse(a.get("PresentDate"), DateTimeFormatter.ISO_LOCAL_DATE);
        LocalDateTime start = LocalDate.now().minusDays(30).atStartOfDay(), end = LocalDate.now().plusDays(365).atStartOfDay();
        Xml x = new Xml();
        for (String id : keys("banner.")) {
            String[] f = seed.getProperty("banner." + id).split("\\|");
            if (day == null || !day.atStartOfDay().isBefore(start) && day.atStartOfDay().isBefore(end)) {
                x.row("SplashScreenList", "id", id, "Type", f[0], "Details", baseUrl + "/images/banner" + id + ".png",
                        "StartDate", start.format(BANNER), "EndDate", end.format(BANNER), "Duration", f[1]);
            }
        }
        return x.status(1, "Success").toString();
    }

    /** The feedback received so far, each as "name <email>, type t, subject s: text". */
    synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The colour of a banner's placeholder image, or null when there is no such banner. */
    synchronized String bannerColor(String id) {
        String banner = seed.getProperty("banner." + id);
        return banner == null ? null : banner.split("\\|")[2];
    }

    private String sources() {
        Xml x = new Xml();
        int order = 0;
        for (City c : cities.values()) {
            for (Service s : services.values()) {
                if (s.from == c) {
                    x.row("ITSSources", "CM_CityID", c.id, "CM_CityName", c.name, "CM_OrderBy", ++order);
                    break;
                }
            }
        }
        return x.toString();
    }

    private String destinations(int sourceId) {
        Xml x = new Xml();
        List<City> seen = new ArrayList<>();
        for (Service s : services.values()) {
            if (s.from.id == sourceId && !seen.contains(s.to)) {
                seen.add(s.to);
                x.row("ITSDestinations", "CM_CityID", s.to.id, "CM_CityName", s.to.name);
            }
        }
        return x.toString();
    }

    private String seatColors() {
        String[] c = seed.getProperty("seatColors").split("\\|");
        return new Xml().row("IB2C_SeatLayoutColor", "id", 1, "Available", c[0], "Booked", c[1], "Ladies", c[2],
                "Selected", c[3]).toString();
    }

    private String branches() {
        Xml x = new Xml();
        String date = LocalDate.now().minusDays(10).atStartOfDay().format(ISO);
        for (String id : keys("branch.")) {
            String[] f = seed.getProperty("branch." + id).split("\\|");
            x.row("ContactDetailsList", "id", id, "CityName", f[0], "CityAreaName", f[1], "Address", f[2], "StateName", f[3],
                    "ContactNumber", f[4], "EmailID", f[5], "IsHoOffice", f[6], "IsActive", 1, "OrderBy", id, "Status", 1,
                    "CreateDate", date, "ModifyDate", date);
        }
        return x.status(1, "Success").toString();
    }

    private String feedback(Map<String, String> a) {
        Xml x = new Xml().open("SendFeedBack");
        if (a.get("Feedback").trim().isEmpty() || a.get("Name").trim().isEmpty()) {
            x.el("Status", 0).el("StatusMessage", "Please give your name and your feedback.");
        } else {
            feedback.add(a.get("Name") + " <" + a.get("EmailID") + ">, type " + a.get("FeedbackTypeID") + ", subject "
                    + a.get("SubjectID") + ": " + a.get("Feedback"));
            x.el("Status", 1).el("StatusMessage",
                    "Thank you " + a.get("Name") + ", your feedback no. " + feedback.size() + " has been received.");
        }
        return x.close("SendFeedBack").toString();
    }

    // ---------------------------------------------------------------- trips and seats

    Trip trip(String ref) {
        try {
            String[] p = ref.split("-");
            Trip t = new Trip();
            t.service = services.get(Integer.parseInt(p[0]));
            t.date = LocalDate.parse(p[1], YMD);
            t.ref = t.service.id + "-" + p[1];
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    private double fare(Service s, int category) {
        return s.fares[category];
    }

    private double tax(double base) {
        return round(base * taxPercent / 100);
    }

    private LocalDateTime departure(Trip t) {
        return t.date.atTime(t.service.departs);
    }

    private LocalDateTime arrival(Trip t) {
        return departure(t).plusMinutes(t.service.minutes);
    }

    private Seat seat(Trip t, String no) {
        for (Seat s : arrangements.get(t.service.arrangement)) {
            if (s.no.equalsIgnoreCase(no.trim())) {
                return s;
            }
        }
        return null;
    }

    private Booking bookedBy(Trip t, String seat) {
        for (Booking b : bookings) {
            if (b.trip.ref.equals(t.ref) && b.seats.containsKey(seat)) {
                return b;
            }
        }
        return null;
    }

    private Block blockedBy(Trip t, String seat) {
        for (Iterator<Block> it = blocks.iterator(); it.hasNext(); ) {
            Block b = it.next();
            if (b.expires.isBefore(LocalDateTime.now())) {
                it.remove();
            } else if (b.ref.equals(t.ref) && b.seats.containsKey(seat)) {
                return b;
            }
        }
        return null;
    }

    /** Gender of the passenger holding the seat ("" when it is free, "M" or "F" when taken). */
    private String holder(Trip t, String seat) {
        Booking b = bookedBy(t, seat);
        if (b != null) {
            return b.seats.get(seat);
        }
        Block block = blockedBy(t, seat);
        return block == null ? "" : block.seats.get(seat);
    }

    private String pointList(List<Point> points, LocalDateTime at, int sign) {
        StringBuilder out = new StringBuilder();
        for (Point p : points) {
            out.append(out.length() == 0 ? "" : "#").append(p.id).append('|').append(p.name).append('|')
                    .append(at.plusMinutes(sign * p.minutes).format(TIME));
        }
        return out.toString();
    }

    private String routes(Map<String, String> a) {
        LocalDate date = parse(a.get("JourneyDate"), DMY);
        Xml x = new Xml();
        if (date == null || date.isBefore(LocalDate.now())) {
            return x.toString();
        }
        for (Service s : services.values()) {
            if (s.from.id != num(a.get("FromID")) || s.to.id != num(a.get("ToID"))) {
                continue;
            }
            Trip t = trip(s.id + "-" + date.format(YMD));
            if (departure(t).isBefore(LocalDateTime.now())) {
                continue;
            }
            int free = 0;
            boolean[] has = new boolean[3];
            for (Seat seat : arrangements.get(s.arrangement)) {
                has[seat.category] = true;
                free += holder(t, seat.no).isEmpty() ? 1 : 0;
            }
            StringBuilder amenityText = new StringBuilder();
            for (String key : s.amenities.split(",")) {
                if (amenities.containsKey(key)) {
                    String[] am = amenities.get(key);
                    amenityText.append(amenityText.length() == 0 ? "" : "#").append(am[0]).append('|').append(am[1]).append('|').append(am[2]);
                }
            }
            String busKind = (s.ac ? "A/C " : "Non A/C ") + arrangementNames.get(s.arrangement);
            x.open("AllRouteBusLists").el("CompanyID", seed.getProperty("company.id")).el("CompanyName",
                    seed.getProperty("company.name"))
                    .el("FromCityId", s.from.id).el("FromCityName", s.from.name).el("ToCityId",
                            s.to.id).el("ToCityName", s.to.name)
                    .el("RouteID", s.id).el("RouteTimeID", 100 + s.id).el("RouteName", s.from.name + " - " + s.to.name)
                    .el("RouteTime", departure(t).format(TIME)).el("CityTime", departure(t).format(TIME))
                    .el("ArrivalTime", arrival(t).format(TIME)).el("BusType", s.ac ? 0 : 1).el("BusTypeName", busKind)
                    .el("BookingDate", date.format(DMY)).el("ArrangementID", s.arrangement)
                    .el("ArrangementName", arrangementNames.get(s.arrangement));
            String[] kinds = {"Seat", "Sleeper", "Slumber"}, shortKinds = {"Seat", "Slp", "Slmb"};
            for (String ac : new String[]{"Ac", "NonAc"}) {
                boolean mine = ac.equals("Ac") == s.ac;
                for (int c = 0; c < 3; c++) {
                    double base = mine && has[c] ? fare(s, c) : 0;
                    x.el(ac + kinds[c] + "Rate", round(base + tax(base))).el(ac + shortKinds[c] + "ServiceTax",
                            tax(base)).el("Base" + ac + shortKinds[c], base);
                }
            }
            x.el("BoardingPoints", pointList(s.from.points, departure(t), 1))
                    .el("DroppingPoints", pointList(s.to.points, arrival(t), -1)).el("EmptySeats", free)
                    .el("ReferenceNumber", t.ref).el("RouteAmenities", amenityText).el("ServiceTax",
                            seed.getProperty("serviceTaxPercent"))
                    .el("ServiceTaxRoundUp", 0).el("IsIncludeTax", 0).el("BusSeatType", has[0] || has[2] ? (has[1] ? 2 : 0) : 1)
                    .el("IsSameDay", arrival(t).toLocalDate().equals(date) ? 1 : 0).close("AllRouteBusLists");
        }
        return x.toString();
    }

    private String seats(Trip t) {
        Xml x = new Xml();
        if (t == null) {
            return x.toString();
        }
        for (Seat s : arrangements.get(t.service.arrangement)) {
            String held = holder(t, s.no);
            double base = fare(t.service, s.category);
            x.row("ITSSeatDetails", "UpLowBerth", s.deck, "SeatID", s.id, "SeatNo", s.no,
                    "IsLadiesSeat", s.ladies || held.equals("F") ? "Y" : "N", "SeatType", s.category, "SeatCategory", s.category,
                    "SeatRate", round(base + tax(base)), "Row", s.row, "Column", s.col, "RowSpan", s.category == 1 ? 1 : 0,
                    "ColumnSpan", 0, "BlockType", 0, "Available", held.isEmpty() ? "Y" : "N", "IsLowPrice", 0,
                    "ServiceTax", tax(base), "TotalFare", round(base + tax(base)), "BaseFare", base, "StrMsg", "",
                            "Surcharges", 0);
        }
        return x.toString();
    }

    private String points(Trip t) {
        Xml x = new Xml();
        if (t == null) {
            return x.toString();
        }
        for (int kind = 1; kind <= 2; kind++) {
            City city = kind == 1 ? t.service.from : t.service.to;
            for (Point p : city.points) {
                String time = (kind == 1 ? departure(t).plusMinutes(p.minutes) : arrival(t).minusMinutes(p.minutes)).format(TIME);
                x.row("GetBoardingPointDetails", "PickUpTime", time, "PickUpID", p.id, "PickUpAddress", p.address,
                        "PickUpName", p.name, "PickupPhone", p.phone, "PSI_departTime", time, "PickupDrop", kind,
                        "Latitude", p.lat, "Longitude", p.lng);
            }
        }
        return x.toString();
    }

    // ---------------------------------------------------------------- coupons, blocks and orders

    /** {discount, 1 if the coupon applied else 0} for a fare before discount. */
    private double[] discount(String code, double total) {
        double[] c = coupons.get(code.trim().toUpperCase());
        if (c == null || total < c[2]) {
            return new double[]{0, 0};
        }
        return new double[]{round(Math.min(c[1], total * c[0] / 100)), 1};
    }

    private String couponMessage(String code, double[] applied) {
        if (code.trim().isEmpty()) {
            return "";
        }
        if (applied[1] == 1) {
            return "Coupon " + code.trim().toUpperCase() + " applied: you save Rs " + applied[0];
        }
        return coupons.containsKey(code.trim().toUpperCase()) ? "The fare is too low for coupon " + code.trim() : "Invalid coupon code " + code.trim();
    }

    private String applyCoupon(Map<String, String> a) {
        Xml x = new Xml();
        String code = a.get("CouponCode");
        String[] legs = {"Onward", "Return"};
        for (int leg = 0; leg < 2; leg++) {
            Trip t = trip(a.get(legs[leg] + "ReferenceNumber"));
            String details = a.get(legs[leg] + "SeatDetails");
            if (t == null && details.isEmpty()) {
                continue;
            }
            double base = 0, tax = 0;
            StringBuilder baseList = new StringBuilder(), taxList = new StringBuilder(),
                    roundList = new StringBuilder(), para = new StringBuilder();
            for (String item : details.split("#")) {
                String[] f = item.split(",");
                Seat s = t == null || f[0].trim().isEmpty() ? null : seat(t, f[0]);
                if (s != null) {
                    double b = fare(t.service, s.category);
                    base += b;
                    tax += tax(b);
                    baseList.append(',').append(b);
                    taxList.append(',').append(tax(b));
                    roundList.append(",0");
                    para.append(para.length() == 0 ? "" : "#").append(s.no).append(',').append(f.length > 1 ? f[1] : "M")
                            .append(',').append(b).append(',').append(tax(b)).append(',').append(round(b + tax(b)));
                }
            }
            if (base == 0) {
                base = num(a.get(legs[leg] + "Fare"));
            }
            double[] off = discount(code, base + tax);
            x.row("DefaultDiscountCoupon", "JourneyType", leg + 1, "CouponId", off[1] == 1 ? 1 : 0,
                    "CouponCode", off[1] == 1 ? code.trim().toUpperCase() : "", "TotalBaseFare", round(base - off[0]),
                    "TotalStaxWithOutRoundUp", round(tax), "TotalStax", round(tax), "Totalpayableamount",
                            round(base + tax - off[0]),
                    "TotalDiscount", off[0], "STaxRoundUpAmount", 0, "BaseFareList", baseList, "ServiceTaxList", taxList,
                    "RoundUpList", roundList, "CouponMsg", couponMessage(code, off), "SeatStringPara", para,
                            "DiscountStatus", (int) off[1]);
        }
        return x.toString();
    }

    private static Map<String, String> seatsWithGender(String pairs) {
        Map<String, String> seats = new LinkedHashMap<>();
        for (String pair : pairs.split("\\|")) {
            String[] f = pair.split(",");
            if (f[0].trim().length() > 0) {
                seats.put(f[0].trim(), f.length > 1 && f[1].trim().toUpperCase().startsWith("F") ? "F" : "M");
            }
        }
        return seats;
    }

    /** Why the seats cannot be taken by the holder of this mobile number, or null when they can. */
    private String unavailable(Trip t, Map<String, String> seats, String mobile) {
        if (t == null || seats.isEmpty()) {
            return "No seats were chosen on a known service.";
        }
        if (departure(t).isBefore(LocalDateTime.now())) {
            return "This bus has already left.";
        }
        for (String no : seats.keySet()) {
            Block block = blockedBy(t, no);
            if (seat(t, no) == null) {
                return "There is no seat " + no + " on this bus.";
            } else if (bookedBy(t, no) != null || block != null && !block.mobile.equals(mobile)) {
                return "Seat " + no + " is no longer available.";
            }
        }
        return null;
    }

    private String block(Map<String, String> a) {
        Trip t = trip(a.get("ReferenceNumber"));
        Map<String, String> seats = seatsWithGender(a.get("SeatNames"));
        String mobile = a.get("MobileNo").trim();
        String problem = unavailable(t, seats, mobile);
        Xml x = new Xml();
        if (problem != null) {
            return x.row("ITSBlockSeatV2", "BlockID", 0, "Status", 0, "Message", problem).toString();
        }
        releaseBlocks(t.ref, mobile);
        Block b = new Block();
        b.id = nextBlock++;
        b.ref = t.ref;
        b.mobile = mobile;
        b.seats = seats;
        b.expires = LocalDateTime.now().plusMinutes(BLOCK_MINUTES);
        blocks.add(b);
        return x.row("ITSBlockSeatV2", "BlockID", b.id, "Status", 1,
                "Message", "Seats " + String.join(", ",
                        seats.keySet()) + " are held for " + BLOCK_MINUTES + " minutes.").toString();
    }

    private void releaseBlocks(String ref, String mobile) {
        blocks.removeIf(b -> b.ref.equals(ref) && b.mobile.equals(mobile));
    }

    private void releaseBlocks(Order o) {
        for (Booking b : o.legs) {
            releaseBlocks(b.trip.ref, b.mobile);
        }
    }

    private Order newOrder() {
        Order o = new Order();
        o.orderNo = nextOrder++;
        orders.put(o.orderNo, o);
        return o;
    }

    private Customer addCustomer(int id, String name, String email, String mobile, String password, String gender) {
        Customer c = new Customer();
        c.id = id;
        c.name = name;
        c.email = email;
        c.mobile = mobile;
        c.password = password;
        c.gender = gender;
        c.walletId = 500 + id;
        customers.put(id, c);
        return c;
    }

    private Customer customer(String emailOrMobile) {
        String key = emailOrMobile.trim();
        for (Customer c : customers.values()) {
            if (!key.isEmpty() && (key.equalsIgnoreCase(c.email) || key.equals(c.mobile))) {
                return c;
            }
        }
        return null;
    }

    private Booking book(Order order, Trip t, Map<String, String> seats, Customer c, String name, String email,
                         String mobile, int pickupId, int dropId, String couponCode) {
        Booking b = new Booking();
        b.pnr = nextPnr++;
        b.detailId = nextDetail++;
        b.order = order;
        b.trip = t;
        b.custId = c == null ? 0 : c.id;
        b.name = name;
        b.email = email;
        b.mobile = mobile;
        b.pickupId = pickupId > 0 ? pickupId : t.service.from.points.get(0).id;
        b.dropId = dropId > 0 ? dropId : t.service.to.points.get(0).id;
        b.status = AWAITING_PAYMENT;
        b.seats.putAll(seats);
        for (String no : seats.keySet()) {
            double base = fare(t.service, seat(t, no).category);
            b.fares.put(no, round(base + tax(base)));
            b.gross += round(base + tax(base));
        }
        b.gross = round(b.gross);
        b.discount = discount(couponCode, b.gross)[0];
        order.legs.add(b);
        bookings.add(b);
        return b;
    }

    /** Insert_Order (pay at the gateway) or Insert_ConfirmPassBooking (pay with a pass card). */
    private String order(Map<String, String> a, boolean card) {
        String container = card ? "Insert_Order_Card" : "Insert_Order";
        String mobile = a.get("MobileNo").trim();
        List<Trip> trips = new ArrayList<>();
        List<Map<String, String>> legSeats = new ArrayList<>();
        for (String p : new String[]{"", "Return"}) {
            if (p.isEmpty() || a.containsKey("ReturnReferenceNumber")) {
                Trip t = trip(a.get(p + "ReferenceNumber"));
                Map<String, String> seats = seatsWithGender(a.get(p + "SeatGenders"));
                if (seats.isEmpty()) {
                    seats = seatsWithGender(a.get(p + "SeatNos").replace(',', '|'));
                }
                String problem = unavailable(t, seats, mobile);
                if (problem != null) {
                    return orderFailure(container, problem);
                }
                trips.add(t);
                legSeats.add(seats);
            }
        }
        Card payingCard = card ? cards.get(a.get("CardNo").trim()) : null;
        if (card && payingCard == null) {
            return orderFailure(container, "Invalid pass card.");
        }
        Customer c = customers.get((int) num(a.get("UserID")));
        String password = "";
        if (c == null) {
            c = customer(a.get("EmailID"));
        }
        if (c == null && !a.get("EmailID").trim().isEmpty()) {
            password = Integer.toString(100000 + random.nextInt(900000), 36);
            c = addCustomer(nextCustomer++, a.get("PassengerName"), a.get("EmailID").trim(), mobile, password, "M");
            c.verified = true;
            sms.sms(mobile, "Welcome to " + seed.getProperty("company.name") + ". Your login password is " + password, null);
        }
        Order o = newOrder();
        for (int i = 0; i < trips.size(); i++) {
            String p = i == 0 ? "" : "Return";
            Booking b = book(o, trips.get(i), legSeats.get(i), c, a.get("PassengerName"), a.get("EmailID").trim(), mobile,
                    (int) num(a.get(p + "PickUpID")), (int) num(a.get(p + "DropID")), a.get("CouponCode"));
            o.amount = round(o.amount + b.gross - b.discount);
        }
        String payUrl = baseUrl + "/pay?order=" + o.orderNo;
        if (!card) {
            releaseBlocks(o);
            return new Xml().row(container, "OrderNo", o.orderNo, "PGURL", payUrl,
                    "StatusMessage", "Order " + o.orderNo + " is waiting for the payment of Rs " + o.amount + ".",
                            "Password", password).toString();
        }
        if (payingCard.balance < o.amount) {
            cancelUnpaid(o);
            return orderFailure(container, "The pass card balance Rs " + payingCard.balance + " does not cover Rs " + o.amount + ".");
        }
        payingCard.balance = round(payingCard.balance - o.amount);
        releaseBlocks(o);
        markPaid(o, "pass card " + payingCard.number);
        return new Xml().row(container, "OrderNo", o.orderNo, "M_OrderID", o.orderNo, "PGURL", payUrl, "Status", 1,
                "StatusMessage", "Booked with your pass card. Card balance Rs " + payingCard.balance + ".").toString();
    }

    private String orderFailure(String container, String message) {
        return new Xml().row(container, "OrderNo", 0, "M_OrderID", 0, "PGURL", "", "Status", 0, "StatusMessage",
                message, "Password", "").toString();
    }

    private void cancelUnpaid(Order o) {
        bookings.removeAll(o.legs);
        orders.remove(o.orderNo);
    }

    private void markPaid(Order o, String by) {
        o.paid = true;
        o.paidBy = by;
        for (Booking b : o.legs) {
            b.status = CONFIRMED;
            sms.sms(b.mobile, "PNR " + b.pnr + " confirmed: " + b.trip.service.from.name + " - " + b.trip.service.to.name + " on "
                    + departure(b.trip).format(DMY) + " " + departure(b.trip).format(TIME) + ", seats " + String.join(",", b.seats.keySet()), null);
        }
    }

    /** Test hook behind StubServer.markOrderPaid: the gateway's word that the order was paid. */
    synchronized boolean markOrderPaid(int orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || o.paid) {
            return false;
        }
        markPaid(o, "payment gateway");
        return true;
    }

    /** The gateway page's text for an order. */
    synchronized String paymentState(int orderNo) {
        Order o = orders.get(orderNo);
        return o == null ? null : "Order " + o.orderNo + ", amount Rs " + o.amount + ": " + (o.paid ? "PAID (" + o.paidBy + ")" : "UNPAID");
    }

    private String checkCard(Map<String, String> a) {
        Card c = cards.get(a.get("CardNo").trim());
        double payable = num(a.get("PayableAmount")), base = num(a.get("BaseFare"));
        String problem = c == null ? "Invalid pass card number." : c.balance < payable ? "The card balance Rs " + c.balance + " is too low." : null;
        if (problem == null) {
            c.otp = String.valueOf(100000 + random.nextInt(900000));
            sms.sms(c.mobile, "Your pass card OTP is " + c.otp, c.otp);
        }
        return new Xml().row("CheckValidConfirmPass", "CardNo", c == null ? "" : c.number, "CardID", c == null ? 0 : c.id,
                "OTP", problem == null ? c.otp : "", "IsValid", problem == null ? 1 : 0, "IsPrepaidCard", 1, "BaseFare", base,
                "ServiceTax", round(payable - base), "RoundUP", 0, "CardPayableAmount", payable, "CardOriginalAmount", payable,
                "DiscountRechrgeWise", 0, "TotalNetAmount", payable, "StatusMsg",
                        problem == null ? "OTP sent to the card holder's mobile." : problem,
                "CCM_Balance", c == null ? 0 : c.balance).toString();
    }

    private String resendOtp(Map<String, String> a) {
        Card c = cards.get(a.get("CardNo").trim());
        String message;
        if (c == null) {
            message = "Invalid pass card number.";
        } else if (c.otp == null) {
            message = "Ask for an OTP first.";
        } else {
            sms.sms(c.mobile, "Your pass card OTP is " + c.otp, c.otp);
            message = "OTP sent again to " + masked(c.mobile) + ".";
        }
        return new Xml().row("ResendOTP", "StatusMessage", message).toString();
    }

    // ---------------------------------------------------------------- customers

    private String login(Map<String, String> a) {
        Customer c = customer(a.get("LoginID"));
        Xml x = new Xml();
        if (c == null || !c.password.equals(a.get("Password"))) {
            x.row("LoginDetails", "CustID", 0, "CustName", "", "CustEmail", "", "CustMobile", "").status(0,
                    "Invalid login id or password.");
        } else if (!c.verified) {
            x.row("LoginDetails", "CustID", 0, "CustName", "", "CustEmail", "", "CustMobile", "").status(0,
                    "Please verify your mobile number first.");
        } else {
            x.row("LoginDetails", "CustID", c.id, "CustName", c.name, "CustEmail", c.email, "CustMobile",
                    c.mobile).status(1, "Welcome " + c.name);
        }
        return idProofs(x).toString();
    }

    private String verifyWallet(Map<String, String> a) {
        Customer c = customers.get((int) num(a.get("CustID")));
        boolean ok = c != null && c.verified && c.password.equals(a.get("Password"));
        return new Xml().row("VerifyWalletAccount", "Status", ok ? 1 : 0, "StatusMessage",
                ok ? "Wallet verified." : "The wallet could not be verified.",
                "PassWalletID", ok ? c.walletId : 0).toString();
    }

    private String register(Map<String, String> a) {
        String mobile = a.get("MobileNo").trim(), email = a.get("EmailID").trim();
        Customer c = customer(mobile) != null ? customer(mobile) : customer(email);
        Xml x = new Xml().open("ApplicationRegistration");
        if (!mobile.matches("\\d{10}") || a.get("Name").trim().isEmpty() || a.get("Password").isEmpty()) {
            x.el("Status", 0).el("StatusMessage", "Please give your name, a 10 digit mobile number and a password.");
        } else if (c != null && c.verified) {
            x.el("Status", 0).el("StatusMessage", "This mobile number or e-mail is already registered.");
        } else {
            if (c == null) {
                c = addCustomer(nextCustomer++, a.get("Name").trim(), email, mobile, a.get("Password"), a.get("Gender"));
            }
            c.name = a.get("Name").trim();
            c.email = email;
            c.mobile = mobile;
            c.password = a.get("Password");
            c.code = String.valueOf(1000 + random.nextInt(9000));
            sms.sms(mobile, "Your verification code is " + c.code, c.code);
            x.el("Status", 1).el("StatusMessage", "A verification code was sent to " + masked(mobile) + ".");
        }
        return x.el("Verification", 1).close("ApplicationRegistration").toString();
    }

    private String verifyCode(Map<String, String> a) {
        Customer c = customer(a.get("MobileNo"));
        boolean ok = c != null && c.code != null && c.code.equals(a.get("VerificationCode").trim());
        if (ok) {
            c.verified = true;
            c.code = null;
        }
        return new Xml().row("ApplicationVerifyVerificationCode", "Status", ok ? 1 : 0,
                "StatusMessage", ok ? "Your mobile number is verified." : "The verification code is wrong.").toString();
    }

    private String forgotPassword(Map<String, String> a) {
        Customer c = customer(a.containsKey("EmailID") ? a.get("EmailID") : a.containsKey("MobileNo") ? a.get("MobileNo") : a.get("LoginID"));
        Xml x = new Xml().open("SendFeedBack");
        if (c == null || !c.verified) {
            x.el("Status", 0).el("StatusMessage", "No account has that e-mail or mobile number.");
        } else {
            sms.sms(c.mobile, "Your password is " + c.password, null);
            x.el("Status", 1).el("StatusMessage", "Your password was sent to " + masked(c.mobile) + ".");
        }
        return x.close("SendFeedBack").toString();
    }

    private String wallet(Map<String, String> a) {
        Customer c = customer(a.get("MobileNo"));
        if (c == null) {
            c = customer(a.get("EmailID"));
        }
        Xml x = new Xml();
        if (c == null) {
            return x.toString();
        }
        List<Object[]> entries = new ArrayList<>(c.ledger);
        entries.sort((p, q) -> ((LocalDateTime) p[0]).compareTo((LocalDateTime) q[0]));
        double balance = 0;
        List<String> rows = new ArrayList<>();
        for (Object[] e : entries) {
            double amount = (Double) e[1];
            balance = round(balance + amount);
            rows.add(0, new Xml().row("ITSWalletTranscationDetail", "Credit", amount > 0 ? amount : 0, "Debit",
                    amount < 0 ? -amount : 0,
                    "DebitCreditStatus", amount > 0 ? 1 : 2, "TransDate", ((LocalDateTime) e[0]).format(LEDGER), "Details", e[2],
                    "JM_PayableAmount", balance).toString());
        }
        return String.join("", rows);
    }

    // ---------------------------------------------------------------- my bookings and journeys

    private String journeyDetail(Map<String, String> a) {
        Booking b = booking(a.get("PNRNo"));
        boolean ok = b != null && b.order.orderNo == num(a.get("OrderNo"));
        return new Xml().row("PassengerJourneyDetail", "PassengerJourneyDetailString", ok ? ticket(b) : "", "STATUS", ok ? 1 : 0,
                "Message", ok ? "" : "No booking has PNR " + a.get("PNRNo") + " in order " + a.get("OrderNo") + ".").toString();
    }

    private String myBookings(Map<String, String> a) {
        int custId = (int) num(a.get("CustID"));
        String email = a.get("EmailID").trim();
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings) {
            if (custId > 0 && b.custId == custId || !email.isEmpty() && email.equalsIgnoreCase(b.email)) {
                mine.add(b);
            }
        }
        mine.sort((p, q) -> departure(q.trip).compareTo(departure(p.trip)));
        Xml x = new Xml();
        for (Booking b : mine) {
            x.row("MyBookingDetails", "CustName", b.name, "OrderNo", b.order.orderNo, "PNRNo", b.pnr,
                    "JourneyDate", b.trip.date.format(DMY), "JourneyTime", departure(b.trip).format(TIME),
                    "SubRoute", b.trip.service.from.name + " - " + b.trip.service.to.name, "SeatList",
                            String.join(",", b.seats.keySet()),
                    "Status", b.status, "PickUpName", point(b.trip.service.from, b.pickupId).name, "EmailID", b.email,
                    "FromCityId", b.trip.service.from.id, "ToCityId", b.trip.service.to.id);
        }
        return custId <= 0 && email.isEmpty() ? x.status(0, "Please log in to see your bookings.").toString()
                : x.status(1, mine.size() + " booking(s)").toString();
    }

    private Point point(City city, int id) {
        for (Point p : city.points) {
            if (p.id == id) {
                return p;
            }
        }
        return city.points.get(0);
    }

    private String ticket(Booking b) {
        Service s = b.trip.service;
        Point pick = point(s.from, b.pickupId), drop = point(s.to, b.dropId);
        StringBuilder seats = new StringBuilder();
        for (Map.Entry<String, String> e : b.seats.entrySet()) {
            seats.append(seats.length() == 0 ? "" : ", ").append(e.getKey()).append(" (").append(e.getValue()).append(')');
        }
        return "PNR: " + b.pnr + "\nOrder: " + b.order.orderNo + "\nPassenger: " + b.name + " (" + b.mobile + ")"
                + "\nRoute: " + s.from.name + " - " + s.to.name + "\nDate: " + departure(b.trip).format(DMY) + " " + departure(b.trip).format(TIME)
                + "\nBus: " + (s.ac ? "A/C " : "Non A/C ") + arrangementNames.get(s.arrangement) + "\nSeats: " + seats
                + "\nBoarding: " + pick.name + " at " + departure(b.trip).plusMinutes(pick.minutes).format(TIME)
                + "\nDropping: " + drop.name + " at " + arrival(b.trip).minusMinutes(drop.minutes).format(TIME)
                + "\nFare: Rs " + paid(b, b.seats.keySet()) + "\nStatus: "
                + new String[]{"", "Awaiting payment", "Confirmed", "Partly cancelled", "Cancelled"}[b.status];
    }

    // ---------------------------------------------------------------- cancellation

    private String policyHtml() {
        StringBuilder html = new StringBuilder("<h3>Cancellation policy</h3><table border=\"1\"><tr><th>Time before departure</th><th>Refund</th></tr>");
        for (String[] row : items(seed.getProperty("policy"))) {
            html.append("<tr><td>").append(row[0].equals("0") ? "Less than the above" : row[0] + " hours or more")
                    .append("</td><td>").append(row[1]).append("%</td></tr>");
        }
        return html.append("</table><p>Refunds of registered customers go to their wallet.</p>").toString();
    }

    /** Percent of the fare refunded when cancelling now, or -1 when the bus has left. */
    private double refundPercent(Booking b) {
        long hours = Duration.between(LocalDateTime.now(), departure(b.trip)).toHours();
        if (departure(b.trip).isBefore(LocalDateTime.now())) {
            return -1;
        }
        for (String[] row : items(seed.getProperty("policy"))) {
            if (hours >= Integer.parseInt(row[0])) {
                return Double.parseDouble(row[1]);
            }
        }
        return 0;
    }

    /** What was paid for these seats: their fares less their share of the coupon discount. */
    private double paid(Booking b, Iterable<String> seats) {
        double sum = 0;
        for (String no : seats) {
            sum += b.fares.get(no);
        }
        return round(b.gross == 0 ? 0 : sum * (1 - b.discount / b.gross));
    }

    private Booking booking(String pnr) {
        for (Booking b : bookings) {
            if (String.valueOf(b.pnr).equals(pnr.trim())) {
                return b;
            }
        }
        return null;
    }

    /** Why the booking cannot be cancelled now, or null when it can. */
    private String notCancellable(Booking b) {
        if (b == null) {
            return "No ticket has this PNR.";
        } else if (b.status == AWAITING_PAYMENT) {
            return "The ticket is not paid yet.";
        } else if (b.status == CANCELLED) {
            return "The ticket is already cancelled.";
        }
        return refundPercent(b) < 0 ? "The journey has already started." : null;
    }

    /** The booking of a PNR that also matches the e-mail, cities and date the customer typed. */
    private Booking typedBooking(String pnr, String email, String fromId, String toId, String date) {
        Booking b = booking(pnr);
        return b != null && b.email.equalsIgnoreCase(email.trim()) && b.trip.service.from.id == num(fromId)
                && b.trip.service.to.id == num(toId) && b.trip.date.toString().equals(date.trim()) ? b : null;
    }

    private String cancellationDetails(Map<String, String> a) {
        Booking b = typedBooking(a.get("PNRNo"), a.get("EmailID"), a.get("FromCityID"), a.get("ToCityID"), a.get("JourneyDate"));
        String problem = b == null ? "No ticket matches this PNR, e-mail, route and date." : notCancellable(b);
        if (problem != null) {
            return new Xml().status(0, problem).toString();
        }
        List<Booking> legs = new ArrayList<>(Collections.singletonList(b));
        if (b.order.legs.indexOf(b) == 0 && b.order.legs.size() > 1 && notCancellable(b.order.legs.get(1)) == null) {
            legs.add(b.order.legs.get(1));
        }
        Xml x = new Xml().status(1, "Ticket found");
        for (Booking leg : legs) {
            double paid = paid(leg, leg.seats.keySet()), percent = refundPercent(leg);
            String seats = String.join(",", leg.seats.keySet());
            x.row("CancellationDetails", "FromCityId", leg.trip.service.from.id, "ToCityId", leg.trip.service.to.id,
                    "SubRoute", leg.trip.service.from.name + " - " + leg.trip.service.to.name, "PNRNo", leg.pnr,
                    "OrderDetailID", leg.detailId, "M_OrderID", leg.order.orderNo, "OrderAmount", paid,
                    "RefundAmount", round(paid * percent / 100), "SeatNames", seats, "RefundPer", percent,
                    "JourneyDate", leg.trip.date.atStartOfDay().format(ISO), "CustName", leg.name, "CustMobile", leg.mobile,
                    "SeatList", seats, "PNRAmount", paid, "TotalPax", leg.seats.size());
        }
        return x.toString();
    }

    private String partialDetails(Map<String, String> a) {
        Xml rows = new Xml();
        for (String p : new String[]{"", "Return"}) {
            if (!p.isEmpty() && !a.containsKey("ReturnPNRNo")) {
                continue;
            }
            Booking b = typedBooking(a.get(p + "PNRNo"), a.get(p + "EmailID"), a.get(p + "FromCityID"),
                    a.get(p + "ToCityID"), a.get(p + "JourneyDate"));
            String problem = b == null ? "No ticket matches PNR " + a.get(p + "PNRNo") + " with this e-mail, route and date." : notCancellable(b);
            List<String> seats = seatList(a.get(p + "SeatList"));
            if (problem == null && (seats.isEmpty() || !b.seats.keySet().containsAll(seats))) {
                problem = "Choose seats of PNR " + b.pnr + ".";
            }
            if (problem != null) {
                return new Xml().status(0, problem).toString();
            }
            double percent = refundPercent(b);
            rows.row("CancellationDetails", "Cancel_SeatList", String.join(",", seats), "PNRNo", b.pnr, "M_OrderID",
                    b.order.orderNo,
                    "OrderID", b.order.orderNo, "OrderDetailID", b.detailId, "CustID", b.custId,
                    "RefundAmount", round(paid(b, seats) * percent / 100), "RefundPer", percent);
        }
        return new Xml().status(1, "Refund worked out").toString() + rows;
    }

    private static List<String> seatList(String csv) {
        List<String> seats = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (s.trim().length() > 0) {
                seats.add(s.trim());
            }
        }
        return seats;
    }

    /** Cancels seats of a booking and refunds them by the policy; returns the refund. */
    private double cancel(Booking b, List<String> seats) {
        double refund = round(paid(b, seats) * refundPercent(b) / 100);
        for (String no : seats) {
            b.seats.remove(no);
        }
        b.status = b.seats.isEmpty() ? CANCELLED : PART_CANCELLED;
        Customer c = customers.get(b.custId);
        if (c != null && refund > 0) {
            c.ledger.add(new Object[]{LocalDateTime.now(), refund,
                    "Refund for PNR " + b.pnr + " seats " + String.join(",", seats)});
        }
        sms.sms(b.mobile, "Seats " + String.join(",",
                seats) + " of PNR " + b.pnr + " cancelled. Refund Rs " + refund + ".", null);
        return refund;
    }

    private String refundNote(Booking b, double refund) {
        return "Rs " + refund + (customers.containsKey(b.custId) ? " credited to your wallet" : " returned to your payment");
    }

    private String confirmCancellation(Map<String, String> a) {
        StringBuilder refunds = new StringBuilder(), tickets = new StringBuilder();
        String problem = null;
        for (String p : new String[]{"", "Return"}) {
            String pnr = a.get(p + "PNRNo"), detail = a.get(p + "OrderDetailID");
            if (pnr.trim().isEmpty()) {
                continue;
            }
            Booking b = booking(pnr);
            problem = b != null && String.valueOf(b.detailId).equals(detail.trim()) ? notCancellable(b) : "No ticket has PNR " + pnr + ".";
            if (problem != null) {
                break;
            }
            double refund = cancel(b, new ArrayList<>(b.seats.keySet()));
            refunds.append(refunds.length() == 0 ? "" : "; ").append("PNR ").append(b.pnr).append(": ").append(refundNote(b, refund));
            tickets.append(tickets.length() == 0 ? "" : "; ").append("PNR ").append(b.pnr).append(" cancelled");
        }
        if (refunds.length() == 0) {
            return new Xml().status(0, problem == null ? "No ticket to cancel." : problem).toString();
        }
        return new Xml().open("StatusMessage").el("Status", 1).el("StatusMessage", "Ticket cancelled").el("RefundStatus", 1)
                .close("StatusMessage").row("CancellationDetails", "RefundStatusMsg", refunds, "StatusMsg", tickets).toString();
    }

    private String partialConfirm(Map<String, String> a) {
        List<Booking> legs = new ArrayList<>();
        List<List<String>> legSeats = new ArrayList<>();
        for (String p : new String[]{"", "Return"}) {
            if (!p.isEmpty() && !a.containsKey("ReturnPNRNo")) {
                continue;
            }
            Booking b = booking(a.get(p + "PNRNo"));
            List<String> seats = seatList(a.get(p + "SeatList"));
            String problem = b != null && String.valueOf(b.detailId).equals(a.get(p + "OrderDetailID").trim()) ? notCancellable(b)
                    : "No ticket has PNR " + a.get(p + "PNRNo") + ".";
            if (problem == null && (seats.isEmpty() || !b.seats.keySet().containsAll(seats))) {
                problem = "Choose seats of PNR " + b.pnr + ".";
            }
            if (problem != null) {
                return new Xml().status(0, problem).toString();
            }
            legs.add(b);
            legSeats.add(seats);
        }
        Xml x = new Xml().status(1, "Seats cancelled");
        StringBuilder tickets = new StringBuilder();
        for (int i = 0; i < legs.size(); i++) {
            Booking b = legs.get(i);
            int oldPnr = b.pnr;
            double refund = cancel(b, legSeats.get(i));
            if (!b.seats.isEmpty()) {
                b.pnr = nextPnr++; // the seats left travel on a new ticket
                tickets.append(tickets.length() == 0 ? "" : "\n\n").append(ticket(b));
            }
            x.row("ConfirmCancellation", "Status", 1, "NewPNRNO", b.seats.isEmpty() ? "0" : String.valueOf(b.pnr),
                    "RefundAmount", refund,
                    "Message", "Seats " + String.join(",",
                            legSeats.get(i)) + " of PNR " + oldPnr + " cancelled, " + refundNote(b, refund) + ".");
        }
        return x.nested("TicketPrint", tickets).toString();
    }

    // ---------------------------------------------------------------- helpers

    private static String masked(String mobile) {
        return mobile.length() > 4 ? "******" + mobile.substring(mobile.length() - 4) : mobile;
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static LocalDate parse(String text, DateTimeFormatter format) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10), format);
        } catch (Exception e) {
            return null;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Writes reply elements; text is XML-escaped. */
    static class Xml {
        private final StringBuilder out = new StringBuilder();

        Xml open(String tag) {
            out.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            out.append("</").append(tag).append('>');
            return this;
        }

        Xml el(String tag, Object text) {
            return open(tag).text(text).close(tag);
        }

        Xml text(Object text) {
            String s = text == null ? "" : String.valueOf(text);
            out.append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            return this;
        }

        /** One element holding a child element per name/value pair. */
        Xml row(String tag, Object... namesAndValues) {
            open(tag);
            for (int i = 0; i < namesAndValues.length; i += 2) {
                el((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            return close(tag);
        }

        /** The screens read these from an element nested in an element of the same name. */
        Xml nested(String tag, Object text) {
            return open(tag).el(tag, text).close(tag);
        }

        Xml status(int status, String message) {
            return open("StatusMessage").el("Status", status).el("StatusMessage", message).close("StatusMessage");
        }

        @Override
        public String toString() {
            return out.toString();
        }
    }
}
