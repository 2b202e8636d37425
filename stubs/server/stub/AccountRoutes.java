// Stand-in for the backend the app talks to, which cannot be had here: start-up, login,
// registration, account and session routes, computed from the stand-in's State.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountRoutes {

    static void register(Backend b) {
        State st = b.state;
        Map<String, Backend.Route> r = b.routes;

        r.put("driver/GetDriverRegState", q -> {
            State.Driver d = st.drivers.get(q.s("p"));
            JsonObject o = Backend.ok();
            if (d == null) {
                o.addProperty("type", 0);
                return o;
            }
            o.addProperty("type", d.type);
            o.addProperty("id", d.licenseid);
            o.addProperty("dn", d.name);
            o.addProperty("face", d.face);
            o.addProperty("faceenable", d.faceenable);
            o.addProperty("phone", d.phone);
            return o;
        });

        Backend.Route sendCode = q -> {
            String phone = q.s("phone");
            if (!phone.matches("1\\d{10}")) throw new Backend.Refuse("手机号码格式不正确");
            if ("driver/GetConfirmCodeByNCV2".equals(q.route) && q.s("p").isEmpty())
                throw new Backend.Refuse("请先完成滑动验证");
            // No message is actually sent: the four-digit code is kept in codes under the phone
            // number and handed back in the reply as yzm, even though the reply text says it was
            // sent.
            String code = State.digits(4);
            st.codes.put(phone, code);
            JsonObject o = Backend.ok("验证码已发送");
            o.addProperty("yzm", code);
            return o;
        };
        r.put("driver/GetConfirmCodeByNCV2", sendCode);
        r.put("driver/GetConfirmCode", sendCode);

        r.put("driver/DriverLoginSetPassWord", q -> {
            String phone = q.s("phone"), pw = q.s("pw");
            if (pw.isEmpty()) throw new Backend.Refuse("密码不能为空");
            if (!st.codes.containsKey(phone)) throw new Backend.Refuse("请先获取验证码");
            State.Driver d = st.drivers.get(phone);
            if (d == null) {
                if (!phone.matches("1\\d{10}")) throw new Backend.Refuse("手机号码格式不正确");
                d = new State.Driver();
                d.phone = phone;
                d.type = 1;
                d.licenseid = st.newLicence();
                st.drivers.put(phone, d);
            }
            d.password = pw;
            st.codes.remove(phone);
            return Backend.ok("密码设置成功");
        });

        r.put("driver/DriverPassWordLogin", q -> {
            State.Driver d = st.drivers.get(q.s("phone"));
            if (d == null) throw new Backend.Refuse("账号不存在，请先注册");
            if (d.password.isEmpty() || !d.password.equals(q.s("pw"))) throw new Backend.Refuse("密码错误");
            JsonObject o = Backend.ok("登录成功");
            o.addProperty("state", d.type);
            o.addProperty("time", System.currentTimeMillis() / 1000);
            return o;
        });

        r.put("driver/getfacesign", q -> {
            State.Driver d = st.drivers.get(q.s("p"));
            if (d == null) throw new Backend.Refuse("账号不存在");
            if (!d.licenseid.equals(q.s("idNo")) || !d.name.equals(q.s("name"))) throw new Backend.Refuse("身份信息不一致");
            if (d.faceenable != 1 || d.face.isEmpty()) throw new Backend.Refuse("未开通人脸登录");
            String nonce = State.uuid();
            st.faceChecks.put(nonce, d.phone);
            JsonObject o = Backend.ok();
            o.addProperty("nonce", nonce);
            o.addProperty("userid", d.licenseid);
            o.addProperty("sign", Integer.toHexString((nonce + d.licenseid + d.name).hashCode()));
            return o;
        });

        r.put("driver/getfacepic", q -> {
            String phone = st.faceChecks.remove(q.s("OrderNo"));
            if (phone == null) throw new Backend.Refuse("人脸核验已失效，请重试");
            byte[] photo;
            try {
                photo = java.util.Base64.getDecoder().decode(q.s("Path"));
            } catch (IllegalArgumentException e) {
                photo = new byte[0];
            }
            // Only the JPEG start-of-image marker (FF D8) is checked. Unlike a real face check, no
            // face in the photo is compared with the stored one, so any JPEG passes for a driver
            // who has face login enabled.
            if (photo.length < 2 || (photo[0] & 0xff) != 0xFF || (photo[1] & 0xff) != 0xD8) throw new Backend.Refuse("照片格式不正确");
            State.Driver d = st.drivers.get(phone);
            if (d == null || d.faceenable != 1 || d.face.isEmpty()) throw new Backend.Refuse("人脸比对未通过");
            return Backend.ok("人脸验证通过");
        });

        r.put("d/driverloginsuccess", q -> {
            State.Driver d = st.drivers.get(q.s("phone"));
            if (d == null) throw new Backend.Refuse("账号不存在");
            String device = q.s("device");
            if (!device.isEmpty()) {
                JsonObject info = new JsonObject();
                info.addProperty("manufacturer", q.s("manufacturer"));
                info.addProperty("product", q.s("product"));
                info.addProperty("model", q.s("model"));
                info.addProperty("androidid", q.s("androidid"));
                info.addProperty("msg", q.s("msg"));
                info.addProperty("period", System.currentTimeMillis());
                d.devices.put(device, info);
            }
            if (q.d("lng") != 0 && q.d("lat") != 0) {
                d.lng = q.d("lng");
                d.lat = q.d("lat");
                d.posTime = System.currentTimeMillis();
            }
            d.loginid = State.uuid();
            return Backend.ok(d.loginid);
        });

        r.put("driver/GetDriverState", q -> {
            State.Driver d = st.drivers.get(q.s("p"));
            if (d == null) throw new Backend.Refuse("账号不存在");
            if (d.token == null) d.token = State.uuid();
            String androidId = q.s("AndroidID");
            if (!androidId.isEmpty() && d.devices.isEmpty()) {
                JsonObject info = new JsonObject();
                info.addProperty("androidid", androidId.toUpperCase());
                info.addProperty("period", System.currentTimeMillis());
                d.devices.put(androidId.toUpperCase(), info);
            }
            return driverState(b, d);
        });

        r.put("driver/GetSystemConfig", q -> systemConfig(b, st.drivers.get(q.s("p"))));

        r.put("geocode/regeo", q -> {
            double lat = q.d("lat"), lng = q.d("lng");
            State.District dist = st.nearest(lat, lng);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(dist.code));
            o.addProperty("pid", String.valueOf(dist.cityCode));
            o.addProperty("name", dist.name);
            o.addProperty("deep", "2");
            o.addProperty("ext_path", dist.path());
            o.addProperty("geo_wkt", "POINT(" + lng + " " + lat + ")");
            List<State.Poi> near = new ArrayList<>(st.pois);
            near.sort((a, c) -> Double.compare(State.haversine(lat, lng, a.lat, a.lng), State.haversine(lat, lng, c.lat, c.lng)));
            JsonArray pois = new JsonArray();
            long n = q.has("poicount") ? q.l("poicount") : 0;
            for (int i = 0; i < Math.min(n, near.size()); i++) {
                State.Poi p = near.get(i);
                JsonObject po = new JsonObject();
                po.addProperty("name", p.name);
                po.addProperty("location", p.lng + "," + p.lat);
                po.addProperty("lat", p.lat);
                po.addProperty("lng", p.lng);
                pois.add(po);
            }
            o.add("pois", pois);
            return o;
        });

        r.put("driver/GetDriverDistrict", q -> {
            String city = q.s("city");
            String code = q.s("code");
            int cityCode = -1;
            for (State.District d : st.districts) {
                if (d.city.equals(city) || String.valueOf(d.code).equals(code) || String.valueOf(d.cityCode).equals(code)) {
                    cityCode = d.cityCode;
                    break;
                }
            }
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            JsonArray org = new JsonArray();
            for (State.District d : st.districts) {
                if (d.cityCode != cityCode) continue;
                JsonObject e = new JsonObject();
                e.addProperty("code", d.code);
                e.addProperty("area", d.name);
                list.add(e);
            }
            for (State.Org g : st.orgs) {
                if (g.cityCode != cityCode) continue;
                org.add(orgJson(g));
            }
            o.add("list", list);
            o.add("org", org);
            return o;
        });

        r.put("driver/UpdateDriverOrgID", q -> {
            State.Driver d = st.drivers.get(q.s("p"));
            if (d == null) throw new Backend.Refuse("账号不存在");
            State.Org g = st.org(q.l("id"));
            if (g == null) throw new Backend.Refuse("组织不存在");
            d.orgid = g.id;
            String code = q.s("code");
            if (!code.isEmpty()) {
                d.adcode = code;
                State.District dist = st.district((int) q.l("code"));
                if (dist != null) d.region = dist.cityCode;
            }
            return Backend.ok("修改成功");
        });

        Backend.Route reg = q -> {
            String phone = q.s("DriverPhone");
            State.Driver d = st.drivers.get(phone);
            if (d == null) throw new Backend.Refuse("请先设置登录密码");
            if (d.type == 2) throw new Backend.Refuse("资料正在审核中，请勿重复提交");
            if (d.type == 3) throw new Backend.Refuse("该账号已完成注册");
            String licence = q.s("LicenseID");
            if (licence.isEmpty()) throw new Backend.Refuse("请填写身份证号");
            State.Driver other = st.byLicence(licence);
            if (other != null && other != d) throw new Backend.Refuse("该身份证号已注册");
            State.Org g = st.org(q.l("OrgID"));
            if (g == null) throw new Backend.Refuse("请选择入驻组织");
            String vno = q.s("VehicleNo");
            if (vno.length() < 2) throw new Backend.Refuse("请填写车牌号");
            d.licenseid = licence;
            d.name = q.s("DriverName");
            d.orgid = g.id;
            if (!q.s("ADCode").isEmpty()) {
                d.adcode = q.s("ADCode");
                State.District dist = st.district((int) q.l("ADCode"));
                if (dist != null) d.region = dist.cityCode;
            }
            d.vehicleno = vno;
            d.face = q.s("Face");
            for (String k : new String[]{"CompanyName", "VehicleNo", "Seats", "Brand", "Model", "VehicleType", "OwnerName",
                    "CarAddress", "EngineId", "VIN", "CarRegDate", "IssueDate", "UseCharacter", "XCZPath1", "XCZPath2",
                    "CarPath", "ZGZPath", "YSZPath", "Total", "Dimens", "Curb"}) {
                d.vehicle.addProperty(k, q.s(k));
            }
            if (q.d("Longitude") != 0 && q.d("Latitude") != 0) {
                d.lng = q.d("Longitude");
                d.lat = q.d("Latitude");
            }
            d.type = 2;
            return regBean(d, "提交成功，请等待审核");
        };
        r.put("driver/DriverReg", q -> {
            try {
                return reg.handle(q);
            } catch (Backend.Refuse refuse) {
                JsonObject o = new JsonObject();
                o.addProperty("result", false);
                o.addProperty("msg", refuse.getMessage());
                o.addProperty("failmsg", refuse.getMessage());
                return o;
            }
        });

        r.put("driver/CheckLicenseID", q -> {
            String id = q.s("id");
            if (id.isEmpty()) throw new Backend.Refuse("请填写身份证号");
            State.Driver other = st.byLicence(id);
            if (other != null && other.type >= 2) throw new Backend.Refuse("该身份证号已注册");
            if (q.has("orgid") && st.org(q.l("orgid")) == null) throw new Backend.Refuse("组织不存在");
            return Backend.ok("可以注册");
        });

        r.put("driver/GetOSSSTS", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            // The id, secret and token are random UUID text, not credentials issued by a security
            // token service, so a real object store would not accept them.
            o.addProperty("id", "STS." + State.uuid().substring(0, 16));
            o.addProperty("secret", State.uuid());
            o.addProperty("token", State.uuid() + State.uuid());
            return o;
        });

        r.put("driver/ocrbytencent", q -> {
            // The stand-in cannot read text from an image: it answers with empty fields, a vehicle document with the record.
            JsonObject o = new JsonObject();
            if (q.s("url").isEmpty()) {
                o.addProperty("result", false);
                o.addProperty("msg", "图片地址为空");
                return o;
            }
            long mode = q.l("mode");
            if (mode < 0 || mode > 5) {
                o.addProperty("result", false);
                o.addProperty("msg", "不支持的识别类型");
                return o;
            }
            o.addProperty("result", true);
            o.addProperty("msg", "");
            for (String k : new String[]{"Name", "Sex", "Nation", "Nationality", "DateOfBirth", "DateOfFirstIssue", "Class",
                    "StartDate", "EndDate", "CardCode", "ArchivesCode", "Record", "Birth", "Address", "IdNum", "Authority",
                    "ValidDate", "LicenseNumber", "ReleaseDate", "OperationLicenseNumber", "VehicleOwner", "VehicleNumber", "Number"}) {
                o.addProperty(k, "");
            }
            // A vehicle licence (modes 3 and 4) or a car photo (mode 5) reads as the vehicle on record for this phone.
            State.Driver owner = st.drivers.get(q.s("phone"));
            if (owner != null && mode >= 3) {
                JsonObject v = owner.vehicle;
                String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(owner.created));
                JsonObject front = new JsonObject();
                front.addProperty("PlateNo", owner.vehicleno);
                front.addProperty("VehicleType", str(v, "VehicleType"));
                front.addProperty("Owner", str(v, "OwnerName"));
                front.addProperty("Address", str(v, "CarAddress"));
                front.addProperty("UseCharacter", str(v, "UseCharacter"));
                front.addProperty("Model", str(v, "Brand") + str(v, "Model"));
                front.addProperty("Vin", String.format("LSV%014d", Math.abs((long) owner.licenseid.hashCode())));
                front.addProperty("EngineNo", String.format("%08d", Math.abs((long) owner.phone.hashCode()) % 100000000));
                front.addProperty("RegisterDate", day);
                front.addProperty("IssueDate", day);
                front.addProperty("Seal", "");
                JsonObject back = new JsonObject();
                back.addProperty("PlateNo", owner.vehicleno);
                back.addProperty("AllowNum", str(v, "Seats") + "人");
                for (String k : new String[]{"FileNo", "TotalMass", "CurbWeight", "LoadQuality", "ExternalSize", "Marks", "Record", "TotalQuasiMass"}) {
                    back.addProperty(k, "");
                }
                o.add("FrontInfo", front);
                o.add("BackInfo", back);
                o.addProperty("Number", owner.vehicleno);
                o.addProperty("Confidence", 99);
            }
            o.addProperty("RequestId", State.uuid());
            o.add("RecognizeWarnCode", new JsonArray());
            o.add("RecognizeWarnMsg", new JsonArray());
            return o;
        });

        r.put("d/accountlogout", q -> {
            State.Driver d = b.me(q);
            d.token = null;
            d.working = false;
            return Backend.ok("已退出登录");
        });

        r.put("d/DriverSetPassWord", q -> {
            State.Driver d = b.me(q);
            if (q.s("pw").isEmpty()) throw new Backend.Refuse("密码不能为空");
            d.password = q.s("pw");
            return Backend.ok("密码修改成功");
        });

        r.put("d/checkmodifyphone", q -> {
            b.me(q);
            if (st.drivers.containsKey(q.s("phone"))) throw new Backend.Refuse("该手机号已注册");
            return Backend.ok();
        });

        r.put("d/modifyphone", q -> {
            State.Driver d = b.me(q);
            String phone = q.s("phone");
            if (!phone.matches("1\\d{10}")) throw new Backend.Refuse("手机号码格式不正确");
            if (!d.licenseid.equals(q.s("id"))) throw new Backend.Refuse("账号信息不一致");
            // a number whose registration was never finished (type 1) is taken over, as Setting_Phone_2 lets it through
            State.Driver other = st.drivers.get(phone);
            if (other != null && other.type != 1) throw new Backend.Refuse("该手机号已注册");
            st.drivers.remove(d.phone);
            d.phone = phone;
            d.token = null;
            d.working = false;
            st.drivers.put(phone, d);
            return Backend.ok("手机号码修改成功");
        });

        r.put("d/disregdriver", q -> {
            State.Driver d = b.me(q);
            if (!d.licenseid.equals(q.s("id"))) throw new Backend.Refuse("账号信息不一致");
            return disreg(st, d);
        });

        r.put("d/disregdriverbyphone", q -> {
            State.Driver d = b.me(q);
            if (!d.phone.equals(q.s("phone"))) throw new Backend.Refuse("账号信息不一致");
            return disreg(st, d);
        });

        r.put("d/devicelist", q -> {
            State.Driver d = b.me(q);
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            for (JsonObject info : d.devices.values()) {
                JsonObject e = new JsonObject();
                e.addProperty("info", deviceInfo(info));
                list.add(e);
            }
            o.add("list", list);
            return o;
        });

        r.put("d/deletedevice", q -> {
            State.Driver d = b.me(q);
            if (!d.devices.values().removeIf(info -> deviceInfo(info).equals(q.s("info")))) throw new Backend.Refuse("设备不存在");
            return Backend.ok("删除成功");
        });

        r.put("driver/CheckAPPUpdate", q -> {
            long v = q.l("v");
            JsonObject latest = st.releases.get(0);
            JsonObject o = new JsonObject();
            if (latest.get("versionCode").getAsLong() > v) {
                o = latest.deepCopy();
                o.add("downloadUrl32", latest.get("downloadUrl"));
            } else {
                // No newer version: the current one is the latest.
                o.addProperty("versionCode", v);
                o.addProperty("versionName", "");
                o.addProperty("downloadUrl", "");
                o.addProperty("downloadUrl32", "");
                o.add("logs", new JsonArray());
                o.addProperty("date", "");
                o.addProperty("mode", 0);
            }
            return o;
        });

        r.put("d/getupdatehistory", q -> Backend.page(st.releases, q.l("count"), 20));
    }

    static JsonObject disreg(State st, State.Driver d) {
        if (d.working) throw new Backend.Refuse("请先收车再注销");
        if (!d.currentOrder.isEmpty()) throw new Backend.Refuse("存在未完成订单，无法注销");
        st.drivers.remove(d.phone);
        d.token = null;
        return Backend.ok("注销成功");
    }

    /** A device as the device list shows it: "brand|model|androidid|login time". */
    static String deviceInfo(JsonObject info) {
        return str(info, "manufacturer") + "|" + str(info, "model") + "|" + str(info, "androidid") + "|"
                + (info.has("period") ? info.get("period").getAsLong() : 0);
    }

    static JsonObject orgJson(State.Org g) {
        JsonObject e = new JsonObject();
        e.addProperty("id", g.id);
        e.addProperty("name", g.name);
        e.addProperty("type", g.type);
        e.addProperty("ocr", g.ocr);
        return e;
    }

    static JsonObject regBean(State.Driver d, String msg) {
        JsonObject o = Backend.ok(msg);
        JsonObject v = d.vehicle;
        o.addProperty("drivername", d.name);
        o.addProperty("companyname", str(v, "CompanyName"));
        o.addProperty("car", d.vehicleno);
        o.addProperty("carname", str(v, "Brand") + str(v, "Model"));
        o.addProperty("carregdate", str(v, "CarRegDate"));
        o.addProperty("vinnum", str(v, "VIN"));
        o.addProperty("idno", d.licenseid);
        o.addProperty("state", d.type);
        o.addProperty("type", d.type);
        o.addProperty("failmsg", "");
        o.addProperty("firsttime", String.valueOf(d.created));
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static JsonObject driverState(Backend b, State.Driver d) {
        State st = b.state;
        JsonObject o = Backend.ok();
        State.Org g = st.org(d.orgid);
        o.addProperty("token", d.token);
        o.addProperty("phone", d.phone);
        o.addProperty("licenseid", d.licenseid);
        o.addProperty("id", d.licenseid);
        o.addProperty("dn", d.name);
        o.addProperty("vehicleno", d.vehicleno);
        o.addProperty("orgid", d.orgid);
        o.addProperty("region", d.region);
        o.addProperty("company", g == null ? "" : g.company);
        o.addProperty("type", d.type);
        o.addProperty("state", d.type);
        o.addProperty("face", d.face);
        o.addProperty("faceenable", d.faceenable);
        o.addProperty("payuser", 0);
        o.addProperty("serviceuser", 0);
        o.addProperty("tts", "尾号%s的乘客订单，请注意查看");
        o.addProperty("serial", d.currentOrder);
        o.addProperty("meter", 1);
        o.addProperty("balance", st.balance(d.licenseid));
        o.addProperty("gift", st.gift(d.licenseid));
        o.addProperty("yue", st.balance(d.licenseid) / 100.0);
        o.addProperty("integral", st.integralOf(d.licenseid));
        o.addProperty("onlinetime", d.onlineSeconds);
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int dayrobed = 0, sum = 0;
        for (State.Order ord : st.orders.values()) {
            if (d.licenseid.equals(ord.winner)) {
                sum++;
                if (ord.time >= today) dayrobed++;
            }
        }
        o.addProperty("dayrobed", dayrobed);
        o.addProperty("ordersum", sum);
        int punish = 0;
        for (State.Punish p : st.punishes) if (p.licenseid.equals(d.licenseid) && p.state == 1) punish++;
        o.addProperty("punishcount", punish);
        o.addProperty("servicedate", d.created);
        o.addProperty("invite", 0);
        o.addProperty("deviceok", 1);
        o.addProperty("returnon", 1);
        o.addProperty("paymentcode", d.qrcode == null ? "" : b.url() + "img/qrcode/" + d.licenseid + ".png");
        o.addProperty("voiceurl", "");
        o.addProperty("f", "");
        o.addProperty("l", "");
        return o;
    }

    static JsonObject meterConfig() {
        JsonObject m = new JsonObject();
        // PricingEngine.RateConfig fields
        m.addProperty("startPriceDay", "8.00");
        m.addProperty("startPriceNight", "9.00");
        m.addProperty("startMileage", "3.00");
        m.addProperty("basePrice", "1.60");
        m.addProperty("startReturn", "4.00");
        m.addProperty("returnFactor", "0.50");
        m.addProperty("meterStepKm", "0.5");
        m.addProperty("nightStart", 22 * 60);
        m.addProperty("nightEnd", 6 * 60);
        m.addProperty("waitStartAfterStartSec", 600);
        m.addProperty("waitStartMileage", "3.00");
        m.addProperty("waitUnitSec", 180);
        m.addProperty("waitUnitFee", "1.00");
        m.addProperty("lowSpeedLimit", 5.0);
        m.addProperty("dayDiscount", "1.00");
        m.addProperty("discountMileageLimit", "20.00");
        m.addProperty("distanceLimit", 500);
        m.addProperty("maxAccuray", 50);
        // the keys the simple meter screen reads (fen, metres, seconds, hours)
        m.addProperty("basicprice", 800);
        m.addProperty("basicdistance", 3000);
        m.addProperty("dayprice", 80);
        m.addProperty("nightprice", 90);
        m.addProperty("adddistance", 500);
        m.addProperty("basicwaittime", 300);
        m.addProperty("basicwaitprice", 100);
        m.addProperty("waittime", 180);
        m.addProperty("waitprice", 100);
        m.addProperty("start", 22);
        m.addProperty("end", 6);
        return m;
    }

    static JsonObject systemConfig(Backend b, State.Driver d) {
        State st = b.state;
        JsonObject o = new JsonObject();
        o.addProperty("pushhost", b.pushHost);
        o.addProperty("pushport", b.pushPort);
        o.addProperty("pushheart", b.pushHeart);
        o.addProperty("jifen", 30);
        o.addProperty("oc", 30);
        o.addProperty("robresult", 3000);
        o.addProperty("returnrobcount", 1);
        // periods in milliseconds, as WorkingActivity and the queue adapters read them
        o.addProperty("returnrobperiod", 60 * 1000);
        o.addProperty("returnmaxperiod", 3600 * 1000);
        o.addProperty("waittime", 4);
        o.addProperty("cod", 1);
        o.addProperty("returnon", 1);
        // the app's own defaults (DriverAPP.setDefaultConfig): a voice order can be grabbed 4 s after it shows
        o.addProperty("roblimit", 4000);
        o.addProperty("robplimit", 1000);
        o.addProperty("jumpmode", 1);
        o.addProperty("jumplimit", 8000);
        o.addProperty("jumpplimit", 1000);
        o.addProperty("robmode", 1);
        o.addProperty("csp", 1);
        o.addProperty("cac", 0);
        o.addProperty("shownearby", 1);
        o.addProperty("integralmarket", 1);
        o.addProperty("carpool", 1);
        o.addProperty("facelogin", 0);
        o.addProperty("maptype", 1);
        o.addProperty("OrderViewType", 0);
        o.addProperty("OrderMode", 0);
        o.addProperty("RobMode", 0);
        o.addProperty("EnableMeter", 1);
        o.addProperty("MeterConfig", meterConfig().toString());
        o.addProperty("MinBalance", 0);
        o.addProperty("EnableHeatMap", 1);
        o.addProperty("EnableOutRegionTaxis", 1);
        o.addProperty("MoreOrderEnable", 1);
        o.addProperty("MoreOrderMaxCount", 3);
        o.addProperty("CallDriver", 0);
        o.addProperty("ShowPOI", 1);
        o.addProperty("HideVehicleNo", 1);
        StringBuilder areas = new StringBuilder();
        int city = d == null ? st.districts.get(0).cityCode : d.region;
        for (State.District dist : st.districts) {
            if (dist.cityCode != city) continue;
            if (areas.length() > 0) areas.append(',');
            areas.append(dist.name);
        }
        o.addProperty("arealist", areas.toString());
        o.addProperty("endlist", areas.toString());
        o.addProperty("township", "");
        o.addProperty("PTTHost", "");
        o.addProperty("PTTPort", "");
        o.addProperty("PTTEndID", "");
        o.addProperty("PTTPwd", "");
        o.addProperty("LocOrderTTSText", "您有新的定位订单，请注意查看");
        for (Map.Entry<String, com.google.gson.JsonElement> e : b.config.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }
}
