// Stand-in for the backend the app talks to, which cannot be had here: going on and off duty,
// positions, order offering, bidding and the winner, trip events and the queues, computed from
// the stand-in's State.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OrderRoutes {

    static final String[] EVENT_NAMES = {"已接单", "到达上车点", "乘客上车", "到达目的地", "已支付", "已评价", "已完成", "乘客未到取消", "重新发布", "乘客取消"};

    static void register(Backend b) {
        State st = b.state;
        Map<String, Backend.Route> r = b.routes;

        r.put("d/checkstartwork", q -> {
            State.Driver d = b.me(q);
            JsonObject o = startWork(d);
            if (d.type != 3) throw new Backend.Refuse(d.type == 2 ? "账号审核中，暂不能上班" : "账号未通过审核，不能上班");
            if (!q.s("vehicleno").isEmpty() && !q.s("vehicleno").equals(d.vehicleno)) throw new Backend.Refuse("车牌号与登记信息不一致");
            o.addProperty("msg", "可以上班");
            return o;
        });

        r.put("d/startwork", q -> {
            State.Driver d = b.me(q);
            if (d.type != 3) throw new Backend.Refuse("账号未通过审核，不能上班");
            if (!d.working) {
                d.working = true;
                d.workStart = System.currentTimeMillis();
                d.workSerial = st.newSerial();
            }
            JsonObject o = startWork(d);
            o.addProperty("msg", "上班成功");
            return o;
        });

        r.put("d/stopwork", q -> {
            State.Driver d = b.me(q);
            if (d.working) d.onlineSeconds += (System.currentTimeMillis() - d.workStart) / 1000;
            d.working = false;
            d.returnRegion = "";
            return Backend.ok("已收车");
        });

        r.put("d/uploadonlinetime", q -> {
            State.Driver d = b.me(q);
            d.onlineSeconds = Math.max(d.onlineSeconds, q.l("time"));
            return Backend.ok();
        });

        r.put("d/updatelocation", q -> {
            State.Driver d = b.me(q);
            JsonElement data = q.body.get("data");
            if (data == null || !data.isJsonArray()) throw new Backend.Refuse("无位置数据");
            JsonObject last = null;
            for (JsonElement e : data.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject p = e.getAsJsonObject();
                if (last == null || p.get("time").getAsLong() >= last.get("time").getAsLong()) last = p;
            }
            State.Order cur = d.currentOrder.isEmpty() ? null : st.orders.get(d.currentOrder);
            for (JsonElement e : data.getAsJsonArray()) {
                if (cur == null || !e.isJsonObject()) continue;
                JsonObject p = e.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("period", p.get("time").getAsLong());
                t.addProperty("poi", "");
                t.addProperty("lat", p.get("lat").getAsDouble());
                t.addProperty("lng", p.get("lng").getAsDouble());
                t.addProperty("bearing", p.has("bearing") ? p.get("bearing").getAsDouble() : 0);
                t.addProperty("speed", p.has("speed") ? p.get("speed").getAsDouble() : 0);
                cur.track.add(t);
            }
            if (last != null) {
                d.lng = last.get("lng").getAsDouble();
                d.lat = last.get("lat").getAsDouble();
                d.posTime = last.get("time").getAsLong();
            }
            return Backend.ok();
        });

        r.put("d/getdriverbalance", q -> {
            State.Driver d = b.me(q);
            JsonObject o = Backend.ok();
            o.addProperty("balance", st.balance(d.licenseid));
            o.addProperty("gift", st.gift(d.licenseid));
            o.addProperty("chargeoff", 0);
            o.addProperty("isresopen", 1);
            o.addProperty("payuser", 0);
            o.addProperty("serviceuser", 0);
            JsonObject wx = new JsonObject();
            wx.addProperty("enable", true);
            wx.addProperty("mchid", "1600000001");
            wx.addProperty("appid", "wx0000000000000001");
            wx.addProperty("notify_url", b.url() + "pay/wxnotify");
            JsonObject ali = new JsonObject();
            ali.addProperty("enable", true);
            ali.addProperty("partner", "2088000000000001");
            ali.addProperty("seller_id", "2088000000000001");
            ali.addProperty("notify_url", b.url() + "pay/alinotify");
            o.addProperty("wxpay", wx.toString());
            o.addProperty("alipay", ali.toString());
            return o;
        });

        r.put("order/getmissedorder", q -> {
            State.Driver d = b.me(q);
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            long now = System.currentTimeMillis();
            for (State.Order ord : st.orders.values()) {
                if (ord.closed || ord.cancelled || ord.assigned) continue;
                if (now > ord.time + 180000) continue;
                boolean sameCity = ord.ac.length() >= 4 && String.valueOf(d.region).startsWith(ord.ac.substring(0, 4));
                if (!ord.offered.contains(d.licenseid) && !(d.type == 3 && sameCity)) continue;
                if (bidOf(ord, d.licenseid) != null) continue;
                if (blackOf(st, ord.phone).contains(d.licenseid)) continue;
                if (d.posTime != 0) ord.distance.put(d.licenseid, Math.round(State.haversine(d.lat, d.lng, ord.lat, ord.lng)));
                list.add(orderJson(st, ord, "Order"));
            }
            o.add("order", list);
            return o;
        });

        r.put("order/getorder", q -> {
            State.Driver d = b.me(q);
            State.Order ord = d.currentOrder.isEmpty() ? null : st.orders.get(d.currentOrder);
            if (ord == null) throw new Backend.Refuse("没有未完成订单");
            JsonObject o = orderJson(st, ord, "Order");
            o.addProperty("result", true);
            o.addProperty("event", Math.max(0, ord.lastEvent()));
            o.addProperty("virtualphone", ord.phone);
            o.addProperty("subsid", "");
            o.addProperty("poolkey", "");
            return o;
        });

        r.put("order/robv2", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (d.type != 3) throw new Backend.Refuse("账号未通过审核");
            if (!d.working) throw new Backend.Refuse("请先上班");
            if (ord.cancelled) throw new Backend.Refuse("乘客已取消订单");
            if (ord.closed) throw new Backend.Refuse("订单已被其他司机接走");
            if (blackOf(st, ord.phone).contains(d.licenseid)) throw new Backend.Refuse("您在该乘客的黑名单中");
            if (System.currentTimeMillis() > ord.time + 180000) throw new Backend.Refuse("订单已超时");
            if (q.d("lng") != 0 && q.d("lat") != 0) {
                d.lng = q.d("lng");
                d.lat = q.d("lat");
                d.posTime = System.currentTimeMillis();
            }
            if (q.l("isassign") == 1) {
                if (!ord.assigned || !d.licenseid.equals(ord.assignedTo)) throw new Backend.Refuse("该订单未指派给您");
            } else if (ord.assigned) {
                throw new Backend.Refuse("该订单为指派订单");
            }
            if (bidOf(ord, d.licenseid) != null) throw new Backend.Refuse("您已参与该订单");
            State.Bid bid = new State.Bid();
            bid.licenseid = d.licenseid;
            bid.phone = d.phone;
            bid.vehicleno = d.vehicleno;
            bid.name = d.name;
            bid.lng = d.lng;
            bid.lat = d.lat;
            bid.distance = State.haversine(d.lat, d.lng, ord.lat, ord.lng);
            bid.period = System.currentTimeMillis();
            bid.integral = (int) q.l("integral");
            bid.district = q.s("district");
            bid.poi = q.s("poi");
            bid.aoi = q.s("aoi");
            ord.bids.add(bid);
            if (ord.assigned) win(b, ord, bid);
            return Backend.ok("参与成功");
        });

        r.put("order/getrobresult", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (bidOf(ord, d.licenseid) == null) throw new Backend.Refuse("您未参与该订单");
            if (ord.cancelled && ord.winner == null) throw new Backend.Refuse("乘客已取消订单");
            if (ord.winner == null && !ord.contest) {
                List<State.Bid> live = liveBids(ord);
                if (live.size() > 1 && b.config.has("RobMode") && b.config.get("RobMode").getAsLong() == 1) {
                    // contest: every bidder is shown the others and slides to take the order
                    ord.contest = true;
                    ord.closed = true;
                    for (State.Bid other : live) {
                        if (!other.licenseid.equals(d.licenseid)) b.push(other.phone, 0, prepareRob(st, ord, other.licenseid));
                    }
                } else {
                    State.Bid best = null;
                    for (State.Bid bid : live) {
                        if (best == null || bid.distance < best.distance) best = bid;
                    }
                    if (best == null) throw new Backend.Refuse("暂无司机参与");
                    win(b, ord, best);
                    for (String lic : ord.offered) {
                        State.Driver other = st.byLicence(lic);
                        if (other != null && !lic.equals(best.licenseid) && !lic.equals(d.licenseid))
                            b.push(other.phone, 0, deleteOrder(st, ord));
                    }
                }
            }
            if (ord.winner == null) {
                JsonObject o = prepareRob(st, ord, d.licenseid);
                o.addProperty("result", true);
                return o;
            }
            JsonObject o = deleteOrder(st, ord);
            o.addProperty("result", true);
            return o;
        });

        r.put("order/preparerob", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!ord.contest) throw new Backend.Refuse("该订单不在抢单中");
            State.Bid bid = bidOf(ord, d.licenseid);
            if (bid == null || bid.giveup) throw new Backend.Refuse("您未参与该订单");
            if (ord.winner != null) throw new Backend.Refuse("订单已被其他司机接走");
            win(b, ord, bid);
            for (State.Bid other : ord.bids) b.push(other.phone, 0, deleteOrder(st, ord));
            return Backend.ok("接单成功");
        });

        r.put("order/partakegiveup", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            State.Bid bid = bidOf(ord, d.licenseid);
            if (bid == null || bid.giveup) throw new Backend.Refuse("您未参与该订单");
            if (ord.winner != null) throw new Backend.Refuse("订单已分配");
            bid.giveup = true;
            JsonObject c = new JsonObject();
            c.addProperty("method", "PartakeGiveUp");
            c.addProperty("serial", ord.serial);
            c.addProperty("licenseid", d.licenseid);
            for (State.Bid other : liveBids(ord)) b.push(other.phone, 0, c);
            List<State.Bid> live = liveBids(ord);
            if (ord.contest && live.size() == 1) {
                win(b, ord, live.get(0));
                for (State.Bid other : ord.bids) b.push(other.phone, 0, deleteOrder(st, ord));
            }
            return Backend.ok("已放弃");
        });

        r.put("order/getorderrobinfov2", q -> {
            b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            JsonObject o = prepareRob(st, ord, ord.winner == null ? "" : ord.winner);
            o.addProperty("result", true);
            return o;
        });

        r.put("order/getAssignResult", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (ord.cancelled && ord.winner == null) throw new Backend.Refuse("乘客已取消订单");
            if (ord.winner == null) throw new Backend.Refuse("订单分配中");
            JsonObject o = deleteOrder(st, ord);
            o.addProperty("result", true);
            return o;
        });

        r.put("order/rejectassignorder", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!ord.assigned || !d.licenseid.equals(ord.assignedTo)) throw new Backend.Refuse("该订单未指派给您");
            if (ord.winner != null) throw new Backend.Refuse("订单已接单");
            // the order goes back to the open pool
            ord.assigned = false;
            ord.assignedTo = null;
            ord.sendcount++;
            offer(b, ord, d.licenseid);
            return Backend.ok("已拒绝");
        });

        r.put("order/complaindriver", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            State.Driver target = st.byLicence(q.s("licenseid"));
            if (target == null || !target.licenseid.equals(ord.winner)) throw new Backend.Refuse("只能举报接单司机");
            if (target == d) throw new Backend.Refuse("不能举报自己");
            if (bidOf(ord, d.licenseid) == null) throw new Backend.Refuse("您未参与该订单");
            for (State.Punish p : st.punishes)
                if (p.serial.equals(ord.serial) && p.type == 1 && p.msg.startsWith(d.licenseid + ":"))
                    throw new Backend.Refuse("您已举报过该订单");
            State.Punish p = new State.Punish();
            p.uuid = State.uuid();
            p.serial = ord.serial;
            p.licenseid = target.licenseid;
            p.msg = d.licenseid + ":" + q.s("poin");
            p.type = 1;
            p.state = 0;
            p.price = 0;
            p.period = System.currentTimeMillis();
            st.punishes.add(p);
            ord.complained = true;
            return Backend.ok("举报成功，等待审核");
        });

        r.put("order/uploadorderevent", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!d.licenseid.equals(ord.winner)) throw new Backend.Refuse("不是您的订单");
            int ev = (int) q.l("event");
            if (ev < 0 || ev > 9) throw new Backend.Refuse("无效的订单节点");
            int last = ord.lastEvent();
            if (last >= 6) throw new Backend.Refuse("订单已结束");
            if (ev == 9) throw new Backend.Refuse("无效的订单节点");
            if (ev <= 6 && ev < last) throw new Backend.Refuse("订单节点顺序错误");
            if ((ev == 7 || ev == 8) && last >= 2) throw new Backend.Refuse("乘客已上车，不能取消");
            JsonObject loc = q.body.has("loc") && q.body.get("loc").isJsonObject() ? q.body.getAsJsonObject("loc") : new JsonObject();
            if (ev != last) {
                State.Event e = new State.Event();
                e.event = ev;
                e.period = System.currentTimeMillis();
                e.lat = loc.has("lat") ? loc.get("lat").getAsDouble() : d.lat;
                e.lng = loc.has("lng") ? loc.get("lng").getAsDouble() : d.lng;
                e.poi = loc.has("district") ? loc.get("district").getAsString() : "";
                ord.events.add(e);
            }
            if (hasFix(loc)) {
                d.lat = loc.get("lat").getAsDouble();
                d.lng = loc.get("lng").getAsDouble();
                d.posTime = System.currentTimeMillis();
            }
            if (ev >= 6) {
                d.currentOrder = "";
                if (ev == 8 || ev == 7 && q.l("reason") == 2) republish(b, ord, d.licenseid);
            }
            return Backend.ok(EVENT_NAMES[ev]);
        });

        r.put("order/checkcancelorder", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!d.licenseid.equals(ord.winner)) throw new Backend.Refuse("不是您的订单");
            if (ord.lastEvent() >= 2) throw new Backend.Refuse("乘客已上车，不能取消订单");
            if (q.l("reason") == 1 && ord.lastEvent() < 1) throw new Backend.Refuse("请先到达上车点，再按乘客未到取消");
            return Backend.ok("取消后订单将结束，确定取消吗？");
        });

        Backend.Route black = q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            String phone = q.s("phone").isEmpty() ? ord.phone : q.s("phone");
            if (!phone.equals(ord.phone)) throw new Backend.Refuse("乘客信息不一致");
            if (!d.blackPhones.contains(phone)) d.blackPhones.add(phone);
            return Backend.ok("已加入黑名单");
        };
        r.put("order/adddriverblack", black);

        r.put("order/driverdisablepassenger", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!q.s("phone").isEmpty() && !q.s("phone").equals(ord.phone)) throw new Backend.Refuse("乘客信息不一致");
            if (!ord.offered.contains(d.licenseid)) throw new Backend.Refuse("您未收到该订单");
            if (ord.reports.containsKey(d.licenseid)) throw new Backend.Refuse("您已举报过该乘客");
            ord.reports.put(d.licenseid, q.s("type"));
            if (!d.blackPhones.contains(ord.phone)) d.blackPhones.add(ord.phone);
            return Backend.ok("举报成功");
        });

        r.put("order/driverrating", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!d.licenseid.equals(ord.winner)) throw new Backend.Refuse("不是您的订单");
            if (ord.rating >= 0) throw new Backend.Refuse("该订单已评价");
            long rating = q.l("rating");
            if (rating < 1 || rating > 5) throw new Backend.Refuse("请选择评分");
            ord.rating = (int) rating;
            if (q.l("black") == 1 && !d.blackPhones.contains(ord.phone)) d.blackPhones.add(ord.phone);
            return Backend.ok("评价成功");
        });

        r.put("order/DriverResendMoreOrder", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!d.licenseid.equals(ord.winner)) throw new Backend.Refuse("不是您的订单");
            long n = q.l("resendcount");
            if (n < 1 || n > 5) throw new Backend.Refuse("重发车辆数无效");
            for (int i = 0; i < n; i++) republish(b, ord, d.licenseid);
            return Backend.ok("已为乘客加派" + n + "辆车");
        });

        r.put("order/searchpoi", q -> {
            b.me(q);
            String key = q.s("key").trim();
            String code = q.s("code");
            String prefix = code.length() >= 4 ? code.substring(0, 4) : "";
            JsonObject o = Backend.ok();
            JsonArray poi = new JsonArray();
            if (!key.isEmpty()) {
                for (State.Poi p : st.pois) {
                    if (!prefix.isEmpty() && !String.valueOf(p.code).startsWith(prefix)) continue;
                    if (!p.name.contains(key) && !p.address.contains(key)) continue;
                    poi.add(poiJson(st, p));
                }
            }
            o.add("poi", poi);
            o.addProperty("size", poi.size());
            o.addProperty("data", key);
            o.addProperty("ai", "");
            return o;
        });

        r.put("order/selectpoi", q -> {
            b.me(q);
            for (State.Poi p : st.pois) if (p.id.equals(q.s("id"))) return Backend.ok(p.name);
            throw new Backend.Refuse("地点不存在");
        });

        r.put("d/DriverASR", q -> {
            b.me(q);
            if (q.s("base64").isEmpty()) throw new Backend.Refuse("没有录音数据");
            // The stand-in has no speech recogniser: it recognises no words, so no place is found.
            JsonObject o = Backend.ok("未识别到地点");
            o.add("poi", new JsonArray());
            o.addProperty("size", 0);
            o.addProperty("data", "");
            o.addProperty("ai", "");
            return o;
        });

        r.put("d/getdistrictlist", q -> {
            b.me(q);
            String city = q.s("city");
            JsonObject o = Backend.ok();
            JsonArray data = new JsonArray();
            for (State.District dist : st.districts) {
                if (!dist.city.equals(city) && !String.valueOf(dist.cityCode).equals(city)) continue;
                if (data.size() == 0) {
                    // the whole city first (deep 2), then its districts (deep 3)
                    JsonObject c = new JsonObject();
                    c.addProperty("code", dist.cityCode);
                    c.addProperty("deep", 2);
                    c.addProperty("district", dist.city);
                    c.addProperty("city", dist.city);
                    data.add(c);
                }
                JsonObject e = new JsonObject();
                e.addProperty("code", dist.code);
                e.addProperty("deep", 3);
                e.addProperty("district", dist.name);
                e.addProperty("city", dist.city);
                data.add(e);
            }
            o.add("data", data);
            return o;
        });

        r.put("d/getouttaxis", q -> {
            State.Driver me = b.me(q);
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            for (State.Driver d : st.drivers.values()) {
                if (d == me || !d.working || d.posTime == 0) continue;
                State.District at = st.nearest(d.lat, d.lng);
                if (at.cityCode == d.region) continue;   // inside its own region
                list.add(nearbyJson(d));
            }
            o.add("list", list);
            return o;
        });

        r.put("d/getheatmapdata", q -> {
            b.me(q);
            JsonObject o = Backend.ok();
            JsonArray data = new JsonArray();
            long since = System.currentTimeMillis() - 24L * 3600 * 1000;
            for (State.Order ord : st.orders.values()) {
                if (ord.time < since) continue;
                JsonObject e = new JsonObject();
                e.addProperty("l", ord.lat + "," + ord.lng);
                data.add(e);
            }
            o.add("data", data);
            return o;
        });

        r.put("d/GetInviteQRCode", q -> {
            State.Driver d = b.me(q);
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            o.addProperty("msg", b.url() + "img/invite/" + d.licenseid + ".png");
            o.addProperty("EnableFTF", true);
            o.addProperty("d", d.licenseid);
            return o;
        });

        r.put("d/getreturnlist", q -> {
            State.Driver me = b.me(q);
            String region = q.s("region");
            JsonObject o = Backend.ok();
            o.add("list", returnQueue(st, region));
            o.addProperty("region", !me.returnRegion.isEmpty());
            return o;
        });

        r.put("d/quitreturn", q -> {
            State.Driver me = b.me(q);
            if (me.returnRegion.isEmpty()) throw new Backend.Refuse("您不在回程队列中");
            me.returnRegion = "";
            JsonObject o = Backend.ok("已退出回程队列");
            o.addProperty("region", false);
            return o;
        });

        r.put("d/getcarpoollist", q -> {
            State.Driver me = b.me(q);
            JsonObject o = Backend.ok();
            JsonArray pools = new JsonArray();
            for (State.District dist : st.districts) {
                if (dist.cityCode != me.region) continue;
                JsonObject p = new JsonObject();
                p.addProperty("p", String.valueOf(dist.cityCode));
                p.addProperty("d", dist.name);
                p.addProperty("n", dist.name + "拼车点");
                int c = 0;
                for (State.Driver d : st.drivers.values()) if ((dist.name + "拼车点").equals(d.poolName)) c++;
                p.addProperty("c", String.valueOf(c));
                JsonArray l = new JsonArray();
                l.add(dist.name);
                p.add("l", l);
                p.addProperty("t", System.currentTimeMillis());
                p.addProperty("s", c);
                // the caller's own place, counted from 1 as joincarpoolqueue answers it
                if ((dist.name + "拼车点").equals(me.poolName)) p.addProperty("index", position(st, me) + 1);
                pools.add(p);
            }
            o.add("poollist", pools);
            return o;
        });

        r.put("d/getpoollist", q -> {
            State.Driver me = b.me(q);
            String pool = q.s("queue");
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            List<State.Driver> queue = new ArrayList<>();
            for (State.Driver d : st.drivers.values()) if (!pool.isEmpty() && pool.equals(d.poolName)) queue.add(d);
            queue.sort((a, c) -> Long.compare(a.poolJoined, c.poolJoined));
            for (State.Driver d : queue) {
                JsonObject e = queueJson(st, d);
                e.addProperty("firstperiod", d.poolJoined);
                e.addProperty("period", d.poolJoined);
                list.add(e);
            }
            o.add("list", list);
            o.addProperty("region", pool.equals(me.poolName));
            return o;
        });

        r.put("d/joincarpoolqueue", q -> {
            State.Driver me = b.me(q);
            JsonObject pool;
            try {
                pool = JsonParser.parseString(q.s("pool")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Backend.Refuse("拼车点信息错误");
            }
            String name = pool.has("n") ? pool.get("n").getAsString() : "";
            if (name.isEmpty()) throw new Backend.Refuse("拼车点信息错误");
            if (!name.equals(me.poolName)) {
                me.poolName = name;
                me.poolJoined = System.currentTimeMillis();
            }
            JsonObject o = Backend.ok("排队成功");
            o.addProperty("queue", true);
            o.addProperty("region", true);
            o.addProperty("n", name);
            o.addProperty("index", position(st, me) + 1);
            o.addProperty("time", me.poolJoined);
            return o;
        });

        r.put("d/quitcarpoolqueue", q -> {
            State.Driver me = b.me(q);
            if (me.poolName.isEmpty()) throw new Backend.Refuse("您不在排队中");
            me.poolName = "";
            me.poolJoined = 0;
            JsonObject o = Backend.ok("已退出排队");
            o.addProperty("queue", false);
            o.addProperty("region", !me.returnRegion.isEmpty());
            return o;
        });

        r.put("post/GetQueueList", q -> {
            State.Driver me = b.me(q);
            JsonObject o = Backend.ok();
            JsonArray data = new JsonArray();
            List<State.Driver> queue = new ArrayList<>();
            for (State.Driver d : st.drivers.values()) if (d.working && d.region == me.region) queue.add(d);
            queue.sort((a, c) -> Long.compare(a.workStart, c.workStart));
            for (State.Driver d : queue) {
                JsonObject e = queueJson(st, d);
                e.addProperty("location", d.posTime == 0 ? "" : String.valueOf(st.nearest(d.lat, d.lng).code));
                data.add(e);
            }
            o.add("data", data);
            return o;
        });

        r.put("d/getorderstate", q -> {
            b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            JsonObject o = Backend.ok(ord.cancelled ? "乘客已取消" : ord.winner == null ? "等待接单" : "已接单");
            o.addProperty("state", ord.cancelled ? 2 : ord.winner == null ? 0 : 1);
            o.addProperty("eventstate", ord.lastEvent());
            return o;
        });

        r.put("order/metersettle", q -> {
            State.Driver d = b.me(q);
            State.Order ord = st.orders.get(q.s("serial"));
            if (ord == null) throw new Backend.Refuse("订单不存在");
            if (!d.licenseid.equals(ord.winner)) throw new Backend.Refuse("不是您的订单");
            double km;
            try {
                km = Double.parseDouble(q.s("trip"));
            } catch (RuntimeException e) {
                throw new Backend.Refuse("里程无效");
            }
            if (km < 0) throw new Backend.Refuse("里程无效");
            // start price 8.00 for the first 3 km, then 1.60 a km (the MeterConfig answered by GetSystemConfig)
            JsonObject o = Backend.ok("结算成功");
            o.addProperty("price", Math.round(800 + Math.max(0, km - 3) * 160));
            return o;
        });

        Backend.Route nearby = q -> {
            State.Driver me = b.me(q);
            JsonObject o = Backend.ok();
            JsonArray list = new JsonArray();
            for (State.Driver d : st.drivers.values()) {
                if (d == me || !d.working || d.posTime == 0) continue;
                if (State.haversine(me.lat, me.lng, d.lat, d.lng) > 5000) continue;
                list.add(nearbyJson(d));
            }
            o.add("list", list);
            return o;
        };
        r.put("d/getnearby", nearby);
        r.put("d/getnearbytaxisbybound", nearby);

        r.put("d/testpush", q -> {
            b.me(q);
            JsonArray info = new JsonArray();
            for (Map<String, String> s : b.pushSessions()) {
                JsonObject e = new JsonObject();
                for (String k : new String[]{"user", "id", "token", "group"}) e.addProperty(k, s.get(k));
                info.add(e);
            }
            JsonObject o = Backend.ok();
            o.addProperty("info", info.toString());
            return o;
        });
    }

    // ------------------------------------------------------------------ order logic

    static boolean hasFix(JsonObject loc) {
        return loc.has("lat") && loc.has("lng") && loc.get("lat").getAsDouble() != 0 && loc.get("lng").getAsDouble() != 0;
    }

    static JsonObject startWork(State.Driver d) {
        JsonObject o = Backend.ok();
        o.addProperty("state", d.working ? 1 : 0);
        o.addProperty("serial", d.workSerial);
        o.addProperty("mode", 0);
        o.addProperty("channel", "");
        o.addProperty("face", d.faceenable == 1);
        return o;
    }

    static String publish(Backend b, String from, String to, double lat, double lng,
                          String ordertype, String phone, String assignPhone) {
        State st = b.state;
        State.Order o = new State.Order();
        o.serial = st.newSerial();
        o.from = from;
        o.to = to;
        o.lat = lat;
        o.lng = lng;
        o.ordertype = ordertype;
        o.phone = phone;
        o.time = System.currentTimeMillis();
        o.ac = String.valueOf(st.nearest(lat, lng).code);
        o.sendcount = 1;
        st.orders.put(o.serial, o);
        if (assignPhone != null) {
            State.Driver d = st.drivers.get(assignPhone);
            o.assigned = true;
            o.assignedTo = d.licenseid;
            if (d.posTime != 0 || d.lat != 0) o.distance.put(d.licenseid, Math.round(State.haversine(d.lat, d.lng, lat, lng)));
            o.offered.add(d.licenseid);
            b.push(d.phone, 0, orderJson(st, o, "AssignOrder"));
        } else {
            offer(b, o, null);
        }
        return o.serial;
    }

    /** Offers an order to the bound, on-duty, approved drivers (but not to {@code except}). */
    static void offer(Backend b, State.Order o, String except) {
        State st = b.state;
        List<State.Driver> to = new ArrayList<>();
        String black = blackOf(st, o.phone);
        for (State.Driver d : st.drivers.values()) {
            if (d.type != 3 || !d.working || !b.isBound(d.phone)) continue;
            if (d.licenseid.equals(except) || !d.currentOrder.isEmpty() && d.currentOrder.equals(o.serial)) continue;
            if (black.contains(d.licenseid)) continue;
            to.add(d);
            if (d.lat != 0 || d.lng != 0) o.distance.put(d.licenseid, Math.round(State.haversine(d.lat, d.lng, o.lat, o.lng)));
            if (!o.offered.contains(d.licenseid)) o.offered.add(d.licenseid);
        }
        JsonObject content = orderJson(st, o, "Order");
        for (State.Driver d : to) b.push(d.phone, 0, content);
    }

    static void republish(Backend b, State.Order src, String except) {
        State st = b.state;
        State.Order o = new State.Order();
        o.serial = st.newSerial();
        o.from = src.from;
        o.to = src.to;
        o.lat = src.lat;
        o.lng = src.lng;
        o.ordertype = src.ordertype;
        o.phone = src.phone;
        o.remark = src.remark;
        o.time = System.currentTimeMillis();
        o.ac = src.ac;
        o.sendcount = src.sendcount + 1;
        st.orders.put(o.serial, o);
        offer(b, o, except);
    }

    static boolean passengerCancel(Backend b, String serial, int type) {
        State st = b.state;
        State.Order o = st.orders.get(serial);
        if (o == null || o.cancelled || o.lastEvent() >= 2) return false;
        o.cancelled = true;
        o.closed = true;
        State.Event e = new State.Event();
        e.event = 9;
        e.period = System.currentTimeMillis();
        e.lat = o.lat;
        e.lng = o.lng;
        o.events.add(e);
        JsonObject c = new JsonObject();
        c.addProperty("method", "CancelOrder");
        c.addProperty("serial", o.serial);
        c.addProperty("phone", o.phone);
        c.addProperty("type", type);
        List<String> to = new ArrayList<>(o.offered);
        if (o.winner != null) {
            State.Driver w = st.byLicence(o.winner);
            if (w != null && serial.equals(w.currentOrder)) w.currentOrder = "";
        }
        for (String lic : to) {
            State.Driver d = st.byLicence(lic);
            if (d != null) b.push(d.phone, 0, c);
        }
        return true;
    }

    static void win(Backend b, State.Order o, State.Bid bid) {
        State st = b.state;
        o.winner = bid.licenseid;
        o.closed = true;
        State.Driver d = st.byLicence(bid.licenseid);
        if (d != null) d.currentOrder = o.serial;
        State.Event e = new State.Event();
        e.event = 0;
        e.period = System.currentTimeMillis();
        e.lat = bid.lat;
        e.lng = bid.lng;
        e.poi = bid.district;
        o.events.add(e);
        if (bid.integral > 0) st.addIntegral(bid.licenseid, -Math.min(bid.integral, Math.max(0, st.integralOf(bid.licenseid))), "接单消耗");
    }

    static State.Bid bidOf(State.Order o, String licenseid) {
        for (State.Bid b : o.bids) if (b.licenseid.equals(licenseid)) return b;
        return null;
    }

    static List<State.Bid> liveBids(State.Order o) {
        List<State.Bid> l = new ArrayList<>();
        for (State.Bid b : o.bids) if (!b.giveup) l.add(b);
        return l;
    }

    /** Licence ids of the drivers who put this passenger on their black list. */
    static String blackOf(State st, String phone) {
        StringBuilder sb = new StringBuilder();
        for (State.Driver d : st.drivers.values()) {
            if (!d.blackPhones.contains(phone)) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(d.licenseid);
        }
        return sb.toString();
    }

    static JsonObject orderJson(State st, State.Order o, String method) {
        JsonObject c = new JsonObject();
        c.addProperty("method", method);
        c.addProperty("serial", o.serial);
        c.addProperty("time", o.time);
        c.addProperty("lat", o.lat);
        c.addProperty("lng", o.lng);
        c.addProperty("from", o.from);
        c.addProperty("to", o.to);
        c.addProperty("remark", o.remark);
        c.addProperty("ordertype", o.ordertype);
        c.addProperty("ac", o.ac);
        c.addProperty("phone", o.phone);
        c.addProperty("black", blackOf(st, o.phone));
        c.addProperty("vpath", "");
        c.addProperty("base64", "");
        JsonObject dist = new JsonObject();
        String best = "";
        long bestD = Long.MAX_VALUE;
        for (Map.Entry<String, Long> e : o.distance.entrySet()) {
            dist.addProperty(e.getKey(), e.getValue());
            if (e.getValue() < bestD) {
                bestD = e.getValue();
                best = e.getKey();
            }
        }
        c.add("distance", dist);
        int sum = 0, bad = 0;
        for (State.Order x : st.orders.values()) {
            if (!x.phone.equals(o.phone)) continue;
            sum++;
            if (x.cancelled) bad++;
        }
        c.addProperty("sum", sum);
        c.addProperty("bad", bad);
        c.addProperty("rank", 0);
        c.addProperty("sendcount", o.sendcount);
        c.addProperty("best", best);
        return c;
    }

    static JsonObject deleteOrder(State st, State.Order o) {
        JsonObject c = new JsonObject();
        State.Bid w = bidOf(o, o.winner);
        State.Driver d = st.byLicence(o.winner);
        c.addProperty("method", "DeleteOrder");
        c.addProperty("serial", o.serial);
        c.addProperty("phone", d == null ? w.phone : d.phone);
        c.addProperty("licenseid", o.winner);
        c.addProperty("bn", d == null ? w.vehicleno : d.vehicleno);
        c.addProperty("district", w.district.isEmpty() ? st.nearest(w.lat, w.lng).name : w.district);
        c.addProperty("poi", w.poi);
        c.addProperty("aoi", w.aoi);
        c.addProperty("lat", w.lat);
        c.addProperty("lng", w.lng);
        c.addProperty("distance", Math.round(w.distance));
        c.addProperty("virtualphone", o.phone);
        c.addProperty("subsid", "");
        c.addProperty("poolkey", "");
        c.addProperty("g", "");
        c.addProperty("i", o.bids.indexOf(w));
        return c;
    }

    static JsonObject prepareRob(State st, State.Order o, String licenseid) {
        JsonObject c = new JsonObject();
        c.addProperty("method", "PrepareRob");
        c.addProperty("serial", o.serial);
        c.addProperty("licenseid", licenseid);
        c.addProperty("slng", o.lng);
        c.addProperty("slat", o.lat);
        c.addProperty("sloc", o.from);
        JsonArray list = new JsonArray();
        for (State.Bid bid : o.bids) {
            State.Driver d = st.byLicence(bid.licenseid);
            JsonObject e = new JsonObject();
            e.addProperty("serial", o.serial);
            e.addProperty("id", bid.licenseid);
            e.addProperty("phone", bid.phone);
            e.addProperty("pphone", o.phone);
            e.addProperty("drivername", bid.name);
            e.addProperty("vehicleno", bid.vehicleno);
            e.addProperty("orgid", d == null ? 0 : d.orgid);
            e.addProperty("region", d == null ? 0 : d.region);
            e.addProperty("type", 0);
            e.addProperty("period", bid.period);
            e.addProperty("robperiod", bid.period);
            e.addProperty("firstperiod", o.time);
            e.addProperty("integral", bid.integral);
            e.addProperty("payuser", 0);
            e.addProperty("balance", st.balance(bid.licenseid));
            e.addProperty("chargeoff", 0);
            e.addProperty("orderprice", 0);
            e.addProperty("ordercount", 0);
            e.addProperty("isreturn", 0);
            e.addProperty("outregionperiod", 0);
            e.addProperty("command", "");
            e.addProperty("district", bid.district.isEmpty() ? st.nearest(bid.lat, bid.lng).name : bid.district);
            e.addProperty("poi", bid.poi);
            e.addProperty("aoi", bid.aoi);
            e.addProperty("lat", bid.lat);
            e.addProperty("lng", bid.lng);
            e.addProperty("dis", bid.distance);
            e.addProperty("distance", Math.round(bid.distance));
            e.addProperty("giveup", bid.giveup ? 1 : 0);
            e.addProperty("keepwatch", 0);
            e.addProperty("pordersum", 0);
            list.add(e);
        }
        c.add("roblist", list);
        return c;
    }

    static JsonObject poiJson(State st, State.Poi p) {
        JsonObject e = new JsonObject();
        e.addProperty("ID", p.id);
        e.addProperty("Name", p.name);
        e.addProperty("Latitude", p.lat);
        e.addProperty("Longitude", p.lng);
        State.District d = st.district(p.code);
        e.addProperty("ADName", d == null ? "" : d.name);
        e.addProperty("Address", p.address);
        return e;
    }

    static JsonObject nearbyJson(State.Driver d) {
        JsonObject e = new JsonObject();
        e.addProperty("vehicleno", d.vehicleno);
        e.addProperty("phone", d.phone);
        e.addProperty("loc", d.lat + "," + d.lng);
        e.addProperty("lastperiod", d.posTime);
        e.addProperty("workstate", d.working ? 1 : 0);
        e.addProperty("robstate", d.currentOrder.isEmpty() ? 0 : 1);
        return e;
    }

    static JsonObject queueJson(State st, State.Driver d) {
        JsonObject e = new JsonObject();
        e.addProperty("vehicleno", d.vehicleno);
        e.addProperty("name", d.name);
        e.addProperty("id", d.licenseid);
        e.addProperty("firstperiod", d.workStart);
        e.addProperty("period", d.posTime);
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int n = 0;
        for (State.Order o : st.orders.values()) if (d.licenseid.equals(o.winner) && o.time >= today) n++;
        e.addProperty("ordercount", n);
        return e;
    }

    /** The drivers on duty in the return queue of a region, first come first. */
    static JsonArray returnQueue(State st, String region) {
        JsonArray list = new JsonArray();
        List<State.Driver> queue = new ArrayList<>();
        for (State.Driver d : st.drivers.values())
            if (d.working && !d.returnRegion.isEmpty() && d.returnRegion.equals(region)) queue.add(d);
        queue.sort((a, c) -> Long.compare(a.workStart, c.workStart));
        for (State.Driver d : queue) list.add(queueJson(st, d));
        return list;
    }

    static int position(State st, State.Driver me) {
        int n = 0;
        for (State.Driver d : st.drivers.values())
            if (me.poolName.equals(d.poolName) && d.poolJoined < me.poolJoined) n++;
        return n;
    }
}
