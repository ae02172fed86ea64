/*
 * A plain holder for a user's profile and counters, with no parsing. userId and userAge are
 * strings, while userSex, faveCount and faveMeCount are ints.
 */
package sm.xue.result;

public class ToUserCenterResult {
	public String code;
	public String description;
	public String userRecommendnum;
	public String userPhoto;
	public String userId;
	public String userNickname;
	public String userOneabstract;
	public int userSex;
	public String userBirthday;
	public String userAge;
	public int faveCount;
	public int faveMeCount;
	public String userNotlookinfoCount;
	public String userType;
	public String userConstellation;
	public String userHuanxinUsername;
	public String userHuanxinPassword;
}
