/*
 * Keeps the signed-in user's profile in one shared in-memory object and mirrors it to
 * SharedPreferences. Server data comes in through save, which copies the result fields and then
 * calls saveLocaltion to write them. When the in-memory id is unset, getUserId restores everything
 * from storage, and clean wipes both storage and memory. The id itself is stored under the bare
 * KEY_USER_ID key, while every other field is stored under the user id followed by its key, so
 * each user's values sit in separate entries. A separate "token" entry, read by getToken, decides
 * together with the id whether isLogin holds.
 */
package sm.xue.model;

import android.content.Context;

import com.teltetro.MyApplication;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.SharedPreferencesUtil;

import sm.xue.result.ToUserCenterResult;

/**
 * @Description 本地用户信息实体
 */
public class LocalUserInfo
{
    /**
     * Created lazily by getInstance. The constructor is public, so code can also build independent
     * instances that do not share this state.
     */
    private static LocalUserInfo instance;

    /**
     * Every string field starts as "" and every int as 0, the same values clean restores
     * afterwards.
     */
    public LocalUserInfo()
    {
        userId = "";
        mobile = "";
        userPassword = "";
        userNickname = "";
        userType = "";
        userPhoto = "";
        userOneabstract = "";
        userNotlookinfoCount = "";
        userRecommendnum = "";
        userCity = "";
        userHuanxinUsername = "";
        userHuanxinPassword = "";
        userConstellation = "";
        userAge = "";
        userSex = 0;
        userBirthday = "";
        userFaveCount = 0;
        userFaveMeCount = 0;
    }

    /**
     * 取得单例
     *
     * @return
     */
    public static LocalUserInfo getInstance()
    {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test under the class lock stops two threads that both saw null from each creating
        // an object.
        if (instance == null)
        {
            synchronized (LocalUserInfo.class)
            {
                if (instance == null)
                {
                    instance = new LocalUserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * KEY_USER_ID is the only key stored without a user id prefix, which is what lets getUserId
     * find the id before it knows it.
     */
    public static final String KEY_USER_ID = "key_user_id";//用户ID
    public static String KEY_USER_MOBILE = "key_user_mobile";//用户手机号
    public static String KEY_USER_PASSWORD = "key_user_password";//用户密码
    /**
     * These keys are stored as userId + key. With userId "42", for example, the nickname goes
     * under "42key_user_nickname".
     */
    private final String KEY_USER_NICKNAME = "key_user_nickname";//用户昵称
    private final String KEY_USER_TYPE = "key_user_type";//用户类型
    private final String KEY_USER_PHOTO = "key_user_photo";//用户图片链接
    private final String KEY_USER_ONEABSTRACT = "key_user_oneabstract";//用户个人介绍
    private final String KEY_USER_NOTLOOKINFO_COUNT = "key_user_notlookinfo_count";//用户未读消息数目
    private final String KEY_USER_RECOMMENDNUM = "key_user_recommendnum";//用户拥有的推荐码
    private final String KEY_USER_CITY = "key_user_city";//住地
    private final String KEY_USER_HUANXIN_USERNAME = "key_user_huanxin_username";//环信用户名信息
    private final String KEY_USER_HUANXIN_PASSWORD = "key_user_huanxin_password";//环信密码信息
    private final String KEY_USER_CONSTELLATION = "key_user_constellation";//星座
    private final String KEY_USER_AGE = "key_user_age";//年龄
    private final String KEY_USER_SEX = "key_user_sex";//性别 0:保密 1:男 2:女
    private final String KEY_USER_BIRTHDAY = "key_user_birthday";//生日
    private final String KEY_USER_FAVE_COUNT = "key_user_fave_count";//用户关注数
    private final String KEY_USER_FAVEME_COUNT = "key_user_faveme_count";//用户粉丝数

    private String userId;
    private String mobile;//用户手机号
    private String userPassword;//用户密码
    private String userNickname;//用户昵称
    private String userType;//用户类型
    private String userPhoto;//用户图片链接
    private String userOneabstract;//用户个人介绍
    private String userNotlookinfoCount;//用户未读消息数目
    private String userRecommendnum;//用户拥有的推荐码
    private String userCity;//住地
    private String userHuanxinUsername;//环信用户名信息
    private String userHuanxinPassword;//环信密码信息
    private String userConstellation;//星座
    private String userAge;//年龄
    private int userSex;//性别 0:保密 1:男 2:女
    private String userBirthday;//生日
    private int userFaveCount;//用户关注数
    private int userFaveMeCount;//用户粉丝数

    /**
     * 获取用户ID,如果为空,从本地读取
     *
     * @return
     */
    public String getUserId()
    {
        // When BUtilities.stringIsNull reports the in-memory id as unset, the id is read from
        // storage and then used to reload every other field. The first call after a restart
        // therefore restores the whole profile. If storage holds no id, "" is returned and the
        // reload does nothing.
        if (BUtilities.stringIsNull(userId))
        {
            userId = SharedPreferencesUtil.getStringSharedPreference(
                    MyApplication.getContext(), KEY_USER_ID, "");
            // The freshly read id is passed explicitly because loadLocalUserInfo builds its keys
            // from its argument, not from the field.
            loadLocalUserInfo(MyApplication.getContext(), userId);
        }
        return userId;
    }

    /**
     * 设置用户ID
     *
     * @param userId the userId to set
     */
    public void setUserId(String userId)
    {
        // Changes memory only. The id reaches storage when saveLocaltion runs.
        this.userId = userId;
    }

    /**
     * @return the mobile
     */
    public String getMobile()
    {
        return mobile;
    }

    /**
     * @param mobile the mobile to set
     */
    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    /**
     * @return the userPassword
     */
    public String getPassword()
    {
        return userPassword;
    }

    /**
     * @param userPassword the userPassword to set
     */
    public void setPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    /**
     * @return the userNickname
     */
    public String getUserNickname()
    {
        // Falls back to the mobile number when no nickname is set, so callers still get a display
        // name.
        String nkName = BUtilities.stringIsNull(userNickname) ? mobile : userNickname;
        return nkName;
    }

    /**
     * @param userNickname the userNickname to set
     */
    public void setUserNickname(String userNickname)
    {
        // Unlike most setters, this one writes to storage at once, using whatever userId currently
        // holds as the prefix. If userId is still "", the key is just "key_user_nickname".
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_NICKNAME, userNickname);
        this.userNickname = userNickname;
    }

    /**
     * @return the userType
     */
    public String getUserType()
    {
        return userType;
    }

    /**
     * @param userType the userType to set
     */
    public void setUserType(String userType)
    {
        // Also persisted immediately under userId + KEY_USER_TYPE, so the type survives a restart
        // without a full saveLocaltion.
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_TYPE, userType);
        this.userType = userType;
    }

    /**
     * @return the userPhoto
     */
    public String getUserPhoto()
    {
        return userPhoto;
    }

    /**
     * @param userPhoto the userPhoto to set
     */
    public void setUserPhoto(String userPhoto)
    {
        // Like the other plain setters in this class, this changes only the in-memory value until
        // saveLocaltion is called.
        this.userPhoto = userPhoto;
    }

    /**
     * @return the userOneabstract
     */
    public String getUserOneabstract()
    {
        return userOneabstract;
    }

    /**
     * @param userOneabstract the userOneabstract to set
     */
    public void setUserOneabstract(String userOneabstract)
    {
        this.userOneabstract = userOneabstract;
    }

    /**
     * @return the userNotlookinfoCount
     */
    public String getUserNotlookinfoCount()
    {
        return userNotlookinfoCount;
    }

    /**
     * @param userNotlookinfoCount the userNotlookinfoCount to set
     */
    public void setUserNotlookinfoCount(String userNotlookinfoCount)
    {
        this.userNotlookinfoCount = userNotlookinfoCount;
    }

    /**
     * @return the userRecommendnum
     */
    public String getUserRecommendnum()
    {
        return userRecommendnum;
    }

    /**
     * @param userRecommendnum the userRecommendnum to set
     */
    public void setUserRecommendnum(String userRecommendnum)
    {
        this.userRecommendnum = userRecommendnum;
    }

    /**
     * @return the userCity
     */
    public String getUserCity()
    {
        return userCity;
    }

    /**
     * @param userCity the userCity to set
     */
    public void setUserCity(String userCity)
    {
        this.userCity = userCity;
    }

    /**
     * @return the userPassword
     */
    public String getUserPassword()
    {
        // Reads the same field as getPassword, and setUserPassword writes the same field as
        // setPassword, so the two pairs are interchangeable.
        return userPassword;
    }

    /**
     * @param userPassword the userPassword to set
     */
    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    /**
     * @return the HuanxinUsername
     */
    public String getUserHuanxinUsername()
    {
        return userHuanxinUsername;
    }

    /**
     * @param userHuanxinUsername the UserHuanxinUsername to set
     */
    public void setUserHuanxinUsername(String userHuanxinUsername)
    {
        this.userHuanxinUsername = userHuanxinUsername;
    }

    /**
     * @return the HuanxinPassword
     */
    public String getUserHuanxinPassword()
    {
        return userHuanxinPassword;
    }

    /**
     * @param userHuanxinPassword the UserHuanxinPassword to set
     */
    public void setUserHuanxinPassword(String userHuanxinPassword)
    {
        this.userHuanxinPassword = userHuanxinPassword;
    }

    /**
     * @return the userConstellation
     */
    public String getUserConstellation()
    {
        return userConstellation;
    }

    /**
     * @param userConstellation the userConstellation to set
     */
    public void setUserConstellation(String userConstellation)
    {
        this.userConstellation = userConstellation;
    }


    /**
     * @return the userAge
     */
    public String getUserAge()
    {
        return userAge;
    }

    /**
     * @param userAge the userAge to set
     */
    public void setUserAge(String userAge)
    {
        this.userAge = userAge;
    }

    /**
     * @return the userSex
     */
    public int getUserSex()
    {
        return userSex;
    }

    /**
     * @param userSex the userSex to set
     */
    public void setUserSex(int userSex)
    {
        this.userSex = userSex;
    }

    /**
     * @return the userBirthday
     */
    public String getUserBirthday()
    {
        return userBirthday;
    }

    /**
     * @param userBirthday the userBirthday to set
     */
    public void setUserBirthday(String userBirthday)
    {
        this.userBirthday = userBirthday;
    }

    /**
     * @return the userFaveCount
     */
    public int getUserFaveCount()
    {
        return userFaveCount;
    }

    /**
     * @param userFaveCount the userFaveCount to set
     */
    public void setUserFaveCount(int userFaveCount)
    {
        this.userFaveCount = userFaveCount;
    }

    /**
     * @return the userFaveMeCount
     */
    public int getUserFaveMeCount()
    {
        return userFaveMeCount;
    }

    /**
     * @param userFaveMeCount the userFaveMeCount to set
     */
    public void setUserFaveMeCount(int userFaveMeCount)
    {
        this.userFaveMeCount = userFaveMeCount;
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param userResult 从服务器得到的用户最新信息
     */
    public void save(Context context, ToUserCenterResult userResult, String pas, String mob)
    {
        // The whole update is skipped when the result carries no user id, leaving both memory and
        // storage as they were. The mobile and password come from the caller's arguments, not from
        // the result.
        if (!BUtilities.stringIsNull(userResult.userId))
        {
            userId = userResult.userId;
            mobile = mob;
            userPassword = pas;
            userNickname = userResult.userNickname;
            userType = userResult.userType;
            userPhoto = userResult.userPhoto;
            userOneabstract = userResult.userOneabstract;
            userNotlookinfoCount = userResult.userNotlookinfoCount;
            userRecommendnum = userResult.userRecommendnum;
            userHuanxinUsername = userResult.userHuanxinUsername;
            userHuanxinPassword = userResult.userHuanxinPassword;
            userConstellation = userResult.userConstellation;
            userAge = userResult.userAge;
            userSex = userResult.userSex;
            userBirthday = userResult.userBirthday;
            // The follow and fan counts come from the result's faveCount and faveMeCount fields,
            // whose names differ from the local ones.
            userFaveCount = userResult.faveCount;
            userFaveMeCount = userResult.faveMeCount;

            // userCity is not copied from the result, so saveLocaltion writes whatever city value
            // is already in memory.
            saveLocaltion(context);
        }
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param userResult 从服务器得到的用户最新信息
     */
    public void save(Context context, ToUserCenterResult userResult)
    {
        // Performs the same copy as the four-argument save, but leaves the current mobile and
        // userPassword untouched.
        if (!BUtilities.stringIsNull(userResult.userId))
        {
            userId = userResult.userId;
            userNickname = userResult.userNickname;
            userType = userResult.userType;
            userPhoto = userResult.userPhoto;
            userOneabstract = userResult.userOneabstract;
            userNotlookinfoCount = userResult.userNotlookinfoCount;
            userRecommendnum = userResult.userRecommendnum;
            userHuanxinUsername = userResult.userHuanxinUsername;
            userHuanxinPassword = userResult.userHuanxinPassword;
            userConstellation = userResult.userConstellation;
            userAge = userResult.userAge;
            userSex = userResult.userSex;
            userBirthday = userResult.userBirthday;
            userFaveCount = userResult.faveCount;
            userFaveMeCount = userResult.faveMeCount;

            saveLocaltion(context);
        }
    }

    /**
     * Writes the in-memory fields to storage, always through the application context rather than
     * the context argument. The id goes under the bare KEY_USER_ID and every other field under
     * userId + key, so userId must already be set, as both save methods ensure.
     */
    public void saveLocaltion(Context context)
    {
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), KEY_USER_ID, userId);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_MOBILE, mobile);
        // The password is removed from storage instead of written, so after this call it exists
        // only in memory.
        SharedPreferencesUtil.removeKey(MyApplication.getContext(), userId + KEY_USER_PASSWORD, null);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_NICKNAME, userNickname);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_TYPE, userType);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_PHOTO, userPhoto);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_ONEABSTRACT, userOneabstract);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_NOTLOOKINFO_COUNT, userNotlookinfoCount);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_RECOMMENDNUM, userRecommendnum);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_CITY, userCity);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_HUANXIN_USERNAME, userHuanxinUsername);
        // The Huanxin password is likewise removed rather than stored.
        SharedPreferencesUtil.removeKey(MyApplication.getContext(), userId + KEY_USER_HUANXIN_PASSWORD, null);

        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_CONSTELLATION, userConstellation);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_AGE, userAge);
        // Sex and both counts are written as ints and must be read back with
        // getIntSharedPreference, which is what loadLocalUserInfo does.
        SharedPreferencesUtil.saveIntSharedPreference(MyApplication.getContext(), userId + KEY_USER_SEX, userSex);
        SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), userId + KEY_USER_BIRTHDAY, userBirthday);
        SharedPreferencesUtil.saveIntSharedPreference(MyApplication.getContext(), userId + KEY_USER_FAVE_COUNT, userFaveCount);
        SharedPreferencesUtil.saveIntSharedPreference(MyApplication.getContext(), userId + KEY_USER_FAVEME_COUNT, userFaveMeCount);

    }

    /**
     * 清除
     *
     * @param context
     */
    public void clean(Context context)
    {
        // Storage is cleared before the fields are reset because cleanLocation builds every key
        // from userId. Resetting userId first would make it return early and leave the stored
        // profile in place.
        cleanLocation(context);
        userId = "";
        mobile = "";
        userPassword = "";
        userNickname = "";
        userType = "";
        userPhoto = "";
        userOneabstract = "";
        userNotlookinfoCount = "";
        userRecommendnum = "";
        userCity = "";
        userHuanxinUsername = "";
        userHuanxinPassword = "";
        userConstellation = "";
        userAge = "";
        userSex = 0;
        userBirthday = "";
        userFaveCount = 0;
        userFaveMeCount = 0;
    }

    /**
     * 清除
     *
     * @param context
     */
    public void cleanLocation(Context context)
    {
        // Does nothing without a context or a user id, since the prefixed keys cannot be built. In
        // that case clean still resets the in-memory fields.
        if (null == context)
        {
            return;
        }
        if (BUtilities.stringIsNull(userId))
        {
            return;
        }

        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_MOBILE, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_PASSWORD, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_NICKNAME, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_TYPE, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_PHOTO, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_ONEABSTRACT, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_NOTLOOKINFO_COUNT, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_RECOMMENDNUM, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_CITY, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_HUANXIN_USERNAME, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_HUANXIN_PASSWORD, null);

        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_CONSTELLATION, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_AGE, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_SEX, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_BIRTHDAY, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_FAVE_COUNT, null);
        SharedPreferencesUtil.removeKey(context, userId + KEY_USER_FAVEME_COUNT, null);
        // Removing the bare id and the token means that, once clean has also reset the fields,
        // isLogin is false and getUserId finds no stored id to reload.
        SharedPreferencesUtil.removeKey(context, KEY_USER_ID, null);
        SharedPreferencesUtil.removeKey(context, "token", null);
    }


    /*
     *   判断用户是否登陆
     */
    public boolean isLogin()
    {
        // Needs both a user id and a stored token; an id without a token counts as logged out.
        // Calling getUserId here may first reload the profile from storage.
        return BUtilities.stringIsNotNull(getUserId())
                && BUtilities.stringIsNotNull(getToken());
    }

    /*
     *   从本地返回UserId
     */
    public String getLocalUserId(Context context)
    {
        // Reads storage directly and leaves the in-memory fields untouched, unlike getUserId.
        return SharedPreferencesUtil.getStringSharedPreference(
                context, KEY_USER_ID, "");
    }

    /*
     *   从本地返回Token
     */
    public String getToken()
    {
        // The token lives under the unprefixed key "token", shared by all users, and cleanLocation
        // clears it.
        return SharedPreferencesUtil.getStringSharedPreference(
                MyApplication.getContext(), "token", "");
    }

    /**
     * 从本地读取用户信息
     *
     * @param context
     */
    public void loadLocalUserInfo(Context context, String myUserId)
    {

        // Does not set userId itself; callers such as getUserId assign it first. With an unset id,
        // the fields keep their current values. Any missing key falls back to "" or 0, the same
        // values the constructor uses.
        if (!BUtilities.stringIsNull(myUserId))
        {
            mobile = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_MOBILE, "");
            userPassword = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_PASSWORD, "");
            userNickname = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_NICKNAME, "");
            userType = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_TYPE, "");
            userPhoto = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_PHOTO, "");
            userOneabstract = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_ONEABSTRACT, "");
            userNotlookinfoCount = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_NOTLOOKINFO_COUNT, "");
            userRecommendnum = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_RECOMMENDNUM, "");
            userCity = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_CITY, "");
            userHuanxinUsername = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_HUANXIN_USERNAME, "");
            userHuanxinPassword = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_HUANXIN_PASSWORD, "");
            userConstellation = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_CONSTELLATION, "");
            userAge = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_AGE, "");
            userSex = SharedPreferencesUtil.getIntSharedPreference(context, myUserId + KEY_USER_SEX, 0);
            userBirthday = SharedPreferencesUtil.getStringSharedPreference(context, myUserId + KEY_USER_BIRTHDAY, "");
            userFaveCount = SharedPreferencesUtil.getIntSharedPreference(context, myUserId + KEY_USER_FAVE_COUNT, 0);
            userFaveMeCount = SharedPreferencesUtil.getIntSharedPreference(context, myUserId + KEY_USER_FAVEME_COUNT, 0);
        }
    }

    @Override
    public String toString()
    {
        // Lists only some of the fields. The mobile, Huanxin data, counts and the remaining
        // profile fields are left out.
        return "LocalUserInfo [userId=" + userId + ", userPassword="
                + userPassword + ", userNickname=" + userNickname
                + ", userType=" + userType + ", userPhoto=" + userPhoto
                + ", userOneabstract=" + userOneabstract
                + ", userNotlookinfoCount=" + userNotlookinfoCount
                + "]";
    }
}
