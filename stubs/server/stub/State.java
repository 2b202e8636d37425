// Stand-in for the backend the app talks to, which cannot be had here: the in-memory state
// (drivers, codes, organisations, orders, ledgers, integral, feedback, logs) the stand-in's
// replies are computed from. Nothing is persisted; a new Backend starts from the seed below.
package stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    public static final SecureRandom RANDOM = new SecureRandom();

    /** One region of the seed: a district with its city and province and a centre point. */
    public static class District {
        public final String province, city, name;
        public final int code, cityCode;
        public final double lat, lng;

        District(String province, String city, int cityCode, String name, int code, double lat, double lng) {
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.name = name;
            this.code = code;
            this.lat = lat;
            this.lng = lng;
        }

        public String path() {
            return province + " " + city + " " + name;
        }
    }

    public static class Org {
        public final long id;
        public final String name, type, company, contactPhone, wechat;
        public final int ocr, cityCode;

        Org(long id, String name, String type, int ocr, int cityCode, String company, String contactPhone, String wechat) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.ocr = ocr;
            this.cityCode = cityCode;
            this.company = company;
            this.contactPhone = contactPhone;
            this.wechat = wechat;
        }
    }

    public static class Poi {
        public final String id, name, address;
        public final int code;
        public final double lat, lng;

        Poi(String id, String name, int code, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class Driver {
        public String phone, password = "", licenseid, name = "", face = "", vehicleno = "", token;
        public int type, faceenable;
        public long orgid;
        public int region;
        public String adcode = "";
        public String loginid = "";
        public JsonObject vehicle = new JsonObject();   // vehicle fields (DriverReg / d/ModifyVehicleInfo)
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        public boolean working;
        public String workSerial = "";
        public long workStart, onlineSeconds;
        public double lng, lat;
        public long posTime;
        public final List<String> blackPhones = new ArrayList<>();
        public String currentOrder = "";
        public byte[] qrcode;
        public String returnRegion = "", poolName = "";
        public long poolJoined;
        public long created = System.currentTimeMillis();
    }

    /** One ledger row: amounts in fen; the balance is the sum of a driver's rows. */
    public static class LedgerRow {
        public String licenseid, serial, paytype, paychannel, description, outTradeNo = "", transactionId = "";
        public long amount, gift, period;
    }

    /** One integral row: amounts in thousandths; type as the app names it (order, invite, buy, selled, sell, sellback, punish, online, distance, service). */
    public static class IntegralRow {
        public String licenseid, type;
        public long integral, period;
    }

    /** An integral offer on the market. */
    public static class Offer {
        public String uuid, licenseid, owner;
        public long orgid, price, count, period, type, state;
    }

    public static class QRPay {
        public String outTradeNo, licenseid, channel;
        public long price;
        public boolean paid;
    }

    public static class Bid {
        public String licenseid, phone, vehicleno, name, district = "", poi = "", aoi = "";
        public double lng, lat, distance;
        public long period;
        public boolean giveup;
        public int integral;
    }

    public static class Event {
        public int event;
        public long period;
        public double lat, lng;
        public String poi = "";
    }

    public static class Order {
        public String serial, from, to, remark = "", ordertype, phone, ac;
        public double lat, lng;
        public long time;
        public int sendcount;
        public final Map<String, Long> distance = new LinkedHashMap<>();
        public final List<Bid> bids = new ArrayList<>();
        public final List<String> offered = new ArrayList<>();   // licence ids the order was pushed to
        public final Map<String, String> reports = new LinkedHashMap<>();  // licence id -> report type (driverdisablepassenger)
        public final List<JsonObject> track = new ArrayList<>();             // positions uploaded while it was the winner's current order
        public boolean contest;             // bidders were sent a PrepareRob and slide for it
        public final List<Event> events = new ArrayList<>();
        public String winner;               // licence id
        public boolean assigned, cancelled, closed;
        public String assignedTo;           // licence id of an assigned order
        public int rating = -1;
        public boolean complained;

        public int lastEvent() {
            return events.isEmpty() ? -1 : events.get(events.size() - 1).event;
        }
    }

    /** state: 0 under review, 1 confirmed and awaiting the driver, 2 handled; type 1 reported by a driver, 2 by the platform. */
    public static class Punish {
        public String uuid, serial, licenseid, msg;
        public long price, period, state, type;
    }

    // ---- the state itself ----
    public final List<District> districts = new ArrayList<>();
    public final List<Org> orgs = new ArrayList<>();
    public final List<Poi> pois = new ArrayList<>();
    public final Map<String, Driver> drivers = new LinkedHashMap<>();          // by phone
    public final Map<String, String> codes = new LinkedHashMap<>();            // phone -> yzm
    public final Map<String, String> faceChecks = new LinkedHashMap<>();       // open face check nonce -> phone
    public final Map<String, Order> orders = new LinkedHashMap<>();            // by serial
    public final List<LedgerRow> ledger = new ArrayList<>();
    public final List<IntegralRow> integral = new ArrayList<>();
    public final List<Offer> offers = new ArrayList<>();
    public final Map<String, QRPay> qrpays = new LinkedHashMap<>();
    public final List<Punish> punishes = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> logs = new ArrayList<>();
    public final Map<String, JsonObject> images = new LinkedHashMap<>();
    public final List<JsonObject> releases = new ArrayList<>();
    public final List<JsonObject> invites = new ArrayList<>();
    public final Map<String, Long> soldCounts = new LinkedHashMap<>();         // licence id -> integral units sold
    public final Map<String, List<JsonObject>> packages = new LinkedHashMap<>();

    State() {
        seed();
    }

    private void seed() {
        districts.add(new District("山东省", "青岛市", 370200, "市南区", 370202, 36.0664, 120.3830));
        districts.add(new District("山东省", "青岛市", 370200, "市北区", 370203, 36.0874, 120.3745));
        districts.add(new District("山东省", "青岛市", 370200, "黄岛区", 370211, 35.9606, 120.1981));
        districts.add(new District("山东省", "青岛市", 370200, "崂山区", 370212, 36.1071, 120.4686));
        districts.add(new District("山东省", "济南市", 370100, "历下区", 370102, 36.6664, 117.0767));
        districts.add(new District("山东省", "济南市", 370100, "市中区", 370103, 36.6510, 116.9977));
        districts.add(new District("北京市", "北京市", 110100, "东城区", 110101, 39.9288, 116.4160));
        districts.add(new District("北京市", "北京市", 110100, "西城区", 110102, 39.9123, 116.3660));
        districts.add(new District("广东省", "深圳市", 440300, "福田区", 440304, 22.5410, 114.0504));

        orgs.add(new Org(1001, "青岛出租车服务中心", "出租车", 1, 370200, "青岛交运出租汽车有限公司", "0532-80000001", "qd-taxi"));
        orgs.add(new Org(1002, "青岛网约车服务", "网约车", 0, 370200, "青岛网约出行有限公司", "0532-80000002", "qd-ride"));
        orgs.add(new Org(2001, "济南出租车服务中心", "出租车", 1, 370100, "济南出租汽车有限公司", "0531-80000001", "jn-taxi"));
        orgs.add(new Org(3001, "北京出租车服务中心", "出租车", 0, 110100, "北京出租汽车有限公司", "010-80000001", "bj-taxi"));
        // 深圳 (440300) has no organisation: the city is "not open".

        pois.add(new Poi("P370202001", "五四广场", 370202, "山东省青岛市市南区东海西路", 36.0617, 120.3846));
        pois.add(new Poi("P370202002", "青岛火车站", 370202, "山东省青岛市市南区泰安路2号", 36.0645, 120.3129));
        pois.add(new Poi("P370203001", "青岛北站", 370203, "山东省青岛市李沧区静乐路1号", 36.1679, 120.3683));
        pois.add(new Poi("P370203002", "台东步行街", 370203, "山东省青岛市市北区台东三路", 36.0799, 120.3546));
        pois.add(new Poi("P370212001", "崂山风景区", 370212, "山东省青岛市崂山区", 36.1470, 120.6139));
        pois.add(new Poi("P370211001", "金沙滩", 370211, "山东省青岛市黄岛区", 35.9658, 120.2600));
        pois.add(new Poi("P370102001", "泉城广场", 370102, "山东省济南市历下区泺源大街", 36.6612, 117.0194));
        pois.add(new Poi("P370103001", "济南站", 370103, "山东省济南市天桥区车站街19号", 36.6701, 116.9889));
        pois.add(new Poi("P110101001", "天安门广场", 110101, "北京市东城区", 39.9033, 116.3977));
        pois.add(new Poi("P110102001", "北京西单", 110102, "北京市西城区西单北大街", 39.9093, 116.3744));

        JsonObject r = new JsonObject();
        r.addProperty("versionCode", 1);
        r.addProperty("versionName", "1.0.0");
        r.addProperty("date", "2024-01-01");
        r.addProperty("mode", 2);
        r.addProperty("downloadUrl", "");
        com.google.gson.JsonArray logs = new com.google.gson.JsonArray();
        logs.add("首个版本");
        r.add("logs", logs);
        releases.add(r);
    }

    // ---- look-ups ----
    public Driver byToken(String token) {
        if (token == null || token.isEmpty() || "null".equals(token)) return null;
        for (Driver d : drivers.values()) if (token.equals(d.token)) return d;
        return null;
    }

    public Driver byLicence(String id) {
        if (id == null) return null;
        for (Driver d : drivers.values()) if (id.equals(d.licenseid)) return d;
        return null;
    }

    public Org org(long id) {
        for (Org o : orgs) if (o.id == id) return o;
        return null;
    }

    public District district(int code) {
        for (District d : districts) if (d.code == code) return d;
        return null;
    }

    public District nearest(double lat, double lng) {
        District best = null;
        double bd = Double.MAX_VALUE;
        for (District d : districts) {
            double m = haversine(lat, lng, d.lat, d.lng);
            if (m < bd) {
                bd = m;
                best = d;
            }
        }
        return best;
    }

    public long balance(String licenseid) {
        long s = 0;
        for (LedgerRow r : ledger) if (r.licenseid.equals(licenseid)) s += r.amount;
        return s;
    }

    public long gift(String licenseid) {
        long s = 0;
        for (LedgerRow r : ledger) if (r.licenseid.equals(licenseid)) s += r.gift;
        return s;
    }

    public long integralOf(String licenseid) {
        long s = 0;
        for (IntegralRow r : integral) if (r.licenseid.equals(licenseid)) s += r.integral;
        return s;
    }

    public LedgerRow addLedger(String licenseid, long amount, long gift, String paytype, String paychannel, String description, String serial) {
        LedgerRow r = new LedgerRow();
        r.licenseid = licenseid;
        r.amount = amount;
        r.gift = gift;
        r.paytype = paytype;
        r.paychannel = paychannel;
        r.description = description;
        r.serial = serial == null ? "" : serial;
        r.period = System.currentTimeMillis();
        ledger.add(r);
        return r;
    }

    public IntegralRow addIntegral(String licenseid, long amount, String type) {
        IntegralRow r = new IntegralRow();
        r.licenseid = licenseid;
        r.integral = amount;
        r.type = type;
        r.period = System.currentTimeMillis();
        integral.add(r);
        return r;
    }

    // ---- helpers ----
    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A licence id shaped like an 18-character ID number, unique in this state. */
    public String newLicence() {
        String id;
        do {
            id = "37020" + digits(12) + "X";
        } while (byLicence(id) != null);
        return id;
    }

    /** A 16-character order serial, unique in this state. */
    public String newSerial() {
        String s;
        do {
            s = new java.text.SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date()) + digits(4);
        } while (orders.containsKey(s));
        return s;
    }
}
