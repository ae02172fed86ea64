// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /IUserServlet: accounts (captcha, SMS codes, register, log in and out, passwords, WeChat binding),
// generation 2 (sm.xue.request.IUserServlet) and generation 1 (inline calls of the old screens).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

class UserServlets {
	static final String SERVLET = "IUserServlet";

	static void register(BackendServer srv) {
		BackendServer.Handler captcha = new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				c.server.serveCaptcha(c);
				return null;
			}
		};
		srv.on(SERVLET, "getVerifyCode", captcha);

		BackendServer.Handler loginOut = new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				c.logout();
				return ok("已退出登录");
			}
		};
		srv.on(SERVLET, "loginOut", loginOut);

		// SMS code without captcha. The old screens read the first digit run of the
		// description as the code, so the code is the only number there.
		srv.on(SERVLET, "dynamic", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				return ok("验证码已发送，验证码：" + sendSms(c, mobile));
			}
		});
		// SMS code after the image captcha.
		BackendServer.Handler getDynamic = new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				checkCaptcha(c, c.str("verify_code", "codeImage", "code_image", "verifycode"));
				sendSms(c, mobile);
				return ok("验证码已发送，请注意查收");
			}
		};
		srv.on(SERVLET, "getDynamic", getDynamic);
		srv.on(SERVLET, "dynamicV2", getDynamic);

		// Log in with an SMS code, creating the account if new.
		srv.on(SERVLET, "dlogin", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				checkSms(c, mobile, c.str("password", "verify_code", "authCode"));
				JSONObject u = c.db.userByMobile(mobile);
				if (u == null) {
					u = c.db.newUser(mobile);
				}
				device(c, u);
				c.login(u);
				return loggedIn(c, u, "登录成功");
			}
		});
		// Old wizard: log in or register with the SMS code; isnick 0 asks for a nickname.
		srv.on(SERVLET, "dloginreg", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				checkSms(c, mobile, c.str("password", "verify_code"));
				JSONObject u = c.db.userByMobile(mobile);
				boolean fresh = u == null;
				if (fresh) {
					u = c.db.newUser(mobile);
					put(u, "nickname", "");
				}
				device(c, u);
				c.login(u);
				JSONObject r = loggedIn(c, u, "登录成功");
				put(r, "isnick", u.optString("nickname").isEmpty() ? 0 : 1);
				put(r, "userid", u.optInt("id"));
				put(r, "username", u.optString("mobile"));
				put(r, "nickname", u.optString("nickname"));
				put(r, "recommendnum", u.optString("recommendnum"));
				put(r, "userphoto", u.optString("photo"));
				return r;
			}
		});
		// Password log in (LoginOrRegistActivity).
		srv.on(SERVLET, "login", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				JSONObject u = c.db.userByMobile(mobile);
				if (u == null) {
					throw fail("该手机号尚未注册");
				}
				String pw = c.str("password");
				if (u.optString("password").isEmpty() || !u.optString("password").equals(pw)) {
					throw fail("手机号或密码错误");
				}
				device(c, u);
				c.login(u);
				return loggedIn(c, u, "登录成功");
			}
		});
		// WeChat log in with the code from the WeChat SDK. A code stands for one WeChat
		// account; an unbound account answers "unbound" so the app binds a mobile.
		srv.on(SERVLET, "weixinLogin", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String openid = openid(c.str("code", "wxcode"));
				for (JSONObject u : c.db.users) {
					if (openid.equals(u.optString("wx_openid"))) {
						device(c, u);
						c.login(u);
						return loggedIn(c, u, "登录成功");
					}
				}
				return BackendServer.answer("unbound", "请绑定手机号");
			}
		});
		srv.on(SERVLET, "reg", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				String pw = passwords(c);
				JSONObject u = c.db.userByMobile(mobile);
				if (u != null && !u.optString("password").isEmpty()) {
					throw fail("该手机号已注册，请直接登录");
				}
				// the referrer is checked first: a refused register creates nothing
				String rn = c.str("recommendnum");
				JSONObject inviter = null;
				if (!rn.isEmpty()) {
					for (JSONObject o : c.db.users) {
						if (rn.equalsIgnoreCase(o.optString("recommendnum")) && o != u) {
							inviter = o;
						}
					}
					if (inviter == null) {
						throw fail("邀请码不存在");
					}
				}
				checkSms(c, mobile, c.str("verify_code", "authCode", "password_code"));
				if (u == null) {
					u = c.db.newUser(mobile);
				}
				put(u, "password", pw);
				if (inviter != null) {
					put(u, "inviter", inviter.optInt("id"));
				}
				device(c, u);
				c.login(u);
				return loggedIn(c, u, "注册成功");
			}
		});
		srv.on(SERVLET, "forgetPw", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				String pw = passwords(c);
				JSONObject u = c.db.userByMobile(mobile);
				if (u == null) {
					throw fail("该手机号尚未注册");
				}
				checkSms(c, mobile, c.str("verify_code", "authCode"));
				put(u, "password", pw);
				return ok("密码修改成功，请重新登录");
			}
		});
		srv.on(SERVLET, "weixinBoundMobile", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = mobile(c);
				checkSms(c, mobile, c.str("verify_code", "authCode"));
				String code = c.str("code");
				if (code.isEmpty()) {
					throw fail("微信授权已失效，请重新登录");
				}
				String openid = openid(code);
				JSONObject u = c.db.userByMobile(mobile);
				if (u != null && !u.optString("wx_openid").isEmpty() && !openid.equals(u.optString("wx_openid"))) {
					throw fail("该手机号已绑定其他微信");
				}
				unbindOpenid(c, openid);
				if (u == null) {
					u = c.db.newUser(mobile);
				}
				put(u, "wx_openid", openid);
				put(u, "wx_nickname", "微信用户");
				device(c, u);
				c.login(u);
				return loggedIn(c, u, "绑定成功");
			}
		});
		srv.on(SERVLET, "removeBoundWeixin", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				if (u.optString("wx_openid").isEmpty()) {
					throw fail("尚未绑定微信");
				}
				put(u, "wx_openid", "");
				put(u, "wx_nickname", "");
				return ok("已解除微信绑定");
			}
		});
		srv.on(SERVLET, "mobileBoundWeixin", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				String code = c.str("code");
				if (code.isEmpty()) {
					throw fail("微信授权失败");
				}
				String openid = openid(code);
				for (JSONObject o : c.db.users) {
					if (o != u && openid.equals(o.optString("wx_openid"))) {
						throw fail("该微信已绑定其他账号");
					}
				}
				put(u, "wx_openid", openid);
				put(u, "wx_nickname", "微信用户");
				return ok("绑定成功");
			}
		});
		srv.on(SERVLET, "toRegV3", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject r = ok("获取成功");
				JSONArray a = new JSONArray();
				for (JSONObject city : c.db.cities) {
					JSONObject o = new JSONObject();
					put(o, "city_name", city.optString("name"));
					put(o, "city_pinyin", city.optString("pinyin"));
					a.put(o);
				}
				put(r, "city_arr", a);
				return r;
			}
		});
		// Sets the password of an account an order created.
		srv.on(SERVLET, "setupPassword", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String mobile = c.str("mobile");
				JSONObject u = mobile.isEmpty() ? c.requireUser() : c.db.userByMobile(mobile);
				if (u == null) {
					throw fail("该手机号尚未注册");
				}
				String pw = passwords(c);
				boolean mine = c.userId() == u.optInt("id");
				if (!mine && !u.optString("password").isEmpty()) {
					throw fail("该账号已设置密码，请直接登录");
				}
				put(u, "password", pw);
				c.login(u);
				return loggedIn(c, u, "密码设置成功");
			}
		});

		registerOld(srv);
	}

	/** Generation-1 methods on the same servlet. */
	static void registerOld(BackendServer srv) {
		srv.on(SERVLET, "getOtherUserDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return UserCenterServlets.otherUserV1(c, c.i("userid"));
			}
		});
		srv.on(SERVLET, "getUserInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return UserCenterServlets.userInfoV1(c, c.requireUser());
			}
		});
		srv.on(SERVLET, "getUserDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return UserCenterServlets.userDetailV1(c, c.requireUser());
			}
		});
		// Old tagtype: 0 subject (tag), 1 user, 2 course; the old screens read "isCollect".
		srv.on(SERVLET, "favFocus", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int type = c.i("tagtype", -1);
				String kind = type == 0 ? "tag" : type == 1 ? "user" : type == 2 ? "course" : type == 3 ? "article" : null;
				if (kind == null) {
					throw fail("参数错误（tagtype）");
				}
				return UserCenterServlets.favFocus(c, kind, c.i("favid"));
			}
		});
		srv.on(SERVLET, "setNick", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				String nick = c.str("nickname");
				if (nick.isEmpty()) {
					throw fail("昵称不能为空");
				}
				put(u, "nickname", nick);
				return ok("设置成功");
			}
		});
		srv.on(SERVLET, "havCollect", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONArray a = new JSONArray();
				for (int id : c.db.favIds(uid, "tag")) {
					JSONObject t = c.db.tag(id);
					if (t == null) {
						continue;
					}
					int n = 0;
					for (JSONObject course : c.db.coursesIn("")) {
						n += c.db.hasTag(course, id) ? 1 : 0;
					}
					JSONObject o = new JSONObject();
					put(o, "colltype", 0);
					put(o, "tagid", id);
					put(o, "subname", t.optString("name"));
					put(o, "coursephoto", t.optString("photo"));
					put(o, "coursecount", n);
					a.put(o);
				}
				for (int id : c.db.favIds(uid, "user")) {
					JSONObject u = c.db.user(id);
					if (u == null) {
						continue;
					}
					JSONObject o = new JSONObject();
					put(o, "colltype", 1);
					put(o, "tagid", id);
					put(o, "userphoto", u.optString("photo"));
					put(o, "nickname", u.optString("nickname"));
					put(o, "userabstract", u.optString("oneabstract"));
					put(o, "coursecount", c.db.coursesOf(id).size());
					a.put(o);
				}
				for (int id : c.db.favIds(uid, "course")) {
					JSONObject course = c.db.course(id);
					if (course == null) {
						continue;
					}
					JSONObject o = new JSONObject();
					put(o, "colltype", 2);
					put(o, "tagid", id);
					put(o, "coursephoto", course.optString("photo"));
					put(o, "coursetitle", course.optString("title"));
					a.put(o);
				}
				JSONObject r = ok("获取成功");
				put(r, "collectarr", a);
				return r;
			}
		});
		// Old private messages.
		srv.on(SERVLET, "getinfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				int slide = c.i("isslide", -1);
				long at = c.has("nowinfotime") ? (long) c.d("nowinfotime", 0) : 0;
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject m : c.db.privateMessages) {
					if (m.optInt("to") != uid && m.optInt("from") != uid) {
						continue;
					}
					long t = m.optLong("time");
					if (slide == 0 && at > 0 && t <= at) {
						continue;
					}
					if (slide == 1 && at > 0 && t >= at) {
						continue;
					}
					l.add(m);
				}
				DataStore.sortBy(l, "time", true);
				JSONArray a = new JSONArray();
				for (JSONObject m : BackendServer.page(l, 1, 20)) {
					a.put(privateMessage(c, m, uid));
				}
				JSONObject r = ok("获取成功");
				put(r, "infoarr", a);
				put(r, "senduserid", l.isEmpty() ? 0 : other(l.get(0), uid));
				return r;
			}
		});
		srv.on(SERVLET, "lookinfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONObject first = DataStore.byId(c.db.privateMessages, c.i("infoid"));
				if (first == null || (first.optInt("to") != uid && first.optInt("from") != uid)) {
					throw fail("消息不存在");
				}
				int peer = other(first, uid);
				// isslide 1 (pulled down) asks for the messages before infoid; otherwise the whole thread
				boolean older = c.i("isslide", -1) == 1;
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject m : c.db.privateMessages) {
					if (older && m.optLong("time") >= first.optLong("time")) {
						continue;
					}
					if ((m.optInt("to") == uid && m.optInt("from") == peer) || (m.optInt("from") == uid && m.optInt("to") == peer)) {
						l.add(m);
					}
				}
				DataStore.sortBy(l, "time", false);
				JSONArray a = new JSONArray();
				for (JSONObject m : l) {
					a.put(privateMessage(c, m, uid));
					if (m.optInt("to") == uid) {
						put(m, "islook", 1);
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "senduserid", peer);
				put(r, "infoarr", a);
				return r;
			}
		});
		srv.on(SERVLET, "sendinfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				int to = c.i("touserid");
				if (to == 0 || c.db.user(to) == null) {
					throw fail("该用户不存在");
				}
				String text = c.str("inforcontex");
				if (text.isEmpty()) {
					throw fail("请输入内容");
				}
				JSONObject m = new JSONObject();
				put(m, "id", c.db.nextId("pm", c.db.privateMessages, 0));
				put(m, "from", uid);
				put(m, "to", to);
				put(m, "content", text);
				put(m, "time", System.currentTimeMillis());
				put(m, "islook", 0);
				c.db.privateMessages.add(m);
				JSONObject r = ok("发送成功");
				put(r, "inforid", m.optInt("id"));
				return r;
			}
		});
	}

	static int other(JSONObject m, int me) {
		return m.optInt("from") == me ? m.optInt("to") : m.optInt("from");
	}

	static JSONObject privateMessage(Call c, JSONObject m, int me) {
		JSONObject from = c.db.user(m.optInt("from"));
		JSONObject o = new JSONObject();
		put(o, "inforid", m.optInt("id"));
		put(o, "inforcontex", m.optString("content"));
		put(o, "infordate", m.optLong("time"));
		put(o, "inforislook", m.optInt("to") == me ? m.optInt("islook") : 1);
		put(o, "infouserphoto", from == null ? "" : from.optString("photo"));
		put(o, "infousername", from == null ? "系统消息" : from.optString("nickname"));
		put(o, "isowninfo", m.optInt("from") == me ? 1 : 0);
		put(o, "senduserid", m.optInt("from"));
		return o;
	}

	// ---- helpers shared by the account methods ----

	static String mobile(Call c) {
		String m = c.str("mobile", "reserve_mobile", "phone");
		if (!m.matches("1\\d{10}")) {
			throw fail("请输入正确的手机号");
		}
		return m;
	}

	static String sendSms(Call c, String mobile) {
		String code = c.server.randomDigits(6);
		c.db.putSms(mobile, code);
		System.out.println("[backend] sms " + mobile + " -> " + code);
		return code;
	}

	static void checkSms(Call c, String mobile, String code) {
		if (code.isEmpty()) {
			throw fail("请输入验证码");
		}
		if (!c.db.checkSms(mobile, code)) {
			throw fail("验证码错误或已过期");
		}
	}

	static void checkCaptcha(Call c, String code) {
		String want = c.session.captcha;
		if (code.isEmpty()) {
			throw fail("请输入图形验证码");
		}
		if (want == null || !want.equalsIgnoreCase(code.trim())) {
			throw fail("图形验证码错误");
		}
	}

	static String passwords(Call c) {
		String pw = c.str("password");
		String again = c.str("repassword", "againPassword", "password2");
		if (pw.length() < 6) {
			throw fail("密码至少6位");
		}
		if (c.has("repassword") || c.has("againPassword") || c.has("password2")) {
			if (!pw.equals(again)) {
				throw fail("两次输入的密码不一致");
			}
		}
		return pw;
	}

	/**
	 * The openid here is only the code text with a prefix, so the same code always maps to the
	 * same account and nothing outside is asked. WeChat's own flow is different: its login code is
	 * single-use and short-lived, and a server trades it with WeChat for the openid, so each login
	 * brings a new code for the same openid.
	 */
	static String openid(String code) {
		return "wx_" + code.trim();
	}

	static void unbindOpenid(Call c, String openid) {
		for (JSONObject o : c.db.users) {
			if (openid.equals(o.optString("wx_openid"))) {
				put(o, "wx_openid", "");
			}
		}
	}

	static void device(Call c, JSONObject u) {
		if (!c.str("facility").isEmpty()) {
			put(u, "facility", c.str("facility"));
		}
		if (!c.str("facilityNum").isEmpty()) {
			put(u, "facilityNum", c.str("facilityNum"));
		}
	}

	/** A login answer: the user_* fields and the session id as "token". */
	static JSONObject loggedIn(Call c, JSONObject u, String description) {
		JSONObject r = c.db.userV2(u);
		put(r, "code", "success");
		put(r, "description", description);
		put(r, "token", c.session.id);
		put(r, "userid", u.optInt("id"));
		return r;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}
}
