// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /IArticleServlet (sm.xue.request.IArticleServlet): article lists, an article, related articles,
// and the activity list behind a home "column" section.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.put;

class ArticleServlet {
	static final String SERVLET = "IArticleServlet";

	static void register(BackendServer srv) {
		srv.on(SERVLET, "findTeacherCourseReleaseForColRowByTagId", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int tagId = c.i("tagid", c.i("activity_id", 0));
				String key = c.str("city").isEmpty() ? "" : c.db.cityKey(c.str("city"));
				List<JSONObject> l = RecommendServlets.withTag(c, c.db.coursesIn(key), tagId);
				JSONArray a = new JSONArray();
				for (JSONObject course : page(l, c.pageIndex())) {
					a.put(RecommendServlets.colCourse(c, course));
				}
				if (c.pageIndex() == 1) {
					for (JSONObject ad : RecommendServlets.adverts(c, "col", key, tagId)) {
						a.put(RecommendServlets.colAdvert(ad));
					}
				}
				JSONObject r = ok("获取成功");
				JSONObject t = c.db.tag(tagId);
				put(r, "tagname", t == null ? "" : t.optString("name"));
				put(r, "colactivityarr", a);
				return r;
			}
		});
		srv.on(SERVLET, "findArticleByArticleSubjectId", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int subjectId = c.i("article_subject_id", c.i("activity_id", 0));
				JSONObject subject = DataStore.byId(c.db.articleSubjects, subjectId);
				int type = c.has("article_type") ? c.i("article_type") : -1;
				List<JSONObject> l = RecommendServlets.articlesOf(c, subjectId, type);
				JSONArray a = new JSONArray();
				for (JSONObject art : page(l, c.pageIndex())) {
					a.put(articleInfo(c, art));
				}
				JSONObject r = ok("获取成功");
				put(r, "article_subject_title", subject == null ? "" : subject.optString("title"));
				put(r, "article_pagetitle", subject == null ? "文章|视频" : subject.optString("pagetitle", "文章|视频"));
				// the tab of the type asked (0 articles, 1 videos), else the subject's own default
				put(r, "article_isdefault", type >= 0 ? type : subject == null ? 0 : subject.optInt("isdefault"));
				put(r, "articlearr", a);
				return r;
			}
		});
		srv.on(SERVLET, "findArticleById", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject art = c.db.article(c.i("article_id", c.i("articleid", 0)));
				if (art == null) {
					throw fail("该文章不存在");
				}
				put(art, "readnum", art.optInt("readnum") + 1);
				if (art.optInt("type") == 1) {
					put(art, "playnum", art.optInt("playnum") + 1);
				}
				JSONObject r = articleInfo(c, art);
				put(r, "code", "success");
				put(r, "description", "获取成功");
				put(r, "article_author", art.optString("author"));
				put(r, "article_showtime", art.optString("showtime"));
				put(r, "readNum", art.optInt("readnum"));
				put(r, "article_easydesc", art.optString("easydesc"));
				JSONArray content = new JSONArray();
				JSONArray src = art.optJSONArray("content");
				for (int i = 0; src != null && i < src.length(); i++) {
					JSONObject s = src.optJSONObject(i);
					int type = s.optInt("type");
					JSONObject o;
					if (type == 2) {
						JSONObject course = c.db.course(s.optInt("courseid"));
						if (course == null) {
							continue;
						}
						o = c.db.courseV2(course, c);
					} else if (type == 3) {
						JSONObject u = c.db.user(s.optInt("teacherid"));
						if (u == null) {
							continue;
						}
						o = c.db.teacherV2(u, c);
					} else {
						o = new JSONObject();
						put(o, "article_content_cell", s.optString("text"));
						type = 1;
					}
					put(o, "article_content_type", type);
					content.put(o);
				}
				put(r, "article_content", content);
				return r;
			}
		});
		srv.on(SERVLET, "findArticleByIdForHotOthers", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				int id = c.i("article_id", 0);
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (JSONObject a : c.db.articles) {
					if (a.optInt("id") != id) {
						l.add(a);
					}
				}
				DataStore.sortBy(l, "readnum", true);
				JSONArray a = new JSONArray();
				for (JSONObject art : page(l, 1, 5)) {
					a.put(articleInfo(c, art));
				}
				JSONObject r = ok("获取成功");
				put(r, "articlearr", a);
				return r;
			}
		});
	}

	/** The ArticleInfo shape (also RecommendArticle and Collect). */
	static JSONObject articleInfo(Call c, JSONObject art) {
		JSONObject o = new JSONObject();
		int id = art.optInt("id");
		put(o, "article_id", id);
		put(o, "article_type", art.optInt("type"));
		put(o, "article_type_desc", art.optString("type_desc", art.optInt("type") == 1 ? "视频" : "文章"));
		put(o, "article_title", art.optString("title"));
		put(o, "article_photo", art.optString("photo"));
		put(o, "article_video", art.optString("video"));
		put(o, "article_videotime", art.optString("videotime"));
		put(o, "article_video_palynum", art.optInt("playnum"));
		put(o, "article_readnum", art.optInt("readnum"));
		put(o, "article_collectcount", c.db.favCount("article", id));
		put(o, "article_iscollect", c.db.isFav(c.userId(), "article", id) ? 1 : 0);
		return o;
	}
}
