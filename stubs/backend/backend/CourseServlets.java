// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /IQueryCourseReleaseV2Servlet (sm.xue.request.IQueryCourseReleaseServlet: course detail,
// assessments, my orders, an order), the generation-1 /IQueryCourseReleaseServlet (detail, chat,
// assessments) and /ITeacherCourseReleaseServlet (the old four-step course release wizard).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.put;

class CourseServlets {
	static final String V2 = "IQueryCourseReleaseV2Servlet";
	static final String V1 = "IQueryCourseReleaseServlet";
	static final String RELEASE = "ITeacherCourseReleaseServlet";

	static void register(BackendServer srv) {
		srv.on(V2, "toDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				return detailV2(c, OrderServlets.course(c));
			}
		});
		// The generation-2 methods also answer on the generation-1 path where the names don't clash.
		for (String s : new String[]{V2, V1}) {
			srv.on(s, "addAssess", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject o = OrderServlets.myOrder(c, true);
					return assess(c, o, c.i("assess_level", c.i("level", 5)), c.str("assess_content", "assessmentContext"));
				}
			});
			srv.on(s, "findAssessByCourseId", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject course = OrderServlets.course(c);
					JSONArray a = new JSONArray();
					List<JSONObject> l = assessmentsOf(c, course.optInt("id"));
					for (JSONObject x : page(l, c.pageIndex())) {
						a.put(assessV2(c, x));
					}
					JSONObject r = ok("获取成功");
					put(r, "course_assess_count", l.size());
					put(r, "course_assess_arr", a);
					return r;
				}
			});
			srv.on(s, "lookHavOrder", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject o = OrderServlets.myOrder(c, true);
					JSONObject course = c.db.course(o.optInt("course"));
					JSONObject r = orderCourse(c, o, course);
					put(r, "code", "success");
					put(r, "description", "获取成功");
					put(r, "reserve_mobile", o.optString("reserve_mobile"));
					put(r, "order_others_detail", OrderServlets.bills(c, o));
					put(r, "advisory_teacher_mobile_arr", advisory(c, course));
					put(r, "order_ishaveremark", o.optString("remark").isEmpty() ? 0 : 1);
					put(r, "order_remark", o.optString("remark"));
					put(r, "order_voucher_money", (int) Math.round(o.optDouble("voucher_money", 0)));
					put(r, "order_xianjin_money", (int) Math.round(o.optDouble("cash", 0)));
					put(r, "order_buytime", DataStore.fmt(o.optLong("buytime"), "yyyy-MM-dd HH:mm"));
					put(r, "order_processing", OrderServlets.processing(o));
					put(r, "all_goodcount", o.optInt("count"));
					return r;
				}
			});
			srv.on(s, "takepartCourseV3", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					int uid = c.requireUser().optInt("id");
					List<JSONObject> mine = new ArrayList<JSONObject>();
					for (JSONObject o : c.db.orders) {
						if (o.optInt("user") == uid) {
							mine.add(o);
						}
					}
					DataStore.sortBy(mine, "buytime", true);
					JSONArray a = new JSONArray();
					for (JSONObject o : page(mine, c.pageIndex())) {
						a.put(orderCourse(c, o, c.db.course(o.optInt("course"))));
					}
					JSONObject r = ok("获取成功");
					put(r, "course_arr", a);
					return r;
				}
			});
			srv.on(s, "toAddAssess", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject o = OrderServlets.myOrder(c, true);
					JSONObject r = orderCourse(c, o, c.db.course(o.optInt("course")));
					put(r, "code", "success");
					put(r, "description", "获取成功");
					return r;
				}
			});
			srv.on(s, "groupByCourseId", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject course = OrderServlets.course(c);
					JSONObject owner = c.db.user(course.optInt("teacher_id"));
					JSONArray photos = new JSONArray();
					for (JSONObject u : students(c, course)) {
						photos.put(u.optString("photo"));
					}
					JSONObject r = ok("获取成功");
					put(r, "groupid", groupId(course));
					put(r, "all_count", photos.length() + 1);
					put(r, "owner_photo", owner == null ? "" : owner.optString("photo"));
					put(r, "memeber_photo_arr", photos);
					return r;
				}
			});
			// Questions about a course and the teacher's replies (inferred names; the asking and
			// replying screens are missing).
			srv.on(s, "addQuest", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject u = c.requireUser();
					JSONObject course = OrderServlets.course(c);
					String text = c.str("quest_content", "content");
					if (text.isEmpty()) {
						throw fail("请输入问题");
					}
					JSONObject q = new JSONObject();
					put(q, "id", c.db.nextId("quest", c.db.quests, 0));
					put(q, "course", course.optInt("id"));
					put(q, "user", u.optInt("id"));
					put(q, "content", text);
					put(q, "time", System.currentTimeMillis());
					c.db.quests.add(q);
					return ok("提问成功");
				}
			});
			srv.on(s, "replyQuest", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject u = c.requireUser();
					JSONObject q = DataStore.byId(c.db.quests, c.i("quest_id"));
					if (q == null) {
						throw fail("该问题不存在");
					}
					JSONObject course = c.db.course(q.optInt("course"));
					if (course == null || course.optInt("teacher_id") != u.optInt("id")) {
						throw fail("只有活动发布者可以回复");
					}
					String text = c.str("reply_content", "content");
					if (text.isEmpty()) {
						throw fail("请输入回复内容");
					}
					put(q, "reply_user", u.optInt("id"));
					put(q, "reply_content", text);
					put(q, "reply_time", System.currentTimeMillis());
					put(q, "reply_islook", 0);
					return ok("回复成功");
				}
			});
		}

		// ---- generation 1 ----
		srv.on(V1, "toDetail", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = OrderServlets.course(c);
				JSONObject r = detailV2(c, course);
				JSONObject old = detailV1(c, course, c.i("lession", 0));
				for (java.util.Iterator<String> it = old.keys(); it.hasNext(); ) {
					String k = it.next();
					put(r, k, old.opt(k));
				}
				return r;
			}
		});
		srv.on(V1, "delCourseSyllabus", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject s = c.db.session(c.i("syllabusid"));
				if (s == null) {
					throw fail("该课程不存在");
				}
				JSONObject course = c.db.course(s.optInt("course"));
				if (course.optInt("teacher_id") != u.optInt("id")) {
					throw fail("只能删除自己发布的课程");
				}
				for (JSONObject t : c.db.tickets) {
					if (t.optInt("syllabus") == s.optInt("id")) {
						throw fail("该课程已有人报名，不能删除");
					}
				}
				JSONArray a = course.optJSONArray("syllabus");
				for (int i = 0; i < a.length(); i++) {
					if (a.optJSONObject(i).optInt("id") == s.optInt("id")) {
						a.remove(i);
						break;
					}
				}
				return ok("删除成功");
			}
		});
		srv.on(V1, "addAssessment", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject t = DataStore.byId(c.db.tickets, c.i("orderBillid"));
				JSONObject o = t == null ? null : DataStore.byId(c.db.orders, t.optInt("order"));
				if (o == null || o.optInt("user") != u.optInt("id")) {
					throw fail("订单不存在");
				}
				return assess(c, o, c.i("level", 5), c.str("assessmentContext", "assess_content"));
			}
		});
		srv.on(V1, "showAssessment", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int courseId = c.i("courseId");
				int teacherId = c.i("teacherId");
				int syllabusId = c.i("syllabusId");
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject a : c.db.assessments) {
					JSONObject course = c.db.course(a.optInt("course"));
					if ((courseId == 0 || a.optInt("course") == courseId) && (syllabusId <= 0 || ofLesson(c, a, syllabusId))
							&& (teacherId == 0 || (course != null && course.optInt("teacher_id") == teacherId))) {
						l.add(a);
					}
				}
				DataStore.sortBy(l, "time", true);
				JSONArray arr = new JSONArray();
				for (JSONObject a : page(l, c.i("pageNum", 1), c.i("pageSize", BackendServer.PAGE_SIZE))) {
					JSONObject u = c.db.user(a.optInt("user"));
					JSONObject o = new JSONObject();
					put(o, "username", u == null ? "" : u.optString("nickname"));
					put(o, "photo", u == null ? "" : u.optString("photo"));
					put(o, "createTime", a.optLong("time"));
					put(o, "assessmentContext", a.optString("content"));
					put(o, "level", a.optInt("level"));
					arr.put(o);
				}
				JSONObject r = ok("获取成功");
				put(r, "assessmentArray", arr);
				put(r, "count", l.size());
				return r;
			}
		});
		srv.on(V1, "getchatinfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int uid = c.requireUser().optInt("id");
				JSONObject course = OrderServlets.course(c);
				int chatId = c.i("chatid");
				boolean older = c.i("isslide") == 1;
				int type = c.i("type", -1);
				List<JSONObject> all = new ArrayList<JSONObject>();
				for (JSONObject m : c.db.chats) {
					if (m.optInt("course") != course.optInt("id")) {
						continue;
					}
					int id = m.optInt("id");
					if (chatId > 0 && (older ? id >= chatId : id <= chatId)) {
						continue;
					}
					all.add(m);
				}
				DataStore.sortBy(all, "id", false);
				if (all.size() > 20) {
					// the first load and a pull-down: the newest 20 (before chatid); a newer load: the next 20
					all = older || chatId == 0 ? all.subList(all.size() - 20, all.size()) : all.subList(0, 20);
				}
				JSONArray everyone = new JSONArray();
				JSONArray teacher = new JSONArray();
				for (JSONObject m : all) {
					JSONObject o = chat(c, m, uid);
					boolean fromTeacher = m.optInt("user") == course.optInt("teacher_id");
					if (type != 1) {
						everyone.put(o);
					}
					if (type != 0 && fromTeacher) {
						JSONObject t = chat(c, m, uid);
						put(t, "teacherphoto", t.optString("userphoto"));
						teacher.put(t);
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "courseid", course.optInt("id"));
				put(r, "coursephoto", course.optString("photo"));
				put(r, "coursetitle", course.optString("title"));
				put(r, "chatallarray", everyone);
				put(r, "chatonearray", teacher);
				return r;
			}
		});
		srv.on(V1, "sendchatinfo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject course = OrderServlets.course(c);
				String text = c.str("chatcotent");
				if (text.isEmpty()) {
					throw fail("请输入内容");
				}
				JSONObject m = new JSONObject();
				put(m, "id", c.db.nextId("chat", c.db.chats, 0));
				put(m, "course", course.optInt("id"));
				put(m, "user", u.optInt("id"));
				put(m, "content", text);
				put(m, "time", System.currentTimeMillis());
				c.db.chats.add(m);
				JSONObject r = chat(c, m, u.optInt("id"));
				put(r, "code", "success");
				put(r, "description", "发送成功");
				return r;
			}
		});

		registerRelease(srv);
	}

	static String groupId(JSONObject course) {
		return course.optString("huanxin_groupid", "group_" + course.optInt("id"));
	}

	static JSONObject chat(Call c, JSONObject m, int me) {
		JSONObject u = c.db.user(m.optInt("user"));
		JSONObject o = new JSONObject();
		put(o, "chatid", m.optInt("id"));
		put(o, "chatcotent", m.optString("content"));
		put(o, "chatdate", m.optLong("time"));
		put(o, "userphoto", u == null ? "" : u.optString("photo"));
		put(o, "username", u == null ? "" : u.optString("nickname"));
		put(o, "isleft", m.optInt("user") == me ? 0 : 1);
		return o;
	}

	static JSONArray advisory(Call c, JSONObject course) {
		JSONArray a = new JSONArray();
		for (JSONObject x : UserServlets.list(course.optJSONArray("advisory"))) {
			JSONObject o = new JSONObject();
			put(o, "advisory_teacher_mobile", x.optString("mobile"));
			put(o, "advisory_teacher_mobile_desc", x.optString("desc"));
			a.put(o);
		}
		if (a.length() == 0) {
			JSONObject t = c.db.user(course.optInt("teacher_id"));
			if (t != null) {
				JSONObject o = new JSONObject();
				put(o, "advisory_teacher_mobile", t.optString("mobile"));
				put(o, "advisory_teacher_mobile_desc", t.optString("nickname"));
				a.put(o);
			}
		}
		return a;
	}

	/** Users with a paid order of the course. */
	static List<JSONObject> students(Call c, JSONObject course) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : c.db.orders) {
			if (o.optInt("course") == course.optInt("id") && o.optInt("paid") == 1) {
				JSONObject u = c.db.user(o.optInt("user"));
				if (u != null && !l.contains(u)) {
					l.add(u);
				}
			}
		}
		return l;
	}

	static List<JSONObject> assessmentsOf(Call c, int courseId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : c.db.assessments) {
			if (a.optInt("course") == courseId) {
				l.add(a);
			}
		}
		DataStore.sortBy(l, "time", true);
		return l;
	}

	/** An AssessModel item. */
	static JSONObject assessV2(Call c, JSONObject a) {
		JSONObject u = c.db.user(a.optInt("user"));
		JSONObject o = new JSONObject();
		put(o, "assess_user_id", a.optInt("user"));
		put(o, "assess_user_nickname", u == null ? "" : u.optString("nickname"));
		put(o, "assess_user_photo", u == null ? "" : u.optString("photo"));
		put(o, "assess_time", DataStore.fmt(a.optLong("time"), "yyyy-MM-dd"));
		put(o, "assess_level", a.optInt("level"));
		put(o, "assess_content", a.optString("content"));
		return o;
	}

	static JSONObject assess(Call c, JSONObject o, int level, String content) {
		if (o.optInt("paid") != 1) {
			throw fail("订单尚未支付，不能评价");
		}
		if (status(c, o) != 1) {
			throw fail(status(c, o) == 2 ? "您已评价过该订单" : "活动结束后才能评价");
		}
		if (level < 1 || level > 5) {
			throw fail("请选择评分");
		}
		if (content.isEmpty()) {
			throw fail("请输入评价内容");
		}
		JSONObject a = new JSONObject();
		put(a, "id", c.db.nextId("assess", c.db.assessments, 0));
		put(a, "course", o.optInt("course"));
		put(a, "user", o.optInt("user"));
		put(a, "order", o.optInt("id"));
		put(a, "level", level);
		put(a, "content", content);
		put(a, "time", System.currentTimeMillis());
		c.db.assessments.add(a);
		return ok("评价成功");
	}

	/** Whether an assessment is of this lesson: the lesson the seed gives it, or one its order booked. */
	static boolean ofLesson(Call c, JSONObject a, int syllabusId) {
		if (a.optInt("syllabus") == syllabusId) {
			return true;
		}
		for (JSONObject tk : c.db.tickets) {
			if (a.has("order") && tk.optInt("order") == a.optInt("order") && tk.optInt("syllabus") == syllabusId) {
				return true;
			}
		}
		return false;
	}

	/** The places booked on a lesson. */
	static int sold(Call c, JSONObject s) {
		int sold = 0;
		for (JSONObject tk : c.db.tickets) {
			if (s != null && tk.optInt("syllabus") == s.optInt("id")) {
				sold += tk.optInt("count");
			}
		}
		return sold;
	}

	/** A course's people limit: what the release wizard stored, else the most seats a lesson holds. */
	static int peopleLimit(Call c, JSONObject course) {
		if (course.has("cellcount")) {
			return course.optInt("cellcount");
		}
		int most = 0;
		for (JSONObject s : c.db.sessions(course)) {
			most = Math.max(most, sold(c, s) + Math.max(0, s.optInt("stock")));
		}
		return most;
	}

	/** course_status of an order: 3 to pay, 0 to attend, 1 to assess, 2 assessed. */
	static int status(Call c, JSONObject o) {
		if (o.optInt("paid") != 1) {
			return 3;
		}
		for (JSONObject a : c.db.assessments) {
			if (a.optInt("order") == o.optInt("id")) {
				return 2;
			}
		}
		long last = 0;
		for (JSONObject t : c.db.tickets) {
			if (t.optInt("order") == o.optInt("id")) {
				JSONObject s = c.db.session(t.optInt("syllabus"));
				last = Math.max(last, s == null ? 0 : s.optLong("datetime"));
			}
		}
		return last < System.currentTimeMillis() ? 1 : 0;
	}

	/** CourseModel keys for an order line (my orders, the order, the assess screen). */
	static JSONObject orderCourse(Call c, JSONObject o, JSONObject course) {
		JSONObject r = course == null ? new JSONObject() : c.db.courseModel(course, c);
		int st = status(c, o);
		String[] desc = {"待参加", "待评价", "已评价", "待支付"};
		put(r, "orderid", o.optInt("id"));
		put(r, "course_status", st);
		put(r, "course_status_desc", desc[st]);
		put(r, "course_price", UserCenterServlets.money(o.optDouble("price", 0)));
		// the first session of the order is its date
		long first = Long.MAX_VALUE;
		for (JSONObject t : c.db.tickets) {
			if (t.optInt("order") == o.optInt("id")) {
				JSONObject s = c.db.session(t.optInt("syllabus"));
				if (s != null) {
					first = Math.min(first, s.optLong("datetime"));
				}
			}
		}
		if (first != Long.MAX_VALUE) {
			put(r, "course_datetime", String.valueOf(first));
			put(r, "course_datetime_str", DataStore.dateStr(first));
		}
		put(r, "all_goodcount", o.optInt("count"));
		return r;
	}

	/** The generation-2 course detail (ToDetailResult). */
	static JSONObject detailV2(Call c, JSONObject course) {
		int id = course.optInt("id");
		int me = c.userId();
		JSONObject r = c.db.courseModel(course, c);
		put(r, "code", "success");
		put(r, "description", "获取成功");
		JSONObject t = c.db.user(course.optInt("teacher_id"));
		if (t != null) {
			put(r, "course_teacher_id", t.optInt("id"));
			put(r, "course_teacher_nickname", t.optString("nickname"));
			put(r, "course_teacher_type", t.optString("type"));
			put(r, "course_teacher_photo", t.optString("photo"));
			put(r, "course_teacher_oneabstract", t.optString("oneabstract"));
			put(r, "course_teacher_huanxin_username", t.optString("huanxin_username"));
			put(r, "course_teacher_iscollect", c.db.isFav(me, "user", t.optInt("id")) ? 1 : 0);
		}
		put(r, "course_description", course.optString("description"));
		put(r, "course_hint", course.optString("hint"));
		put(r, "course_havecount", c.db.stockLeft(course));
		put(r, "course_isteacher", t != null && t.optInt("id") == me ? 1 : 0);
		boolean over = c.db.isOver(course);
		boolean full = c.db.stockLeft(course) == 0;
		put(r, "course_isapply", over || full ? 2 : 0);
		put(r, "course_isapplydes", over ? "活动已结束" : full ? "名额已满" : "立即报名");
		put(r, "course_isover", over ? 1 : 0);
		JSONArray students = new JSONArray();
		for (JSONObject u : students(c, course)) {
			students.put(u.optString("photo"));
		}
		put(r, "course_students_photo_arr", students);
		JSONArray qs = new JSONArray();
		List<JSONObject> quests = new ArrayList<JSONObject>();
		for (JSONObject q : c.db.quests) {
			if (q.optInt("course") == id) {
				quests.add(q);
			}
		}
		DataStore.sortBy(quests, "time", true);
		for (JSONObject q : quests) {
			qs.put(UserCenterServlets.questReply(c, q));
		}
		put(r, "course_questreply_arr", qs);
		put(r, "advisory_teacher_mobile_arr", advisory(c, course));
		JSONArray favPhotos = new JSONArray();
		int favs = 0;
		for (JSONObject f : c.db.favourites) {
			if ("course".equals(f.optString("kind")) && f.optInt("id") == id) {
				favs++;
				JSONObject u = c.db.user(f.optInt("user"));
				if (u != null && favPhotos.length() < 5) {
					favPhotos.put(u.optString("photo"));
				}
			}
		}
		put(r, "course_userfave_photo_count", favs);
		put(r, "course_userfave_photo_arr", favPhotos);
		List<JSONObject> as = assessmentsOf(c, id);
		JSONArray asPhotos = new JSONArray();
		JSONArray asArr = new JSONArray();
		for (JSONObject a : as) {
			JSONObject u = c.db.user(a.optInt("user"));
			if (u != null && asPhotos.length() < 5) {
				asPhotos.put(u.optString("photo"));
			}
			if (asArr.length() < 3) {
				asArr.put(assessV2(c, a));
			}
		}
		put(r, "course_assess_count", as.size());
		put(r, "course_assessuser_photo_arr", asPhotos);
		put(r, "course_assess_arr", asArr);
		JSONArray prices = new JSONArray();
		for (JSONObject p : UserServlets.list(course.optJSONArray("prices"))) {
			JSONObject o = new JSONObject();
			put(o, "course_price_id", p.optInt("id"));
			put(o, "course_price_name", p.optString("name"));
			put(o, "course_price", String.valueOf(p.optInt("price")));
			prices.put(o);
		}
		put(r, "course_price_arr", prices);
		put(r, "course_price_id", prices.length() > 0 ? prices.optJSONObject(0).optInt("course_price_id") : 0);
		put(r, "courseprice_suffix", course.optString("price_suffix"));
		put(r, "course_limitbuycount", course.optInt("limitbuycount"));
		put(r, "course_huanxin_groupid", groupId(course));
		return r;
	}

	/** The generation-1 course detail of one session ("lession", 1-based; 0 = the next one). */
	static JSONObject detailV1(Call c, JSONObject course, int lession) {
		List<JSONObject> sessions = c.db.sessions(course);
		JSONObject s = null;
		if (lession > 0 && lession <= sessions.size()) {
			s = sessions.get(lession - 1);
		} else {
			s = c.db.nextSession(course);
		}
		int idx = s == null ? 0 : sessions.indexOf(s) + 1;
		JSONObject t = c.db.user(course.optInt("teacher_id"));
		int me = c.userId();
		JSONObject r = new JSONObject();
		put(r, "isteacher", t != null && t.optInt("id") == me ? 1 : 0);
		put(r, "syllabusid", s == null ? 0 : s.optInt("id"));
		JSONArray tags = new JSONArray();
		JSONArray tg = course.optJSONArray("tags");
		for (int i = 0; tg != null && i < tg.length(); i++) {
			JSONObject tag = c.db.tag(tg.optInt(i));
			if (tag != null) {
				tags.put(tag.optString("name"));
			}
		}
		put(r, "tagarray", tags);
		put(r, "courseid", course.optInt("id"));
		put(r, "coursetitle", course.optString("title"));
		put(r, "lession", idx);
		put(r, "coursephoto", course.optString("photo"));
		put(r, "teacherphoto", t == null ? "" : t.optString("photo"));
		put(r, "teachername", t == null ? "" : t.optString("nickname"));
		put(r, "teacherabstract", t == null ? "" : t.optString("oneabstract"));
		put(r, "teacherid", t == null ? 0 : t.optInt("id"));
		put(r, "coursedesc", course.optString("description"));
		int price = Math.max(0, course.optInt("price"));
		put(r, "nowprice", String.valueOf(price));
		int sold = sold(c, s);
		int stock = s == null ? 0 : Math.max(0, s.optInt("stock"));
		put(r, "applaycount", sold);
		// with no lesson, the course's own limit (the button then tells why: 时间未定)
		put(r, "maxcount", s == null ? peopleLimit(c, course) : sold + stock);
		put(r, "mincount", course.optInt("mincount", 1));
		put(r, "isbulk", course.optInt("isbulk"));
		JSONArray pr = new JSONArray();
		JSONObject priceItem = new JSONObject();
		put(priceItem, "oneprice", price);
		put(priceItem, "nowcount", sold);
		put(priceItem, "isdiagonal", 0);
		pr.put(priceItem);
		put(r, "pricesarr", pr);
		put(r, "coursetimedate", s == null ? 32503651200000L : s.optLong("datetime"));
		put(r, "duration", course.optString("duration"));
		put(r, "place", DataStore.distance(course, c));
		put(r, "placex", String.valueOf(course.optDouble("place_x", 0)));
		put(r, "placey", String.valueOf(course.optDouble("place_y", 0)));
		put(r, "placeaddr", course.optString("detailplace"));
		// the people who posted in the course's chat, once each
		JSONArray photos = new JSONArray();
		List<Integer> posters = new ArrayList<Integer>();
		for (JSONObject m : c.db.chats) {
			JSONObject u = c.db.user(m.optInt("user"));
			if (m.optInt("course") == course.optInt("id") && u != null && !posters.contains(u.optInt("id"))) {
				posters.add(u.optInt("id"));
				photos.put(u.optString("photo"));
			}
		}
		put(r, "photoarr", photos);
		List<JSONObject> as = assessmentsOf(c, course.optInt("id"));
		JSONArray asArr = new JSONArray();
		for (JSONObject a : as) {
			JSONObject u = c.db.user(a.optInt("user"));
			JSONObject o = new JSONObject();
			put(o, "assesscontent", a.optString("content"));
			put(o, "assesstime", a.optLong("time"));
			put(o, "studentname", u == null ? "" : u.optString("nickname"));
			put(o, "studentphoto", u == null ? "" : u.optString("photo"));
			asArr.put(o);
		}
		put(r, "assessment", asArr);
		put(r, "assessmentcount", as.size());
		put(r, "classcount", sessions.size());
		// the lessons still open: not begun, with seats left
		int open = 0;
		for (JSONObject x : sessions) {
			if (x.optLong("datetime") > System.currentTimeMillis() && x.optInt("stock") > 0) {
				open++;
			}
		}
		put(r, "haveclasscount", open);
		JSONArray others = new JSONArray();
		for (int i = 0; i < sessions.size(); i++) {
			JSONObject x = sessions.get(i);
			if (x == s) {
				continue;
			}
			JSONObject o = new JSONObject();
			put(o, "courseid", course.optInt("id"));
			put(o, "lession", i + 1);
			put(o, "coursetitle", course.optString("title"));
			put(o, "coursetimedate", x.optLong("datetime"));
			put(o, "commentcount", as.size());
			others.put(o);
		}
		put(r, "othercrarray", others);
		put(r, "iscollect", c.db.isFav(me, "course", course.optInt("id")) ? 1 : 0);
		boolean applied = false;
		for (JSONObject o : c.db.orders) {
			if (o.optInt("user") == me && o.optInt("course") == course.optInt("id")) {
				for (JSONObject tk : c.db.tickets) {
					if (tk.optInt("order") == o.optInt("id") && s != null && tk.optInt("syllabus") == s.optInt("id")) {
						applied = true;
					}
				}
			}
		}
		boolean past = s == null || s.optLong("datetime") < System.currentTimeMillis();
		// the old detail: 1 applied (button off), 2 refused with the reason it knows ("时间未定",
		// "课程结束" hides the button, anything else reads as full), 0 open
		put(r, "isapply", applied ? 1 : s == null || past || stock == 0 ? 2 : 0);
		put(r, "isapplydes", applied ? "已报名" : s == null ? "时间未定" : past ? "课程结束" : stock == 0 ? "已报满" : "");
		return r;
	}

	// ---- /ITeacherCourseReleaseServlet: the generation-1 release wizard ----

	static JSONObject ownCourse(Call c, boolean allowNew) {
		JSONObject u = c.requireUser();
		int id = c.i("courseid");
		if (id == 0 && allowNew) {
			return null;
		}
		JSONObject course = c.db.course(id);
		if (course == null || course.optInt("teacher_id") != u.optInt("id")) {
			throw fail("课程不存在");
		}
		return course;
	}

	static JSONArray subjects(Call c, JSONObject course, String search) {
		JSONArray a = new JSONArray();
		for (JSONObject t : c.db.tags) {
			boolean sel = course != null && c.db.hasTag(course, t.optInt("id"));
			if (sel || RecommendServlets.contains(t.optString("name"), search)) {
				JSONObject o = new JSONObject();
				put(o, "subjectid", t.optInt("id"));
				put(o, "subjectname", t.optString("name"));
				put(o, "isselected", sel ? 1 : 0);
				a.put(o);
			}
		}
		return a;
	}

	static void registerRelease(BackendServer srv) {
		srv.on(RELEASE, "selectCourseOne", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = ownCourse(c, true);
				JSONObject r = ok("获取成功");
				put(r, "courseid", course == null ? 0 : course.optInt("id"));
				put(r, "subarr", subjects(c, course, ""));
				return r;
			}
		});
		srv.on(RELEASE, "doCourseFirst", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = ownCourse(c, true);
				String name = c.str("subjectname");
				boolean exact = false;
				for (JSONObject t : c.db.tags) {
					exact |= t.optString("name").equals(name);
				}
				if (!name.isEmpty() && !exact && c.i("issearch") != 1) {
					JSONObject t = new JSONObject();
					put(t, "id", c.db.nextId("tag", c.db.tags, 0));
					put(t, "name", name);
					put(t, "photo", "");
					c.db.tags.add(t);
				}
				JSONObject r = ok("获取成功");
				put(r, "courseid", course == null ? 0 : course.optInt("id"));
				put(r, "subarr", subjects(c, course, name));
				return r;
			}
		});
		srv.on(RELEASE, "doCourseTwo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				JSONObject course = ownCourse(c, true);
				JSONArray names = c.arr("subnames");
				JSONArray tagIds = new JSONArray();
				StringBuilder title = new StringBuilder();
				for (int i = 0; i < names.length(); i++) {
					String n = names.optString(i).trim();
					if (n.isEmpty()) {
						continue;
					}
					JSONObject tag = null;
					for (JSONObject t : c.db.tags) {
						if (t.optString("name").equals(n)) {
							tag = t;
						}
					}
					if (tag == null) {
						tag = new JSONObject();
						put(tag, "id", c.db.nextId("tag", c.db.tags, 0));
						put(tag, "name", n);
						put(tag, "photo", "");
						c.db.tags.add(tag);
					}
					tagIds.put(tag.optInt("id"));
					title.append(title.length() == 0 ? "" : "·").append(n);
				}
				if (tagIds.length() == 0) {
					throw fail("请至少选择一个科目");
				}
				if (course == null) {
					course = new JSONObject();
					put(course, "id", c.db.nextId("course", c.db.courses, 100));
					put(course, "teacher_id", u.optInt("id"));
					put(course, "hidden", 1);
					put(course, "city", c.db.cityKey(u.optString("city")));
					put(course, "photo", u.optString("photo"));
					put(course, "price", 0);
					put(course, "old_price", 0);
					put(course, "coursetype", 5);
					put(course, "hotsort", 10);
					put(course, "syllabus", new JSONArray());
					put(course, "prices", new JSONArray());
					c.db.courses.add(course);
					put(u, "is_teacher", 1);
				}
				put(course, "tags", tagIds);
				put(course, "title", title.toString());
				JSONObject r = ok("保存成功");
				put(r, "courseid", course.optInt("id"));
				put(r, "subnames", names);
				return r;
			}
		});
		srv.on(RELEASE, "selectCourseTwo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = ownCourse(c, false);
				JSONObject r = ok("获取成功");
				put(r, "courseid", course.optInt("id"));
				put(r, "courseprice", Math.max(0, course.optInt("price")));
				put(r, "cellcount", peopleLimit(c, course));
				put(r, "courseduration", course.optDouble("courseduration", 2));
				// a seeded course with an address is taught there (2); otherwise at the student's (1)
				put(r, "teachway", course.optInt("teachway", course.optString("detailplace").isEmpty() ? 1 : 2));
				put(r, "placeaddr", course.optString("detailplace"));
				put(r, "placex", String.valueOf(course.optDouble("place_x", 0)));
				put(r, "placey", String.valueOf(course.optDouble("place_y", 0)));
				put(r, "isserize", c.db.sessions(course).size() > 1 ? 1 : 0);
				JSONArray times = new JSONArray();
				List<JSONObject> ss = c.db.sessions(course);
				for (int i = 0; i < ss.size(); i++) {
					JSONObject o = new JSONObject();
					put(o, "coursedatetime", ss.get(i).optLong("datetime"));
					put(o, "courselession", i + 1);
					times.put(o);
				}
				put(r, "timearr", times);
				return r;
			}
		});
		srv.on(RELEASE, "doCourseThree", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = ownCourse(c, false);
				int price = c.i("price", -1);
				if (price < 0) {
					throw fail("请输入价格");
				}
				// teachway 2 is a fixed place; the other ways need no address
				if (c.i("teachway", 1) == 2 && c.str("placeaddr").isEmpty()) {
					throw fail("请输入上课地点");
				}
				JSONArray times = c.arr("timearr");
				if (times.length() == 0) {
					throw fail("请添加上课时间");
				}
				// each new lesson seats the course's people limit
				int stock = Math.max(1, c.i("cellcount", 10));
				put(course, "price", price);
				put(course, "price_suffix", price == 0 ? "免费" : price + "元/人");
				put(course, "cellcount", c.i("cellcount", 1));
				put(course, "courseduration", c.d("courseduration", 2));
				put(course, "duration", c.str("courseduration") + "小时");
				put(course, "teachway", c.i("teachway", 1));
				put(course, "detailplace", c.str("placeaddr"));
				put(course, "site", c.str("placeaddr"));
				put(course, "place_x", c.d("placex", 0));
				put(course, "place_y", c.d("placey", 0));
				JSONArray old = course.optJSONArray("syllabus");
				JSONArray syl = new JSONArray();
				for (int i = 0; i < times.length(); i++) {
					JSONObject t = times.optJSONObject(i);
					long when = t == null ? 0 : t.optLong("coursedatetime");
					JSONObject s = null;
					for (int j = 0; old != null && j < old.length(); j++) {
						if (old.optJSONObject(j).optLong("datetime") == when) {
							s = old.optJSONObject(j);
						}
					}
					if (s == null) {
						s = new JSONObject();
						put(s, "id", course.optInt("id") * 100 + 50 + i + syl.length() + (old == null ? 0 : old.length()));
						put(s, "datetime", when);
						put(s, "course", course.optInt("id"));
						put(s, "stock", stock);
					}
					syl.put(s);
				}
				put(course, "syllabus", syl);
				JSONArray prices = new JSONArray();
				JSONObject p = new JSONObject();
				put(p, "id", course.optInt("id") * 10 + 1);
				put(p, "name", "标准价");
				put(p, "price", price);
				prices.put(p);
				put(course, "prices", prices);
				JSONObject r = ok("保存成功");
				put(r, "courseid", course.optInt("id"));
				return r;
			}
		});
		srv.on(RELEASE, "selectCourseThree", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = ownCourse(c, false);
				int price = Math.max(0, course.optInt("price"));
				JSONObject r = ok("获取成功");
				put(r, "courseid", course.optInt("id"));
				put(r, "isbulk", course.optInt("isbulk"));
				put(r, "cellcount", course.optInt("cellcount", 1));
				put(r, "bulkprice", price * course.optInt("cellcount", 1) * 9 / 10);
				put(r, "notbulkprice", price * course.optInt("cellcount", 1));
				return r;
			}
		});
		srv.on(RELEASE, "doCourseFour", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject course = ownCourse(c, false);
				if (c.db.sessions(course).isEmpty()) {
					throw fail("请先完善上课时间");
				}
				put(course, "isbulk", c.i("isbulk"));
				put(course, "hidden", 0);
				JSONObject r = ok("发布成功");
				put(r, "courseid", course.optInt("id"));
				return r;
			}
		});
	}
}
