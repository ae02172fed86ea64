// Part of the backend stand-in for the app's server (sm.xue), which can't be had.
// /UploadVideoServlet: multipart uploads (part "file") with method and servicestr in the query.
// The bytes are kept under each name the answer carries (picPath, minPath, midPath, maxPath,
// pathArray; a video under its videovidurl), with the name and size.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;

class UploadServlet {
	static final String SERVLET = "UploadVideoServlet";

	static void register(BackendServer srv) {
		srv.on(SERVLET, "uploadPic", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				BackendServer.Upload f = file(c);
				String type = c.str("imgType");
				if (type.isEmpty()) {
					type = "head";
				}
				int uid = u.optInt("id");
				String ext = ext(f.fileName, ".jpg");
				String base = "xue/" + uid + "/" + uid + type + DataStore.fmt(System.currentTimeMillis(), "yyyyMMddHHmmss")
						+ c.server.randomDigits(3);
				String small = base + "small" + ext;
				String mid = base + "mid" + ext;
				String big = base + ext;
				if (type.equals("head")) {
					put(u, "photo", mid);
				} else if (type.equals("teacherPicVideo")) {
					JSONObject p = new JSONObject();
					put(p, "id", nextMediaId(c));
					put(p, "name", f.fileName);
					put(p, "small", small);
					put(p, "middle", mid);
					put(p, "big", big);
					put(p, "size", f.size);
					u.optJSONArray("pics").put(p);
				} else if (!type.equals("attestation")) {
					throw fail("不支持的图片类型：" + type);
				}
				for (String path : new String[]{small, mid, big}) {
					c.db.files.put(path, f.data);
				}
				System.out.println("[backend] upload " + type + " user " + uid + ": " + f.fileName + " (" + f.size + " bytes) -> " + mid);
				JSONObject r = ok("上传成功");
				put(r, "picPath", mid);
				put(r, "minPath", small);
				put(r, "midPath", mid);
				put(r, "maxPath", big);
				JSONArray paths = new JSONArray();
				paths.put(small);
				paths.put(mid);
				paths.put(big);
				put(r, "pathArray", paths);
				return r;
			}
		});
		srv.on(SERVLET, "uploadVideo", new BackendServer.Handler() {
			@Override
			public JSONObject handle(Call c) {
				JSONObject u = c.requireUser();
				BackendServer.Upload f = file(c);
				int uid = u.optInt("id");
				String base = "xue/" + uid + "/" + uid + "video" + DataStore.fmt(System.currentTimeMillis(), "yyyyMMddHHmmss")
						+ c.server.randomDigits(3);
				JSONObject v = new JSONObject();
				put(v, "id", nextMediaId(c));
				put(v, "pic", base + ".jpg");
				put(v, "url", base + ext(f.fileName, ".mp4"));
				c.db.files.put(v.optString("url"), f.data);
				put(v, "name", f.fileName);
				put(v, "size", f.size);
				u.optJSONArray("videos").put(v);
				System.out.println("[backend] upload video user " + uid + ": " + f.fileName + " (" + f.size + " bytes)");
				JSONObject r = ok("上传成功");
				put(r, "videoid", v.optInt("id"));
				put(r, "videopicurl", v.optString("pic"));
				put(r, "videovidurl", v.optString("url"));
				put(r, "picPath", v.optString("pic"));
				return r;
			}
		});
	}

	static BackendServer.Upload file(Call c) {
		BackendServer.Upload any = null;
		for (BackendServer.Upload u : c.uploads) {
			if ("file".equals(u.field)) {
				return u;
			}
			any = any == null ? u : any;
		}
		if (any == null) {
			throw fail("请选择要上传的文件");
		}
		return any;
	}

	static String ext(String name, String def) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 || name.length() - dot > 6 ? def : name.substring(dot).toLowerCase();
	}

	/** Pictures and videos share one id space (deletePicVideoV3 takes either). */
	static int nextMediaId(Call c) {
		int max = 9000;
		for (JSONObject u : c.db.users) {
			for (String k : new String[]{"pics", "videos"}) {
				JSONArray a = u.optJSONArray(k);
				for (int i = 0; a != null && i < a.length(); i++) {
					max = Math.max(max, a.optJSONObject(i).optInt("id"));
				}
			}
		}
		return max + 1;
	}
}
