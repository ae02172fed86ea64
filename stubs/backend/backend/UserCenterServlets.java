// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /IUserCenterV2Servlet (sm.xue.request.IUserCenterServlet: the user centre, favourites, coupons,
// messages, privacy, settings) and /IUserCenterServlet (wallet, shared by both generations, and the
// generation-1 user centre).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.put;

class UserCenterServlets {
	static final String V2 = "IUserCenterV2Servlet";
	static final String V1 = "IUserCenterServlet";

	static void register(BackendServer srv) {
		srv.on(V2, "toUserCenter", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject r = c.db.userV2(c.requireUser());
				put(r, "code", "success");
				put(r, "description", "获取成功");
				return r;
			}
		});
		srv.on(V2, "favFocus", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int type = c.i("tagtype");
				String kind = type == 1 ? "user" : type == 2 ? "course" : type == 3 ? "article" : null;
				if (kind == null) {
					throw fail("参数错误（tagtype）");
				}
				return favFocus(c, kind, c.i("favid"));
			}
		});
		srv.on(V2, "collectOne", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return collections(c, c.requireUser().optInt("id"), true, true);
			}
		});
		srv.on(V2, "collectTwo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int id = c.i("teacherid");
				JSONObject u = c.db.user(id);
				if (u == null) {
					throw fail("该用户不存在");
				}
				if (u.optInt("privacy_collect", 1) == 0 && c.userId() != id) {
					throw fail("对方设置了收藏不可见");
				}
				return collections(c, id, true, true);
			}
		});
		srv.on(V2, "findMyFaveActivity", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return collections(c, c.requireUser().optInt("id"), false, true);
			}
		});
		srv.on(V2, "setUserRemarkV2", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				String nick = c.str("user_nickname");
				if (c.has("user_nickname")) {
					if (nick.isEmpty()) {
						throw fail("昵称不能为空");
					}
					put(u, "nickname", nick);
				}
				if (c.has("user_oneabstract")) {
					put(u, "oneabstract", c.str("user_oneabstract"));
				}
				if (c.has("user_sex")) {
					put(u, "sex", "1".equals(c.str("user_sex")) ? 1 : 2);
				}
				if (c.has("user_birthday")) {
					String b = c.str("user_birthday");
					if (!b.isEmpty() && !b.matches("\\d{4}-\\d{2}-\\d{2}")) {
						throw fail("生日格式不正确");
					}
					put(u, "birthday", b);
				}
				if (c.has("user_remark")) {
					put(u, "remark", c.str("user_remark"));
				}
				return ok("保存成功");
			}
		});
		srv.on(V2, "saveReleaseMessage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				if (c.str("name").isEmpty()) {
					throw fail("请输入姓名");
				}
				if (!c.str("mobile").matches("1\\d{10}")) {
					throw fail("请输入正确的手机号");
				}
				JSONObject l = new JSONObject();
				put(l, "id", c.db.nextId("lead", c.db.leads, 0));
				put(l, "name", c.str("name"));
				put(l, "mobile", c.str("mobile"));
				put(l, "intro", c.str("intro"));
				put(l, "user", c.userId());
				put(l, "time", System.currentTimeMillis());
				c.db.leads.add(l);
				return ok("提交成功，我们会尽快与您联系");
			}
		});
		srv.on(V2, "vouchList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return vouchers(c, c.requireUser().optInt("id"), -1, -1, 0, "获取成功");
			}
		});
		BackendServer.Handler otherUser = new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int id = c.i("course_teacher_id", c.i("course_user_id", c.i("userid", c.i("teacherid"))));
				JSONObject u = c.db.user(id);
				if (u == null) {
					throw fail("该用户不存在");
				}
				JSONObject r = c.db.teacherV2(u, c);
				put(r, "code", "success");
				put(r, "description", "获取成功");
				put(r, "teacher_overcourse_count", c.db.coursesOf(id).size());
				put(r, "teacher_mycollect_count", c.db.favIds(id, "user").size() + c.db.favIds(id, "course").size());
				put(r, "teacher_collectme_count", c.db.followers(id).size());
				put(r, "teacher_remark", u.optString("remark"));
				put(r, "teacher_sex", u.optInt("sex"));
				put(r, "teacher_huanxin_username", u.optString("huanxin_username"));
				return r;
			}
		};
		srv.on(V2, "getOtherUserDetailV2", otherUser);
		srv.on(V2, "getOtherUserDetailV3", otherUser);
		srv.on(V2, "questUserDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.db.user(c.i("quest_userid"));
				if (u == null) {
					throw fail("该用户不存在");
				}
				JSONObject r = ok("获取成功");
				put(r, "quest_userid", u.optInt("id"));
				put(r, "quest_user_photo", u.optString("photo"));
				put(r, "quest_user_nickname", u.optString("nickname"));
				put(r, "quest_user_oneabstract", u.optString("oneabstract"));
				return r;
			}
		});
		srv.on(V2, "lookMessageList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONObject r = ok("获取成功");
				JSONObject q = new JSONObject();
				List<JSONObject> mine = questsOf(c, uid);
				int unread = 0;
				for (JSONObject x : mine) {
					if (x.has("reply_content") && x.optInt("reply_islook") == 0) {
						unread++;
					}
				}
				if (!mine.isEmpty()) {
					JSONObject last = mine.get(0);
					JSONObject course = c.db.course(last.optInt("course"));
					JSONObject asker = c.db.user(last.optInt("user"));
					put(q, "quest_user_photo", asker == null ? "" : asker.optString("photo"));
					put(q, "quest_course_title", course == null ? "" : course.optString("title"));
					put(q, "quest_content", last.optString("content"));
					put(q, "quest_datetime", last.optLong("time"));
				} else {
					put(q, "quest_user_photo", "");
					put(q, "quest_course_title", "");
					put(q, "quest_content", "暂无问答");
					put(q, "quest_datetime", 0L);
				}
				put(q, "quest_notlook_count", unread);
				put(r, "questobj", q);
				JSONObject inf = new JSONObject();
				List<JSONObject> sys = systemMessagesOf(c, uid);
				int sysUnread = 0;
				for (JSONObject m : sys) {
					if (!DataStore.readBy(m, uid)) {
						sysUnread++;
					}
				}
				JSONObject last = sys.isEmpty() ? null : sys.get(0);
				put(inf, "infor_sys_cotent", last == null ? "暂无系统消息" : last.optString("content"));
				put(inf, "infor_sys_nickname", last == null ? "系统消息" : last.optString("nickname"));
				put(inf, "infor_sys_photo", last == null ? "" : last.optString("photo"));
				put(inf, "infor_datetime", last == null ? 0L : last.optLong("time"));
				put(inf, "infor_notlook_count", sysUnread);
				put(r, "inforobj", inf);
				return r;
			}
		});
		srv.on(V2, "lookMessageOne", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONArray a = new JSONArray();
				for (JSONObject q : page(questsOf(c, uid), c.pageIndex())) {
					a.put(questReply(c, q));
					if (q.has("reply_content")) {
						put(q, "reply_islook", 1);
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "course_questreply_arr", a);
				return r;
			}
		});
		srv.on(V2, "lookMessageTwo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONArray a = new JSONArray();
				for (JSONObject m : page(systemMessagesOf(c, uid), c.pageIndex())) {
					JSONObject o = new JSONObject();
					put(o, "infor_sys_cotent", m.optString("content"));
					put(o, "infor_sys_photo", m.optString("photo"));
					put(o, "infor_sys_nickname", m.optString("nickname"));
					put(o, "infor_datetime", m.optLong("time"));
					a.put(o);
					DataStore.markRead(m, uid);
				}
				JSONObject r = ok("获取成功");
				put(r, "infor_arr", a);
				return r;
			}
		});
		srv.on(V2, "toset", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject r = ok("获取成功");
				put(r, "voucher_iswarn", u.optInt("voucher_iswarn", 1));
				put(r, "usercity", u.optString("city"));
				boolean bound = !u.optString("wx_openid").isEmpty();
				put(r, "weixin_bound_status", bound ? 1 : 0);
				put(r, "weixin_bound_nickname", bound ? u.optString("wx_nickname") : "");
				return r;
			}
		});
		srv.on(V2, "saveset", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				int type = c.i("type");
				if (type == 4) {
					put(u, "voucher_iswarn", c.i("isselect") == 1 ? 1 : 0);
					return ok(c.i("isselect") == 1 ? "已开启优惠券提醒" : "已关闭优惠券提醒");
				}
				if (type == 3) {
					String city = c.str("city");
					if (city.isEmpty()) {
						throw fail("请选择城市");
					}
					put(u, "city", c.db.cityName(c.db.cityKey(city)));
					return ok("城市已切换为" + u.optString("city"));
				}
				throw fail("参数错误（type）");
			}
		});
		BackendServer.Handler versions = new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject r = ok(c.db.config.optString("version_desc", "获取成功"));
				String latest = c.db.config.optString("versions", "1.0");
				put(r, "versions", latest);
				put(r, "address", c.db.config.optString("address"));
				String now = c.str("now_versions");
				put(r, "isupdate", !now.isEmpty() && compareVersions(now, latest) < 0 ? 1 : 0);
				return r;
			}
		};
		srv.on(V2, "getAPPVersionsV2", versions);
		srv.on(V1, "getAPPVersions", versions);
		srv.on(V2, "voucheConvert", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return redeem(c, c.str("codenum", "couponCode"));
			}
		});
		srv.on(V2, "addUserFave", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONArray in = c.arr("tag_id");
				JSONArray keep = new JSONArray();
				for (int i = 0; i < in.length(); i++) {
					int id = in.optInt(i);
					if (c.db.tag(id) != null) {
						keep.put(id);
					}
				}
				if (keep.length() == 0) {
					throw fail("请至少选择一个兴趣");
				}
				put(u, "interest_tags", keep);
				return ok("保存成功");
			}
		});
		srv.on(V2, "getNewsCountV3", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				int quest = 0;
				for (JSONObject q : questsOf(c, uid)) {
					if (q.has("reply_content") && q.optInt("reply_islook") == 0) {
						quest++;
					}
				}
				int sys = 0;
				for (JSONObject m : systemMessagesOf(c, uid)) {
					if (!DataStore.readBy(m, uid)) {
						sys++;
					}
				}
				int dyn = 0;
				for (JSONObject d : c.db.dynamics) {
					if (d.optInt("owner") == uid && d.optInt("islook") == 0) {
						dyn++;
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "quest_notlook_count", quest);
				put(r, "infor_notlook_count", sys);
				put(r, "info_notlook_count", dyn);
				put(r, "user_notlookinfo_count", String.valueOf(quest + sys));
				put(r, "all_count", quest + sys + dyn);
				return r;
			}
		});
		srv.on(V2, "findDynamicListV3", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject d : c.db.dynamics) {
					if (d.optInt("owner") == uid) {
						l.add(d);
					}
				}
				DataStore.sortBy(l, "time", true);
				JSONArray a = new JSONArray();
				String[] desc = {"报名了你的活动", "关注了你", "收藏了你", "收藏了你的活动"};
				for (JSONObject d : page(l, c.pageIndex())) {
					JSONObject actor = c.db.user(d.optInt("actor"));
					JSONObject o = new JSONObject();
					int type = d.optInt("type");
					put(o, "info_user_id", d.optInt("actor"));
					put(o, "info_user_photo", actor == null ? "" : actor.optString("photo"));
					put(o, "info_user_sex", actor == null ? 0 : actor.optInt("sex"));
					put(o, "info_user_nickname", actor == null ? "" : actor.optString("nickname"));
					put(o, "info_course_id", d.optInt("course"));
					// the app shows the course title marked [coursetitle:…:coursetitle] as a link to the course
					String ctx = d.optString("context");
					JSONObject course = c.db.course(d.optInt("course"));
					String title = course == null ? "" : course.optString("title");
					if (!title.isEmpty() && ctx.indexOf(title) > 0) {
						ctx = ctx.replace(title, "[coursetitle:" + title + ":coursetitle]");
					}
					put(o, "info_context", ctx);
					put(o, "info_type", type);
					put(o, "info_type_desc", type >= 0 && type < desc.length ? desc[type] : "");
					put(o, "info_islook", d.optInt("islook"));
					put(o, "info_datetime", d.optLong("time"));
					a.put(o);
					put(d, "islook", 1);
				}
				JSONObject r = ok("获取成功");
				put(r, "info_user_arr", a);
				return r;
			}
		});
		srv.on(V2, "toUserRemarkV2", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject r = c.db.userV2(u);
				put(r, "code", "success");
				put(r, "description", "获取成功");
				put(r, "user_id", u.optInt("id"));
				put(r, "userpiclist", pics(u));
				put(r, "videolist", videos(u));
				return r;
			}
		});
		srv.on(V2, "deletePicVideoV3", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				int id = c.i("id");
				for (String k : new String[]{"pics", "videos"}) {
					JSONArray a = u.optJSONArray(k);
					for (int i = 0; a != null && i < a.length(); i++) {
						if (a.optJSONObject(i).optInt("id") == id) {
							for (String f : new String[]{"small", "middle", "big", "url"}) {
								c.db.files.remove(a.optJSONObject(i).optString(f));
							}
							a.remove(i);
							return ok("删除成功");
						}
					}
				}
				throw fail("该图片或视频不存在");
			}
		});
		BackendServer.Handler myFaveUser = new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				List<Integer> ids = c.method.equals("findFaveMeUser") ? c.db.followers(uid) : c.db.favIds(uid, "user");
				JSONArray a = new JSONArray();
				for (int id : ids) {
					JSONObject u = c.db.user(id);
					if (u == null) {
						continue;
					}
					JSONObject o = new JSONObject();
					put(o, "collect_user_id", id);
					put(o, "collect_user_photo", u.optString("photo"));
					put(o, "collect_user_nickname", u.optString("nickname"));
					put(o, "collect_user_type", u.optString("type"));
					put(o, "collect_user_sex", u.optInt("sex"));
					put(o, "collect_user_age", String.valueOf(DataStore.age(u.optString("birthday"))));
					put(o, "collect_user_oneabstract", u.optString("oneabstract"));
					put(o, "collect_user_collectcount", c.db.followers(id).size());
					put(o, "collect_user_iscollect", c.db.isFav(uid, "user", id) ? 1 : 0);
					a.put(o);
				}
				JSONObject r = ok("获取成功");
				put(r, "collect_arr", a);
				return r;
			}
		};
		srv.on(V2, "findMyFaveUser", myFaveUser);
		srv.on(V2, "findFaveMeUser", myFaveUser);
		srv.on(V2, "getUserByHXname", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				c.requireUser();
				JSONArray a = new JSONArray();
				JSONArray names = c.arr("huanxin_username_arr");
				for (int i = 0; i < names.length(); i++) {
					JSONObject u = c.db.userByHuanxin(names.optString(i));
					if (u != null) {
						JSONObject o = c.db.userV2(u);
						put(o, "user_id", u.optInt("id"));
						put(o, "type", 0);
						a.put(o);
					}
				}
				JSONArray groups = c.arr("huanxin_groupid_arr");
				for (int i = 0; i < groups.length(); i++) {
					String g = groups.optString(i);
					for (JSONObject course : c.db.courses) {
						if (g.equals(CourseServlets.groupId(course))) {
							JSONObject o = new JSONObject();
							put(o, "user_huanxin_username", g);
							put(o, "user_id", course.optInt("id"));
							put(o, "user_nickname", course.optString("title"));
							put(o, "user_oneabstract", course.optString("vice_title"));
							put(o, "user_photo", course.optString("photo"));
							put(o, "user_photo_small", course.optString("photo"));
							put(o, "type", 1);
							a.put(o);
						}
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "user_arr", a);
				return r;
			}
		});
		srv.on(V2, "getUserPrivacy", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject r = ok("获取成功");
				put(r, "privacy_collect", u.optInt("privacy_collect", 1));
				put(r, "privacy_order", u.optInt("privacy_order", 1));
				put(r, "privacy_chat", u.optInt("privacy_chat", 1));
				return r;
			}
		});
		srv.on(V2, "setUserPrivacy", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				for (String k : new String[]{"privacy_collect", "privacy_order", "privacy_chat"}) {
					if (c.has(k)) {
						put(u, k, c.i(k) == 0 ? 0 : 1);
					}
				}
				return ok("设置成功");
			}
		});
		srv.on(V2, "getUserRecommendPage", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				int invited = 0;
				for (JSONObject o : c.db.users) {
					if (o.optInt("inviter") == u.optInt("id")) {
						invited++;
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "user_recommend_money", c.db.config.optString("user_recommend_money"));
				put(r, "user_recommend_desc", c.db.config.optString("user_recommend_desc"));
				put(r, "user_recommendnum", u.optString("recommendnum"));
				put(r, "user_recommend_count", invited);
				return r;
			}
		});
		srv.on(V2, "getWenan", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject r = ok("获取成功");
				for (String k : new String[]{"weixin_haoyou_title", "weixin_haoyou_content", "weixin_pengyouquan_title",
						"weibo_title", "user_recommend_money", "user_recommend_desc"}) {
					put(r, k, c.db.config.optString(k));
				}
				return r;
			}
		});
		srv.on(V2, "findMyFaveArticle", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONArray a = new JSONArray();
				for (int id : c.db.favIds(uid, "article")) {
					JSONObject art = c.db.article(id);
					if (art != null) {
						a.put(ArticleServlet.articleInfo(c, art));
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "collect_arr", a);
				return r;
			}
		});

		// ---- /IUserCenterServlet: the wallet (both generations) ----
		srv.on(V1, "shoWallet", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject w = wallet(u);
				int size = c.i("pageSize", BackendServer.PAGE_SIZE);
				List<JSONObject> tr = UserServlets.list(u.optJSONArray("transactions"));
				DataStore.sortBy(tr, "createDate", true);
				JSONArray a = new JSONArray();
				for (JSONObject t : page(tr, c.i("pageNum", 1), size)) {
					JSONObject o = new JSONObject();
					put(o, "type", t.optInt("type"));
					put(o, "transaction", t.optInt("transaction"));
					put(o, "createDate", t.optLong("createDate"));
					put(o, "description", t.optString("description"));
					a.put(o);
				}
				JSONObject r = ok("获取成功");
				for (String k : new String[]{"sum", "income", "rebate", "rechargeofCash", "denomination"}) {
					put(r, k, w.optInt(k));
				}
				put(r, "pageSize", size);
				put(r, "transactionaArray", a);
				return r;
			}
		});
		srv.on(V1, "towithdraw", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject w = wallet(c.requireUser());
				JSONObject r = ok("可提现金额" + w.optInt("sum") + "元");
				put(r, "money", w.optInt("sum"));
				return r;
			}
		});
		srv.on(V1, "withdraw", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject w = wallet(u);
				int cash;
				try {
					cash = (int) Math.floor(Double.parseDouble(c.str("cash")));
				} catch (NumberFormatException e) {
					throw fail("请输入提现金额");
				}
				if (cash <= 0) {
					throw fail("请输入提现金额");
				}
				if (c.str("alipayid").isEmpty() || c.str("alipayname").isEmpty()) {
					throw fail("请填写支付宝账号和姓名");
				}
				if (c.has("password") && !u.optString("password").equals(c.str("password"))) {
					throw fail("密码错误");
				}
				if (cash > w.optInt("sum")) {
					throw fail("可提现金额不足");
				}
				put(w, "sum", w.optInt("sum") - cash);
				JSONObject t = new JSONObject();
				put(t, "type", 4);
				put(t, "transaction", cash);
				put(t, "createDate", System.currentTimeMillis());
				put(t, "description", "提现到支付宝 " + c.str("alipayid"));
				u.optJSONArray("transactions").put(t);
				JSONObject wd = new JSONObject();
				put(wd, "id", c.db.nextId("withdraw", c.db.withdrawals, 0));
				put(wd, "user", u.optInt("id"));
				put(wd, "cash", cash);
				put(wd, "alipayid", c.str("alipayid"));
				put(wd, "alipayname", c.str("alipayname"));
				put(wd, "time", System.currentTimeMillis());
				c.db.withdrawals.add(wd);
				return ok("提现申请已提交，预计1-3个工作日到账");
			}
		});
		srv.on(V1, "report", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				c.binary = BackendServer.png("report" + wallet(u).toString());
				c.binaryType = "image/png";
				return null;
			}
		});
		srv.on(V1, "useCoupon", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String code = c.str("couponCode", "codenum");
				// A friend's recommend code (the old wallet's "优惠代码"): 20 yuan to each, once a user
				for (JSONObject friend : c.db.users) {
					if (!code.isEmpty() && code.equalsIgnoreCase(friend.optString("recommendnum"))) {
						return friendCode(c, c.requireUser(), friend);
					}
				}
				return redeem(c, code);
			}
		});

		registerOld(srv);
	}

	// ---- shared pieces ----

	static JSONObject favFocus(Call c, String kind, int id) {
		JSONObject me = c.requireUser();
		String what;
		if (kind.equals("user")) {
			if (c.db.user(id) == null) {
				throw fail("该用户不存在");
			}
			if (id == me.optInt("id")) {
				throw fail("不能关注自己");
			}
			what = "关注";
		} else if (kind.equals("course")) {
			if (c.db.course(id) == null) {
				throw fail("该活动不存在");
			}
			what = "收藏";
		} else if (kind.equals("article")) {
			if (c.db.article(id) == null) {
				throw fail("该文章不存在");
			}
			what = "收藏";
		} else {
			if (c.db.tag(id) == null) {
				throw fail("该标签不存在");
			}
			what = "关注";
		}
		boolean now = c.db.toggleFav(me.optInt("id"), kind, id);
		if (now && kind.equals("user")) {
			c.db.addDynamic(id, me.optInt("id"), 1, 0, "关注了你");
		} else if (now && kind.equals("course")) {
			JSONObject course = c.db.course(id);
			c.db.addDynamic(course.optInt("teacher_id"), me.optInt("id"), 3, id, "收藏了" + course.optString("title"));
		}
		JSONObject r = ok(now ? what + "成功" : "已取消" + what);
		put(r, "iscollect", now ? 1 : 0);
		put(r, "isCollect", now ? 1 : 0);
		put(r, "collectcount", c.db.favCount(kind, id));
		return r;
	}

	/** collect_arr (followed teachers, courses still open) and collect_isover_arr (courses over). */
	static JSONObject collections(Call c, int userId, boolean teachers, boolean courses) {
		JSONArray now = new JSONArray();
		JSONArray over = new JSONArray();
		if (teachers) {
			for (int id : c.db.favIds(userId, "user")) {
				JSONObject u = c.db.user(id);
				if (u == null) {
					continue;
				}
				JSONObject o = new JSONObject();
				put(o, "collect_type", 1);
				put(o, "collect_tagid", id);
				put(o, "collect_teacher_id", id);
				put(o, "collect_teacher_photo", u.optString("photo"));
				put(o, "collect_teacher_type", u.optString("type"));
				put(o, "collect_teacher_nickname", u.optString("nickname"));
				put(o, "collect_teacher_oneabstract", u.optString("oneabstract"));
				put(o, "collect_teacher_collectcount", c.db.followers(id).size());
				put(o, "collect_iscollect", c.db.isFav(c.userId(), "user", id) ? 1 : 0);
				now.put(o);
			}
		}
		if (courses) {
			for (int id : c.db.favIds(userId, "course")) {
				JSONObject course = c.db.course(id);
				if (course == null) {
					continue;
				}
				JSONObject o = new JSONObject();
				put(o, "collect_type", 2);
				put(o, "collect_tagid", id);
				put(o, "collect_course_id", id);
				put(o, "collect_course_photo", course.optString("photo"));
				put(o, "collect_course_title", course.optString("title"));
				put(o, "collect_course_startdate", c.db.courseTime(course));
				put(o, "collect_course_distance", DataStore.distance(course, c));
				put(o, "collect_course_price", course.optInt("price"));
				put(o, "collect_course_old_price", course.optInt("old_price"));
				put(o, "collect_course_site", course.optString("site"));
				put(o, "collect_course_collectcount", c.db.favCount("course", id));
				put(o, "collect_course_price_suffix", course.optString("price_suffix"));
				put(o, "collect_iscollect", c.db.isFav(c.userId(), "course", id) ? 1 : 0);
				(c.db.isOver(course) ? over : now).put(o);
			}
		}
		JSONObject r = ok("获取成功");
		put(r, "collect_arr", now);
		put(r, "collect_isover_arr", over);
		return r;
	}

	static boolean voucherUsable(Call c, JSONObject uv) {
		return uv.optInt("used") == 0 && uv.optLong("endtime") > System.currentTimeMillis();
	}

	/** A VoucherModel item. */
	static JSONObject voucher(Call c, JSONObject uv, int selectedId) {
		JSONObject t = DataStore.byId(c.db.voucherTypes, uv.optInt("voucher"));
		JSONObject o = new JSONObject();
		put(o, "voucher_id", uv.optInt("id"));
		put(o, "voucher_name", t == null ? "优惠券" : t.optString("name"));
		put(o, "voucher_price", t == null ? "0" : t.optString("price"));
		put(o, "voucher_condition_price", t == null ? "0" : t.optString("condition_price", "0"));
		put(o, "voucher_endtime", uv.optLong("endtime"));
		put(o, "voucher_isover", uv.optLong("endtime") <= System.currentTimeMillis() ? 1 : 0);
		put(o, "voucher_isselect", uv.optInt("id") == selectedId ? 1 : 0);
		put(o, "voucher_special_name", t == null ? "" : t.optString("special_name"));
		return o;
	}

	/** The user's voucher lists; price >= 0 and courseId > 0 leave in voucher_arr only those usable for that order. */
	static JSONObject vouchers(Call c, int userId, double price, int courseId, int selectedId, String description) {
		JSONArray usable = new JSONArray();
		JSONArray used = new JSONArray();
		JSONArray expired = new JSONArray();
		double all = 0;
		for (JSONObject uv : c.db.userVouchers) {
			if (uv.optInt("user") != userId) {
				continue;
			}
			if (uv.optInt("used") == 1) {
				used.put(voucher(c, uv, selectedId));
			} else if (!voucherUsable(c, uv)) {
				expired.put(voucher(c, uv, selectedId));
			} else {
				if (price >= 0 && !fits(c, uv, price, courseId)) {
					continue;
				}
				usable.put(voucher(c, uv, selectedId));
				JSONObject t = DataStore.byId(c.db.voucherTypes, uv.optInt("voucher"));
				all += t == null ? 0 : parse(t.optString("price"));
			}
		}
		JSONObject r = ok(description);
		put(r, "voucher_count", usable.length());
		put(r, "voucher_all_price", money(all));
		put(r, "voucher_arr", usable);
		put(r, "voucher_alreadyuse_arr", used);
		put(r, "voucher_expired_arr", expired);
		return r;
	}

	static boolean fits(Call c, JSONObject uv, double price, int courseId) {
		JSONObject t = DataStore.byId(c.db.voucherTypes, uv.optInt("voucher"));
		if (t == null) {
			return false;
		}
		if (t.optInt("courseid") > 0 && courseId > 0 && t.optInt("courseid") != courseId) {
			return false;
		}
		return price >= parse(t.optString("condition_price", "0"));
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double d) {
		return d == Math.floor(d) ? String.valueOf((long) d) : String.format(java.util.Locale.ROOT, "%.2f", d);
	}

	static JSONObject grantVoucher(Call c, int userId, int voucherTypeId, int days) {
		JSONObject uv = new JSONObject();
		put(uv, "id", c.db.nextId("uservoucher", c.db.userVouchers, 0));
		put(uv, "voucher", voucherTypeId);
		put(uv, "user", userId);
		put(uv, "used", 0);
		put(uv, "endtime", System.currentTimeMillis() + days * DataStore.DAY);
		c.db.userVouchers.add(uv);
		return uv;
	}

	static JSONObject redeem(Call c, String code) {
		JSONObject u = c.requireUser();
		if (code.isEmpty()) {
			throw fail("请输入兑换码");
		}
		for (JSONObject t : c.db.voucherTypes) {
			if (!t.optString("codenum").isEmpty() && t.optString("codenum").equalsIgnoreCase(code)) {
				for (JSONObject uv : c.db.userVouchers) {
					if (uv.optInt("user") == u.optInt("id") && code.equalsIgnoreCase(uv.optString("codenum"))) {
						throw fail("该兑换码已使用");
					}
				}
				JSONObject uv = grantVoucher(c, u.optInt("id"), t.optInt("id"), t.optInt("days_valid", 30));
				put(uv, "codenum", code);
				return ok("兑换成功，获得" + t.optString("name"));
			}
		}
		throw fail("兑换码无效");
	}

	static JSONObject friendCode(Call c, JSONObject u, JSONObject friend) {
		if (friend == u) {
			throw fail("不能使用自己的优惠代码");
		}
		if (u.has("used_friend_code")) {
			throw fail("您已使用过好友的优惠代码");
		}
		put(u, "used_friend_code", friend.optString("recommendnum"));
		for (JSONObject x : new JSONObject[]{u, friend}) {
			JSONObject w = wallet(x);
			put(w, "sum", w.optInt("sum") + 20);
			put(w, "income", w.optInt("income") + 20);
			JSONObject t = new JSONObject();
			put(t, "type", 0);
			put(t, "transaction", 20);
			put(t, "createDate", System.currentTimeMillis());
			put(t, "description", "推荐好友奖励");
			x.optJSONArray("transactions").put(t);
		}
		return ok("充值成功，您和好友各获得20元");
	}

	static JSONObject wallet(JSONObject u) {
		JSONObject w = u.optJSONObject("wallet");
		if (w == null) {
			w = new JSONObject();
			put(w, "sum", 0);
			put(u, "wallet", w);
		}
		return w;
	}

	static JSONArray pics(JSONObject u) {
		JSONArray a = new JSONArray();
		for (JSONObject p : UserServlets.list(u.optJSONArray("pics"))) {
			JSONObject o = new JSONObject();
			put(o, "picid", p.optInt("id"));
			put(o, "picname", p.optString("name"));
			put(o, "picsmallurl", p.optString("small"));
			put(o, "picmiddleurl", p.optString("middle"));
			put(o, "picbigurl", p.optString("big"));
			a.put(o);
		}
		return a;
	}

	static JSONArray videos(JSONObject u) {
		JSONArray a = new JSONArray();
		for (JSONObject v : UserServlets.list(u.optJSONArray("videos"))) {
			JSONObject o = new JSONObject();
			put(o, "videoid", v.optInt("id"));
			put(o, "videopicurl", v.optString("pic"));
			put(o, "videovidurl", v.optString("url"));
			a.put(o);
		}
		return a;
	}

	/** Questions the user asked, and questions about the user's courses; newest first. */
	static List<JSONObject> questsOf(Call c, int userId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject q : c.db.quests) {
			JSONObject course = c.db.course(q.optInt("course"));
			if (q.optInt("user") == userId || (course != null && course.optInt("teacher_id") == userId)) {
				l.add(q);
			}
		}
		DataStore.sortBy(l, "time", true);
		return l;
	}

	/** A QuestreplyModel item {quest:{...}, reply:{...} or absent}. */
	static JSONObject questReply(Call c, JSONObject q) {
		JSONObject course = c.db.course(q.optInt("course"));
		JSONObject asker = c.db.user(q.optInt("user"));
		JSONObject o = new JSONObject();
		JSONObject quest = new JSONObject();
		put(quest, "quest_id", q.optInt("id"));
		put(quest, "quest_course_id", q.optInt("course"));
		put(quest, "quest_course_title", course == null ? "" : course.optString("title"));
		put(quest, "quest_userid", q.optInt("user"));
		put(quest, "quest_user_photo", asker == null ? "" : asker.optString("photo"));
		put(quest, "quest_user_nickname", asker == null ? "" : asker.optString("nickname"));
		put(quest, "quest_content", q.optString("content"));
		put(quest, "quest_datetime", q.optLong("time"));
		put(o, "quest", quest);
		if (q.has("reply_content")) {
			JSONObject replier = c.db.user(q.optInt("reply_user"));
			JSONObject reply = new JSONObject();
			put(reply, "reply_content", q.optString("reply_content"));
			put(reply, "reply_datetime", q.has("reply_time") ? q.optLong("reply_time")
					: q.optLong("time") + Math.max(0, q.optInt("reply_in_days") - q.optInt("in_days")) * DataStore.DAY);
			put(reply, "reply_user_photo", replier == null ? "" : replier.optString("photo"));
			put(reply, "reply_user_nickname", replier == null ? "" : replier.optString("nickname"));
			put(o, "reply", reply);
		}
		return o;
	}

	static List<JSONObject> systemMessagesOf(Call c, int userId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : c.db.systemMessages) {
			if (m.optInt("user") == 0 || m.optInt("user") == userId) {
				l.add(m);
			}
		}
		DataStore.sortBy(l, "time", true);
		return l;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? (int) parse(x[i].replaceAll("\\D", "")) : 0;
			int q = i < y.length ? (int) parse(y[i].replaceAll("\\D", "")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** Generation-1 methods on /IUserCenterServlet. */
	static void registerOld(BackendServer srv) {
		srv.on(V1, "getUserForList", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONArray a = new JSONArray();
				for (JSONObject u : c.db.users) {
					if (c.db.isTeacher(u)) {
						JSONObject o = new JSONObject();
						put(o, "userid", u.optInt("id"));
						put(o, "nickname", u.optString("nickname"));
						put(o, "userphoto", u.optString("photo"));
						put(o, "oneabstract", u.optString("oneabstract"));
						a.put(o);
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "userarr", a);
				return r;
			}
		});
		srv.on(V1, "getUserInfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return userInfoV1(c, c.requireUser());
			}
		});
		srv.on(V1, "getUserDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return userDetailV1(c, c.requireUser());
			}
		});
		srv.on(V1, "setUserRemark", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				if (c.has("nickname")) {
					if (c.str("nickname").isEmpty()) {
						throw fail("昵称不能为空");
					}
					put(u, "nickname", c.str("nickname"));
				}
				if (c.has("oneabstract")) {
					put(u, "oneabstract", c.str("oneabstract"));
				}
				if (c.has("remark")) {
					put(u, "remark", c.str("remark"));
				}
				return ok("保存成功");
			}
		});
		srv.on(V1, "setUserAttestation", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONArray in = c.arr("attestation");
				if (in.length() == 0) {
					throw fail("请上传认证资料");
				}
				JSONArray have = u.optJSONArray("attestations");
				// A new submission replaces the earlier one of its type; its photos (the two sides
				// of an ID card) are all kept.
				List<Integer> replaced = new ArrayList<Integer>();
				for (int i = 0; i < in.length(); i++) {
					JSONObject a = in.optJSONObject(i);
					if (a == null) {
						continue;
					}
					int type = a.optInt("type");
					if (type < 1 || type > 4) {
						throw fail("认证类型错误");
					}
					JSONArray keep = new JSONArray();
					for (int j = 0; j < have.length(); j++) {
						if (have.optJSONObject(j).optInt("type") != type || replaced.contains(type)) {
							keep.put(have.optJSONObject(j));
						}
					}
					replaced.add(type);
					JSONObject n = new JSONObject();
					put(n, "type", type);
					put(n, "name", a.optString("name", ATTESTATION[type]));
					put(n, "photo", a.optString("middlephoto", a.optString("bigphoto", a.optString("smallphoto"))));
					put(n, "smallphoto", a.optString("smallphoto"));
					put(n, "middlephoto", a.optString("middlephoto"));
					put(n, "bigphoto", a.optString("bigphoto"));
					put(n, "isverify", 0);
					keep.put(n);
					have = keep;
				}
				put(u, "attestations", have);
				return ok("提交成功，请等待审核");
			}
		});
		srv.on(V1, "toUserAttestation", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONArray a = new JSONArray();
				for (int type = 1; type <= 4; type++) {
					JSONObject have = null;
					for (JSONObject x : UserServlets.list(u.optJSONArray("attestations"))) {
						if (x.optInt("type") == type) {
							have = x;
						}
					}
					JSONObject o = new JSONObject();
					put(o, "type", type);
					put(o, "name", have == null ? ATTESTATION[type] : have.optString("name", ATTESTATION[type]));
					put(o, "photo", have == null ? "" : have.optString("photo"));
					put(o, "isverify", have == null ? -1 : have.optInt("isverify"));
					a.put(o);
				}
				JSONObject r = ok("获取成功");
				put(r, "attestation", a);
				return r;
			}
		});
		srv.on(V1, "getOtherUserDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return otherUserV1(c, c.i("userid"));
			}
		});
		srv.on(V1, "lookCourseByTimes", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int teacher = c.i("teacherid");
				String day = c.str("times");
				// "start|end" (ms) as getOtherUserDetail lists them, or a day "yyyy-MM-dd"
				String[] range = day.split("\\|");
				JSONArray a = new JSONArray();
				for (JSONObject course : c.db.coursesOf(teacher)) {
					List<JSONObject> ss = c.db.sessions(course);
					for (int i = 0; i < ss.size(); i++) {
						long t = ss.get(i).optLong("datetime");
						if (range.length == 2) {
							if (t < (long) parse(range[0]) || t > (long) parse(range[1])) {
								continue;
							}
						} else if (!day.isEmpty() && !DataStore.fmt(t, "yyyy-MM-dd").equals(day)) {
							continue;
						}
						JSONObject o = new JSONObject();
						put(o, "courseid", course.optInt("id"));
						put(o, "lession", i + 1);
						put(o, "coursetitle", course.optString("title"));
						put(o, "coursetimedate", t);
						put(o, "commentcount", CourseServlets.assessmentsOf(c, course.optInt("id")).size());
						a.put(o);
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "timearr", a);
				return r;
			}
		});
	}

	static final String[] ATTESTATION = {"", "身份证", "学历", "微博", "证书及奖状"};

	/** The old getUserInfo answer. */
	static JSONObject userInfoV1(Call c, JSONObject u) {
		int uid = u.optInt("id");
		int listen = 0;
		for (JSONObject o : c.db.orders) {
			if (o.optInt("user") == uid && o.optInt("paid") == 1) {
				listen++;
			}
		}
		// the unread private messages, which getinfo lists
		int unread = 0;
		for (JSONObject m : c.db.privateMessages) {
			if (m.optInt("to") == uid && m.optInt("islook") == 0) {
				unread++;
			}
		}
		JSONObject r = ok("获取成功");
		put(r, "userid", uid);
		put(r, "username", u.optString("mobile"));
		put(r, "nickname", u.optString("nickname"));
		put(r, "recommendnum", u.optString("recommendnum"));
		put(r, "userphoto", u.optString("photo"));
		put(r, "overcoursecount", c.db.coursesOf(uid).size());
		put(r, "listencoursecount", listen);
		put(r, "assessmentcount", assessmentsAbout(c, uid).size());
		put(r, "infocount", unread);
		return r;
	}

	static List<JSONObject> assessmentsAbout(Call c, int teacherId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject course : c.db.coursesOf(teacherId)) {
			l.addAll(CourseServlets.assessmentsOf(c, course.optInt("id")));
		}
		return l;
	}

	/**
	 * One entry a type, named by its type (the old profile screens match "身份证", "学历"…). The
	 * own profile lists only passed ones (it shows each as verified); another user's page all.
	 */
	static JSONArray attestationsV1(JSONObject u, boolean verifiedOnly) {
		JSONArray a = new JSONArray();
		List<Integer> types = new ArrayList<Integer>();
		for (JSONObject x : UserServlets.list(u.optJSONArray("attestations"))) {
			int type = x.optInt("type");
			if (types.contains(type) || (verifiedOnly && x.optInt("isverify") != 1)) {
				continue;
			}
			types.add(type);
			JSONObject o = new JSONObject();
			put(o, "name", type >= 1 && type <= 4 ? ATTESTATION[type] : x.optString("name"));
			put(o, "isverify", x.optInt("isverify"));
			put(o, "type", x.optInt("type"));
			a.put(o);
		}
		return a;
	}

	/** The old getUserDetail answer. */
	static JSONObject userDetailV1(Call c, JSONObject u) {
		JSONObject r = ok("获取成功");
		put(r, "userid", u.optInt("id"));
		put(r, "nickname", u.optString("nickname"));
		put(r, "remark", u.optString("remark"));
		put(r, "oneabstract", u.optString("oneabstract"));
		put(r, "userphone", u.optString("mobile"));
		put(r, "userphoto", u.optString("photo"));
		put(r, "attestation", attestationsV1(u, true));
		put(r, "userpiclist", pics(u));
		put(r, "videolist", videos(u));
		return r;
	}

	/** The old getOtherUserDetail answer (IUserCenterServlet and IUserServlet). */
	static JSONObject otherUserV1(Call c, int id) {
		JSONObject u = c.db.user(id);
		if (u == null) {
			throw fail("该用户不存在");
		}
		JSONObject r = userDetailV1(c, u);
		put(r, "attestation", attestationsV1(u, false));
		JSONObject info = userInfoV1(c, u);
		for (String k : new String[]{"overcoursecount", "listencoursecount", "assessmentcount"}) {
			put(r, k, info.optInt(k));
		}
		put(r, "recommendnum", u.optString("recommendnum"));
		put(r, "usertype", u.optString("type"));
		put(r, "iscollect", c.db.isFav(c.userId(), "user", id) ? 1 : 0);
		put(r, "collectcount", c.db.followers(id).size());
		// Each lesson as "start|end" in ms (the old app splits on '|'), in time order.
		List<long[]> slots = new ArrayList<long[]>();
		for (JSONObject course : c.db.coursesOf(id)) {
			long length = (long) (course.optDouble("courseduration", 2) * 3600000L);
			for (JSONObject s : c.db.sessions(course)) {
				long start = s.optLong("datetime");
				boolean seen = false;
				for (long[] x : slots) {
					seen |= x[0] == start && x[1] == start + length;
				}
				if (!seen) {
					slots.add(new long[]{start, start + length});
				}
			}
		}
		Collections.sort(slots, new java.util.Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		JSONArray times = new JSONArray();
		for (long[] x : slots) {
			times.put(x[0] + "|" + x[1]);
		}
		put(r, "syllabustimes", times);
		JSONArray as = new JSONArray();
		for (JSONObject a : assessmentsAbout(c, id)) {
			JSONObject s = c.db.user(a.optInt("user"));
			JSONObject o = new JSONObject();
			put(o, "studentphoto", s == null ? "" : s.optString("photo"));
			put(o, "studentname", s == null ? "" : s.optString("nickname"));
			put(o, "assesstime", a.optLong("time"));
			put(o, "assesscontent", a.optString("content"));
			as.put(o);
		}
		put(r, "assessment", as);
		return r;
	}
}
