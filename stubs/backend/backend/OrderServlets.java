// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /IOrderV2Servlet (sm.xue.request.IOrderV2Servlet: pay detail, coupons, the order itself, its
// status, the captcha) and the generation-1 /IOrderServlet (scheduleForPay, payCode, toPay).
// Payment SDKs are stand-ins that never pay: an order with cash to pay stays unpaid until
// "payNotify" (the stand-in's payment callback) or BackendServer.markPaid marks it paid.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

class OrderServlets {
	static final String V2 = "IOrderV2Servlet";
	static final String V1 = "IOrderServlet";

	static void register(BackendServer srv) {
		srv.on(V2, "getVerifyCode", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				c.server.serveCaptcha(c);
				return null;
			}
		});
		srv.on(V2, "toPayDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = course(c);
				JSONObject price = priceOption(course, c.i("course_price_id", -1));
				JSONObject r = c.db.courseModel(course, c);
				put(r, "code", "success");
				put(r, "description", "获取成功");
				put(r, "course_price", String.valueOf(unitPrice(course, price)));
				put(r, "course_price_id", price.optInt("id"));
				put(r, "course_price_name", price.optString("name"));
				JSONArray syl = new JSONArray();
				long now = System.currentTimeMillis();
				for (JSONObject s : c.db.sessions(course)) {
					if (s.optLong("datetime") <= now) {
						continue;
					}
					JSONObject o = new JSONObject();
					put(o, "course_syllabus_id", s.optInt("id"));
					put(o, "course_syllabus_datetime", s.optLong("datetime"));
					put(o, "course_syllabus_datetime_str", DataStore.dateStr(s.optLong("datetime")));
					put(o, "course_syllabus_havcount", Math.max(0, s.optInt("stock")));
					put(o, "course_syllabus_isselect", 0);
					put(o, "course_syllabus_reserve_count", 0);
					syl.put(o);
				}
				put(r, "course_syllabus_arr", syl);
				put(r, "course_limitbuycount", course.optInt("limitbuycount"));
				put(r, "course_limitbuytype", course.optInt("limitbuytype", 1));
				put(r, "course_limitbuytypeday", course.optString("limitbuytypeday"));
				put(r, "voucherid", 0);
				put(r, "voucher_money", "0");
				JSONObject u = c.user();
				put(r, "user_mobile", u == null ? "" : u.optString("mobile"));
				put(r, "reserve_mobile", u == null ? "" : u.optString("mobile"));
				put(r, "reserve_mobile_isedit", 1);
				return r;
			}
		});
		srv.on(V2, "payCodeV2", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = UserServlets.mobile(c);
				UserServlets.checkCaptcha(c, c.str("verify_code"));
				UserServlets.sendSms(c, mobile);
				return ok("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
			}
		});
		srv.on(V2, "findVoucher", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				return UserCenterServlets.vouchers(c, u.optInt("id"), Math.max(0, c.d("price", 0)),
						c.i("courseid"), c.i("voucherid"), "获取成功");
			}
		});
		srv.on(V2, "toPayOrderHavCode", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return toPay(c);
			}
		});
		srv.on(V2, "getStatus", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject o = myOrder(c, false);
				JSONObject u = c.db.user(o.optInt("user"));
				JSONObject course = c.db.course(o.optInt("course"));
				boolean paid = o.optInt("paid") == 1;
				JSONObject r = BackendServer.answer(paid ? "success" : "processing", paid ? "报名成功" : "订单支付处理中，请稍候");
				put(r, "orderid", o.optInt("id"));
				put(r, "issetpw", u == null || u.optString("password").isEmpty() ? 1 : 0);
				put(r, "user_mobile", u == null ? "" : u.optString("mobile"));
				put(r, "course_id", o.optInt("course"));
				put(r, "course_title", course == null ? "" : course.optString("title"));
				put(r, "all_goodcount", o.optInt("count"));
				put(r, "voucher_money", UserCenterServlets.money(o.optDouble("voucher_money", 0)));
				put(r, "order_share_des", c.db.config.optString("order_share_des"));
				put(r, "reserve_mobile", o.optString("reserve_mobile"));
				put(r, "order_processing", processing(o));
				put(r, "orderbill_arr", bills(c, o));
				return r;
			}
		});
		srv.on(V2, "payNotify", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject o = DataStore.byId(c.db.orders, c.i("orderid"));
				if (o == null) {
					throw fail("订单不存在");
				}
				markPaid(c.db, o);
				return ok("支付成功");
			}
		});
		srv.on(V2, "getVoucherByShare", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject o = myOrder(c, true);
				if (o.optInt("paid") != 1) {
					throw fail("订单尚未支付");
				}
				if (o.optInt("share_voucher_given") == 1) {
					throw fail("该订单已领取过分享奖励");
				}
				int type = c.db.config.optInt("share_voucher");
				JSONObject t = DataStore.byId(c.db.voucherTypes, type);
				if (t == null) {
					throw fail("活动已结束");
				}
				UserCenterServlets.grantVoucher(c, o.optInt("user"), type, 30);
				put(o, "share_voucher_given", 1);
				return ok("分享成功，获得" + t.optString("price") + "元" + t.optString("name"));
			}
		});
		srv.on(V2, "saveOrderRemark", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject o = myOrder(c, true);
				String remark = c.str("order_remark");
				if (remark.isEmpty()) {
					throw fail("请输入备注");
				}
				put(o, "remark", remark);
				return ok("备注已保存");
			}
		});

		// generation 1: the pay confirmation of one session
		srv.on(V1, "scheduleForPay", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				c.requireUser();
				JSONObject s = c.db.session(c.i("syllabusid"));
				if (s == null) {
					throw fail("该课程不存在");
				}
				JSONObject course = c.db.course(s.optInt("course"));
				JSONObject teacher = c.db.user(course.optInt("teacher_id"));
				JSONObject r = ok("获取成功");
				put(r, "isBulk", 0);
				put(r, "lesson", c.db.sessions(course).indexOf(s) + 1);
				put(r, "syllabusid", s.optInt("id"));
				put(r, "courseDescription", course.optString("description"));
				put(r, "status", s.optLong("datetime") > System.currentTimeMillis() && s.optInt("stock") > 0 ? 0 : 1);
				put(r, "coursetime", s.optLong("datetime"));
				put(r, "balances", UserCenterServlets.wallet(c.requireUser()).optInt("sum"));
				put(r, "teacherWay", 1);
				put(r, "title", course.optString("title"));
				put(r, "price", Math.max(0, course.optInt("price")));
				put(r, "courseid", course.optInt("id"));
				put(r, "place", course.optString("detailplace"));
				put(r, "teachername", teacher == null ? "" : teacher.optString("nickname"));
				return r;
			}
		});
		// generation 1: PayCodeActivity. Paying from the wallet needs the SMS code sent to the
		// user's mobile ("password" 1); paying without it needs none (0).
		srv.on(V1, "payCode", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				if (c.i("useWallet") != 1 || c.i("balancePrice") <= 0) {
					JSONObject r = ok("无需验证码");
					put(r, "password", 0);
					return r;
				}
				String mobile = u.optString("mobile");
				UserServlets.sendSms(c, mobile);
				JSONObject r = ok("验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
				put(r, "password", 1);
				return r;
			}
		});
		// Places the order of one seat of the session: balancePrice comes from the wallet at once,
		// allPayPrice is left to pay (Alipay), so the order is paid only when that is 0.
		srv.on(V1, "toPay", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject s = c.db.session(c.i("syllabusid"));
				if (s == null) {
					throw fail("该课程不存在");
				}
				if (s.optLong("datetime") <= System.currentTimeMillis()) {
					throw fail("该课程已结束");
				}
				if (s.optInt("stock") < 1) {
					throw fail("该课程报名人数已满");
				}
				JSONObject course = c.db.course(s.optInt("course"));
				int price = Math.max(0, course.optInt("price"));
				int wallet = c.i("useWallet") == 1 ? Math.max(0, c.i("balancePrice")) : 0;
				int cash = Math.max(0, c.i("allPayPrice"));
				if (wallet + cash != price) {
					throw fail("支付金额有误");
				}
				JSONObject w = UserCenterServlets.wallet(u);
				if (wallet > 0) {
					UserServlets.checkSms(c, u.optString("mobile"), c.str("payCode"));
					if (wallet > w.optInt("sum")) {
						throw fail("钱包余额不足");
					}
				}
				if (cash > 0 && c.i("payType") != 22) {
					throw fail("请选择支付方式");
				}
				put(s, "stock", s.optInt("stock") - 1);
				if (wallet > 0) {
					put(w, "sum", w.optInt("sum") - wallet);
					JSONObject t = new JSONObject();
					put(t, "type", 4);
					put(t, "transaction", wallet);
					put(t, "createDate", System.currentTimeMillis());
					put(t, "description", "报名" + course.optString("title"));
					u.optJSONArray("transactions").put(t);
				}
				JSONObject o = new JSONObject();
				int id = c.db.nextId("order", c.db.orders, 1000);
				put(o, "id", id);
				put(o, "user", u.optInt("id"));
				put(o, "session", c.session.id);
				put(o, "course", course.optInt("id"));
				put(o, "unit_price", price);
				put(o, "count", 1);
				put(o, "reserve_mobile", u.optString("mobile"));
				put(o, "price", price);
				put(o, "wallet", wallet);
				put(o, "cash", cash);
				put(o, "sourceofpayment", cash > 0 ? 1 : 0);
				put(o, "paid", cash > 0 ? 0 : 1);
				put(o, "buytime", System.currentTimeMillis());
				put(o, "remark", "");
				c.db.orders.add(o);
				JSONObject t = new JSONObject();
				put(t, "id", c.db.nextId("ticket", c.db.tickets, 0));
				put(t, "order", id);
				put(t, "syllabus", s.optInt("id"));
				put(t, "count", 1);
				put(t, "number", "8" + String.format("%05d", id % 100000) + c.server.randomDigits(6));
				put(t, "used", 0);
				c.db.tickets.add(t);
				JSONObject r = ok(cash > 0 ? "下单成功，请支付" : "报名成功");
				put(r, "orderid", id);
				put(r, "price", String.valueOf(cash));
				return r;
			}
		});
	}

	static JSONObject course(Call c) {
		JSONObject course = c.db.course(c.i("courseid"));
		if (course == null) {
			throw fail("该活动不存在");
		}
		return course;
	}

	static JSONObject priceOption(JSONObject course, int id) {
		JSONArray a = course.optJSONArray("prices");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optInt("id") == id) {
				return a.optJSONObject(i);
			}
		}
		return a == null || a.length() == 0 ? new JSONObject() : a.optJSONObject(0);
	}

	static int unitPrice(JSONObject course, JSONObject price) {
		return Math.max(0, price.has("price") ? price.optInt("price") : course.optInt("price"));
	}

	/** The caller's order (orderid); a guest may see an order only in the session that made it. */
	static JSONObject myOrder(Call c, boolean needLogin) {
		if (needLogin) {
			c.requireUser();
		}
		JSONObject o = DataStore.byId(c.db.orders, c.i("orderid"));
		if (o == null || (o.optInt("user") != c.userId() && !c.session.id.equals(o.optString("session")))) {
			throw fail("订单不存在");
		}
		return o;
	}

	/** Places an order: checks the code, the sessions, stock, limits and the coupon. */
	static JSONObject toPay(Call c) {
		JSONObject course = course(c);
		if (c.db.isOver(course)) {
			throw fail("该活动已结束");
		}
		String mobile = UserServlets.mobile(c);
		JSONObject user = c.user();
		if (user == null || !mobile.equals(user.optString("mobile"))) {
			UserServlets.checkSms(c, mobile, c.str("payCode"));
		}
		// sessions and counts
		JSONArray items = c.arr("syllabusid_arr");
		List<JSONObject> sessions = new ArrayList<JSONObject>();
		List<Integer> counts = new ArrayList<Integer>();
		int total = 0;
		long now = System.currentTimeMillis();
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.optJSONObject(i);
			if (it == null) {
				continue;
			}
			int n = it.optInt("course_syllabus_reserve_count", it.optInt("count"));
			if (n <= 0) {
				continue;
			}
			JSONObject s = c.db.session(it.optInt("course_syllabus_id"));
			if (s == null || s.optInt("course") != course.optInt("id")) {
				throw fail("活动场次不存在");
			}
			if (s.optLong("datetime") <= now) {
				throw fail(DataStore.dateStr(s.optLong("datetime")) + "场次已结束");
			}
			if (s.optInt("stock") < n) {
				throw fail(DataStore.dateStr(s.optLong("datetime")) + "场次名额不足，仅剩" + Math.max(0, s.optInt("stock")) + "个");
			}
			sessions.add(s);
			counts.add(n);
			total += n;
		}
		if (total == 0) {
			throw fail("请选择活动场次");
		}
		// the account: a guest is logged in as the owner of the mobile (created if new)
		if (user == null) {
			user = c.db.userByMobile(mobile);
			if (user == null) {
				user = c.db.newUser(mobile);
			}
			UserServlets.device(c, user);
			c.login(user);
		}
		int uid = user.optInt("id");
		checkLimit(c, course, uid, sessions, counts, total);
		JSONObject priceOpt = priceOption(course, c.i("course_price_id", -1));
		int unit = unitPrice(course, priceOpt);
		double price = (double) unit * total;
		// coupon
		double voucherMoney = 0;
		int voucherId = c.i("voucherid");
		JSONObject uv = null;
		if (voucherId > 0) {
			uv = DataStore.byId(c.db.userVouchers, voucherId);
			if (uv == null || uv.optInt("user") != uid || !UserCenterServlets.voucherUsable(c, uv)) {
				throw fail("优惠券不可用");
			}
			if (!UserCenterServlets.fits(c, uv, price, course.optInt("id"))) {
				throw fail("未满足优惠券使用条件");
			}
			JSONObject t = DataStore.byId(c.db.voucherTypes, uv.optInt("voucher"));
			voucherMoney = Math.min(price, UserCenterServlets.parse(t.optString("price")));
		}
		double cash = price - voucherMoney;
		int source = c.i("sourceofpayment");
		if (cash > 0 && source != 1 && source != 2) {
			throw fail("请选择支付方式");
		}
		// take stock, make the order and its tickets
		for (int i = 0; i < sessions.size(); i++) {
			put(sessions.get(i), "stock", sessions.get(i).optInt("stock") - counts.get(i));
		}
		if (uv != null) {
			put(uv, "used", 1);
		}
		JSONObject o = new JSONObject();
		int id = c.db.nextId("order", c.db.orders, 1000);
		put(o, "id", id);
		put(o, "user", uid);
		put(o, "session", c.session.id);
		put(o, "course", course.optInt("id"));
		put(o, "price_id", priceOpt.optInt("id"));
		put(o, "unit_price", unit);
		put(o, "count", total);
		put(o, "reserve_mobile", mobile);
		put(o, "voucher", voucherId);
		put(o, "voucher_money", voucherMoney);
		put(o, "price", price);
		put(o, "cash", cash);
		put(o, "sourceofpayment", cash > 0 ? source : 0);
		put(o, "paid", cash > 0 ? 0 : 1);
		put(o, "buytime", now);
		put(o, "remark", "");
		put(o, "facility", c.str("facility"));
		put(o, "userx", c.str("userx"));
		put(o, "usery", c.str("usery"));
		c.db.orders.add(o);
		for (int i = 0; i < sessions.size(); i++) {
			JSONObject t = new JSONObject();
			put(t, "id", c.db.nextId("ticket", c.db.tickets, 0));
			put(t, "order", id);
			put(t, "syllabus", sessions.get(i).optInt("id"));
			put(t, "count", counts.get(i));
			put(t, "number", "8" + String.format("%05d", id % 100000) + c.server.randomDigits(6));
			put(t, "used", 0);
			c.db.tickets.add(t);
		}
		c.db.addDynamic(course.optInt("teacher_id"), uid, 0, course.optInt("id"), "报名了" + course.optString("title"));
		System.out.println("[backend] order " + id + " user " + uid + " course " + course.optInt("id") + " x" + total
				+ " cash " + UserCenterServlets.money(cash) + (cash > 0 ? " (unpaid)" : " (paid)"));
		JSONObject r = ok(cash > 0 ? "下单成功，请支付" : "报名成功");
		put(r, "userid", uid);
		put(r, "orderid", id);
		put(r, "courseid", course.optInt("id"));
		put(r, "price", UserCenterServlets.money(cash));
		put(r, "title", course.optString("title"));
		// The payment fields returned here are fixed or built from the order id, whereas a real
		// WeChat Pay backend returns a prepay id issued by WeChat and a signature computed over
		// the other fields. The app's payment SDK therefore cannot complete a payment with them,
		// so an order placed with source 2 stays unpaid here.
		if (cash > 0 && source == 2) {
			String ts = String.valueOf(now / 1000);
			put(r, "appId", "wx0000000000000000");
			put(r, "timeStamp", ts);
			put(r, "nonceStr", c.server.randomDigits(16));
			put(r, "partnerId", "1000000000");
			put(r, "prepayId", "wx_prepay_" + id);
			put(r, "pre_package", "Sign=WXPay");
			put(r, "signType", "MD5");
			put(r, "paySign", "STANDIN" + id);
		}
		return r;
	}

	static void checkLimit(Call c, JSONObject course, int uid, List<JSONObject> sessions, List<Integer> counts, int total) {
		int limit = course.optInt("limitbuycount");
		if (limit <= 0) {
			return;
		}
		int type = course.optInt("limitbuytype", 1);
		long since = 0;
		if (type == 3) {
			int days = Math.max(1, (int) UserCenterServlets.parse(course.optString("limitbuytypeday", "1")));
			since = System.currentTimeMillis() - days * DataStore.DAY;
		}
		if (type == 2) {
			for (int i = 0; i < sessions.size(); i++) {
				int had = 0;
				for (JSONObject t : ticketsOf(c, uid, course.optInt("id"), 0)) {
					if (t.optInt("syllabus") == sessions.get(i).optInt("id")) {
						had += t.optInt("count");
					}
				}
				if (had + counts.get(i) > limit) {
					throw fail("每场限购" + limit + "份，您已购买" + had + "份");
				}
			}
			return;
		}
		int had = 0;
		for (JSONObject t : ticketsOf(c, uid, course.optInt("id"), since)) {
			had += t.optInt("count");
		}
		if (had + total > limit) {
			throw fail((type == 3 ? course.optString("limitbuytypeday") + "天内" : "每人") + "限购" + limit + "份，您已购买" + had + "份");
		}
	}

	static List<JSONObject> ticketsOf(Call c, int uid, int courseId, long since) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : c.db.orders) {
			if (o.optInt("user") != uid || o.optInt("course") != courseId || o.optLong("buytime") < since
					|| o.optInt("cancelled") == 1) {
				continue;
			}
			for (JSONObject t : c.db.tickets) {
				if (t.optInt("order") == o.optInt("id")) {
					l.add(t);
				}
			}
		}
		return l;
	}

	static void markPaid(DataStore db, JSONObject o) {
		if (o.optInt("paid") != 1) {
			put(o, "paid", 1);
			put(o, "paytime", System.currentTimeMillis());
			System.out.println("[backend] order " + o.optInt("id") + " paid");
		}
	}

	static String processing(JSONObject o) {
		StringBuilder sb = new StringBuilder("下单成功 " + DataStore.fmt(o.optLong("buytime"), "yyyy-MM-dd HH:mm"));
		if (o.optInt("paid") == 1) {
			sb.append("|支付成功，报名已确认|请凭票号准时参加");
		} else {
			sb.append("|等待支付");
		}
		return sb.toString();
	}

	/** 0 unused, 1 used (the session is over), 2 expired (the order was never paid and the session is over). */
	static int ticketStatus(DataStore db, JSONObject o, JSONObject t) {
		JSONObject s = db.session(t.optInt("syllabus"));
		boolean past = s != null && s.optLong("datetime") < System.currentTimeMillis();
		if (t.optInt("used") == 1 || (past && o.optInt("paid") == 1)) {
			return 1;
		}
		return past ? 2 : 0;
	}

	/** The OrderOtherModel items of an order (orderbill_arr, order_others_detail). */
	static JSONArray bills(Call c, JSONObject o) {
		JSONArray a = new JSONArray();
		for (JSONObject t : c.db.tickets) {
			if (t.optInt("order") != o.optInt("id")) {
				continue;
			}
			JSONObject s = c.db.session(t.optInt("syllabus"));
			long when = s == null ? 0 : s.optLong("datetime");
			JSONObject b = new JSONObject();
			put(b, "order_number", t.optString("number"));
			put(b, "course_all_datetime", when);
			put(b, "course_all_datetime_str", DataStore.dateStr(when));
			put(b, "order_coursetime", DataStore.dateStr(when));
			put(b, "order_goodcount", t.optInt("count"));
			put(b, "order_number_status", ticketStatus(c.db, o, t));
			put(b, "course_syllabus_id", t.optInt("syllabus"));
			a.put(b);
		}
		return a;
	}
}
