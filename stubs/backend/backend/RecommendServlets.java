// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /IRecommendV2Servlet (sm.xue.request.IRecommendServlet: home feed, tags, lists, search, topics)
// and the generation-1 /IRecommendServlet (hotsubject, main, seachbytag).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.put;

class RecommendServlets {
	static final String V2 = "IRecommendV2Servlet";
	static final String V1 = "IRecommendServlet";

	static void register(BackendServer srv) {
		// The generation-2 methods answer on both paths, in case the request class names the
		// servlet without "V2"; the generation-1 names do not clash with them.
		for (String s : new String[]{V2, V1}) {
			srv.on(s, "homePage", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					return homePage(c);
				}
			});
			BackendServer.Handler tags = new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONObject r = ok("获取成功");
					JSONArray a = new JSONArray();
					for (JSONObject t : c.db.tags) {
						a.put(tag(t));
					}
					put(r, "tag_arr", a);
					return r;
				}
			};
			srv.on(s, "tags", tags);
			srv.on(s, "findSubjectForShow", tags);
			srv.on(s, "mains", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					return mains(c);
				}
			});
			srv.on(s, "hotsubjectV2", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					return hotSubject(c);
				}
			});
			srv.on(s, "findCourseBySoftSubjectId", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					int tagId = c.i("softsubject_id", c.i("tagid", 0));
					List<JSONObject> l = new ArrayList<JSONObject>();
					for (JSONObject course : c.db.coursesIn(c.str("city"))) {
						if (tagId == 0 || c.db.hasTag(course, tagId)) {
							l.add(course);
						}
					}
					JSONObject r = ok("获取成功");
					put(r, "tcrarr", courses(c, page(l, c.pageIndex())));
					JSONObject t = c.db.tag(tagId);
					put(r, "tagname", t == null ? "" : t.optString("name"));
					return r;
				}
			});
			srv.on(s, "searchByCourseType", new BackendServer.Handler() {
				@Override
				public JSONObject handle(final Call c) {
					int type = c.i("coursetype", 0);
					List<JSONObject> l = new ArrayList<JSONObject>();
					if (type == -2) {
						// nearby: the open activities with a place, nearest first, from nowx/nowy
						if (Double.isNaN(c.lat()) || Double.isNaN(c.lng())) {
							throw fail("未获取到当前位置");
						}
						for (JSONObject course : c.db.coursesIn(c.str("city"))) {
							if (!Double.isNaN(DataStore.distanceKmTo(course, c)) && !c.db.isOver(course)) {
								l.add(course);
							}
						}
						Collections.sort(l, new Comparator<JSONObject>() {
							@Override
							public int compare(JSONObject x, JSONObject y) {
								return Double.compare(DataStore.distanceKmTo(x, c), DataStore.distanceKmTo(y, c));
							}
						});
					} else {
						for (JSONObject course : c.db.coursesIn(c.str("city"))) {
							if (type == 0 || (type == -1 ? c.db.inWeekend(course) : course.optInt("coursetype") == type)) {
								if (type != -1 || !c.db.isOver(course)) {
									l.add(course);
								}
							}
						}
					}
					JSONObject r = ok("获取成功");
					put(r, "course_coursetype_arr", courses(c, page(l, c.pageIndex())));
					return r;
				}
			});
			srv.on(s, "seachByTag", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					int userId = c.i("tagid", c.i("userid", 0));
					JSONObject u = c.db.user(userId);
					if (u == null) {
						throw fail("该用户不存在");
					}
					JSONObject r = c.db.teacherV2(u, c);
					put(r, "code", "success");
					put(r, "description", "获取成功");
					put(r, "course_user_arr", courses(c, page(c.db.coursesOf(userId), c.pageIndex())));
					return r;
				}
			});
			srv.on(s, "softsubjects", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					JSONArray a = new JSONArray();
					for (JSONObject t : c.db.tags) {
						JSONObject o = new JSONObject();
						put(o, "softsubject_id", t.optInt("id"));
						put(o, "softsubject_name", t.optString("name"));
						a.put(o);
					}
					JSONObject r = ok("获取成功");
					put(r, "softsubjcet_arr", a);
					put(r, "softsubject_arr", a);
					return r;
				}
			});
			srv.on(s, "findDissertation", new BackendServer.Handler() {
				@Override
				public JSONObject handle(Call c) {
					return dissertation(c);
				}
			});
		}
		RecommendServlets.registerOld(srv);
	}

	static JSONObject tag(JSONObject t) {
		JSONObject o = new JSONObject();
		put(o, "tag_id", t.optInt("id"));
		put(o, "tag_name", t.optString("name"));
		put(o, "tag_photo", t.optString("photo"));
		return o;
	}

	static JSONArray courses(Call c, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject course : l) {
			a.put(c.db.courseV2(course, c));
		}
		return a;
	}

	/** The city asked for, else the user's, else the first city. */
	static String city(Call c) {
		String city = c.str("city");
		if (city.isEmpty() && c.user() != null) {
			city = c.user().optString("city");
		}
		if (city.isEmpty() && !c.db.cities.isEmpty()) {
			city = c.db.cities.get(0).optString("pinyin");
		}
		return c.db.cityKey(city);
	}

	static List<JSONObject> adverts(Call c, String place, String cityKey, int tagId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : c.db.adverts) {
			if (!place.equals(a.optString("place"))) {
				continue;
			}
			String ac = a.optString("city");
			if (!ac.isEmpty() && !cityKey.isEmpty() && !ac.equals(cityKey)) {
				continue;
			}
			if (tagId >= 0 && a.optInt("tagid") != 0 && a.optInt("tagid") != tagId) {
				continue;
			}
			l.add(a);
		}
		DataStore.sortBy(l, "sort", false);
		return l;
	}

	/** The Advert / GuanggaoModel shape. */
	static JSONObject advert(JSONObject a) {
		JSONObject o = new JSONObject();
		put(o, "type", a.optInt("type"));
		put(o, "address", a.optString("address"));
		put(o, "tagtype", a.optInt("tagtype"));
		put(o, "tagname", a.optString("tagname"));
		put(o, "title", a.optString("title"));
		put(o, "des", a.optString("des"));
		put(o, "photo", a.optString("photo"));
		put(o, "sortstr", a.optString("sortstr"));
		put(o, "ismore", a.optInt("ismore"));
		return o;
	}

	static JSONArray adverts(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(advert(o));
		}
		return a;
	}

	/** A ColAct: a course (cell type 1) or an advert (cell types 2..5) in one object. */
	static JSONObject colCourse(Call c, JSONObject course) {
		JSONObject o = c.db.courseV2(course, c);
		put(o, "colactivity_cell_type", 1);
		return o;
	}

	static JSONObject colAdvert(JSONObject a) {
		JSONObject o = new JSONObject();
		put(o, "colactivity_cell_type", a.optInt("type"));
		put(o, "colactivity_cel_title", a.optString("title"));
		put(o, "colactivity_cel_photo", a.optString("photo"));
		put(o, "colactivity_cel_address", a.optString("address"));
		put(o, "colactivity_cel_desc", a.optString("des"));
		return o;
	}

	static List<JSONObject> withTag(Call c, List<JSONObject> l, int tagId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject course : l) {
			if (tagId <= 0 || c.db.hasTag(course, tagId)) {
				out.add(course);
			}
		}
		return out;
	}

	/** The home feed of a city, built from the sections of the seed. */
	static JSONObject homePage(Call c) {
		String key = city(c);
		List<JSONObject> inCity = new ArrayList<JSONObject>();
		for (JSONObject course : c.db.coursesIn(key)) {
			if (!c.db.isOver(course)) {
				inCity.add(course);
			}
		}
		JSONArray main = new JSONArray();
		if (!inCity.isEmpty()) {
			for (JSONObject sec : c.db.homeSections) {
				int type = sec.optInt("type");
				int aid = sec.optInt("activity_id");
				JSONObject o = new JSONObject();
				put(o, "type", type);
				put(o, "activity_id", aid);
				put(o, "activity_title", sec.optString("activity_title"));
				put(o, "guang_size", sec.optInt("guang_size"));
				put(o, "article_type", sec.optInt("article_type"));
				boolean empty;
				if (type == 1 || type == 6) {
					JSONArray a = adverts(adverts(c, sec.optString("place", type == 1 ? "home" : "small"), key, -1));
					put(o, "guanggaoarr", a);
					empty = a.length() == 0;
				} else if (type == 2) {
					JSONArray a = new JSONArray();
					for (JSONObject art : articlesOf(c, aid, sec.has("article_type") ? sec.optInt("article_type") : -1)) {
						if (a.length() < sec.optInt("limit", 4)) {
							a.put(ArticleServlet.articleInfo(c, art));
						}
					}
					put(o, "articlearr", a);
					empty = a.length() == 0;
				} else if (type == 3) {
					JSONArray a = new JSONArray();
					for (JSONObject course : withTag(c, inCity, aid)) {
						if (a.length() < sec.optInt("limit", 6)) {
							a.put(c.db.courseV2(course, c));
						}
					}
					put(o, "rowactivityarr", a);
					empty = a.length() == 0;
				} else if (type == 4) {
					JSONArray a = new JSONArray();
					for (JSONObject course : withTag(c, inCity, aid)) {
						if (a.length() < sec.optInt("limit", 4)) {
							a.put(colCourse(c, course));
						}
					}
					for (JSONObject ad : adverts(c, "col", key, aid)) {
						a.put(colAdvert(ad));
					}
					put(o, "colactivityarr", a);
					empty = a.length() == 0;
				} else if (type == 5) {
					int week = 0;
					for (JSONObject course : inCity) {
						if (c.db.inWeekend(course)) {
							week++;
						}
					}
					put(o, "weekcountcontent", "本周末" + week + "个活动");
					put(o, "mapcountcontent", "附近" + inCity.size() + "个活动");
					empty = false;
				} else {
					empty = false;
				}
				if (!empty) {
					main.put(o);
				}
			}
		}
		JSONObject r = ok(main.length() == 0 ? "该地区暂无活动" : "获取成功");
		put(r, "city", key);
		put(r, "city_name", c.db.cityName(key));
		put(r, "mainarr", main);
		return r;
	}

	static List<JSONObject> articlesOf(Call c, int subjectId, int type) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject a : c.db.articles) {
			if ((subjectId <= 0 || a.optInt("subject_id") == subjectId) && (type < 0 || a.optInt("type") == type)) {
				l.add(a);
			}
		}
		return l;
	}

	/** The activity list of a tag, sorted by orderby (hotsort, price, scope = distance; desc 1 reverses). */
	static JSONObject mains(final Call c) {
		String key = c.str("city").isEmpty() ? "" : c.db.cityKey(c.str("city"));
		int tagId = c.i("tagid", 0);
		List<JSONObject> l = withTag(c, c.db.coursesIn(key), tagId);
		String orderBy = c.str("orderby");
		if (orderBy.equals("price")) {
			final boolean d = c.has("desc") ? c.i("desc") == 1 : false;
			DataStore.sortBy(l, "price", d);
		} else if (orderBy.equals("scope")) {
			final boolean d = c.has("desc") && c.i("desc") == 1;
			Collections.sort(l, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					double a = DataStore.distanceKmTo(x, c);
					double b = DataStore.distanceKmTo(y, c);
					if (Double.isNaN(a) || Double.isNaN(b)) {
						return 0;
					}
					return d ? Double.compare(b, a) : Double.compare(a, b);
				}
			});
		} else {
			// the recommended order (what the app sends: hotsort, desc 0) is the hottest first;
			// desc 1 turns it round
			DataStore.sortBy(l, "hotsort", !(c.has("desc") && c.i("desc") == 1));
		}
		// activities that are over go last
		List<JSONObject> open = new ArrayList<JSONObject>();
		List<JSONObject> over = new ArrayList<JSONObject>();
		for (JSONObject course : l) {
			(c.db.isOver(course) ? over : open).add(course);
		}
		open.addAll(over);
		int pageIndex = c.pageIndex();
		JSONObject r = ok("获取成功");
		put(r, "guanggaoarr", pageIndex == 1 ? adverts(adverts(c, "list", key, tagId)) : new JSONArray());
		put(r, "tcrarr", courses(c, page(open, pageIndex)));
		JSONObject t = c.db.tag(tagId);
		put(r, "tagname", t == null ? "全部" : t.optString("name"));
		return r;
	}

	static boolean contains(String text, String word) {
		return word.isEmpty() || text.toLowerCase().contains(word.toLowerCase());
	}

	/** Search people (1), activity titles and tags (2) and places (3); 0 = all three. */
	static JSONObject hotSubject(Call c) {
		int type = c.i("tagtype", 0);
		String word = c.str("tagname", "searchname");
		int pageIndex = c.pageIndex();
		List<JSONObject> teachers = new ArrayList<JSONObject>();
		List<JSONObject> titles = new ArrayList<JSONObject>();
		List<JSONObject> places = new ArrayList<JSONObject>();
		if (type == 0 || type == 1) {
			for (JSONObject u : c.db.users) {
				if (c.db.isTeacher(u) && (contains(u.optString("nickname"), word) || contains(u.optString("type"), word))) {
					teachers.add(u);
				}
			}
		}
		String key = c.str("city").isEmpty() ? "" : c.db.cityKey(c.str("city"));
		for (JSONObject course : c.db.coursesIn(key)) {
			if (type == 0 || type == 2) {
				boolean hit = contains(course.optString("title"), word) || contains(course.optString("vice_title"), word);
				JSONArray tg = course.optJSONArray("tags");
				for (int i = 0; !hit && tg != null && i < tg.length(); i++) {
					JSONObject t = c.db.tag(tg.optInt(i));
					hit = t != null && contains(t.optString("name"), word);
				}
				if (hit) {
					titles.add(course);
				}
			}
			if ((type == 0 || type == 3) && (contains(course.optString("site"), word)
					|| contains(course.optString("detailplace"), word))) {
				places.add(course);
			}
		}
		JSONObject r = ok("获取成功");
		put(r, "tagname", word);
		put(r, "tagtype", type);
		put(r, "teacher_count", teachers.size());
		JSONArray ta = new JSONArray();
		for (JSONObject u : page(teachers, pageIndex)) {
			ta.put(c.db.teacherModel(u, c));
		}
		put(r, "teacher_arr", ta);
		put(r, "course_title_count", titles.size());
		put(r, "course_title_arr", courses(c, page(titles, pageIndex)));
		put(r, "course_place_count", places.size());
		put(r, "course_place_arr", courses(c, page(places, pageIndex)));
		return r;
	}

	/** A topic page and its cells. */
	static JSONObject dissertation(Call c) {
		int id = c.i("dissertationid", c.i("dissertation_id", 0));
		JSONObject d = DataStore.byId(c.db.dissertations, id);
		if (d == null) {
			throw fail("该专题不存在");
		}
		JSONObject r = ok("获取成功");
		put(r, "dissertation_id", id);
		put(r, "dissertation_title", d.optString("title"));
		put(r, "dissertation_contents", d.optString("contents"));
		put(r, "dissertation_small_photo", d.optString("small_photo"));
		put(r, "dissertation_middle_photo", d.optString("middle_photo"));
		put(r, "dissertation_large_photo", d.optString("large_photo"));
		JSONArray cells = new JSONArray();
		JSONArray src = d.optJSONArray("cells");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject s = src.optJSONObject(i);
			JSONObject o = new JSONObject();
			int type = s.optInt("type");
			put(o, "dissertation_cell_type", type);
			put(o, "dissertation_cell_contents", s.optString("contents"));
			put(o, "dissertation_cell_small_photo", s.optString("photo"));
			put(o, "dissertation_cell_middle_photo", s.optString("photo"));
			put(o, "dissertation_cell_large_photo", s.optString("photo"));
			if (type == 0) {
				JSONObject course = c.db.course(s.optInt("courseid"));
				if (course == null) {
					continue;
				}
				put(o, "dissertation_cell_address", String.valueOf(course.optInt("id")));
				put(o, "dissertation_cell_course_object", c.db.courseV2(course, c));
				if (s.optString("photo").isEmpty()) {
					put(o, "dissertation_cell_small_photo", course.optString("photo"));
					put(o, "dissertation_cell_middle_photo", course.optString("photo"));
					put(o, "dissertation_cell_large_photo", course.optString("photo"));
				}
			} else {
				put(o, "dissertation_cell_address", s.optString("url"));
			}
			cells.put(o);
		}
		put(r, "dissertation_cell_arr", cells);
		return r;
	}

	/** Generation-1 methods. */
	static void registerOld(BackendServer srv) {
		srv.on(V1, "hotsubject", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				String word = c.str("searchname");
				JSONArray subs = new JSONArray();
				for (JSONObject t : c.db.tags) {
					if (contains(t.optString("name"), word)) {
						JSONObject o = new JSONObject();
						put(o, "subjectid", t.optInt("id"));
						put(o, "subjectname", t.optString("name"));
						subs.put(o);
					}
				}
				JSONArray teachers = new JSONArray();
				for (JSONObject u : c.db.users) {
					if (c.db.isTeacher(u) && (contains(u.optString("nickname"), word) || contains(u.optString("type"), word))) {
						JSONObject o = new JSONObject();
						put(o, "teacherid", u.optInt("id"));
						put(o, "teachername", u.optString("nickname"));
						put(o, "teacherintro", u.optString("oneabstract"));
						put(o, "teacherphoto", u.optString("photo"));
						teachers.put(o);
					}
				}
				JSONObject r = ok("获取成功");
				put(r, "subarr", subs);
				put(r, "teacherarr", teachers);
				return r;
			}
		});
		srv.on(V1, "main", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject r = ok("获取成功");
				put(r, "tagname", "推荐");
				put(r, "tcrarr", oldCourses(c, page(c.db.coursesIn(""), c.pageIndex())));
				return r;
			}
		});
		srv.on(V1, "seachbytag", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int type = c.i("tagtype");
				int id = c.i("tagid");
				JSONObject r = ok("获取成功");
				put(r, "tagid", id);
				put(r, "tagtype", type);
				if (type == 1) {
					JSONObject u = c.db.user(id);
					if (u == null) {
						throw fail("该用户不存在");
					}
					put(r, "tagname", u.optString("nickname"));
					put(r, "taghead", u.optString("photo"));
					put(r, "iscollect", c.db.isFav(c.userId(), "user", id) ? 1 : 0);
					put(r, "tcrarr", oldCourses(c, page(c.db.coursesOf(id), c.pageIndex())));
				} else {
					JSONObject t = c.db.tag(id);
					if (t == null) {
						throw fail("该分类不存在");
					}
					put(r, "tagname", t.optString("name"));
					// the old list's subject header shows taghead as the subject's name
					put(r, "taghead", t.optString("name"));
					put(r, "iscollect", c.db.isFav(c.userId(), "tag", id) ? 1 : 0);
					put(r, "tcrarr", oldCourses(c, page(withTag(c, c.db.coursesIn(""), id), c.pageIndex())));
				}
				put(r, "isCollect", r.optInt("iscollect"));
				return r;
			}
		});
	}

	/** The generation-1 tcrarr item. */
	static JSONArray oldCourses(Call c, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject course : l) {
			JSONObject o = c.db.courseV2(course, c);
			JSONObject t = c.db.user(course.optInt("teacher_id"));
			JSONObject next = c.db.nextSession(course);
			int sold = 0;
			for (JSONObject tk : c.db.tickets) {
				JSONObject s = c.db.session(tk.optInt("syllabus"));
				if (s != null && s.optInt("course") == course.optInt("id")) {
					sold += tk.optInt("count");
				}
			}
			put(o, "startdate", c.db.courseTime(course));
			put(o, "applaystatus", c.db.isOver(course) ? "已结束" : "已报名" + sold + "人");
			put(o, "place", course.optString("site"));
			put(o, "teacherphoto", t == null ? "" : t.optString("photo"));
			put(o, "lession", next == null ? 1 : c.db.sessions(course).indexOf(next) + 1);
			JSONArray tags = new JSONArray();
			JSONArray tg = course.optJSONArray("tags");
			for (int i = 0; tg != null && i < tg.length(); i++) {
				JSONObject tag = c.db.tag(tg.optInt(i));
				if (tag != null) {
					tags.put(tag.optString("name"));
				}
			}
			put(o, "tagarray", tags);
			a.put(o);
		}
		return a;
	}
}
