// Stand-in for the backend the app talks to, which cannot be had here: history, wallet, points,
// vehicle, settings and support routes, and the few files (QR images, pages) the replies point
// to, computed from the stand-in's State.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class RecordRoutes {

    static final String[][] CLASSES = {
            {"新司机入门", "平台规则", "接单流程"},
            {"安全驾驶", "夜间行车", "恶劣天气"},
    };

    static void register(Backend b) {
        State st = b.state;
        Map<String, Backend.Route> r = b.routes;

        // ---------------------------------------------------------------- history
        r.put("d/getorderhistory", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            for (State.Order o : newestFirst(st)) if (d.licenseid.equals(o.winner)) all.add(historyItem(st, o, d));
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/getblackorderlist", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (State.Order o : newestFirst(st)) {
                if (!d.blackPhones.contains(o.phone) || seen.contains(o.phone)) continue;
                seen.add(o.phone);
                all.add(historyItem(st, o, d));
            }
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/removedriverblack", q -> {
            State.Driver d = b.me(q);
            String phone = q.s("phone");
            if (phone.isEmpty()) {
                State.Order o = st.orders.get(q.s("serial"));
                if (o != null) phone = o.phone;
            }
            if (!d.blackPhones.remove(phone)) throw new Backend.Refuse("该乘客不在黑名单中");
            return Backend.ok("已移出黑名单");
        });

        r.put("d/getcomplainorderhistory", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            for (State.Order o : newestFirst(st)) {
                for (State.Punish p : st.punishes) {
                    if (p.type == 1 && p.serial.equals(o.serial) && p.msg.startsWith(d.licenseid + ":")) {
                        JsonObject e = historyItem(st, o, d);
                        e.addProperty("operationtype", p.state == 0 ? 0 : 1);
                        all.add(e);
                    }
                }
            }
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/getsuitorderhistory", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            for (State.Order o : newestFirst(st)) {
                if (!o.reports.containsKey(d.licenseid)) continue;
                JsonObject e = historyItem(st, o, d);
                e.addProperty("operationtype", 0);
                all.add(e);
            }
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/getpartakeorder", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            String serials = q.s("serial");
            for (State.Order o : newestFirst(st)) {
                if (!serials.isEmpty() && !serials.contains(o.serial)) continue;
                if (OrderRoutes.bidOf(o, d.licenseid) == null) continue;
                all.add(historyItem(st, o, d));
            }
            return Backend.page(all, 0, Integer.MAX_VALUE);
        });

        r.put("d/getorderdetailinfo", q -> {
            State.Driver d = b.me(q);
            State.Order o = st.orders.get(q.s("serial"));
            if (o == null) throw new Backend.Refuse("订单不存在");
            if (!d.licenseid.equals(o.winner) && OrderRoutes.bidOf(o, d.licenseid) == null && !o.offered.contains(d.licenseid))
                throw new Backend.Refuse("无权查看该订单");
            if (o.events.isEmpty()) throw new Backend.Refuse("该订单暂无记录");
            JsonObject out = Backend.ok();
            JsonArray ev = new JsonArray();
            for (State.Event e : o.events) {
                JsonObject j = new JsonObject();
                j.addProperty("period", e.period);
                j.addProperty("event", e.event);
                j.addProperty("poi", e.poi);
                j.addProperty("lat", e.lat);
                j.addProperty("lng", e.lng);
                ev.add(j);
            }
            out.add("event", ev);
            JsonArray track = new JsonArray();
            for (JsonObject t : o.track) track.add(t);
            out.add("track", track);
            JsonArray rob = new JsonArray();
            for (State.Bid bid : o.bids) {
                JsonObject j = new JsonObject();
                j.addProperty("lat", bid.lat);
                j.addProperty("lng", bid.lng);
                j.addProperty("id", bid.licenseid);
                j.addProperty("vehicleno", bid.vehicleno);
                rob.add(j);
            }
            out.add("roblist", rob);
            return out;
        });

        r.put("order/getordercensus", q -> {
            State.Driver d = b.me(q);
            int year = (int) q.l("year");
            JsonArray data = new JsonArray();
            LocalDateTime now = LocalDateTime.now();
            for (int m = 12; m >= 1; m--) {
                int partake = 0, rob = 0, punish = 0;
                for (State.Order o : st.orders.values()) {
                    LocalDateTime t = at(o.time);
                    if (t.getYear() != year || t.getMonthValue() != m) continue;
                    if (OrderRoutes.bidOf(o, d.licenseid) != null) partake++;
                    if (d.licenseid.equals(o.winner)) rob++;
                }
                for (State.Punish p : st.punishes) {
                    LocalDateTime t = at(p.period);
                    if (p.licenseid.equals(d.licenseid) && t.getYear() == year && t.getMonthValue() == m) punish++;
                }
                boolean current = now.getYear() == year && now.getMonthValue() == m;
                long online = current ? d.onlineSeconds + (d.working ? (System.currentTimeMillis() - d.workStart) / 1000 : 0) : 0;
                if (partake == 0 && rob == 0 && punish == 0 && online == 0 && !current) continue;
                JsonObject e = new JsonObject();
                e.addProperty("year", year);
                e.addProperty("month", m);
                e.addProperty("online", online);
                e.addProperty("partake", partake);
                e.addProperty("rob", rob);
                e.addProperty("punish", punish);
                data.add(e);
            }
            JsonObject out = new JsonObject();
            out.addProperty("result", true);
            out.add("data", data);
            return out;
        });

        r.put("d/getcomplainhistory", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            for (int i = st.punishes.size() - 1; i >= 0; i--) {
                State.Punish p = st.punishes.get(i);
                if (!p.licenseid.equals(d.licenseid)) continue;
                State.Order o = st.orders.get(p.serial);
                JsonObject e = new JsonObject();
                e.addProperty("serial", p.serial);
                e.addProperty("uuid", p.uuid);
                e.addProperty("state", p.state);
                e.addProperty("period", p.period);
                e.addProperty("time", 0);   // minutes the driver is suspended for: none
                e.addProperty("type", p.type);
                e.addProperty("price", p.price);
                e.addProperty("msg", p.type == 1 ? "被其他司机举报" : p.msg);
                e.addProperty("mark", "");
                e.addProperty("operation", p.state == 0 ? "审核中" : p.state == 1 ? "待处理" : "已处理");
                e.addProperty("ordertype", o == null ? 0 : typeOf(o));
                e.addProperty("audiopath", "");
                e.addProperty("sloc", o == null ? "" : o.from);
                e.addProperty("verifyperiod", 0);
                e.addProperty("integral", 0);
                all.add(e);
            }
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/paypunish", q -> {
            State.Driver d = b.me(q);
            State.Punish p = null;
            for (State.Punish x : st.punishes) if (x.uuid.equals(q.s("uuid")) && x.licenseid.equals(d.licenseid)) p = x;
            if (p == null) throw new Backend.Refuse("记录不存在");
            if (p.state != 1) throw new Backend.Refuse(p.state == 0 ? "该记录审核中" : "该记录已处理");
            if (p.price > 0) {
                if (st.balance(d.licenseid) < p.price) throw new Backend.Refuse("余额不足，请先充值");
                st.addLedger(d.licenseid, -p.price, 0, "punish", "balance", "违规处罚", p.serial);
            }
            p.state = 2;
            return Backend.ok("处理成功");
        });

        r.put("d/getpunishorderdetail", q -> {
            State.Driver d = b.me(q);
            State.Order o = st.orders.get(q.s("serial"));
            if (o == null) throw new Backend.Refuse("订单不存在");
            return historyItem(st, o, d);
        });

        r.put("d/invitepassenger", q -> {
            State.Driver d = b.me(q);
            String phone = q.s("passenger");
            if (!phone.matches("1\\d{10}")) throw new Backend.Refuse("手机号码格式不正确");
            for (JsonObject i : st.invites) if (i.get("phone").getAsString().equals(phone)) throw new Backend.Refuse("该乘客已被邀请");
            JsonObject i = new JsonObject();
            i.addProperty("period", System.currentTimeMillis());
            i.addProperty("phone", phone);
            i.addProperty("licenseid", d.licenseid);
            i.addProperty("vehicleno", d.vehicleno);
            i.addProperty("drivername", d.name);
            i.addProperty("serial", "");
            i.addProperty("state", 1);   // 已推荐
            st.invites.add(i);
            return Backend.ok("邀请成功");
        });

        r.put("d/getinvitelist", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            for (int i = st.invites.size() - 1; i >= 0; i--)
                if (st.invites.get(i).get("licenseid").getAsString().equals(d.licenseid)) all.add(st.invites.get(i));
            return Backend.page(all, q.l("count"), 20);
        });

        // ---------------------------------------------------------------- wallet
        r.put("d/getpaylist", q -> {
            State.Driver d = b.me(q);
            long start = q.l("start"), end = q.l("end");
            String type = q.s("type");
            List<State.LedgerRow> mine = new ArrayList<>();
            for (State.LedgerRow row : st.ledger) if (row.licenseid.equals(d.licenseid)) mine.add(row);
            long running = 0, runningGift = 0;
            List<JsonObject> all = new ArrayList<>();
            for (State.LedgerRow row : mine) {
                running += row.amount;
                runningGift += row.gift;
                if (start > 0 && row.period < start) continue;
                if (end > 0 && row.period > end) continue;
                if (!type.isEmpty() && !"all".equals(type)) {
                    if ("gift".equals(type) ? row.gift == 0 : !type.equals(row.paytype)) continue;
                }
                all.add(0, payItem(row, running, runningGift));
            }
            return Backend.page(all, q.l("count"), 20);
        });

        Backend.Route qrpay = q -> {
            State.QRPay p = recharge(b, q, "QR", q.route.contains("wx") ? "wechat" : "ali");
            JsonObject o = Backend.ok();
            o.addProperty("out_trade_no", p.outTradeNo);
            o.addProperty("paytype", p.channel);
            o.addProperty("img", Base64.getEncoder().encodeToString(qrPng(b.url() + "pay/qr/" + p.outTradeNo, 300)));
            return o;
        };
        r.put("d/createwxqrpay", qrpay);
        r.put("d/createalipayqrpay", qrpay);

        r.put("d/getqrpayresult", q -> {
            State.Driver d = b.me(q);
            State.QRPay p = st.qrpays.get(q.s("out_trade_no"));
            if (p == null || !p.licenseid.equals(d.licenseid)) throw new Backend.Refuse("订单不存在");
            if (!p.paid) throw new Backend.Refuse("未支付");
            return Backend.ok("支付成功");
        });

        r.put("d/createwxorder", q -> {
            State.QRPay p = recharge(b, q, "WX", "wechat");
            JsonObject o = new JsonObject();
            o.addProperty("appid", "wx0000000000000001");
            o.addProperty("partnerid", "1600000001");
            o.addProperty("prepayid", "wx" + p.outTradeNo);
            o.addProperty("noncestr", State.uuid());
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign here is a random value rather than the signature WeChat Pay computes over
            // these fields with the merchant key, so WeChat itself would refuse this request; the
            // appid and partnerid are fixed for every driver.
            o.addProperty("sign", State.uuid().toUpperCase());
            return o;
        });

        r.put("d/createalipayorder", q -> {
            State.QRPay p = recharge(b, q, "AL", "ali");
            String amount = yuan(p.price);
            // This order string carries no sign or sign_type parameter, which Alipay's app payment
            // requires on a real order string, so only a client that skips Alipay's own check can
            // use it.
            return new JsonPrimitive("app_id=2088000000000001&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                    + p.outTradeNo + "&total_amount=" + amount + "&subject=recharge&timestamp=" + System.currentTimeMillis());
        });

        r.put("d/checkwithdrawal", q -> {
            State.Driver d = b.me(q);
            long price = q.l("price");
            long bal = st.balance(d.licenseid);
            if (price < 50) throw new Backend.Refuse("最小提现金额为0.50元");
            if (price > bal) throw new Backend.Refuse("提现金额超出可提现余额");
            return Backend.ok("wechat");   // the channel the money goes to: "wechat" or "ali"
        });

        r.put("d/withdrawal", q -> {
            State.Driver d = b.me(q);
            long price;
            try {
                price = new BigDecimal(q.s("price")).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
            } catch (RuntimeException e) {
                throw new Backend.Refuse("提现金额无效");
            }
            if (price < 50) throw new Backend.Refuse("最小提现金额为0.50元");
            if (price > st.balance(d.licenseid)) throw new Backend.Refuse("提现金额超出可提现余额");
            st.addLedger(d.licenseid, -price, 0, "withdrawal", "wechat", "提现", "");
            return Backend.ok("提现申请已提交");
        });

        // ---------------------------------------------------------------- integral
        r.put("d/getdriverintegral", q -> {
            State.Driver d = b.me(q);
            JsonObject o = Backend.ok();
            long onSale = 0, sold = 0, bought = 0, got = 0, punish = 0;
            for (State.Offer f : st.offers) {
                if (f.licenseid.equals(d.licenseid) && f.state == 0) onSale += f.count;
            }
            for (State.IntegralRow row : st.integral) {
                if (!row.licenseid.equals(d.licenseid)) continue;
                if ("buy".equals(row.type)) bought += row.integral;   // thousandths, as the app divides it
                else if ("punish".equals(row.type)) punish += -row.integral;
                else if (row.integral > 0) got += row.integral;
            }
            sold = st.soldCounts.getOrDefault(d.licenseid, 0L);
            o.addProperty("integral", st.integralOf(d.licenseid));
            o.addProperty("count", onSale);
            o.addProperty("selled", sold);
            o.addProperty("buyed", bought);
            o.addProperty("get", got);
            o.addProperty("punish", punish);
            o.addProperty("price", 100);
            return o;
        });

        r.put("d/getintegrallist", q -> {
            State.Driver d = b.me(q);
            String lic = q.s("licenseid");
            List<JsonObject> all = new ArrayList<>();
            for (int i = st.offers.size() - 1; i >= 0; i--) {
                State.Offer f = st.offers.get(i);
                if (lic.isEmpty() ? (f.state != 0 || f.licenseid.equals(d.licenseid) || f.count == 0) : !f.licenseid.equals(lic)) continue;
                JsonObject e = new JsonObject();
                e.addProperty("period", f.period);
                e.addProperty("licenseid", f.licenseid);
                e.addProperty("owner", f.owner);
                e.addProperty("uuid", f.uuid);
                e.addProperty("orgid", f.orgid);
                e.addProperty("type", f.type);
                e.addProperty("price", f.price);
                e.addProperty("count", f.count);
                e.addProperty("datatype", 0);
                e.addProperty("state", f.state);
                all.add(e);
            }
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/sellintegral", q -> {
            State.Driver d = b.me(q);
            long price = q.l("price"), count = q.l("count");
            if (price <= 0 || count <= 0) throw new Backend.Refuse("出售数量或价格无效");
            if (st.integralOf(d.licenseid) - count * 1000 < 10000) throw new Backend.Refuse("积分不足，需保留10积分");
            State.Offer f = new State.Offer();
            f.uuid = State.uuid();
            f.licenseid = d.licenseid;
            f.owner = d.name;
            f.orgid = d.orgid;
            f.price = price;
            f.count = count;
            f.period = System.currentTimeMillis();
            st.offers.add(f);
            st.addIntegral(d.licenseid, -count * 1000, "sell");
            return Backend.ok("挂单成功");
        });

        r.put("d/sellbackintegral", q -> {
            State.Driver d = b.me(q);
            State.Offer f = offer(st, q.s("uuid"));
            if (f == null || !f.licenseid.equals(d.licenseid)) throw new Backend.Refuse("挂单不存在");
            if (f.state != 0) throw new Backend.Refuse("挂单已结束");
            f.state = 2;
            if (f.count > 0) st.addIntegral(d.licenseid, f.count * 1000, "sellback");
            return Backend.ok("撤回成功");
        });

        r.put("d/buyintegral", q -> {
            State.Driver d = b.me(q);
            State.Offer f = offer(st, q.s("uuid"));
            long count = q.l("count");
            if (f == null || f.state != 0) throw new Backend.Refuse("挂单不存在或已结束");
            if (f.licenseid.equals(d.licenseid)) throw new Backend.Refuse("不能购买自己的积分");
            if (count <= 0 || count > f.count) throw new Backend.Refuse("购买数量无效");
            long total = f.price * count;
            if (q.l("price") != total) throw new Backend.Refuse("价格已变化，请刷新");
            if (st.balance(d.licenseid) < total) throw new Backend.Refuse("余额不足，请先充值");
            st.addLedger(d.licenseid, -total, 0, "integral", "balance", "购买积分", f.uuid);
            st.addLedger(f.licenseid, total, 0, "integral", "refund", "出售积分", f.uuid);
            st.addIntegral(d.licenseid, count * 1000, "buy");
            f.count -= count;
            if (f.count == 0) f.state = 1;
            st.soldCounts.merge(f.licenseid, count, Long::sum);
            return Backend.ok("购买成功");
        });

        r.put("d/getintegraldetail", q -> {
            State.Driver d = b.me(q);
            List<JsonObject> all = new ArrayList<>();
            long running = 0;
            for (State.IntegralRow row : st.integral) {
                if (!row.licenseid.equals(d.licenseid) || row.integral == 0) continue;
                running += row.integral;
                JsonObject e = new JsonObject();
                e.addProperty("period", row.period);
                e.addProperty("balance", running);
                e.addProperty("type", row.type);
                e.addProperty("integral", row.integral);
                all.add(0, e);
            }
            return Backend.page(all, q.l("count"), 20);
        });

        r.put("d/getrespackagelist", q -> {
            State.Driver d = b.me(q);
            return Backend.page(st.packages.getOrDefault(d.licenseid, new ArrayList<>()), q.l("count"), 20);
        });

        r.put("d/exchangeintegral", q -> {
            State.Driver d = b.me(q);
            for (JsonObject p : st.packages.getOrDefault(d.licenseid, new ArrayList<>())) {
                if (!p.get("UUID").getAsString().equals(q.s("uuid"))) continue;
                if (p.get("ResType").getAsInt() != 2) throw new Backend.Refuse("该资源包不能兑换积分");
                long left = p.get("ResCount").getAsLong();
                if (left <= 0) throw new Backend.Refuse("资源包余量不足");
                if (p.get("ResEnd").getAsLong() < System.currentTimeMillis()) throw new Backend.Refuse("资源包已过期");
                p.addProperty("ResCount", 0);
                st.addIntegral(d.licenseid, left * 1000, "buy");
                return Backend.ok("兑换成功");
            }
            throw new Backend.Refuse("资源包不存在");
        });

        // ---------------------------------------------------------------- settings and support
        r.put("d/getcontactus", q -> {
            State.Driver d = b.me(q);
            State.Org g = st.org(d.orgid);
            if (g == null) throw new Backend.Refuse("未加入组织");
            JsonObject o = Backend.ok(g.name);
            o.addProperty("phone", g.contactPhone);
            o.addProperty("wechat", g.wechat);
            return o;
        });

        r.put("d/getguize", q -> {
            b.me(q);
            return Backend.ok(b.url() + "doc/guize.html");
        });

        r.put("d/getorgname", q -> {
            State.Driver d = b.me(q);
            State.Org g = st.org(d.orgid);
            if (g == null) throw new Backend.Refuse("未加入组织");
            return Backend.ok(g.name);
        });

        r.put("d/getinvitetext", q -> {
            State.Driver d = b.me(q);
            return Backend.ok("我是" + d.vehicleno + "的司机" + d.name + "，扫码叫车更方便，邀请码：" + d.licenseid.substring(d.licenseid.length() - 6));
        });

        r.put("d/GetWXACodeWithParams", q -> {
            State.Driver d = b.me(q);
            return Backend.ok(b.url() + "img/wxacode/" + d.licenseid + ".png");
        });

        r.put("post/getclasseslist", q -> {
            b.me(q);
            JsonObject o = Backend.ok();
            o.addProperty("title", "司机课堂");
            JsonArray data = new JsonArray();
            for (int i = 0; i < CLASSES.length; i++) {
                JsonObject ch = new JsonObject();
                ch.addProperty("title", CLASSES[i][0]);
                JsonArray child = new JsonArray();
                for (int j = 1; j < CLASSES[i].length; j++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("title", CLASSES[i][j]);
                    c.addProperty("url", b.url() + "doc/class/" + i + "_" + j + ".html");
                    child.add(c);
                }
                ch.add("child", child);
                data.add(ch);
            }
            o.add("data", data);
            return o;
        });

        r.put("d/deleteQRCode", q -> {
            State.Driver d = b.me(q);
            if (d.qrcode == null) throw new Backend.Refuse("未上传收款码");
            d.qrcode = null;
            return Backend.ok("删除成功");
        });

        r.put("d/uploadQRCode", q -> {
            State.Driver d = b.me(q);
            byte[] file = multipartFile(q, "file");
            if (file == null || file.length == 0) throw new Backend.Refuse("未收到图片");
            d.qrcode = file;
            return Backend.ok(b.url() + "img/qrcode/" + d.licenseid + ".png");
        });

        r.put("d/ModifyVehicleInfo", q -> {
            State.Driver d = b.me(q);
            String vno = q.s("VehicleNo");
            if (vno.length() < 2) throw new Backend.Refuse("请填写车牌号");
            for (State.Driver other : st.drivers.values())
                if (other != d && vno.equals(other.vehicleno)) throw new Backend.Refuse("该车牌号已被其他司机绑定");
            for (String k : q.body.keySet()) d.vehicle.add(k, q.body.get(k));
            d.vehicleno = vno;
            d.vehicle.addProperty("period", System.currentTimeMillis());
            return Backend.ok("提交成功");
        });

        r.put("d/getvehicleinfo", q -> {
            State.Driver d = b.me(q);
            State.Driver owner = null;
            for (State.Driver x : st.drivers.values()) if (x.vehicleno.equals(q.s("no"))) owner = x;
            if (owner == null) throw new Backend.Refuse("车辆不存在");
            JsonObject v = owner.vehicle;
            State.Org g = st.org(owner.orgid);
            JsonObject o = Backend.ok();
            o.addProperty("owner", AccountRoutes.str(v, "OwnerName").isEmpty() ? owner.name : AccountRoutes.str(v, "OwnerName"));
            // an approved vehicle is in its normal state (2), otherwise under review (1); CarInfo judges the
            // inspection (check) and scrapping (baofei) dates against period, the time of this answer
            o.addProperty("state", owner.type == 3 ? 2 : 1);
            o.addProperty("check", (v.has("period") ? v.get("period").getAsLong() : owner.created) + 365L * 24 * 3600 * 1000);
            o.addProperty("period", System.currentTimeMillis());
            o.addProperty("companyname", AccountRoutes.str(v, "CompanyName").isEmpty() && g != null ? g.company : AccountRoutes.str(v, "CompanyName"));
            o.addProperty("baofei", owner.created + 8L * 365 * 24 * 3600 * 1000);
            o.addProperty("ocr", g == null ? 0 : g.ocr);
            return o;
        });

        r.put("driver/GetCompanyList", q -> {
            State.Org g = st.org(q.l("id"));
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (State.Org x : st.orgs) {
                if (g != null && x.cityCode != g.cityCode) continue;
                if (seen.contains(x.company)) continue;
                seen.add(x.company);
                JsonObject e = new JsonObject();
                e.addProperty("cname", x.company);
                list.add(e);
            }
            o.add("list", list);
            return o;
        });

        r.put("d/getimageuploadtype", q -> {
            b.me(q);
            String[] names = {"车辆外观", "车内环境", "计价器", "证件照片", "其他"};
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            JsonObject select = null;
            for (int i = 0; i < names.length; i++) {
                JsonObject e = new JsonObject();
                e.addProperty("name", names[i]);
                e.addProperty("value", i + 1);
                list.add(e);
                if (String.valueOf(i + 1).equals(q.s("channel"))) select = e;
            }
            o.add("list", list);
            if (select != null) o.add("select", select);
            return o;
        });

        r.put("d/uploadimage", q -> {
            State.Driver d = b.me(q);
            if (q.s("path").isEmpty()) throw new Backend.Refuse("图片地址为空");
            JsonObject rec = q.body.deepCopy();
            rec.addProperty("licenseid", d.licenseid);
            st.images.put(q.s("uuid").isEmpty() ? State.uuid() : q.s("uuid"), rec);
            return Backend.ok("上传成功");
        });

        r.put("d/adddfeedback", q -> {
            State.Driver d = b.me(q);
            if (q.s("content").trim().isEmpty()) throw new Backend.Refuse("请填写反馈内容");
            JsonObject rec = q.body.deepCopy();
            rec.addProperty("licenseid", d.licenseid);
            rec.addProperty("period", System.currentTimeMillis());
            st.feedback.add(rec);
            return Backend.ok("感谢您的反馈");
        });

        Backend.Route log = q -> {
            State.Driver d = st.byToken(q.token);
            JsonObject rec = q.body.deepCopy();
            rec.addProperty("route", q.route);
            rec.addProperty("licenseid", d == null ? "" : d.licenseid);
            rec.addProperty("period", System.currentTimeMillis());
            st.logs.add(rec);
            return Backend.ok();
        };
        r.put("d/AddCrackCheck", log);
        r.put("d/adddriverlog", log);
        r.put("d/logcat", log);
        r.put("d/logcatupload", log);
        r.put("d/xlog", log);
    }

    // ------------------------------------------------------------------ GET files

    /** Files the replies point to; null when there is none. */
    static byte[] file(Backend b, String path) throws Exception {
        State st = b.state;
        synchronized (st) {
            if (path.startsWith("img/") && path.endsWith(".png")) {
                String[] p = path.substring(4, path.length() - 4).split("/");
                if (p.length != 2) return null;
                State.Driver d = st.byLicence(p[1]);
                if (d == null) return null;
                switch (p[0]) {
                    case "invite":
                        return qrPng("https://www.app.example/invite?id=" + d.licenseid, 300);
                    case "wxacode":
                        return qrPng("https://www.app.example/wxa?driver=" + d.licenseid, 300);
                    case "qrcode":
                        return d.qrcode;
                    default:
                        return null;
                }
            }
            if (path.equals("doc/guize.html")) {
                return html("服务标准", "<p>文明服务，按表计价，安全行车。</p>");
            }
            if (path.startsWith("doc/class/") && path.endsWith(".html")) {
                String[] ij = path.substring(10, path.length() - 5).split("_");
                try {
                    int i = Integer.parseInt(ij[0]), j = Integer.parseInt(ij[1]);
                    return html(CLASSES[i][j], "<p>" + CLASSES[i][0] + "：" + CLASSES[i][j] + "</p>");
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return null;
        }
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] qrPng(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    /** The bytes of the named part of a multipart/form-data body. */
    static byte[] multipartFile(Backend.Req q, String field) {
        if (q.contentType == null || !q.contentType.contains("boundary=")) return null;
        String boundary = "--" + q.contentType.substring(q.contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] raw = q.raw;
        byte[] bnd = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, bnd, 0);
        while (pos >= 0) {
            int headStart = pos + bnd.length + 2;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            String head = new String(raw, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(raw, bnd, headEnd + 4);
            if (next < 0) return null;
            if (head.contains("name=\"" + field + "\"")) {
                int end = next - 2;   // the CRLF before the boundary
                byte[] out = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(raw, headEnd + 4, out, 0, out.length);
                return out;
            }
            pos = next;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    static List<State.Order> newestFirst(State st) {
        List<State.Order> l = new ArrayList<>(st.orders.values());
        l.sort((a, c) -> Long.compare(c.time, a.time));
        return l;
    }

    static int typeOf(State.Order o) {
        return "Tel".equals(o.ordertype) || "Digit".equals(o.ordertype) ? 1 : 2;
    }

    static JsonObject historyItem(State st, State.Order o, State.Driver d) {
        JsonObject e = new JsonObject();
        e.addProperty("serial", o.serial);
        e.addProperty("sloc", o.from);
        if (o.winner != null) e.addProperty("driverid", o.winner);
        e.addProperty("phone", o.phone);
        e.addProperty("audiopath", "");
        e.addProperty("slat", o.lat);
        e.addProperty("slng", o.lng);
        e.addProperty("period", o.time);
        State.Bid bid = OrderRoutes.bidOf(o, d.licenseid);
        e.addProperty("integral", bid == null ? 0 : bid.integral);
        e.addProperty("orderintegral", bid == null ? 0 : bid.integral);
        e.addProperty("rankintegral", 0);
        e.addProperty("distanceintegral", bid == null ? 0 : Math.round(bid.distance));
        e.addProperty("operationtype", 0);
        e.addProperty("state", o.cancelled ? 9 : o.winner == null ? 0 : 1);
        e.addProperty("type", typeOf(o));
        e.addProperty("rank", bid == null ? 0 : o.bids.indexOf(bid) + 1);
        e.addProperty("eventstate", o.lastEvent());   // -1 while no driver has accepted it
        return e;
    }

    static JsonObject payItem(State.LedgerRow row, long running, long runningGift) {
        JsonObject e = new JsonObject();
        e.addProperty("serial", row.serial);
        e.addProperty("trade_no", row.transactionId);
        e.addProperty("transaction_id", row.transactionId);
        e.addProperty("out_trade_no", row.outTradeNo);
        e.addProperty("total_amount", yuan(row.amount));
        e.addProperty("total", yuan(row.amount + row.gift));
        e.addProperty("price", yuan(row.amount));
        e.addProperty("balance", running);
        e.addProperty("gift", runningGift);
        e.addProperty("paytype", row.paytype);
        e.addProperty("paychannel", row.paychannel);
        e.addProperty("description", row.description);
        e.addProperty("body", row.description);
        e.addProperty("subject", row.description);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(row.period));
        e.addProperty("date", date);
        e.addProperty("calltime", date);
        // magnitudes in yuan: the app puts the sign in front by the pay type
        e.addProperty("giftprice", Math.abs(row.gift) / 100.0);
        e.addProperty("balanceprice", Math.abs(row.amount) / 100.0);
        e.addProperty("chargeprice", Math.abs(row.amount) / 100.0);
        e.addProperty("hasgift", row.gift != 0 ? 1 : 0);
        e.addProperty("period", row.period);
        return e;
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static LocalDateTime at(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    /** A recharge of the request's price (fen) the driver starts; Backend.markPaid completes it. */
    static State.QRPay recharge(Backend b, Backend.Req q, String prefix, String channel) {
        State.Driver d = b.me(q);
        long price = q.l("price");
        if (price <= 0) throw new Backend.Refuse("充值金额无效");
        State.QRPay p = new State.QRPay();
        p.outTradeNo = prefix + b.state.newSerial() + State.digits(4);
        p.licenseid = d.licenseid;
        p.channel = channel;
        p.price = price;
        b.state.qrpays.put(p.outTradeNo, p);
        return p;
    }

    static State.Offer offer(State st, String uuid) {
        for (State.Offer f : st.offers) if (f.uuid.equals(uuid)) return f;
        return null;
    }

    /** A resource package of count units (orders, calls or points by type) from now for the given days. */
    static JsonObject pkg(String name, int type, long count, int days) {
        long now = System.currentTimeMillis();
        JsonObject p = new JsonObject();
        p.addProperty("UUID", State.uuid());
        p.addProperty("ResName", name);
        p.addProperty("ResType", type);
        p.addProperty("ResDeduction", 0);
        p.addProperty("ResNorms", count);
        p.addProperty("ResCount", count);
        p.addProperty("Period", now);
        p.addProperty("ResEnd", now + days * 24L * 3600 * 1000);
        return p;
    }
}
